/*
 * Serves UI pages by parsing template files under the configured pages directory with the
 * TagParser, after checking the session cookie for pages the Session manager marks as controlled.
 * The constructor resolves the pages path, TagParser, Session manager and cookie name, failing
 * startup if an interface is unavailable. service sets no-cache headers, maps the request path to
 * a file inside the pages directory, obtains the cookie and writes the parsed page through a
 * ServletRequestContext. Setting the NO_SESSION_MANAGEMENT system property skips cookie checks,
 * and every request then gets the cookie value standalone.
 */
package WebServer;

import Acme.Serve.ServeUtils;
import Acme.Serve.servlet.ServletException;
import Acme.Serve.servlet.http.HttpServlet;
import Acme.Serve.servlet.http.HttpServletRequest;
import Acme.Serve.servlet.http.HttpServletResponse;

import App.Application;
import App.UnavailableInterface;

import ProgramSettings.Config;

import SessionManager.Session;

import TagParser.ParseException;
import TagParser.TagParser;

import UIMessages.UIMessages_2;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;
import com.dortedex.thinwizard.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

class UIPageServlet extends HttpServlet {

	public boolean DEBUG_INFO = CommonUtil.isDebugActive(getClass());

	protected Application myApp;
	protected String myUIPagesPath;
	protected Session mySessionManager;
	protected TagParser myTagParser;
	protected String myCookieName;
	protected boolean iMustDoSessionManagement;
	protected String myContentType;

	/**
	 * Thrown by obtainCookie after it has already redirected or sent an error, telling service to
	 * stop without writing more.
	 */
	static class CookieException extends Exception {
		private final UIPageServlet servlet;

		CookieException(UIPageServlet servlet) {
			this.servlet = servlet;
		}
	}

	public UIPageServlet(Application anApp) throws StartupException {
		iMustDoSessionManagement = !System.getProperties().containsKey("NO_SESSION_MANAGEMENT");
		myContentType = new String("text/html");
		// get interface implementations
		myApp = anApp;
		// get path for controlled UI pages
		try {
			myUIPagesPath = Util.getUIPagesPath(myApp) + "/";
		} catch (Exception e) {
			if (DEBUG_INFO) {
				CommonUtil.log(e);
			}
			throw new StartupException();
		}
		// get interface implementation
		try {
			myTagParser = (TagParser) anApp.getInterfaceImplementer("TagParser");
			mySessionManager = (Session) anApp.getInterfaceImplementer("Session");
			myCookieName = ((UIMessages_2) myApp.getInterfaceImplementer("UIMessages")).get("cookie_name");
		} catch (UnavailableInterface ui) {
			if (DEBUG_INFO) {
				CommonUtil.log(ui);
			}
			throw new StartupException();
		}
	}

	// Class finalizer
	public void finalize() {
		myCookieName = null;
		myUIPagesPath = null;
		mySessionManager = null;
		myTagParser = null;
		myApp = null;
		if (DEBUG_INFO) {
			CommonUtil.debug("finalizing UIPageServlet");
		}
	}

	public void service(HttpServletRequest anHttpServletRequest,
			HttpServletResponse anHttpServletResponse) throws ServletException,
			IOException {
		// A contentType request parameter overrides the default text/html for this response.
		if (anHttpServletRequest.getParameter("contentType") != null) {
			anHttpServletResponse
			.setContentType(anHttpServletRequest
					.getParameter("contentType"));
		} else {
			anHttpServletResponse.setContentType(myContentType);
		}
		anHttpServletResponse.setStatus(200);
		anHttpServletResponse.setHeader("Pragma", "no-cache");
		anHttpServletResponse.setHeader("Cache-Control", "no-cache");
		anHttpServletResponse.setHeader("Cache-Control", "no-store");
		anHttpServletResponse.setHeader("Expires", "-1");
		// build path for UI page to be rendered
		StringBuffer buf = new StringBuffer(myUIPagesPath);
		buf.append(anHttpServletRequest.getRequestPath().substring(1));
		// construct disk filename
		String diskFilename = CommonUtil.toPath(buf.toString());
		// Paths that resolve outside the pages directory, such as through .. segments, get 404
		// like a missing file.
		if (!isInsideUIPagesPath(diskFilename)) {
			anHttpServletResponse.sendError(404);
			return;
		}
		// check if this is a controlled file
		String givenCookie = null;
		// obtain cookie value, or sendRedirect
		if (iMustDoSessionManagement) {
			try {
				givenCookie = obtainCookie(anHttpServletRequest,
						anHttpServletResponse);
			} catch (CookieException e) {
				return;
			}
		} else {
			givenCookie = new String("standalone");
		}
		// parse page and generate output
		ServletRequestContext context = 
				new ServletRequestContext(anHttpServletRequest,
						anHttpServletResponse, givenCookie);
		try {
			myTagParser.parseFile(diskFilename, context);
			// Output sits in the context's buffer until this flush; on a parse error the flush is
			// skipped and 500 is sent.
			context.getOutstream().flush();
		} catch (FileNotFoundException e) {
			anHttpServletResponse.sendError(404);
		} catch (ParseException e) {
			// log error
			if (DEBUG_INFO) {
				CommonUtil.log(e);
			}
			// send internal server error
			anHttpServletResponse.sendError(500);
		}
	}

	// auxiliary methods
	private boolean isInsideUIPagesPath(String aFilename) throws IOException {
		// Both paths are canonicalized, resolving .. and symbolic links; adding the separator to
		// the prefix keeps a sibling like ui2 from matching base ui. Example: base /app/ui and
		// target /app/ui/../x.html give /app/x.html, which is rejected.
		String base = new File(CommonUtil.toPath(myUIPagesPath)).getCanonicalPath();
		String target = new File(aFilename).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	protected String obtainCookie(HttpServletRequest anHttpServletRequest,
			HttpServletResponse anHttpServletResponse) throws CookieException {
		String cookieValue = null;
		String ui_page = anHttpServletRequest.getRequestPath().substring(1);
		if (DEBUG_INFO) {
			CommonUtil.debug("Controlling: " + ui_page);
		}
		// if this is a controlled page
		if (mySessionManager.isControlledFile(ui_page)) {
			// get cookie
			cookieValue = ServeUtils.getCookie(anHttpServletRequest,
					myCookieName);
			// No cookie sends a redirect to the nocookies_page setting, default nocookie.html, or
			// a 500 if the lookup or redirect fails; a cookie the Session manager rejects
			// redirects to the site root.
			if (cookieValue == null) {
				// value not set or no cookies available
				try {
					// send to nocookie page and exit this request
					anHttpServletResponse.sendRedirect(((Config) myApp.getInterfaceImplementer("Config")).
							getSetting("nocookies_page", "nocookie.html"));
				} catch (Exception e) {
					CommonUtil.debug(e);
					anHttpServletResponse.sendError(500, e);
				}
				throw new CookieException(this);
			} else if (!mySessionManager.isValid(cookieValue)) {
				// value set but not valid, send to welcome page and exit
				try {
					anHttpServletResponse.sendRedirect("/");
				} catch (IOException e) {
				}
				throw new CookieException(this);
			}
		}
		// Null for pages that are not controlled, otherwise the validated cookie value.
		return cookieValue;
	}
}
