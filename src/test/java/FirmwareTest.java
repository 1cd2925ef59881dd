/*
 * Drives the firmware upgrade wizard over HTTP against six simulated TB100 units, a vendor
 * download server and a mail server, all started once for the class. It also tests the mailer and
 * the flash worker TelraTixMgr on their own. The wizard helpers post values into the session's
 * firmwareContext page by page, waitForJob polls the event log until a job leaves its active
 * states, and details opens that job's log entry. The worker tests give the worker an application
 * holding one cache and one event broker that records each event. They then steer the worker by
 * holding the unit's lock or the worker's monitor.
 */
import static org.junit.Assert.*;

import App.Application;
import BoxCache.BoxCache;
import BoxCache.BoxData;
import EventBroker.Event;
import EventBroker.EventBroker;
import EventBroker.EventListener;
import Mailer.MailerMgr;
import Mailer.MailingFailed;
import PriraRix.FirmwareWizardTagHandler;
import ProgramSettings.Config;
import TelraTix.TelraTixMgr;
import com.icegreen.greenmail.util.GreenMail;
import java.io.*;
import java.lang.reflect.Proxy;
import java.net.*;
import java.util.Hashtable;
import java.util.Vector;
import jakarta.mail.internet.MimeMessage;
import org.junit.*;
import standin.MailServer;
import standin.TestUnit;
import standin.VendorServer;

/** The firmware upgrade wizard: flash jobs over FTP to stand-in units, stop and kill, the mail notice. */
public class FirmwareTest {
	static Program program;
	static VendorServer vendor;
	static GreenMail mail;
	/**
	 * Unit i answers at 127.0.0.(i + 2) with host name unit-(i + 2), so units[2] is unit-4.
	 */
	static TestUnit[] units = new TestUnit[6];

	@BeforeClass
	public static void start() throws Exception {
		// Only unit-4 starts at 1.10; the others start at 1.00.
		for (int i = 0; i < units.length; i++)
			units[i] = TestUnit.start("127.0.0." + (i + 2), "TB100", i == 2 ? "1.10" : "1.00", "unit-" + (i + 2), 2, "root", "pass");
		vendor = VendorServer.start(new File("stubs/standin/vendor"), "tw", "secret", 18089);
		mail = MailServer.start();
		// The vendor credentials and port given here are the ones the vendor server was started
		// with.
		program = new Program(8009, "axisuid=tw", "axispwd=secret", "proxyServerPort=18089").start();
		program.login();
		program.get("/wsmgr/ws_create.html?wsname=Lab&realsubnets=127.0.0.1-127.0.0.9&realServerTypes=R1&email=");
		// Polls once a second, at most 60 times, until the Lab view lists all six units in order.
		for (int i = 0; i < 60 && !NetworkGroupTest.viewOf(program, "Lab").matches("(?s).*<td>unit-2</td>.*<td>unit-3</td>.*<td>unit-4</td>.*<td>unit-5</td>.*<td>unit-6</td>.*<td>unit-7</td>.*"); i++) Thread.sleep(1000);
	}

	@AfterClass
	public static void stop() throws Exception {
		program.stop();
		mail.stop();
		vendor.stop();
		for (TestUnit u : units) u.stop();
	}

	static String set(String page, String params) throws Exception {
		// Stores the given query values in firmwareContext and names the page to show next.
		return program.get("/wizard/set.html?contextToUpdate=firmwareContext&pageToShow=" + page + "&" + params);
	}

	/** Runs the wizard up to the login check; returns the page the check leads to. */
	static String wizard(String jobName, String jobType, String choice, String hosts, String password) throws Exception {
		return wizard(jobName, jobType, choice, hosts, password, null);
	}

	static String wizard(String jobName, String jobType, String choice, String hosts, String password, byte[] file) throws Exception {
		program.get("/fw/fw_start.html?wsname=Lab&mustInit=true");
		set("/fw/fw_boxes.html", "jobType=" + jobType + choice);
		if (file != null) {
			String received = program.postFile("/fw/fw_upload.html", "localFilename", "my_firmware.bin", file);
			assertTrue(received, received.contains("my_firmware.bin"));
		}
		String ips = hosts.replaceAll("unit-(\\d)", "127.0.0.$1");
		set("/fw/fw_login.html", "serversSelected=" + Program.enc(ips) + "&serversSelectedName=" + Program.enc(hosts));
		set("/fw/fw_dologin.html", "loginUsername=root&loginPassword=" + password + "&jobName=" + Program.enc(jobName)
				+ "&continueOnError=true&useEmail=true&emailAddress=ops%40example.com");
		return program.get("/fw/fw_dologin.html");
	}

