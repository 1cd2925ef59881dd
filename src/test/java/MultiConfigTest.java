import static org.junit.Assert.*;

import MultiConfig.*;
import PriraRix.MultiConfigWizardTagHandler;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Hashtable;
import org.junit.*;
import standin.TestUnit;

/** The multi-config wizard: parameters collected from and written to stand-in units over FTP. */
public class MultiConfigTest {
	static Program program;
	static TestUnit unit12, unit13;

	@BeforeClass
	public static void start() throws Exception {
		unit12 = TestUnit.start("127.0.0.12", "TB100", "1.00", "unit-12", 2, "root", "pass");
		unit13 = TestUnit.start("127.0.0.13", "TB100", "1.00", "unit-13", 2, "root", "pass");
		program = new Program(8010).start();
		program.login();
		program.get("/wsmgr/ws_create.html?wsname=MC&realsubnets=127.0.0.11-127.0.0.14&realServerTypes=R1&email=");
		// Polls for up to 60 tries until the MC view lists unit-12 before unit-13; (?s) lets .*
		// cross line breaks. On timeout the loop ends quietly and a later assertion fails instead.
		for (int i = 0; i < 60 && !NetworkGroupTest.viewOf(program, "MC").matches("(?s).*<td>unit-12</td>.*<td>unit-13</td>.*"); i++) Thread.sleep(1000);
	}

	@AfterClass
	public static void stop() throws Exception {
		program.stop();
		unit12.stop();
		unit13.stop();
	}

	static String set(String page, String params) throws Exception {
		// Every wizard step uses this one URL: contextToUpdate names the session table mcContext
		// that receives the params, and pageToShow is the page returned. Callers must URL-encode
		// the params themselves, as the tests do with Program.enc for values holding | or $$.
		return program.get("/wizard/set.html?contextToUpdate=mcContext&pageToShow=" + page + "&" + params);
	}

	/** Waits for the collection; returns the wait page once it is over. */
	static String collected(String collectPage) throws Exception {
		// Requesting the collect page starts the collection. The loop then polls the wait page
		// once a second, at most 60 times, until its script shows collectStatus 1 or 2, and
		// returns the last page even if neither appeared.
		program.get(collectPage);
		String wait = "";
		for (int i = 0; i < 60 && !wait.contains("var collectStatus = '1'") && !wait.contains("var collectStatus = '2'"); i++) {
			Thread.sleep(1000);
			wait = program.get("/mc/mc_wait.html");
		}
		return wait;
	}

	/** The unit's stored configuration, once it holds the text (or after 30 s). */
	static String config(TestUnit unit, String text) throws Exception {
		String config = "";
		for (int i = 0; i < 60 && !config.contains(text); i++) {
			// There is no sleep before the first read, so a file that already holds the text
			// returns at once; later reads come every half second for up to 60 tries, about 30 s.
			if (i > 0) Thread.sleep(500);
			config = new String(Files.readAllBytes(unit.getConfigFile().toPath()));
		}
		return config;
	}

	/** Edits, summary, configure; returns the status page once every unit has its result. */
	static String configure(String value) throws Exception {
		set("/mc/mc_summary.html", "selectedParamsString=" + Program.enc("General$$NODE_NAME$$" + value + "$$true"));
		// The selected parameter is one string of group, name, value and flag joined by $$, e.g.
		// General$$NODE_NAME$$master-12$$true. The summary page must echo the value, showing that
		// the edit reached the context before the run.
		assertTrue(program.get("/mc/mc_summary.html").contains(value));
		return program.get("/mc/mc_run.html");
	}

	@Test
	public void copyModeWritesTheMastersParameterToTheOtherUnit() throws Exception {
		// Seeds unit-12's stored configuration with NODE_NAME master-12, so the copy has a known
		// value to carry to unit-13.
		Files.write(unit12.getConfigFile().toPath(), "(TestBox TB100 configuration)\n\n--- General\nNODE_NAME.  : master-12\n".getBytes());
		// mustInit=true starts a fresh wizard context for group MC, so values left in the shared
		// session by another test do not carry over.
		program.get("/mc/mc_start.html?wsname=MC&mustInit=true");
		set("/mc/mc_master.html", "jobOption=copy&jobType=PrintServer");
		set("/mc/mc_boxes.html", "masterServer=127.0.0.12&masterHostName=unit-12");
		set("/mc/mc_login.html", "serversSelected=127.0.0.13&hostsSelected=unit-13");
		set("/mc/mc_collect.html", "loginUsername=root&loginPassword=pass");
		String wait = collected("/mc/mc_collect.html");
		// loginErrors false means the root/pass login worked, and the params page must then show
		// the master's value in quotes.
		assertTrue(wait, wait.contains("var loginErrors = false"));
		assertTrue(program.get("/mc/mc_params.html").contains("'master-12'"));
		String status = configure("master-12");
		assertTrue(status, status.contains("127.0.0.13"));
		// Waits until unit-13's file holds ': master-12', the value as it follows the padded
		// parameter name.
		assertTrue(config(unit13, ": master-12").contains(": master-12"));
		String log = program.get("/log/log.html");
		assertTrue(log, log.contains("Multi-unit configuration"));
	}

