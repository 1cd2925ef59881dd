/*
 * Tag handlers for the program's settings, which read from and write to the Config implementer and
 * render values into pages or client-side script. readConfig writes one name="value" line per
 * setting for a settings form. updateConfig takes that form back from the request, stores each
 * field, and may change the stored credentials after checking the current ones. It then calls save
 * and redirects with the current tab. setSetting and getSetting read or write one key named by the
 * action attributes. isLocalPath and escapeJavaScript check and escape request values before
 * redirectPageOnFirstLogin and redirectTab place them inside generated script.
 */
package PriraRix;

import Acme.Serve.servlet.http.HttpServletRequest;
import Acme.Serve.servlet.http.HttpServletResponse;

import App.Application;

import RaldaLix.RaldaLix;

import ProgramSettings.Config;
import ProgramSettings.ShownStartupDialogs;

import SessionManager.Session;

import TagParser.ParseContext;

import UIMessages.UIMessages_2;

import UserDB.UserDB;

import com.dortedex.CommonUtil;

import java.io.PrintStream;
import java.util.Date;
import java.util.Dictionary;

/**
* This is the interface to the program's user settings.
*/
public class SettingsTagHandler
{
	public static void writeFrame(ParseContext context,Dictionary action) 
	{
		// write a generic frameset
		final String MY_TAGFILE = "tabFile";
		// replace the MY_TAGFILE placeholder by the myTab value
		String s = CommonUtil.replaceString( (String)action.get("frameFormat"), MY_TAGFILE, (String)action.get("myTab") );
		// The "tabFile" placeholder in "frameFormat" is replaced by "myTab"; for example "<frame
		// src='tabFile'>" with myTab "set_mail.html" prints "<frame src='set_mail.html'>".
		context.getServletContext().getOutstream().println(s);
	}

	public static void asdDownloadTime(ParseContext context,Dictionary action) 
	{
		Application app = context.getApp();
		HttpServletRequest request = context.getServletContext().getRequest();
		HttpServletResponse response = context.getServletContext().getResponse();
		PrintStream writer = context.getServletContext().getOutstream();
		
		try 
		{
			RaldaLix asdImpl = (RaldaLix)app.getInterfaceImplementer("RaldaLix");
			Date creationDate = asdImpl.getLastDownloadTime();
			
			String answer = null;
			// A date of 0 milliseconds marks that no download has happened, and
			// "format_noDownload" is printed without any substitution. Otherwise "value" in
			// "format" becomes the download time in milliseconds since the epoch, so 1000 prints
			// as "1000".
			if ( creationDate.getTime() == 0L )
			{
				answer = (String)action.get("format_noDownload");
			} else
			{
				String format_true = (String)action.get("format");
				answer = CommonUtil.replaceString(format_true, "value", String.valueOf(creationDate.getTime()) );
			}
			writer.print(answer);
		}
		catch (Exception e)
		{
			CommonUtil.debug(e);
			// This uses the two-argument sendError of this server's response type, which takes the
			// exception itself.
			response.sendError(500,e);
		}
	}

	/**
 	 *	This method downloads the ASD file. A failing download is only reported in debug mode.
 	 */
	public static void downloadASD(ParseContext context,Dictionary action) 
	{
		Application app = context.getApp();
		HttpServletResponse response = context.getServletContext().getResponse();
		
		try 
		{
			RaldaLix asdImpl = (RaldaLix)app.getInterfaceImplementer("RaldaLix");
			// The inner catch absorbs download failures so the page still renders, and they are
			// reported only when debug is active for this class. Only a failure to obtain the
			// implementer reaches the outer catch and gives a 500.
			try {
				asdImpl.downloadASDFile();
			} catch (Exception e) {
				if (CommonUtil.isDebugActive(SettingsTagHandler.class))
					CommonUtil.debug("SettingsTagHandler.downloadASD : " + e.toString() );
			}
		} catch (Exception e2) {
			CommonUtil.debug(e2);
			response.sendError(500,e2);
		}
	}
		
	public static void readConfig(ParseContext context,Dictionary action)
	{
		HttpServletResponse response = context.getServletContext().getResponse();
		
		try {
			// config is the interface to the config file.
			
			Config config = (Config)context.getApp().getInterfaceImplementer("Config");
			
			StringBuffer 	sb 			= new StringBuffer();			// buffer for output
			// del closes the quoted value and ends the line, so each setting is written as name
			// ="value" on its own line. The credential fields are written empty so the form starts
			// blank, and isAutoDownloadASD is written unquoted.
			String			del			=  new String("\"\n");

			sb.append("mailservername =\"");			sb.append( config.getSetting("SMTPServer") );			sb.append(del);
			sb.append("mailaddress =\"");				sb.append( config.getSetting("defaultMailAddress") );	sb.append(del);
			sb.append("proxyaddress =\"");				sb.append( config.getSetting("proxyServer") );			sb.append(del);
			sb.append("proxyport =\"");					sb.append( config.getSetting("proxyServerPort") );		sb.append(del);
			sb.append("axisuid =\"");					sb.append( config.getSetting("axisuid") );				sb.append(del);
			sb.append("axispwd =\"");					sb.append( config.getSetting("axispwd") );				sb.append(del);
			sb.append("timeout =\"");					sb.append( config.getSetting("session_timeout") );		sb.append(del);
			sb.append("serverport =\"");					sb.append( config.getSetting("server_port") );		sb.append(del);
			sb.append("userid = \"\"\n"); 
			sb.append("password = \"\"\n"); 
			sb.append("newuserid = \"\"\n"); 
			sb.append("newpassword1 = \"\"\n"); 
			sb.append("newpassword2 = \"\"\n"); 
			sb.append("isAutoDownloadASD =");			sb.append( config.getSetting("isAutoDownloadASD") );	sb.append('\n');				
			
			context.getServletContext().getOutstream().println(sb);
		}
		catch (Exception e)
		{
			CommonUtil.debug(e);
			response.sendError(500,e);
		}		
	}

