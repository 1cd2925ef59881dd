/*
 * Checks start-up output, login, logout, missing-session handling, posted forms and first-run
 * questions with plain HTTP requests to the program's own web server. Most tests share one Program
 * on port 8000 and its session cookie, so a test that clears the cookie or logs out affects the
 * tests after it. The first-run test starts its own Program on another port.
 */
import static org.junit.Assert.*;

import com.dortedex.CommonUtil;
import com.dortedex.io.BufferedPrintStream;
import java.io.*;
import java.net.Socket;
import org.junit.*;

/** Start-up, log in, log out and the session checks of the web pages, through the program's own web server. */
public class LoginTest {
	static Program program;

	@BeforeClass
	public static void start() throws Exception {
		program = new Program(8000).start();
	}

	@AfterClass
	public static void stop() throws Exception {
		program.stop();
	}

	@Test
	public void startsAndShowsTheLoginForm() throws Exception {
		String console = program.console();
		assertTrue(console, console.contains("Welcome to ThinWizard"));
		assertTrue(console, console.contains("Web server port: 8000"));
		String page = program.get("/");
		// The root may be served directly or answered with a 30x redirect.
		assertTrue(page, page.startsWith("200") || page.startsWith("30"));
		page = program.get("/index.html");
		assertTrue(page, page.contains("action=\"/system/login.html\""));
	}

	@Test
	public void logInShowsUserAndLogOutEndsTheSession() throws Exception {
		Program p = program;
		assertTrue(p.login().contains("/main.html"));
		String main = p.get("/main.html");
		assertTrue(main, main.contains("Logged in as <b>admin</b>"));
		p.get("/system/logout.html");
		String after = p.get("/main.html");
		assertFalse(after, after.contains("Logged in as"));
		// After logout the main page only sends the browser back to the root.
		assertTrue(after, after.contains("URL=http://127.0.0.1:" + p.port + "/\""));
	}

	@Test
	public void wrongPasswordAndMissingCookieGoToTheirPages() throws Exception {
		Program p = program;
		// Dropping the cookie makes both requests run without a session.
		p.myCookie = null;
		assertTrue(p.get("/system/login.html?id=admin&password=wrong").contains("/badpassword.html"));
		String noCookie = p.get("/wsmgr/ws_mgr.html");
		assertTrue(noCookie, noCookie.contains("/nocookie.html"));
		assertTrue(p.get("/nocookie.html").contains("No session"));
	}

	/** A POST whose body comes in a second segment, after the headers and the first part of the body. */
	static String post(String path, String type, String first, String rest) throws Exception {
		try (Socket s = new Socket("127.0.0.1", program.port)) {
			OutputStream out = s.getOutputStream();
			out.write(("POST " + path + " HTTP/1.1\r\nHost: 127.0.0.1:" + program.port + "\r\nCookie: " + program.myCookie + "\r\nContent-Type: " + type
					+ "\r\nContent-Length: " + (first + rest).length() + "\r\n\r\n" + first).getBytes("ISO-8859-1"));
			out.flush();
			// The half-second pause makes the rest of the body arrive in a later read, so the
			// server must keep reading up to Content-Length.
			Thread.sleep(500);
			out.write(rest.getBytes("ISO-8859-1"));
			// Reads until the server closes the connection.
			return new String(s.getInputStream().readAllBytes(), "ISO-8859-1");
		}
	}

	@Test
	public void postedFormsAreReadWholeWhenTheBodyArrivesLate() throws Exception {
		program.login();
		// The whole urlencoded body arrives late; the form must still show the posted name.
		String page = post("/wsmgr/ws_dup.html", "application/x-www-form-urlencoded", "", "wsname=Lab");
		assertTrue(page, page.contains("name=\"wsname\" value=\"Lab\""));
		String part = "--b\r\nContent-Disposition: form-data; name=\"";
		// Only the first multipart field arrives with the headers; both fields must be read, and
		// R&D must come back escaped as R&amp;D.
		page = post("/wsmgr/ws_dup.html", "multipart/form-data; boundary=b", part + "email\"\r\n\r\nops@example.com\r\n", part + "wsname\"\r\n\r\nR&D\r\n--b--\r\n");
		assertTrue(page, page.contains("value=\"ops@example.com\"") && page.contains("name=\"wsname\" value=\"R&amp;D\""));
	}

	@Test(timeout = 10000)
	public void pageTextIsWrittenAsGiven() throws Exception {
		// The replacement contains the marker it replaces and must be inserted once, not expanded
		// again; the 10 s timeout catches a loop.
		assertEquals("Job [$$name$$] done", CommonUtil.replaceString("Job $$name$$ done", "name", "[$$name$$]"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BufferedPrintStream out = new BufferedPrintStream(bytes);
		out.write('A');
		out.flush();
		// One written byte must reach the underlying stream on flush.
		assertEquals("A", bytes.toString());
	}

	@Test
	public void firstRunAsksEachQuestionOnceAndNotesTheFirstGroup() throws Exception {
		Program p = new Program(8001);
		try {
			p.start().login();
			// Each question shows false the first time and true afterwards within the same program
			// run.
			assertTrue(p.get("/main.html").contains("var preferencesShown = false;"));
			assertTrue(p.get("/main.html").contains("var preferencesShown = true;"));
			assertTrue(p.get("/wsmgr/ws_mgr.html").contains("var networkGroupShown = false;"));
			assertTrue(p.get("/wsmgr/ws_mgr.html").contains("var networkGroupShown = true;"));
			assertTrue(p.get("/wsmgr/ws_create.html?wsname=A&realsubnets=&realServerTypes=R1&email=").contains("ws_created.html?first=true"));
			assertTrue(p.get("/wsmgr/ws_created.html?first=true").contains("alert('Your first network group"));
			// Only the first group created gets first=true.
			assertTrue(p.get("/wsmgr/ws_create.html?wsname=B&realsubnets=&realServerTypes=R1&email=").contains("ws_created.html?first=false"));
		} finally {
			p.stop();
		}
	}
}