	/** The event log row of the job once it is no longer running. */
	static String waitForJob(String jobName) throws Exception {
		for (int i = 0; i < 300; i++) {
			String log = program.get("/log/log.html");
			// The name must be given as the log page prints it, HTML-escaped, as with "Stop
			// &lt;Me&gt;" below.
			int at = log.indexOf("<td>" + jobName + "&nbsp;</td>");
			if (at >= 0) {
				// The row runs from the last <tr> before the name cell to the next </tr>; a job
				// still running, queued or stopping is polled again, for up to 300 s.
				String row = log.substring(log.lastIndexOf("<tr>", at), log.indexOf("</tr>", at));
				if (!row.contains("Running") && !row.contains("Queued") && !row.contains("Stopping")) return row;
			}
			Thread.sleep(1000);
		}
		// An empty string means the job never left those states in time.
		return "";
	}

	static String details(String row) throws Exception {
		// The task id is the text after "taskid=" up to the next single quote in the row.
		return program.get("/log/log_details.html?taskid=" + row.substring(row.indexOf("taskid=") + 7, row.indexOf("'", row.indexOf("taskid="))));
	}

	@Test
	public void latestUpgradesBothUnitsAfterALoginRetryAndMailsTheResult() throws Exception {
		// The wrong password sends both units to the login error page.
		assertTrue(wizard("UpJob", "latest", "", "unit-2|unit-3", "wrong").contains("/fw/fw_loginerr.html"));
		String err = program.get("/fw/fw_loginerr.html");
		assertTrue(err, err.contains("127.0.0.2") && err.contains("127.0.0.3"));
		set("/fw/fw_dologin2.html", "serverLoginErrString=" + Program.enc("127.0.0.2$$unit-2$$root$$pass|127.0.0.3$$unit-3$$root$$pass"));
		assertTrue(program.get("/fw/fw_dologin2.html").contains("/fw/fw_confirm.html"));
		program.get("/fw/fw_run.html");
		String row = waitForJob("UpJob");
		assertTrue(row, row.contains("<td>Finished</td>"));
		String details = details(row);
		// Different first and last positions mean the message appears at least twice, once per
		// unit.
		assertTrue(details, details.indexOf("Upgraded to version 1.10") != details.lastIndexOf("Upgraded to version 1.10"));
		assertEquals("1.10", units[0].getVersion());
		assertEquals("1.10", units[1].getVersion());
		String view = NetworkGroupTest.viewOf(program, "Lab");
		assertTrue(view, view.contains("<td>unit-2</td><td>127.0.0.2</td><td>Print server</td><td>TB100</td><td>1.10</td>"));
		// Waits up to 10 s for the notice mail; its subject must name the job and its result.
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		MimeMessage notice = mail.getReceivedMessages()[0];
		assertTrue(notice.getSubject(), notice.getSubject().contains("UpJob") && notice.getSubject().contains("Finished"));
	}

	@Test
	public void theFirstStartOfASessionCreatesTheContextAndTypedValuesShowAsText() throws Exception {
		Hashtable<String, Object> info = new Hashtable<>();
		// An empty info table gets a new firmwareContext from initializeContext.
		Program.callTag(FirmwareWizardTagHandler.class, "initializeContext", info);
		assertNotNull(info.get("firmwareContext"));

		program.get("/fw/fw_start.html?wsname=Lab&mustInit=true");
		set("/fw/fw_dologin2.html", "jobName=" + Program.enc("Q1 <draft>") + "&serverLoginErrString=" + Program.enc("127.0.0.59$$$$o'neil$$x"));
		assertTrue(program.get("/fw/fw_dologin2.html").contains("/fw/fw_loginerr.html"));
		String err = program.get("/fw/fw_loginerr.html");
		// The apostrophe in the user name must be written as &#39; inside the single-quoted value,
		// and the job name must be escaped on the confirm page.
		assertTrue(err, err.contains("value='o&#39;neil'"));
		String confirm = program.get("/fw/fw_confirm.html");
		assertTrue(confirm, confirm.contains("<td>Q1 &lt;draft&gt;</td>"));
	}