	/*
	 * This method checks the request for the redirect parameter and, if present, asks the user
	 * whether to follow it.
	 */
	public static void redirectPageOnFirstLogin(ParseContext context,Dictionary action) 
	{
		Application app = context.getApp();
		HttpServletRequest request = context.getServletContext().getRequest();
		PrintStream writer = context.getServletContext().getOutstream();
		
		try 
		{
			UIMessages_2 uiMessages = (UIMessages_2)app.getInterfaceImplementer("UIMessages");
			String redirect = request.getParameter("redirect");
			// Script is written only for a non-blank value that passes isLocalPath; otherwise
			// nothing is written, and exceptions here are dropped without logging.
			if (redirect != null && !redirect.trim().equals("") && isLocalPath(redirect)) 
			{
				String confirmMsg = uiMessages.get("msg_createGroup");
				writer.println("<script>");
				writer.println("if (confirm(\""+confirmMsg+"\"))");
				writer.println("{");
				// The redirect is escaped so it cannot end the quoted string or the surrounding
				// script element.
				writer.println("top.location.href ='"+escapeJavaScript(redirect)+"';");
				writer.println("redrawEvents();");
				writer.println("}");
				writer.println("</script>");
			}
		} catch (Exception e) {
			
		}
	}

	/*
	 * This method checks the request for the parameter "tab", maket he returned value available as a global variable at the clients side.
	 * This makes sure that every page not containing a tab parameter at least has the current tab
	 * available for use.
	 */
	public static void redirectTab(ParseContext context,Dictionary action) 
	{
		HttpServletRequest request = context.getServletContext().getRequest();
		PrintStream writer = context.getServletContext().getOutstream();
		try 
		{
			// A missing "tab" parameter makes trim throw NullPointerException, which is caught
			// below and replaced by the general settings tab; no other exception type is caught
			// here.
			String tab = request.getParameter("tab").trim();
			writer.println("var tabPage='"+escapeJavaScript(tab)+"'");
		} catch (NullPointerException e) {
			// if the tab parameter was not found, we make sure that the general settings tab will
			// be shown.
			writer.println("var tabPage='set_general.html'");
		}
	}

	// accepts only absolute paths on this server, such as "/wsmgr/ws_mgr.html"
	private static boolean isLocalPath(String url)
	{
		// The check rejects relative paths, "//host/..." and "/\..." forms, which browsers can
		// read as addresses on another host. Example: "/wsmgr/ws_mgr.html" passes, while
		// "//host/x" and "page.html" fail.
		if (!url.startsWith("/") || url.startsWith("//") || url.startsWith("/\\"))
			return false;
		for (int i = 0; i < url.length(); i++)
		{
			// Any character below a space, such as CR, LF or TAB, rejects the whole value.
			if (url.charAt(i) < ' ')
				return false;
		}
		return true;
	}

