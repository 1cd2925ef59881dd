// Stand-in for the vendor's download server, from which FileHandler/FileHandlerMgr.java fetches the
// site description and the firmware files. The program reaches it as its proxy (settings
// proxyServer/proxyServerPort), asking for
//	http://www.vendor.example/techsup/thinwizard.php?p=<md5hex(password)>&e=<userid>&u=<path>
// It answers 401 unless e is the user id and p the lower-case MD5 hex of the password given here,
// else the file <root>/<u> (404 if missing or outside the root).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public class VendorServer implements HttpHandler {

	public static final int DEFAULT_PORT = 18080;
	public static final String PATH = "/techsup/thinwizard.php";

	protected Path myRoot;
	protected String myUserID;
	protected String myPasswordHash;
	protected HttpServer myServer;

	protected VendorServer(File root, String userID, String password) {
		myRoot = root.toPath().toAbsolutePath().normalize();
		myUserID = userID;
		myPasswordHash = md5Hex(password);
	}

	/**
	 * Starts a server on 127.0.0.1:port (0 picks a free port, see getPort()).
	 */
	public static VendorServer start(File root, String userID, String password, int port) throws IOException {
		VendorServer vendor = new VendorServer(root, userID, password);
		vendor.myServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		vendor.myServer.createContext("/", vendor);
		vendor.myServer.start();
		return vendor;
	}

	public int getPort() {
		return myServer.getAddress().getPort();
	}

	public void stop() {
		myServer.stop(0);
	}

	/**
	 * MD5 as the program's com.dortedex.thirdparty.MD5 takes it: the low byte of each char,
	 * lower-case hex.
	 */
	public static String md5Hex(String text) {
		byte[] bytes = new byte[text.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) text.charAt(i);
		}
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		int code = 404;
		Path file = null;
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getQuery();

		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.putIfAbsent(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		}
		if (!myUserID.equals(params.get("e")) || !myPasswordHash.equals(params.get("p"))) {
			code = 401;
		} else if (PATH.equals(exchange.getRequestURI().getPath()) && params.get("u") != null) {
			try {
				file = myRoot.resolve(params.get("u").replaceFirst("^[/\\\\]+", "")).normalize();
				if (file.startsWith(myRoot) && Files.isRegularFile(file)) {
					code = 200;
				}
			} catch (RuntimeException e) {
				// not a usable path: 404
			}
		}
		System.out.println("VendorServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
		try (OutputStream out = exchange.getResponseBody()) {
			if (code == 200) {
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(200, Files.size(file));
				Files.copy(file, out);
			} else {
				exchange.sendResponseHeaders(code, -1);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 3 || args.length > 4) {
			System.err.println("usage: java standin.VendorServer <root> <userid> <password> [port]");
			System.exit(2);
		}
		int port = (args.length == 4) ? Integer.parseInt(args[3]) : DEFAULT_PORT;
		VendorServer vendor = start(new File(args[0]), args[1], args[2], port);
		System.out.println("VendorServer: 127.0.0.1:" + vendor.getPort() + " serving " + vendor.myRoot);
	}
}
