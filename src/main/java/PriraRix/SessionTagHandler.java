/*
 * Static handlers, each called with a ParseContext and an action dictionary of tag attributes,
 * that manage a user's login session and write small values into the page being rendered. login
 * checks the credentials against UserDB, creates a Session entry, and fills its info dictionary.
 * It then sends the session id as a cookie whose name comes from the UI message "cookie_name".
 * logout and getUsername find that session again through the cookie from the servlet context. The
 * remaining handlers print a new-version notice or a startup-dialog flag, and each flag is set
 * right after it is printed.
 */
package PriraRix;

import Acme.Serve.ServeUtils;
import Acme.Serve.servlet.http.HttpServletRequest;
import Acme.Serve.servlet.http.HttpServletResponse;

import App.Application;

import RaldaLix.RaldaLix;

import ProgramSettings.Config;
import ProgramSettings.ShownStartupDialogs;
import ProgramSettings.ThinWizardInformation;

import SessionManager.Session;

import TagParser.ParseContext;

import UIMessages.UIMessages_2;

import UserDB.UserDB;

import com.dortedex.CommonUtil;

import java.io.PrintStream;
import java.util.Dictionary;
import java.util.Hashtable;

public class SessionTagHandler
{
	public static void login(ParseContext context,Dictionary action) 
	{
		Application app = context.getApp();		
		HttpServletRequest req  = context.getServletContext().getRequest();
		HttpServletResponse res = context.getServletContext().getResponse();
		
		// Both parameters are passed to isValidUser exactly as received, untrimmed.
		String userid = req.getParameter("id");
		String userpwd = req.getParameter("password");
		
		try 
		{
			Config config = (Config) app.getInterfaceImplementer("Config");
			String cookieName = ((UIMessages_2)app.getInterfaceImplementer("UIMessages")).get("cookie_name");			
			UserDB database = (UserDB) app.getInterfaceImplementer("UserDB");
			Session session = null;
			Dictionary info = null;
			String sessionid = null;
			String username = null;
			
			// On a failed check the handler redirects to the page named by the "authErrPage"
			// attribute and returns before any session is created.
			if (!database.isValidUser(userid,userpwd))
			{
				res.sendRedirect( (String) action.get("authErrPage" ));
				return;
			}

			/* create a new session */

			session = (Session) app.getInterfaceImplementer("Session");
			// The returned id is the key for getInfo and also becomes the cookie value, so getInfo
			// must come after create.
			sessionid  = session.create();
			info = session.getInfo(sessionid);

			username = database.getUsername(userid);
			
			/* Store the user in the session info dictionary */
			info.put("userid", username);
			info.put("username", username);
			// Each session gets its own fresh, empty tables with an initial capacity of 1.
			info.put("firmwareContext", new Hashtable(1));
			info.put("mcContext", new Hashtable(1));

			/* Set session cookie and redirect to our main view */
			ServeUtils.setCookie(res,cookieName,sessionid);
		   	// The cookie is set before the redirect because sendRedirect commits the response, and
		   	// headers added after it would not reach the client.
		   	res.sendRedirect( (String) action.get("firstPage"));	   	
		}
		catch (Exception e)
		{
			CommonUtil.log( e);
			// Any failure in lookup, validation or redirect becomes a 500 response, and a failure
			// of sendError itself is ignored.
			try { res.sendError( 500 ); } catch (Exception xx) {}
		}		
	}

	public static void logout(ParseContext context,Dictionary action) 
	{		
		Application app = context.getApp();
		HttpServletResponse res = context.getServletContext().getResponse();
		Session session = null;
		
		try
		{
			session = (Session) app.getInterfaceImplementer("Session");
			// The session is keyed by the cookie value set in login. On success nothing is written
			// and there is no redirect; only a failure sends the client to "/".
			session.remove(context.getServletContext().getCookie());
		}
		catch (Exception e)
		{
			CommonUtil.log( e);
			try { res.sendRedirect("/");  } catch (Exception xx) {}
		}	
	}

	public static void getUsername(ParseContext context,Dictionary action) 
	{
		Application app = context.getApp();
		Session session = null;
		Dictionary info = null;
		
		try 
		{
			session = (Session) app.getInterfaceImplementer("Session");
			// If this lookup or the print fails, the exception is logged and nothing is written to
			// the page.
			info = session.getInfo(context.getServletContext().getCookie());
			
			PrintStream writer = context.getServletContext().getOutstream();
			writer.print( info.get("username"));
		}
		catch (Exception e)
		{
			CommonUtil.log( e);
		}
	}
	
	public static void getLatestThinWizardVersion(ParseContext context,Dictionary action) 
	{
		Application app = context.getApp();
		PrintStream writer = context.getServletContext().getOutstream();

		try 
		{
			UIMessages_2 uiMessagesImpl = (UIMessages_2)app.getInterfaceImplementer("UIMessages");
			RaldaLix asdImpl = (RaldaLix)app.getInterfaceImplementer("RaldaLix");
			// The notice is printed only when the available build is strictly greater than the
			// installed one: latest 120 against installed 118 prints the message with
			// "new_version" replaced by the version string, while 118 against 118 prints nothing.
			if ( asdImpl.getLatestThinWizardBuild() > ThinWizardInformation.getInstance().getBuild() )
			{
				writer.print( CommonUtil.replaceString( uiMessagesImpl.get("msg_new_thinwizard_version"), "new_version",
					 asdImpl.getLatestThinWizardVersion() ) );
			}
		}
		catch (Exception e)
		{
			CommonUtil.log( e);
		}
	}
	
	/**
	 * This method checks if the configuration dialog should be shown upon startup and marks it as shown.
	 */
	public static void isPreferencesDialogShown(ParseContext context,Dictionary action) 
	{
		PrintStream writer = context.getServletContext().getOutstream();
		try
		{
			// The "format" attribute is required, and its "value" placeholder becomes "true" or
			// "false"; for example "shown=value;" with a false flag prints "shown=false;".
			String format_true = (String)action.get("format");
			if ( format_true == null )
				throw new Exception("isConfigurePrefMsgShown: format was not specified");
			writer.print( CommonUtil.replaceString(format_true, "value", String.valueOf(ShownStartupDialogs.getInstance().getShownPreferencesDialog()) ) );
			// The flag is printed before it is set, so this page sees the state from before the
			// current request.
			ShownStartupDialogs.getInstance().setShownPreferencesDialog();
		}
		catch (Exception e)
		{
			CommonUtil.log(e);
		}
	}
	
	/**
	 * This method checks if the "New Network Group" dialog should be shown upon startup. See also isPreferencesDialogShown.
	 */
	public static void isNetworkGroupDialogShown(ParseContext context,Dictionary action) 
	{
		PrintStream writer = context.getServletContext().getOutstream();
		try
		{
			String format_true = (String)action.get("format");
			if ( format_true == null )
				throw new Exception("isNetworkGroupDialogShown: format was not specified");
			writer.print( CommonUtil.replaceString(format_true, "value", String.valueOf(ShownStartupDialogs.getInstance().getShownNetworkGroupDialog()) ) );
			// This follows the same print-then-set order as isPreferencesDialogShown.
			ShownStartupDialogs.getInstance().setShownNetworkGroupDialog();
		}
		catch (Exception e)
		{
			CommonUtil.log(e);
		}
	}
}