	// escapes a value for use inside a quoted JavaScript string in an HTML page
	private static String escapeJavaScript(String value)
	{
		// Angle brackets become \x3c and \x3e so a "</script>" sequence cannot appear in the page;
		// for example it's<b> becomes it\'s\x3cb\x3e.
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '\\':	escaped.append("\\\\");	break;
				case '\'':	escaped.append("\\'");	break;
				case '"':	escaped.append("\\\"");	break;
				case '<':	escaped.append("\\x3c");	break;
				case '>':	escaped.append("\\x3e");	break;
				case '\n':	escaped.append("\\n");	break;
				case '\r':	escaped.append("\\r");	break;
				default:	escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	public static void updateConfig(ParseContext context,Dictionary action) 
	{
		Application app = context.getApp();
		HttpServletRequest request = context.getServletContext().getRequest();
		HttpServletResponse response = context.getServletContext().getResponse();
		
		try 
		{
			Config config				= (Config)app.getInterfaceImplementer("Config");
			Session session				= (Session)app.getInterfaceImplementer("Session");
					
			// Every field read here is trimmed, so a missing parameter throws NullPointerException
			// and ends in a 500 response before save is reached.
			config.setSetting("SMTPServer", 		request.getParameter("mailserver").trim() );
			config.setSetting("defaultMailAddress",request.getParameter("defaultemailaddress").trim() );
			config.setSetting("proxyServer", 		request.getParameter("proxyserver").trim() );
			config.setSetting("proxyServerPort", 	request.getParameter("proxyserverport").trim() );

			config.setSetting("axisuid", request.getParameter("axisuid").trim() );
			config.setSetting("axispwd", request.getParameter("axispwd").trim() );
			
			String sessionTimeoutString = request.getParameter("timeout").trim();
			
			config.setSetting("session_timeout", sessionTimeoutString );
			
			try {
				// A non-numeric timeout is still stored in the config, but the live session
				// interval is left unchanged.
				session.setTimeoutInterval(Long.parseLong(sessionTimeoutString));
			} catch (NumberFormatException ex) { /* Ignore */}

			String serverport = request.getParameter("serverport").trim();
			config.setSetting("server_port", serverport);

			/* Only verify username/password if currentusername is non-empty */
			if( ! request.getParameter("currentusername").equals("") )
			{
				// A wrong current password redirects to "authErrPage" and returns before save, so
				// this call does not save the values set above.
				if ( !((UserDB) context.getApp().getInterfaceImplementer("UserDB")).isValidUser(request.getParameter("currentusername"),request.getParameter("currentpassword")) )
				{
					response.sendRedirect( (String) action.get("authErrPage"));
					return;
				}
				
				final String newUsername = request.getParameter("newusername").trim();
				config.setSetting("username", newUsername);
				config.setSetting("password", request.getParameter("newpassword1").trim() );
				
				// update current user session
				String cookie = context.getServletContext().getCookie();
				
				// The current session's info is updated so getUsername shows the new name without
				// a new login.
				Dictionary sessionInfo = session.getInfo(cookie);
				
				sessionInfo.put("username", newUsername);
				sessionInfo.put("userid", newUsername);
			}

			// An unchecked checkbox sends no parameter, so the missing value is stored as "false".
			final String isAutoDownloadASD = (request.getParameter("autodownloadASD") != null) ? request.getParameter("autodownloadASD") : "false";
			
			config.setSetting("isAutoDownloadASD", isAutoDownloadASD);

			config.save();
			
			final String tab = request.getParameter("tab").trim();
			
			// Only the first time the network-group dialog has not yet been shown, the flag is set
			// and a redirect parameter is added, which redirectPageOnFirstLogin reads on the next
			// page. Example: nextPage "settings.html" with tab "set_general.html" gives
			// "settings.html?tab=set_general.html&redirect=/wsmgr/ws_mgr.html".
			if (!ShownStartupDialogs.getInstance().getShownNetworkGroupDialog() )
			{
				ShownStartupDialogs.getInstance().setShownNetworkGroupDialog();
				final String forwardURL = (String) action.get("nextPage");
				response.sendRedirect(forwardURL+"?tab="+tab+"&redirect="+"/wsmgr/ws_mgr.html");				
				return;
			}			
			
			response.sendRedirect((String)action.get("nextPage")+"?tab="+tab);
			
		}
		catch (Exception e)
		{
			CommonUtil.debug(e);
			response.sendError(500,e);
		}		
	}
	
	public static void setSetting(ParseContext context,Dictionary action) 
	{
		Application app = context.getApp();
		HttpServletRequest request = context.getServletContext().getRequest();
		HttpServletResponse response = context.getServletContext().getResponse();
				
		try 
		{
			Config configImpl = (Config)app.getInterfaceImplementer("Config");
			
			String key			= (String)action.get("setting");
			String param		= null;
			
			String paramName = (String)action.get("parameter");
			
			// The "parameter" attribute takes precedence over "value", and a request without that
			// parameter stores the literal "|empty|". If neither attribute is present, param stays
			// null, the trim throws, and the result is a 500.
			if ( paramName != null )
			{
				param = request.getParameter(paramName);
				if ( param == null )
					param = "|empty|";
			}
			else
			{
				// Then get value from dictionary
				param = (String)action.get("value");
			}
			
			configImpl.setSetting( key, param.trim() );
			configImpl.save();
		}
		catch (Exception e)
		{
			CommonUtil.debug(e);
			response.sendError(500,e);
		}		
	}

	public static void getSetting(ParseContext context,Dictionary action) 
	{
		Application app = context.getApp();
		HttpServletRequest request = context.getServletContext().getRequest();
		HttpServletResponse response = context.getServletContext().getResponse();
			
		try 
		{
			// Here "format" is required, and its "value" placeholder becomes the stored setting
			// named by the "setting" attribute.
			String format_true = (String)action.get("format");
			if ( format_true == null )
				throw new Exception("getSetting: format was not specified");
			Config configImpl = (Config)app.getInterfaceImplementer("Config");
			context.getServletContext().getOutstream().print( CommonUtil.replaceString(format_true, "value", configImpl.getSetting( (String)action.get("setting") ) ) );
		}
		catch (Exception e)
		{
			CommonUtil.debug(e);
			response.sendError(500,e);
		}		
	}
}