	@Test
	public void specificFlashesTheChosenVersion() throws Exception {
		// unit-4 starts at 1.10, so ending at 1.00 shows the chosen version was flashed rather
		// than the latest.
		String page = wizard("Specific", "specific", "&serverType=oemPrintServer&serverModel=TB100&firmwareVersion=1.00&useVersionFilter=false", "unit-4", "pass");
		assertTrue(page, page.contains("/fw/fw_confirm.html"));
		program.get("/fw/fw_run.html");
		assertTrue(waitForJob("Specific").contains("<td>Finished</td>"));
		assertEquals("1.00", units[2].getVersion());
	}

	@Test
	public void haveFileFlashesTheUploadedFile() throws Exception {
		String page = wizard("OwnFile", "have_file", "", "unit-5", "pass", "1.20\nown build\n".getBytes());
		assertTrue(page, page.contains("/fw/fw_confirm.html"));
		program.get("/fw/fw_run.html");
		waitForJob("OwnFile");
		// units[3] is unit-5; it must report 1.20, the version on the first line of the uploaded
		// bytes.
		assertEquals("1.20", units[3].getVersion());
	}

	@Test
	public void aQueuedJobIsStoppedAndARunningOneKilled() throws Exception {
		// KillMe, submitted first, is the job meant to be running; Stop <Me> is the one meant to
		// be queued behind it.
		wizard("KillMe", "latest", "", "unit-6", "pass");
		program.get("/fw/fw_run.html");
		wizard("Stop <Me>", "latest", "", "unit-7", "pass");
		program.get("/fw/fw_run.html");
		// Both task ids come from this one log page, read before either job is stopped.
		String log = program.get("/log/log.html");
		String waiting = log.substring(log.indexOf("<td>Stop &lt;Me&gt;&nbsp;"));
		program.get("/log/log_stop.html?stoptype=stop&taskid=" + waiting.substring(waiting.indexOf("taskid=") + 7, waiting.indexOf("'", waiting.indexOf("taskid="))));
		String running = log.substring(log.indexOf("<td>KillMe&nbsp;"));
		program.get("/log/log_stop.html?stoptype=kill&taskid=" + running.substring(running.indexOf("taskid=") + 7, running.indexOf("'", running.indexOf("taskid="))));
		assertTrue(details(waitForJob("KillMe")).contains("The upgrade job was stopped."));
		assertTrue(details(waitForJob("Stop &lt;Me&gt;")).contains("The upgrade job was stopped."));
		// units[5] is unit-7, whose job was stopped while queued, so it keeps 1.00.
		assertEquals("1.00", units[5].getVersion());
	}

	@Test
	public void aRecipientTheMailServerRejectsFailsTheMail() throws Exception {
		try (ServerSocket server = new ServerSocket(25, 1, InetAddress.getByName("127.0.0.61"))) {
			new Thread(() -> {
				try (Socket s = server.accept(); BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						Writer out = new OutputStreamWriter(s.getOutputStream())) {
					out.write("220 ready\r\n");
					out.flush();
					boolean data = false;
					// After DATA, body lines are skipped until "."; the "." line then gets 250
					// because data is reset. An RCPT line for nobody gets 550 and every other
					// command gets 250.
					for (String line; (line = in.readLine()) != null; ) {
						if (data && !line.equals(".")) continue;
						data = line.equals("DATA");
						out.write((data ? "354 go on" : line.startsWith("RCPT TO:<nobody") ? "550 no such user" : "250 ok") + "\r\n");
						out.flush();
					}
				} catch (IOException e) {
				}
			}).start();
			// A call whose first argument is "SMTPServer" gets the local server's address; any
			// other call returns its second argument, the default of getSetting(key, def).
			Config config = (Config) Proxy.newProxyInstance(Config.class.getClassLoader(), new Class[] { Config.class },
					(proxy, method, args) -> args[0].equals("SMTPServer") ? "127.0.0.61" : args[1]);
			try {
				// The mailer's application returns this Config for every name; sending must throw
				// MailingFailed naming the rejected recipient.
				new MailerMgr(name -> config).send("ops@example.com, nobody@example.com", "Job", "Finished\n");
				fail("the rejected recipient was not reported");
			} catch (MailingFailed e) {
				assertTrue(e.getMessage(), e.getMessage().contains("nobody@example.com"));
			}
		}
	}

