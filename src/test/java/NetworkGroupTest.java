import static org.junit.Assert.*;

import App.AppMgr;
import BoxCache.BoxCacheMgr;
import BoxCache.BoxData;
import DeviceStatus.StatusEngineMgr;
import EventBroker.Event;
import ObveLix.IPAddressRange.*;
import ProgramSettings.Config;
import com.dortedex.IPUtil;
import com.dortedex.thinwizard.BoxUtil;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import standin.TestUnit;

/** Network groups, the search for units, their list, status and report, with stand-in units on loopback. */
public class NetworkGroupTest {
	static Program program;
	static TestUnit unitB, unitA;

	@BeforeClass
	public static void start() throws Exception {
		// unit-b starts with status value 2 and unit-a with 3; the status checks below read these
		// back.
		unitB = TestUnit.start("127.0.0.2", "TB100", "1.00", "unit-b", 2, "root", "pass");
		unitA = TestUnit.start("127.0.0.3", "TB100", "1.00", "unit-a", 3, "root", "pass");
		program = new Program(8004).start();
		program.login();
	}

	@AfterClass
	public static void stop() throws Exception {
		program.stop();
		unitA.stop();
		unitB.stop();
	}

	static String create(String name, String ranges) throws Exception {
		// Name and ranges are URL-encoded here, while the server type and email are fixed, with
		// the @ already written as %40.
		return program.get("/wsmgr/ws_create.html?wsname=" + Program.enc(name) + "&realsubnets=" + Program.enc(ranges)
				+ "&realServerTypes=R1&email=admin%40example.com");
	}

	static String view(String name, String order) throws Exception {
		return viewOf(program, name, order);
	}

	static String viewOf(Program program, String name) throws Exception {
		return viewOf(program, name, "ip");
	}

	/** The group view once the search is over. */
	static String viewOf(Program program, String name, String order) throws Exception {
		String page = null;
		// Re-reads the view each second until its script reports isSearching false, up to 60
		// tries; on timeout it returns the last page, so a caller's failed assert shows what was
		// there.
		for (int i = 0; i < 60; i++) {
			page = program.get("/wsmgr/ws_view.html?wsname=" + Program.enc(name) + "&sort_order=" + order);
			if (page.contains("var isSearching = false;")) return page;
			Thread.sleep(1000);
		}
		return page;
	}

	/** Waits until the status page shows the line. */
	static String status(String name, String line) throws Exception {
		String page = null;
		// page starts null, so the first request goes out without a sleep; after that there is one
		// request per second until the line appears or 60 tries pass.
		for (int i = 0; i < 60 && (page == null || !page.contains(line)); i++) {
			if (page != null) Thread.sleep(1000);
			page = program.get("/wsmgr/ws_status.html?wsname=" + Program.enc(name));
		}
		return page;
	}

	@Test
	public void groupsAreCreatedEditedAndDeletedAndDuplicateNamesRefused() throws Exception {
		// A new group's reply redirects to ws_created.html; creating the same name again redirects
		// to ws_dup.html.
		assertTrue(create("Office", "127.0.0.40-127.0.0.41").contains("ws_created.html"));
		String dup = create("Office", "127.0.0.42");
		assertTrue(dup, dup.contains("ws_dup.html"));
		String url = dup.substring(dup.indexOf("URL=") + 4, dup.indexOf("\">", dup.indexOf("URL="))).replace("http://127.0.0.1:" + program.port, "").replace("&amp;", "&");
		String form = program.get(url);
		assertTrue(form, form.contains("Office") && form.contains("127.0.0.42"));
		// Renames Office to Office2 with a new range, two server types joined by an encoded | and
		// a new email; the edit form must then show the range and the email.
		String edited = program.get("/wsmgr/ws_update.html?origwsname=Office&wsname=Office2&realsubnets=127.0.0.43&realServerTypes=R1%7CR2&email=x%40example.com");
		assertTrue(edited, edited.contains("ws_open.html"));
		String edit = program.get("/wsmgr/ws_edit.html?wsname=Office2");
		assertTrue(edit, edit.contains("127.0.0.43") && edit.contains("x@example.com"));
		assertTrue(program.get("/wsmgr/ws_mgr.html").contains("Office2"));
		program.get("/wsmgr/ws_delete.html?wsname=Office2");
		assertFalse(program.get("/wsmgr/ws_mgr.html").contains("Office2"));
	}

