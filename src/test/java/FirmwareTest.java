import static org.junit.Assert.*;

import Mailer.MailerMgr;
import Mailer.MailingFailed;
import PriraRix.FirmwareWizardTagHandler;
import ProgramSettings.Config;
import com.icegreen.greenmail.util.GreenMail;
import java.io.*;
import java.lang.reflect.Proxy;
import java.net.*;
import java.util.Hashtable;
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
	static TestUnit[] units = new TestUnit[6];

	@BeforeClass
	public static void start() throws Exception {
		for (int i = 0; i < units.length; i++)
			units[i] = TestUnit.start("127.0.0." + (i + 2), "TB100", i == 2 ? "1.10" : "1.00", "unit-" + (i + 2), 2, "root", "pass");
		vendor = VendorServer.start(new File("stubs/standin/vendor"), "tw", "secret", 18089);
		mail = MailServer.start();
		program = new Program(8009, "axisuid=tw", "axispwd=secret", "proxyServerPort=18089").start();
		program.login();
		program.get("/wsmgr/ws_create.html?wsname=Lab&realsubnets=127.0.0.1-127.0.0.9&realServerTypes=R1&email=");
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
		set("/fw/fw_dologin.html", "loginUsername=root&loginPassword=" + password + "&jobName=" + jobName
				+ "&continueOnError=true&useEmail=true&emailAddress=ops%40example.com");
		return program.get("/fw/fw_dologin.html");
	}

	/** The event log row of the job once it is no longer running. */
	static String waitForJob(String jobName) throws Exception {
		for (int i = 0; i < 300; i++) {
			String log = program.get("/log/log.html");
			int at = log.indexOf("<td>" + jobName + "&nbsp;</td>");
			if (at >= 0) {
				String row = log.substring(log.lastIndexOf("<tr>", at), log.indexOf("</tr>", at));
				if (!row.contains("Running") && !row.contains("Queued") && !row.contains("Stopping")) return row;
			}
			Thread.sleep(1000);
		}
		return "";
	}

	static String details(String row) throws Exception {
		return program.get("/log/log_details.html?taskid=" + row.substring(row.indexOf("taskid=") + 7, row.indexOf("'", row.indexOf("taskid="))));
	}

	@Test
	public void latestUpgradesBothUnitsAfterALoginRetryAndMailsTheResult() throws Exception {
		assertTrue(wizard("UpJob", "latest", "", "unit-2|unit-3", "wrong").contains("/fw/fw_loginerr.html"));
		String err = program.get("/fw/fw_loginerr.html");
		assertTrue(err, err.contains("127.0.0.2") && err.contains("127.0.0.3"));
		set("/fw/fw_dologin2.html", "serverLoginErrString=" + Program.enc("127.0.0.2$$unit-2$$root$$pass|127.0.0.3$$unit-3$$root$$pass"));
		assertTrue(program.get("/fw/fw_dologin2.html").contains("/fw/fw_confirm.html"));
		program.get("/fw/fw_run.html");
		String row = waitForJob("UpJob");
		assertTrue(row, row.contains("<td>Finished</td>"));
		String details = details(row);
		assertTrue(details, details.indexOf("Upgraded to version 1.10") != details.lastIndexOf("Upgraded to version 1.10"));
		assertEquals("1.10", units[0].getVersion());
		assertEquals("1.10", units[1].getVersion());
		String view = NetworkGroupTest.viewOf(program, "Lab");
		assertTrue(view, view.contains("<td>unit-2</td><td>127.0.0.2</td><td>Print server</td><td>TB100</td><td>1.10</td>"));
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		MimeMessage notice = mail.getReceivedMessages()[0];
		assertTrue(notice.getSubject(), notice.getSubject().contains("UpJob") && notice.getSubject().contains("Finished"));
	}

	@Test
	public void theFirstStartOfASessionCreatesTheContextAndTypedValuesShowAsText() throws Exception {
		Hashtable<String, Object> info = new Hashtable<>();
		Program.callTag(FirmwareWizardTagHandler.class, "initializeContext", info);
		assertNotNull(info.get("firmwareContext"));

		program.get("/fw/fw_start.html?wsname=Lab&mustInit=true");
		set("/fw/fw_dologin2.html", "jobName=" + Program.enc("Q1 <draft>") + "&serverLoginErrString=" + Program.enc("127.0.0.59$$$$o'neil$$x"));
		assertTrue(program.get("/fw/fw_dologin2.html").contains("/fw/fw_loginerr.html"));
		String err = program.get("/fw/fw_loginerr.html");
		assertTrue(err, err.contains("value='o&#39;neil'"));
		String confirm = program.get("/fw/fw_confirm.html");
		assertTrue(confirm, confirm.contains("<td>Q1 &lt;draft&gt;</td>"));
	}

	@Test
	public void specificFlashesTheChosenVersion() throws Exception {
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
		assertEquals("1.20", units[3].getVersion());
	}

	@Test
	public void aQueuedJobIsStoppedAndARunningOneKilled() throws Exception {
		wizard("KillMe", "latest", "", "unit-6", "pass");
		program.get("/fw/fw_run.html");
		wizard("StopMe", "latest", "", "unit-7", "pass");
		program.get("/fw/fw_run.html");
		String log = program.get("/log/log.html");
		String waiting = log.substring(log.indexOf("<td>StopMe&nbsp;"));
		program.get("/log/log_stop.html?stoptype=stop&taskid=" + waiting.substring(waiting.indexOf("taskid=") + 7, waiting.indexOf("'", waiting.indexOf("taskid="))));
		String running = log.substring(log.indexOf("<td>KillMe&nbsp;"));
		program.get("/log/log_stop.html?stoptype=kill&taskid=" + running.substring(running.indexOf("taskid=") + 7, running.indexOf("'", running.indexOf("taskid="))));
		assertTrue(details(waitForJob("KillMe")).contains("The upgrade job was stopped."));
		assertTrue(details(waitForJob("StopMe")).contains("The upgrade job was stopped."));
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
					for (String line; (line = in.readLine()) != null; ) {
						if (data && !line.equals(".")) continue;
						data = line.equals("DATA");
						out.write((data ? "354 go on" : line.startsWith("RCPT TO:<nobody") ? "550 no such user" : "250 ok") + "\r\n");
						out.flush();
					}
				} catch (IOException e) {
				}
			}).start();
			Config config = (Config) Proxy.newProxyInstance(Config.class.getClassLoader(), new Class[] { Config.class },
					(proxy, method, args) -> args[0].equals("SMTPServer") ? "127.0.0.61" : args[1]);
			try {
				new MailerMgr(name -> config).send("ops@example.com, nobody@example.com", "Job", "Finished\n");
				fail("the rejected recipient was not reported");
			} catch (MailingFailed e) {
				assertTrue(e.getMessage(), e.getMessage().contains("nobody@example.com"));
			}
		}
	}
}
