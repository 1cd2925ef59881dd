import Acme.Serve.servlet.ServletOutputStream;
import Acme.Serve.servlet.http.HttpServletRequest;
import Acme.Serve.servlet.http.HttpServletResponse;
import SessionManager.Session;
import TagParser.ParseContext;
import WebServer.ServletRequestContext;
import java.io.*;
import java.lang.reflect.Proxy;
import java.net.*;
import java.nio.file.*;
import java.util.*;

/**
 * Test helper: runs the program (java ThinWizard) in a fresh copy of the prepared working folder
 * target/run, and talks to its web server over HTTP on 127.0.0.1, keeping the session cookie.
 */
public class Program {
	public final Path dir;
	public final int port;
	Process myProcess;
	String myCookie = null;

	/** A fresh copy of the working folder as the build prepares it; settings are lines added to app_data/new_settings. */
	public Program(int port, String... settings) throws IOException {
		this.port = port;
		dir = Files.createTempDirectory("thinwizard");
		Path run = Paths.get(System.getProperty("run.dir", "target/run"));
		try (java.util.stream.Stream<Path> files = Files.walk(run)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = dir.resolve(run.relativize(p).toString());
				String rel = run.relativize(p).toString();
				if (Files.isDirectory(p)) Files.createDirectories(to);
				// what a manual start left in the working folder is not copied
				else if (!rel.startsWith("user_data") && !rel.startsWith("serialized")) Files.copy(p, to);
			}
		}
		// The leading newline keeps the first added line apart from a last line without a newline.
		// APPEND without CREATE throws NoSuchFileException, so the prepared folder must already
		// hold app_data/new_settings.
		StringBuilder s = new StringBuilder("\nserver_port=" + port + "\n");
		for (String line : settings) s.append(line).append('\n');
		Files.write(dir.resolve("app_data/new_settings"), s.toString().getBytes(), StandardOpenOption.APPEND);
	}

	/** Starts the program and waits for its web server. */
	public Program start(String... jvmFlags) throws Exception {
		// The child runs on the same JVM and the test class path, so it sees the classes under
		// test.
		List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
		cmd.addAll(Arrays.asList(jvmFlags));
		cmd.add("ThinWizard");
		// Output goes to a file, not a pipe, so a full, unread pipe can't stall the child;
		// console() reads it back.
		myProcess = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("console.log").toFile()).start();
		// At most 300 tries 100 ms apart, about 30 s. A connection only shows the port is bound,
		// not that pages are ready.
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return this;
			} catch (IOException e) {
				// Fails at once when the child dies, with its output, instead of waiting the full
				// 30 s.
				if (!myProcess.isAlive()) throw new IllegalStateException("program ended: " + console());
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("no web server: " + console());
	}

	public void stop() throws Exception {
		if (myProcess != null) {
			// No shutdown hooks run, so only what the program already wrote to dir survives a
			// restart. waitFor lets start() run again on the same port and folder.
			myProcess.destroyForcibly();
			myProcess.waitFor();
		}
	}

	public String console() throws IOException {
		return new String(Files.readAllBytes(dir.resolve("console.log")));
	}

	/** GET of a path with its query; returns "status\nbody" and keeps a cookie that is set. */
	public String get(String pathAndQuery) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + pathAndQuery).openConnection();
		// A redirect comes back as its own status and body; callers look for its target in that
		// body.
		c.setInstanceFollowRedirects(false);
		if (myCookie != null) c.setRequestProperty("Cookie", myCookie);
		return read(c);
	}

	/** POST of a multipart form holding one file (field name, file name, content). */
	public String postFile(String path, String fileField, String fileName, byte[] content) throws IOException {
		String b = "----testboundary";
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		if (myCookie != null) c.setRequestProperty("Cookie", myCookie);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
		out.write(content);
		out.write(("\r\n--" + b + "--\r\n").getBytes());
		// Sends a Content-Length instead of chunks. The boundary must not occur in content.
		c.setFixedLengthStreamingMode(out.size());
		c.getOutputStream().write(out.toByteArray());
		return read(c);
	}

	String read(HttpURLConnection c) throws IOException {
		int status = c.getResponseCode();
		String setCookie = c.getHeaderField("Set-Cookie");
		// Keeps only name=value, without attributes. With several Set-Cookie headers only the last
		// is seen.
		if (setCookie != null) myCookie = setCookie.split(";")[0];
		// getInputStream throws for 4xx/5xx. getErrorStream may be null when there is no body.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		// ISO-8859-1 maps each byte to one char, so any body decodes without loss.
		String body = in == null ? "" : new String(in.readAllBytes(), "ISO-8859-1");
		return status + "\n" + body;
	}

	/** Logs in with the shipped pair. */
	public String login() throws IOException {
		return get("/system/login.html?id=admin&password=admin");
	}

	public static String enc(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "ISO-8859-1");
	}

	/** Calls a tag handler directly for a session whose info is the table; each request parameter is "true". */
	public static void callTag(Class<?> handler, String method, Hashtable<String, Object> info) throws Exception {
		ServletOutputStream sink = new ServletOutputStream() {
			public void write(int b) {
			}
		};
		// Any method returning another type gets null, and one returning a primitive throws
		// NullPointerException.
		Object any = Proxy.newProxyInstance(Program.class.getClassLoader(), new Class<?>[] { Session.class, HttpServletRequest.class, HttpServletResponse.class },
				(p, m, a) -> m.getReturnType() == Dictionary.class ? info : m.getReturnType() == String.class ? "true" : m.getReturnType() == ServletOutputStream.class ? sink : null);
		// The handler must be a static method, because the receiver is null; its Dictionary
		// argument is null too.
		handler.getMethod(method, ParseContext.class, Dictionary.class).invoke(null,
				new ParseContext(name -> any, new ServletRequestContext((HttpServletRequest) any, (HttpServletResponse) any, "c")), null);
	}
}