	@Test
	public void searchListsSortsStatusRescanRemoveAndSurvivesARestart() throws Exception {
		create("Lab", "127.0.0.1-127.0.0.5");
		String page = view("Lab", "hostname");
		assertTrue(page, page.contains("<td>unit-a</td>") && page.contains("<td>unit-b</td>"));
		assertTrue(page, page.contains("<td>TB100</td><td>1.00</td>"));
		// Sorted by host name, unit-a comes first; sorted by ip, unit-b at .2 comes before unit-a
		// at .3.
		assertTrue(page.indexOf("unit-a") < page.indexOf("unit-b"));
		page = view("Lab", "ip");
		assertTrue(page.indexOf("<td>unit-b") < page.indexOf("<td>unit-a"));

		// status: printer running (2) is 2, warning (3) is 4; it follows the unit's agent
		assertTrue(status("Lab", "<td>unit-b</td><td>2</td>").contains("<td>unit-a</td><td>4</td>"));
		// After unit-a's status is set to 5, the page must show 3 for it; status() polls until
		// that row appears.
		unitA.setStatus(5);
		assertTrue(status("Lab", "<td>unit-a</td><td>3</td>").contains("<td>unit-a</td><td>3</td>"));

		// contentType=text/plain asks for the report as text; it must name a unit, an address and
		// the model.
		String report = program.get("/wsmgr/ws_report.html?wsname=Lab&contentType=text/plain");
		assertTrue(report, report.contains("unit-a") && report.contains("127.0.0.2") && report.contains("TB100"));

		// the group and its units survive a restart
		program.stop();
		// The restarted process uses the same folder, so the group and its found units must load
		// again; the new process also needs a fresh login.
		program.start();
		program.login();
		assertTrue(program.get("/wsmgr/ws_mgr.html").contains("Lab"));
		page = view("Lab", "ip");
		assertTrue(page, page.contains("<td>unit-a</td>") && page.contains("<td>unit-b</td>"));

		// a stopped unit stays in the list but not among the units found
		unitA.stop();
		// After unit-a stops, a rescan must keep its row but drop its unitStatus entry, while
		// unit-b keeps its own entry.
		program.get("/wsmgr/ws_rescan.html?wsname=Lab&sort_order=ip");
		page = view("Lab", "ip");
		assertTrue(page, page.contains("<td>unit-a</td>") && page.contains("unitStatus['unit-b']"));
		assertFalse(page, page.contains("unitStatus['unit-a']"));
		// unit-a is started again at the same address with status 3, so later tests find it as
		// before.
		unitA = TestUnit.start("127.0.0.3", "TB100", "1.00", "unit-a", 3, "root", "pass");

		// Removing unit-b by its address and host name must drop it from the view.
		program.get("/wsmgr/ws_delbox.html?wsname=Lab&sort_order=ip&ip_number=127.0.0.2&host_name=unit-b");
		assertFalse(view("Lab", "ip").contains("<td>unit-b</td>"));

	}

	/** The status run's wait for the queried units meets the last unit reported handled. */
	@Test
	public void statusWaitEndsWhenTheLastUnitIsHandledMeanwhile() throws Exception {
		// One event is added and taken back as the unit that the handler thread reports handled.
		com.dortedex.thinwizard.EventList list = new com.dortedex.thinwizard.EventList(true);
		list.addEvent("unit");
		Object unit = list.getFirstEvent();
		Thread handler = new Thread(() -> list.eventHandled(unit));
		Thread waiter = new Thread(() -> {
			synchronized (list) { // as in waitForAll, before it looks at the count
				// Starting the handler inside the lock means eventHandled can only be called while
				// the waiter holds the list's monitor; the spin waits until the handler is blocked
				// on it.
				handler.start();
				while (handler.getState() != Thread.State.BLOCKED) Thread.onSpinWait();
				list.waitForAll();
			}
		});
		// Both threads are daemons, so a hang cannot keep the JVM alive after the test fails.
		handler.setDaemon(true);
		waiter.setDaemon(true);
		waiter.start();
		// join waits at most 5 s; a waiter still alive afterwards means the two calls deadlocked.
		waiter.join(5000);
		assertFalse("waitForAll and eventHandled block each other", waiter.isAlive());
	}