	/** A flash worker on its own: the application knows one unit, keeps the job events and has nothing else. */
	static TelraTixMgr worker(final BoxData unit, final Vector<Hashtable> events) throws Exception {
		// findBox returns the one unit whatever the address or host name; the other cache calls do
		// nothing.
		final BoxCache cache = new BoxCache() {
			public Vector getBoxData(Vector netsegments) { return null; }
			public void expireEntriesFromCache(Vector v) {}
			public boolean scheduledForSearch(Vector v) { return false; }
			public BoxData findBox(String ip, String hostname) { return unit; }
		};
		final EventBroker broker = new EventBroker() {
			// Each event's info table is appended to the shared vector the tests poll.
			public void newEvent(Event ev) { events.add(ev.getEventInfo()); }
			public void registerListener(EventListener l, int type) {}
			public void unregisterListener(EventListener l, int type) {}
			public void unregisterListenerAllEventTypes(EventListener l) {}
		};
		return new TelraTixMgr(new Application() {
			public Object getInterfaceImplementer(String name) {
				return name.equals("BoxCache") ? cache : name.equals("EventBroker") ? broker : null;
			}
		});
	}

	/** Queues a job flashing a missing file on the worker's unit; returns its task id. */
	static long job(TelraTixMgr worker, Vector<Hashtable> events) throws Exception {
		Hashtable p = new Hashtable();
		// Flat key/value list; tempFile names a file that does not exist, and the single server is
		// unit-8 at 127.0.0.8.
		String[] keys = { "jobName", "Unit", "continueOnError", "true", "useEmail", "false", "jobType", "have_file", "tempFile", "no_such.bin",
				"serversSelected", "127.0.0.8", "serversSelectedName", "unit-8", "loginUsername", "root", "loginPassword", "pass" };
		for (int i = 0; i < keys.length; i += 2) p.put(keys[i], keys[i + 1]);
		worker.createJob(p);
		// The task id is read from the last recorded event, the one createJob is expected to have
		// posted.
		return (Long) events.lastElement().get("task_id");
	}

	/** The first job event with this status, waited for up to 5 s; null if none came. */
	static Hashtable event(Vector<Hashtable> events, int status) throws Exception {
		for (int i = 0; i < 50; i++) {
			// Iterates a copy because the worker may add events meanwhile; polls every 100 ms for
			// up to 5 s and compares the status by Integer equality.
			for (Hashtable e : new Vector<Hashtable>(events))
				if (e.get("status").equals(status)) return e;
			Thread.sleep(100);
		}
		return null;
	}

	static BoxData unit() {
		return new BoxData("TB100", "oemPrintServer", "127.0.0.8", "1.00", "unit-8", 0, false, true, true);
	}

	@Test
	public void theWorkerTakesAJobQueuedAsItFindsTheQueueEmptyAndOutlivesOneStoppedAsItWakes() throws Exception {
		Vector<Hashtable> events = new Vector<Hashtable>();
		BoxData unit = unit();
		unit.lock(); // a status poll holds the unit until the test holds the worker
		TelraTixMgr worker = worker(unit, events);
		job(worker, events);
		assertNotNull(event(events, 0));
		// The second job is queued while this test holds the worker's monitor; after release, a
		// status-1 event must come for it.
		synchronized (worker) {
			unit.unlock();
			assertNotNull(event(events, 1));
			Thread.sleep(300); // the worker has found the queue empty and waits for the lock
			// Clearing makes event find the second job's events rather than the first job's.
			events.clear();
			job(worker, events);
		}
		assertNotNull(event(events, 1));
		Thread.sleep(300); // the worker waits for the next job
		synchronized (worker) { // queued and stopped before the worker reads the queue
			worker.stopJob(job(worker, events), false);
		}
		Thread.sleep(300);
		// Stopping a job before the worker reads the queue must not end the worker.
		assertTrue(worker.isAlive());
		worker.interrupt();
	}

	@Test
	public void aRunningJobStoppedOrKilledWhileItsUnitIsBusyIsNotFlashed() throws Exception {
		// Runs once stopping and once killing; in each pass the job is stopped while the unit is
		// still locked, before the worker can flash it.
		for (boolean kill : new boolean[] { false, true }) {
			BoxData unit = unit();
			unit.lock(); // a status poll holds the unit
			Vector<Hashtable> events = new Vector<Hashtable>();
			TelraTixMgr worker = worker(unit, events);
			long job = job(worker, events);
			assertNotNull(event(events, 0));
			worker.stopJob(job, kill);
			unit.unlock();
			Hashtable stopped = event(events, 4);
			assertNotNull(stopped);
			// The first entry of the status-4 event must carry error 13 after a kill and 12 after
			// a stop.
			assertEquals(kill ? 13 : 12, ((Hashtable) ((Vector) stopped.get("entries")).get(0)).get("error"));
			worker.interrupt();
		}
	}
}