	@Test
	public void theFirstStartOfASessionCreatesTheContext() throws Exception {
		Hashtable<String, Object> info = new Hashtable<>();
		// callTag runs initializeContext with an empty info table and every request parameter
		// reading "true"; the handler itself must put mcContext into the table.
		Program.callTag(MultiConfigWizardTagHandler.class, "initializeContext", info);
		assertNotNull(info.get("mcContext"));
	}

	@Test
	public void commonModeAfterALoginRetryWritesTheTypedValueToBothUnits() throws Exception {
		program.get("/mc/mc_start.html?wsname=MC&mustInit=true");
		set("/mc/mc_boxes.html", "jobOption=common&jobType=PrintServer");
		set("/mc/mc_login.html", "serversSelected=" + Program.enc("127.0.0.12|127.0.0.13") + "&hostsSelected=" + Program.enc("unit-12|unit-13"));
		set("/mc/mc_collect.html", "loginUsername=root&loginPassword=wrong");
		assertTrue(collected("/mc/mc_collect.html").contains("var loginErrors = true"));
		assertTrue(program.get("/mc/mc_loginerr.html").contains("127.0.0.13"));
		set("/mc/mc_collect2.html", "serverLoginErrString=" + Program.enc("127.0.0.12$$unit-12$$root$$pass|127.0.0.13$$unit-13$$root$$pass"));
		// collect2 retries with one credential entry per unit, each ip$$host$$user$$password,
		// joined by |; both units now log in.
		assertTrue(collected("/mc/mc_collect2.html").contains("var loginErrors = false"));
		configure("shared-name");
		assertTrue(config(unit12, ": shared-name").contains(": shared-name"));
		assertTrue(config(unit13, ": shared-name").contains(": shared-name"));
	}

	@Test
	public void copyModeFailsWhenTheMasterCannotBeRead() throws Exception {
		// A BoxCache whose every method returns null, so the manager finds nothing for the master.
		Object noBoxes = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { BoxCache.BoxCache.class }, (proxy, method, args) -> null);
		Hashtable context = new Hashtable(Collections.singletonMap("jobOption", "copy"));
		context.put("masterServer", "127.0.0.11");
		try {
			// The lookup lambda answers only BoxCache; other names get null. collectParams must
			// throw MultiConfigFailed rather than return, after setting paramCollectStatus to 2 in
			// the context.
			new MultiConfigMgr(name -> name.equals("BoxCache") ? noBoxes : null).collectParams(context);
			fail("the master's failure was dropped");
		} catch (MultiConfigFailed e) {
			assertEquals(2, context.get("paramCollectStatus"));
		}
	}

	@Test
	public void aStorageStyleFileKeepsEqualsSignsInValuesAndARepeatedNameOnce() throws Exception {
		File file = File.createTempFile("config", null);
		file.deleteOnExit();
		// Storage style: a ';' comment line, a [General] header and 'NAME = value ;' lines.
		// SHARE's value a=b must be split only at the first '=' with the trailing ' ;' dropped.
		// NAME appears twice and the later value, two, must win.
		Files.write(file.toPath(), "; TestBox storage\n[General]\nSHARE = a=b ;\nNAME = one ;\nNAME = two ;\n".getBytes());
		ParamGroup group = (ParamGroup) new MultiConfigMgr(name -> null).parseConfigFile(file.getPath(), true).get("General");
		assertEquals("a=b", ((ParamItem) group.get("SHARE")).getValue());
		assertEquals("two", ((ParamItem) group.get("NAME")).getValue());
		group.remove("NAME");
		// After NAME is removed only SHARE is left, so the repeated name was kept as one key.
		assertEquals(Collections.singletonList("SHARE"), Collections.list(group.keys()));
	}

	@Test
	public void aDescriptorWithTwoReferencesIsExpanded() throws Exception {
		File file = File.createTempFile("descriptors", null);
		file.deleteOnExit();
		// ~A~ and ~B~ in C refer to the earlier entries; both are replaced, giving 'first and
		// second'.
		Files.write(file.toPath(), "A = first\nB = second\nC = ~A~ and ~B~\n".getBytes());
		ParamDescriptorsHandler descriptors = new ParamDescriptorsHandler();
		descriptors.load(file.getPath());
		assertEquals("first and second", descriptors.get("C"));
	}
}