	@Test
	public void snmpOctetStringsKeepTheirBytesAndOtherValuesReadAsEmpty() throws Exception {
		// a MAC address with bytes above 127 is written as it was read
		byte[] mac = {0x04, 0x06, 0x02, 0x00, 0x00, 0x00, (byte) 0xC8, (byte) 0xFE};
		SNMP.BEROctetString value = new SNMP.BEROctetString("");
		// The bytes are read and written back through BEROctetString, and the output must equal
		// the input byte for byte, including the two bytes above 127 that a signed or text
		// conversion could change.
		value.readFrom(new com.dortedex.io.DataInputPosStream(new java.io.ByteArrayInputStream(mac)));
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		value.writeTo(new java.io.DataOutputStream(out));
		assertArrayEquals(mac, out.toByteArray());
		// the unit's printer status is an integer: no text
		assertEquals("", SNMP.SNMPSimpleQuery.getSNMPResponse(java.net.InetAddress.getByName("127.0.0.2"), TestUnit.STATUS_OID));
	}

	@Test
	public void searchesEndWithoutSearchMethodAndEndTheirSnmpListener() throws Exception {
		// A broker built with null is the only service: the engine's lookup lambda returns it for
		// every name.
		EventBroker.EventBrokerMgr broker = new EventBroker.EventBrokerMgr(null);
		SearchEngine.SearchEngineMgr engine = new SearchEngine.SearchEngineMgr(name -> broker);
		java.util.Vector done = new java.util.Vector();
		// Collects every type-2 event into done, so its size counts finished searches.
		broker.registerListener(done::add, 2);
		java.util.Hashtable request = new java.util.Hashtable();
		request.put("segment", new ObveLix.ObveLix_2(new ObveLix.SegmentType("OTHER")) {});
		// The request's segment has type OTHER, for which the engine has no search method. The
		// search must still end, with one type-2 event posted before newEvent returns.
		broker.newEvent(new EventBroker.Event(1, request));
		assertEquals(1, done.size());

		// the SNMP search over a range without units
		java.lang.reflect.Constructor c = Class.forName("SearchEngine.SearchMethodPureJavaImpl").getDeclaredConstructor(App.Application.class, SearchEngine.SearchEngineMgr.class);
		c.setAccessible(true);
		Object method = c.newInstance((App.Application) name -> broker, engine);
		java.lang.reflect.Method start = method.getClass().getDeclaredMethod("startSearch", ObveLix.ObveLix_2.class);
		start.setAccessible(true);
		start.invoke(method, new ObveLix.IPAddressRange.IPAddressRange("127.0.0.50"));
		// Waits up to 40 s for the second finished event.
		for (int i = 0; i < 40 && done.size() < 2; i++) Thread.sleep(1000);
		assertEquals(2, done.size());
		// After a short pause, no thread's stack may still be inside the method's listener inner
		// class, so the listener ended with the search.
		Thread.sleep(500);
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack) assertFalse(e.getClassName().endsWith("SearchMethodPureJavaImpl$ListenerClass"));
	}

	@Test
	public void aBoxIsItsAddressWithTheHostNameItsLookupFinds() throws Exception {
		BoxData found = new BoxData("TB100", "PrintServer", "127.0.0.3", "1.00", "", 1, false, true, true);
		assertEquals("unit-a", found.getHostname());
		// Equality must depend on address and host name only: a box with another type, version and
		// flags but the same address and name is equal.
		assertEquals(new BoxData("", "nonAxis", "127.0.0.3", "", "unit-a", 0, false, false, false), found);
		// two units at two addresses with the same (empty) host name stay two
		Vector one = new Vector(Arrays.asList(new BoxData("", "nonAxis", "127.0.0.40", "", "", 0, false, false, false)));
		Vector two = new Vector(Arrays.asList(new BoxData("", "nonAxis", "127.0.0.41", "", "", 0, false, false, false)));
		// mergeVectors must keep both, since the addresses differ even though both host names are
		// empty.
		assertEquals(2, BoxUtil.mergeVectors(one, two).size());
	}

	@Test
	public void expiringARangeKeepsTheUnitsOfRangesStillSearched() throws Exception {
		AppMgr app = new AppMgr();
		String dir = Files.createTempDirectory("boxcache").toString();
		// The Config proxy answers every call with the temporary folder, so the cache keeps its
		// files there.
		Object config = Proxy.newProxyInstance(Config.class.getClassLoader(), new Class[] {Config.class}, (p, m, a) -> dir);
		// Config comes from the proxy; every other service comes from a fresh AppMgr.
		BoxCacheMgr cache = new BoxCacheMgr(name -> name.equals("Config") ? config : app.getInterfaceImplementer(name));
		IPAddressRange low = new IPAddressRange("127.0.0.5-127.0.0.6");
		cache.getBoxData(new Vector(Arrays.asList(low, new IPAddressRange("127.0.0.15-127.0.0.20"))));
		Hashtable found = new Hashtable();
		found.put("segment", low);
		found.put("box", new BoxData("", "nonAxis", "127.0.0.5", "", "u5", 0, false, false, false));
		cache.postEvent(new Event(3, found));
		cache.expireEntriesFromCache(new Vector(Arrays.asList(new IPAddressRange("127.0.0.1-127.0.0.20"))));
		assertEquals(1, cache.getBoxData(new Vector(Arrays.asList(low))).size());
	}

	@Test
	public void theStatusEngineEndsItsThreadsOnShutdownAlsoDuringASearch() throws Exception {
		StatusEngineMgr engine = new StatusEngineMgr(new AppMgr());
		// An empty type-1 request starts the engine's work, and shutdown follows at once, during
		// the search. The loop allows 5 s for the threads to end.
		engine.postEvent(new Event(1, new Hashtable()));
		engine.shutdown();
		for (int i = 0; i < 50 && statusThreads() > 0; i++) Thread.sleep(100);
		assertEquals(0, statusThreads());
	}

	static long statusThreads() {
		// Counts live threads whose stack holds a StatusThread frame or is inside
		// StatusEngineMgr.run.
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().equals("DeviceStatus.StatusThread")
				|| f.getClassName().equals("DeviceStatus.StatusEngineMgr") && f.getMethodName().equals("run"))).count();
	}

	@Test
	public void addressHelpers() throws Exception {
		// Removing .9 from .9, .9, .8 must leave only .8, so both copies of a repeated address go.
		assertEquals(Arrays.asList("127.0.0.8"), IPRangeHandler.differenceRanges(new Vector(Arrays.asList("127.0.0.9", "127.0.0.9", "127.0.0.8")), new Vector(Arrays.asList("127.0.0.9"))));
		// formatCyphers drops the leading zeros of each part: 010 to 10, 000 to 0.
		assertEquals("10.70.7.0", IPAddressHandler.formatCyphers("010.070.007.000"));
		// A second thread checks an invalid address in parallel. The valid one must still pass on
		// every one of 100000 calls, so concurrent calls must not mix their results.
		Thread other = new Thread(() -> { for (int i = 0; i < 100000; i++) IPUtil.isIPNumber("1.2.3.400"); });
		other.start();
		boolean all = true;
		for (int i = 0; i < 100000; i++) all &= IPUtil.isIPNumber("10.0.0.1");
		other.join();
		assertTrue(all);
	}
}
