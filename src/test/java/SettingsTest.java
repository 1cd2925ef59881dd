/*
 * Checks the settings pages through one running program: saving the general settings, keeping them
 * across a restart, and a user change that needs the current password. Two tests start a vendor
 * server from stubs/standin/vendor. They check that the site description download needs the vendor
 * account and raises the version on the main page, once on request and once on a timer in a second
 * program. The last test drives EventLogMgr directly with a Config proxy. save() fills every field
 * of the general form, so each call also sets the mail, proxy, timeout and port values.
 */
import static org.junit.Assert.*;

import EventLog.EventLogMgr;
import ProgramSettings.Config;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Hashtable;
import org.junit.*;
import standin.VendorServer;

/** The settings pages, the site description download from the vendor stand-in, and the event log. */
public class SettingsTest {
	static Program program;

	@BeforeClass
	public static void start() throws Exception {
		program = new Program(8005).start();
		program.login();
	}

	@AfterClass
	public static void stop() throws Exception {
		program.stop();
	}

	static String save(String vendorUser, String vendorPassword, String current, String currentPassword, String newUser, String newPassword) throws Exception {
		// proxyserverport 18085 points the program at the download test's vendor server.
		// serverport repeats the program's own port, so after a restart it still listens where the
		// helper connects.
		return program.get("/settings/set_save.html?tab=set_general.html&mailserver=127.0.0.1&defaultemailaddress=ops%40example.com"
				+ "&proxyserver=127.0.0.1&proxyserverport=18085&axisuid=" + vendorUser + "&axispwd=" + vendorPassword + "&timeout=20&serverport=" + program.port
				+ "&currentusername=" + current + "&currentpassword=" + currentPassword + "&newusername=" + newUser
				+ "&newpassword1=" + newPassword + "&newpassword2=" + newPassword);
	}

	@Test
	public void settingsAreSavedAndSurviveARestartAndTheUserChangeNeedsTheCurrentPassword() throws Exception {
		// Empty user fields save without a user change, while a wrong current password redirects
		// to set_autherr.html.
		assertTrue(save("tw", "secret", "", "", "", "").contains("/settings/set_general.html"));
		assertTrue(save("tw", "secret", "admin", "wrong", "boss", "pw2").contains("/settings/set_autherr.html"));
		program.stop();
		program.start();
		// After the restart admin/admin must still log in, and the form must show the saved email,
		// timeout and proxy port.
		String general = program.get("/system/login.html?id=admin&password=admin");
		assertTrue(general, general.contains("/main.html"));
		general = program.get("/settings/set_general.html");
		assertTrue(general, general.contains("value=\"ops@example.com\"") && general.contains("value=\"20\"") && general.contains("value=\"18085\""));

		// With the right current password the user becomes boss/pw2 and admin is refused. The last
		// save restores admin/admin, since the other tests log in with it.
		assertTrue(save("tw", "secret", "admin", "admin", "boss", "pw2").contains("/settings/set_general.html"));
		assertTrue(program.get("/system/login.html?id=admin&password=admin").contains("/badpassword.html"));
		assertTrue(program.get("/system/login.html?id=boss&password=pw2").contains("/main.html"));
		assertTrue(save("tw", "secret", "boss", "pw2", "admin", "admin").contains("/settings/set_general.html"));
	}

	@Test
	public void siteDescriptionIsDownloadedOnlyWithTheVendorAccountAndLogged() throws Exception {
		VendorServer vendor = VendorServer.start(new File("stubs/standin/vendor"), "tw", "secret", 18085);
		try {
			// A wrong vendor password makes the download finish with errors; its details say not
			// authorized and the main page keeps 3.06.0.
			save("tw", "wrong", "", "", "", "");
			program.get("/settings/set_asd_dl.html");
			String log = program.get("/log/log.html");
			assertTrue(log, log.contains("Site description download") && log.contains("Finished with errors"));
			// The task id is cut from the first taskid= in the log page up to the next quote.
			String id = log.substring(log.indexOf("taskid=") + 7, log.indexOf("'", log.indexOf("taskid=")));
			assertTrue(program.get("/log/log_details.html?taskid=" + id).contains("not authorized"));
			assertTrue(program.get("/main.html").contains("3.06.0"));

			save("tw", "secret", "", "", "", "");
			program.get("/settings/set_asd_dl.html");
			// With the right account the download raises the main page's version to 3.07.0.
			assertTrue(program.get("/main.html").contains("3.07.0"));
			log = program.get("/log/log.html");
			id = log.substring(log.indexOf("taskid=") + 7, log.indexOf("'", log.indexOf("taskid=")));
			assertTrue(program.get("/log/log_details.html?taskid=" + id).contains("Download finished"));
			assertTrue(program.get("/settings/set_asd.html").contains("Last download"));
		} finally {
			vendor.stop();
		}
	}

	@Test
	public void siteDescriptionIsDownloadedPeriodicallyWhenAutomatic() throws Exception {
		VendorServer vendor = VendorServer.start(new File("stubs/standin/vendor"), "tw", "secret", 18086);
		// These lines, appended to new_settings, turn on automatic download every 1000 with the
		// vendor account on port 18086, so no request is needed.
		Program p = new Program(8006, "isAutoDownloadASD=true", "ASDDownloadInterval=1000", "axisuid=tw", "axispwd=secret", "proxyServerPort=18086");
		try {
			p.start().login();
			String main = "";
			// Polls the main page every half second, 30 times, until 3.07.0 appears.
			for (int i = 0; i < 30 && !main.contains("3.07.0"); i++) {
				Thread.sleep(500);
				main = p.get("/main.html");
			}
			assertTrue(main, main.contains("3.07.0"));
		} finally {
			p.stop();
			vendor.stop();
		}
	}

	@Test
	public void onlyFinishedEventLogEntriesAreSaved() throws Exception {
		String dir = Files.createTempDirectory("eventlog").toString();
		// Answers db_dir with the temporary folder and any other key with its second argument, the
		// caller's default.
		Config config = (Config) Proxy.newProxyInstance(Config.class.getClassLoader(), new Class[] { Config.class },
				(proxy, method, args) -> args[0].equals("db_dir") ? dir : args[1]);
		App.Application app = name -> name.equals("Config") ? config : null;
		EventLogMgr log = new EventLogMgr(app);
		Hashtable running = new Hashtable(Collections.singletonMap("status", 0)), finished = new Hashtable(Collections.singletonMap("status", 1));
		// Adds a running entry (status 0) and a finished one (status 1). A second EventLogMgr on
		// the same folder must read back only the finished entry.
		log.addEntry(2L, running);
		log.addEntry(1L, finished);
		assertEquals(Collections.singletonList(finished), Collections.list(new EventLogMgr(app).getEntries()));
	}
}
