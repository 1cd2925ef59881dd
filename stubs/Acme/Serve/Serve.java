// Stand-in for Acme.Serve.Serve (the embedded web server): a small working replacement with only the members this project calls.
package Acme.Serve;

import Acme.Serve.servlet.Servlet;

import App.Application;

import com.dortedex.CommonUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Listens on one port and hands each connection to a new ServeConnection thread, which looks up
 * the servlet for the request path in the registry.
 */
public class Serve {

	public boolean DEBUG_INFO = CommonUtil.isDebugActive(getClass());

	// Host header of the latest request (written by ServeConnection, shared by all connections)
	String mySocket = null;

	// servlets by path pattern
	Registry registry = new Registry();

	protected int myPort;
	protected Application myApp;
	protected volatile ServerSocket myServerSocket = null;

	/**
	 * Path patterns with their servlets. A pattern is "*" (every path), "*x" (paths ending in x)
	 * or a path of its own.
	 */
	static class Registry {
		protected Vector myPatterns = new Vector();
		protected Vector myServlets = new Vector();

		synchronized void add(String aPattern, Servlet aServlet) {
			myPatterns.addElement(aPattern);
			myServlets.addElement(aServlet);
		}

		/**
		 * The servlet of the first pattern, in registration order, that matches aPath; null if none.
		 */
		synchronized Servlet get(String aPath) {
			for (int i = 0; i < myPatterns.size(); i++) {
				String pattern = (String) myPatterns.elementAt(i);
				if (pattern.startsWith("*") ? aPath.endsWith(pattern.substring(1)) : aPath.equals(pattern)) {
					return (Servlet) myServlets.elementAt(i);
				}
			}
			return null;
		}
	}

	/**
	 * Prepares a server for aPort; nothing is bound before serve().
	 */
	public Serve(int aPort, Application anApp) {
		myPort = aPort;
		myApp = anApp;
	}

	public void addServlet(String aPattern, Servlet aServlet) {
		registry.add(aPattern, aServlet);
	}

	/**
	 * Binds the port and serves until stop(); then the pending accept throws a SocketException.
	 */
	public void serve() throws IOException {
		myServerSocket = new ServerSocket(myPort);
		if (DEBUG_INFO) {
			CommonUtil.debug("Serve listening on port " + myPort);
		}
		while (true) {
			Socket socket = myServerSocket.accept();
			try {
				new ServeConnection(socket, this, myApp);
			} catch (IOException e) {
				debug("connection refused: " + e);
				try {
					socket.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	public void stop() {
		ServerSocket serverSocket = myServerSocket;
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException ignore) {
			}
		}
	}

	public boolean isDebugActive() {
		return DEBUG_INFO;
	}

	public void debug(String aMsg) {
		if (DEBUG_INFO) {
			CommonUtil.debug(aMsg);
		}
	}
}
