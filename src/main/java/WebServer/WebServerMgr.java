/*
 * Runs the embedded Acme web server on a background thread. start reads the port from Config,
 * default 8000, creates the server, maps .html and .js requests to UIPageServlet and the rest to a
 * FileServlet, logs welcome messages and then launches the thread. run blocks in serve until the
 * server stops. stop and destroy need a prior successful start, since they use the server created
 * there.
 */
package WebServer;

import Acme.Serve.FileServlet;
import Acme.Serve.Serve;

import App.Application;

import ProgramSettings.Config;
import ProgramSettings.ThinWizardInformation;

import UIMessages.UIMessages_2;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;

import java.net.BindException;
import java.net.SocketException;

public class WebServerMgr implements WebServer, Runnable {

	public boolean DEBUG_INFO = CommonUtil.isDebugActive(getClass());

	protected Application myApp;
	protected Serve myServer;
	protected Thread myServerThread;
	protected UIMessages_2 myUIMessages;
	protected int myServerPort;

	public WebServerMgr(Application anApp) {
		myApp = anApp;
		myServer = null;
		myServerThread = null;
		myUIMessages = null;
		myServerPort = 0;
		if (DEBUG_INFO) {
			CommonUtil.debug("initializing WebServerMgr");
		}
	}

	// Class finalizer
	public void finalize() {
		myUIMessages = null;
		myServerThread = null;
		myServer = null;
		myApp = null;
		if (DEBUG_INFO) {
			CommonUtil.debug("finalizing WebServerMgr");
		}
	}

	// interface operation implementations
	public void start() throws StartupException {
		try {
			// A non-numeric port setting throws NumberFormatException, which is logged and becomes
			// a StartupException.
			myServerPort = Integer
					.parseInt(((Config) myApp
							.getInterfaceImplementer("Config"))
							.getSetting("server_port", "8000"));
			myUIMessages = (UIMessages_2) myApp
					.getInterfaceImplementer("UIMessages");
			myServer = new Serve(myServerPort, myApp);
		} catch (Exception e) {
			CommonUtil.log(e);
			throw new StartupException();
		}
		if (myServer == null) {
			throw (new StartupException());
		}
		UIPageServlet uiPageServlet = new UIPageServlet(myApp);
		// Both template extensions share one UIPageServlet, registered before the catch-all *
		// mapping that serves files directly.
		myServer.addServlet("*.html", uiPageServlet);
		myServer.addServlet("*.js", uiPageServlet);
		myServer.addServlet("*", new FileServlet(myApp));
		// inform user of server parameters
		CommonUtil.log(myUIMessages.get("msg_serverWelcome"));
		CommonUtil.log(CommonUtil.replaceString(
				myUIMessages.get("msg_serverStart"), 
				"new_version",
				ThinWizardInformation.getInstance().getVersion()));
		CommonUtil.log(
				myUIMessages.get("msg_labelPort") + myServerPort);
		// The thread runs this object's run method, so start returns while the server keeps
		// serving.
		myServerThread = new Thread(this);
		myServerThread.start();
	}

	public void stop() {
		if (DEBUG_INFO) {
			CommonUtil.debug("stopping web server");
		}
		myServer.stop();
	}

	public void destroy() {
		stop();
		finalize();
	}

	// thread part
	public void run() {
		try {
			myServer.serve();
		} catch (BindException be) {
			// A port already in use ends the whole process after a localized message; a
			// SocketException ends the thread silently, and any other failure logs the message and
			// stack trace and exits.
			CommonUtil.log(myUIMessages.get("msg_errPortOccupied"));
			System.exit(-1);
		} catch (SocketException se) {
			// ignored
		} catch (Exception efatal) {
			CommonUtil.log(myUIMessages.get("msg_errFatalError"));
			CommonUtil.log(efatal);
			efatal.printStackTrace(System.err);
			System.exit(-1);
		}
	}
}
