/*
 * Serves as a set of static tag handlers that a wizard's pages call to store and read values in a
 * per-cookie session context, to log in to a list of servers and to render results through format
 * templates. Each handler takes the ParseContext for the request and a Dictionary of tag
 * attributes, looks up the Session implementer, and fetches the named context Dictionary from the
 * info stored for the request cookie. The login handlers share keys in that context:
 * executeGlobalLogin fills "serverLoginErrInfo", which showServersWithLoginError prints and
 * executeSpecificLogin retries, moving each server that then succeeds into "serverLoginInfo". Any
 * exception is logged and answered with HTTP 500.
 */
package PriraRix;

import Acme.Serve.servlet.http.HttpServletRequest;
import Acme.Serve.servlet.http.HttpServletResponse;

import App.Application;

import BoxCache.BoxCache;
import BoxCache.BoxData;

import SessionManager.Session;

import TagParser.ParseContext;

import WorkSpace.WorkSpaceNotFound;
import WorkSpace.WorkSpaceRepository;

import com.dortedex.CommonUtil;
import com.dortedex.thinwizard.BoxUtil;
import com.dortedex.thinwizard.ServerLoginInfo;

import java.io.PrintStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WizardTagHandler {
	/**
	 * Delimiter between entries of the "serversSelected" and "serversSelectedName" strings;
	 * StringTokenizer treats each character as a delimiter and skips empty tokens, so "a||b"
	 * yields two tokens.
	 */
	protected static String myServerMarker = new String ("|");
	protected static String myServerInfoMarker = new String ("$$");

	private static boolean isLocalTarget (String target) {
		String t = target.trim();
		if (t.startsWith ("//") || t.startsWith ("/\\") || t.startsWith ("\\"))
			return false;
		int colon = t.indexOf (':');
		if (colon >= 0) {
			int slash = t.indexOf ('/');
			int query = t.indexOf ('?');
			if ((slash < 0 || colon < slash) && (query < 0 || colon < query))
				return false;
		}
		return true;
	}

	public static void setContextParametersAndRedirect (ParseContext context, Dictionary prms) {
		Application             app = context.getApp ();
		HttpServletRequest      vals = context.getServletContext().getRequest ();
		HttpServletResponse	  resp = context.getServletContext().getResponse ();

		try {
			// The context name comes from the request parameters here, not from the tag attributes
			// as in the other handlers.
			String contextToUpdate = vals.getParameter ("contextToUpdate");
			if (contextToUpdate == null) {
				// retry...
				if (CommonUtil.isDebugActive(WizardTagHandler.class))
					CommonUtil.debug ("retrying to locate context");
				// If the parameter is missing, the request is read once more after yielding and
				// sleeping two seconds; a second miss is an error.
				Thread.yield();
				Thread.sleep(2000);
				contextToUpdate = vals.getParameter ("contextToUpdate");
				if (contextToUpdate == null)
					throw new Exception ("setContextParametersAndRedirect: contextToUpdate was not specified");
			}

			String pageToShow = vals.getParameter ("pageToShow");
			if (pageToShow == null)
				throw new Exception ("setContextParametersAndRedirect: pageToShow was not specified");
			// The redirect target is checked before any session data is touched, so a rejected
			// target leaves the context unchanged.
			if (!isLocalTarget (pageToShow))
				throw new Exception ("setContextParametersAndRedirect: pageToShow must be a page of this server");

			Dictionary pageToUpdateSessionInfo =
				(Dictionary)
				((Session)app.getInterfaceImplementer("Session")).getInfo (context.getServletContext().getCookie ()).get (contextToUpdate);

			// Every request parameter except the two control parameters is copied, trimmed, into
			// the context, overwriting earlier values with the same name.
			Enumeration pNames = vals.getParameters ().keys ();
			String name;
			while (pNames.hasMoreElements()) {
					name = (String)pNames.nextElement();
					if (!name.equals ("contextToUpdate") && !name.equals ("pageToShow"))
						pageToUpdateSessionInfo.put (name, vals.getParameter(name).trim());
			}

			resp.sendRedirect (pageToShow);
		} catch (Exception ex) {
			CommonUtil.log (ex);
			try {
				resp.sendError (500);
			} catch (Exception e2) { }
		}
	}

	public static void setContextParameter (ParseContext context, Dictionary prms) {
		Application             app = context.getApp ();
		HttpServletRequest      vals = context.getServletContext().getRequest ();
		HttpServletResponse	  resp = context.getServletContext().getResponse ();

		try {
			String contextToUpdate = (String)prms.get ("contextToUpdate");
			if (contextToUpdate == null)
				throw new Exception ("setContextParameter: contextToUpdate was not specified");

			String name, value = null;
			// "reqParamName" wins over "paramName": it names a request parameter to copy, while
			// "paramName"/"paramValue" give a literal pair; a missing value or neither attribute
			// returns without writing anything or reporting an error.
			if ((name = (String)prms.get ("reqParamName")) != null) {
				if ((value = vals.getParameter(name)) == null)
					return;
			} else if ((name = (String)prms.get ("paramName")) != null) {
				if ((value = (String)prms.get ("paramValue")) == null)
					return;
			} else
				return;

			Dictionary pageToUpdateSessionInfo =
				(Dictionary)
				((Session)app.getInterfaceImplementer("Session")).getInfo (context.getServletContext().getCookie ()).get (contextToUpdate);

			pageToUpdateSessionInfo.put (name, value.trim());
		} catch (Exception ex) {
			CommonUtil.log (ex);
			try {
				resp.sendError (500);
			} catch (Exception e2) { }
		}
	}

	public static void getContextParameter (ParseContext context, Dictionary prms) {
		Application             app = context.getApp ();
		HttpServletRequest      vals = context.getServletContext().getRequest ();
		HttpServletResponse	  resp = context.getServletContext().getResponse ();
		PrintStream              outW = context.getServletContext().getOutstream ();

		try {
			String contextName = (String)prms.get ("contextName");
			if (contextName == null)
				throw new Exception ("getContextParameter: contextName was not specified");

			String paramName = (String)prms.get ("paramName");
			if (paramName == null)
				throw new Exception ("getContextParameter: paramName was not specified");


			Dictionary sessionInfo =
				(Dictionary)
				((Session)app.getInterfaceImplementer("Session")).getInfo (context.getServletContext().getCookie ()).get (contextName);

			String result = (String)prms.get ("format");
			if (result == null)
				throw new Exception ("getContextParameter: format was not specified");

			Object ret = sessionInfo.get(paramName);
			// An absent parameter is printed as the text "null" rather than failing.
			if (ret == null) ret = new String ("null");

			// The "format" attribute is a template whose word "value" is replaced by the
			// HTML-escaped stored value, e.g. format "<b>value</b>" with stored "x" prints
			// "<b>x</b>".
			outW.print (CommonUtil.replaceString (result, "value", CommonTagHandler.escapeHtml (ret.toString())));

		} catch (Exception ex) {
			CommonUtil.log (ex);
			resp.sendError (500, ex);
		}
	}


	public static void getWorkspaceEmail (ParseContext context, Dictionary prms) {
		Application             app = context.getApp ();
		HttpServletRequest      vals = context.getServletContext().getRequest ();
		HttpServletResponse	  resp = context.getServletContext().getResponse ();
		PrintStream              outW = context.getServletContext().getOutstream ();

		try {
			String contextName = (String)prms.get ("contextName");
			if (contextName == null)
				throw new Exception ("getWorkspaceEmail: contextName was not specified");

			String result = (String)prms.get ("format");
			if (result == null)
				throw new Exception ("getContextParameter: format was not specified");

			Dictionary pageToUpdateSessionInfo =
				(Dictionary)
				((Session)app.getInterfaceImplementer("Session")).getInfo (
					context.getServletContext().getCookie ()).get (contextName);

			WorkSpaceRepository wsR =
				(WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository");

			// The workspace is named by the "wsname" entry of the context; an unknown workspace
			// prints the template with "value" replaced by an empty string instead of failing the
			// page.
			try {
					outW.print (CommonUtil.replaceString (result, "value",
						wsR.getWorkspace ((String) pageToUpdateSessionInfo.get("wsname")).getEmailAddress()));
			} catch (WorkSpaceNotFound ex) {
				if (CommonUtil.isDebugActive(WizardTagHandler.class)) {
					CommonUtil.debug (ex);
					CommonUtil.debug ("using empty email");
				}
				outW.print (CommonUtil.replaceString (result, "value", ""));
			}

		} catch (Exception ex) {
			CommonUtil.log (ex);
			resp.sendError (500, ex);
		}
	}

	public static void executeGlobalLogin (ParseContext context, Dictionary prms) {
		Application             app = context.getApp ();
		HttpServletRequest      vals = context.getServletContext().getRequest ();
		HttpServletResponse	  resp = context.getServletContext().getResponse ();
		PrintStream             outW = context.getServletContext().getOutstream ();

		try {
			String contextName = (String)prms.get ("contextName");
			if (contextName == null)
				throw new Exception ("executeGlobalLogin: contextName was not specified");
			contextName = contextName.trim();

			String nextPage = (String)prms.get ("nextPage");
			if (nextPage == null)
				throw new Exception ("executeGlobalLogin: nextPage was not specified");
			nextPage = nextPage.trim();

			String errorPage = (String)prms.get ("errorPage");
			if (errorPage == null)
				throw new Exception ("executeGlobalLogin: errorPage was not specified");
			errorPage = errorPage.trim();

			Dictionary contextInfo =
				(Dictionary) ((Session)app.getInterfaceImplementer("Session")).getInfo
							(context.getServletContext().getCookie()).get(contextName);

			// Missing credentials or server lists default to empty strings, so an empty
			// "serversSelected" gives no login attempts and leads to nextPage.
			String usr = (String)contextInfo.get ("loginUsername");
			if (usr == null)
				usr = new String ();
			String   pwd = (String)contextInfo.get ("loginPassword");
			if (pwd == null)
				pwd = new String ();
			String servers = (String)contextInfo.get ("serversSelected");
			if (servers == null)
				servers = new String ();
			String names = (String)contextInfo.get ("serversSelectedName");
			if (names == null)
				names = new String ();
				// Servers and names are paired by position, e.g. servers "s1|s2" with names
				// "h1|EmptyHostName" tries s1 with "h1" and s2 with an empty host name; fewer
				// names than servers makes nextToken throw, which ends in a 500.
				StringTokenizer s = new StringTokenizer (servers, myServerMarker);
				StringTokenizer n = new StringTokenizer (names, myServerMarker);
				String server = null, name = null;
				Hashtable hash = new Hashtable (1);
				while (s.hasMoreTokens()) {
					server = s.nextToken();
					name = n.nextToken();
					if (name.equals ("EmptyHostName")) name = "";
					// Each failed server is recorded by address with empty username and password,
					// so the later specific-login page must supply its own credentials.
					if (!BoxUtil.tryToLogIn (app, server, name, usr, pwd, true))
						hash.put (server, new ServerLoginInfo (server, name, "", ""));
				}
			// The error table is stored before redirecting so the error page can list it through
			// showServersWithLoginError.
			contextInfo.put ("serverLoginErrInfo", hash);

			// When every login succeeds, any earlier successful-login table is replaced by an
			// empty one.
			if (hash.isEmpty())
				contextInfo.put ("serverLoginInfo", new Hashtable(1));

			// redirect specific page
			if (hash.isEmpty())
				resp.sendRedirect (nextPage);
			else
				resp.sendRedirect (errorPage);
		} catch (Exception ex) {
			CommonUtil.log (ex);
			resp.sendError (500, ex);
		}
	}

	public static void showServersWithLoginError (ParseContext context, Dictionary prms) {
		Application             app = context.getApp ();
		HttpServletRequest      vals = context.getServletContext().getRequest ();
		HttpServletResponse	  resp = context.getServletContext().getResponse ();
		PrintStream             outW = context.getServletContext().getOutstream ();

		try {
			String contextName = (String)prms.get ("contextName");
			if (contextName == null)
				throw new Exception ("showServersWithLoginError: contextName was not specified");
			contextName = contextName.trim();

			String rowFormat = (String)prms.get ("rowFormat");
			if (rowFormat == null)
				throw new Exception ("showServersWithLoginError: rowFormat was not specified");
			rowFormat = rowFormat.trim();

			BoxCache boxCache = (BoxCache)app.getInterfaceImplementer("BoxCache");
			Dictionary contextInfo =
				(Dictionary) ((Session)app.getInterfaceImplementer("Session")).getInfo
							(context.getServletContext().getCookie()).get(contextName);

			Dictionary errors = (Dictionary)contextInfo.get ("serverLoginErrInfo");
			// With no recorded errors, nothing is printed.
			if (errors == null)
				errors = new Hashtable(1);

			Enumeration e = errors.elements();
			ServerLoginInfo serLogInfo = null;
			BoxData bd = null;

			while (e.hasMoreElements()) {
				serLogInfo = (ServerLoginInfo)e.nextElement();
				// The hostname shown comes from the box cache lookup, or "?" if the box is not
				// cached.
				bd = boxCache.findBox (serLogInfo.getAddress(), serLogInfo.getHostName());
				// rowFormat is a template whose words serverAddress, hostname, username and
				// password are replaced in that order, all but hostname HTML-escaped; the template
				// is copied for each row.
				outW.print (
					CommonUtil.replaceString(
						CommonUtil.replaceString(
							CommonUtil.replaceString(
								CommonUtil.replaceString	(new String (rowFormat), "serverAddress", CommonTagHandler.escapeHtml (serLogInfo.getAddress())),
								"hostname", ((bd != null) ? bd.getHostname() : "?")),
							"username", CommonTagHandler.escapeHtml (serLogInfo.getUsername().trim())),
						"password", CommonTagHandler.escapeHtml (serLogInfo.getPassword().trim())));
			}

		} catch (Exception ex) {
			CommonUtil.log (ex);
			resp.sendError (500, ex);
		}
	}

	public static void executeSpecificLogin (ParseContext context, Dictionary prms) {
		Application             app = context.getApp ();
		HttpServletRequest      vals = context.getServletContext().getRequest ();
		HttpServletResponse	  resp = context.getServletContext().getResponse ();
		PrintStream             outW = context.getServletContext().getOutstream ();

		try {
			String contextName = (String)prms.get ("contextName");
			if (contextName == null)
				throw new Exception ("executeGlobalLogin: contextName was not specified");
			contextName = contextName.trim();

			String nextPage = (String)prms.get ("nextPage");
			if (nextPage == null)
				throw new Exception ("executeGlobalLogin: nextPage was not specified");
			nextPage = nextPage.trim();

			String errorPage = (String)prms.get ("errorPage");
			if (errorPage == null)
				throw new Exception ("executeGlobalLogin: errorPage was not specified");
			errorPage = errorPage.trim();

			Dictionary contextInfo =
				(Dictionary) ((Session)app.getInterfaceImplementer("Session")).getInfo
							(context.getServletContext().getCookie()).get(contextName);

			Dictionary errs = null;

			String tmp = null;
			// A "serverLoginErrString" in the context takes precedence over the stored table and
			// is parsed by ServerLoginInfo.parseLoginInfo into the error table.
			if ((tmp = (String)contextInfo.get ("serverLoginErrString")) != null)
				errs = ServerLoginInfo.parseLoginInfo(tmp);
			else
				errs = (Dictionary)contextInfo.get ("serverLoginErrInfo");
			if (errs == null)
				errs = new Hashtable(1);

			Dictionary successful = (Dictionary)contextInfo.get ("serverLoginInfo");
			if (successful == null)
				successful = new Hashtable(1);

			Enumeration e = errs.elements();
			ServerLoginInfo serLogInfo = null;
			// Each entry is retried with its own stored address, host name, username and password;
			// success moves it, keyed by address, from the error table to the successful table.
			while (e.hasMoreElements()) {
				serLogInfo = (ServerLoginInfo)e.nextElement();
				if (BoxUtil.tryToLogIn (
						app,
						serLogInfo.getAddress(),
						serLogInfo.getHostName(),
						serLogInfo.getUsername(),
						serLogInfo.getPassword(),
						true)) {
					successful.put (serLogInfo.getAddress(), serLogInfo);
					errs.remove (serLogInfo.getAddress());
				}
			}

			// Both tables are written back so the next page sees the updated state, even when they
			// were newly created here.
			contextInfo.put ("serverLoginErrInfo", errs);
			contextInfo.put ("serverLoginInfo", successful);

			// Only when no server is left in error does the flow continue to nextPage; otherwise
			// errorPage is shown again.
			if (errs.isEmpty())
				resp.sendRedirect (nextPage);
			else
				resp.sendRedirect (errorPage);
		} catch (Exception ex) {
			CommonUtil.log (ex);
			resp.sendError (500, ex);
		}
	}
}
