import App.AppMgr;

import RaldaLix.RaldaLix;

import EventBroker.EventBroker;

import TelraTix.TelraTix;

import ProgramSettings.Config;
import ProgramSettings.ShownStartupDialogs;

import SearchEngine.SearchEngine;

import SessionManager.Session;

import UIMessages.UIMessages_2;

import UserNotifier.UserNotifier;

import WebServer.WebServer;

import com.dortedex.CommonUtil;
import com.dortedex.thinwizard.Util;

import java.net.InetAddress;
import java.util.Dictionary;
import java.util.Hashtable;

public class ThinWizard
{
	public static void main(String[] args)
	{
		try
		{
			/* create the AppMgr */
			AppMgr	appMgr = new AppMgr();
			
			/* get instance of Config */
			Config	config = (Config) appMgr.getInterfaceImplementer("Config");
			
			/* check if the applet has been run before */
			if(config.getSetting("isFirstTimeRunning").equals("true"))
			{
				/* reset shown dialogs */
				ShownStartupDialogs.getInstance().resetShownDialogs();
				
				/* note that we have run this applet */
				config.setSetting("isFirstTimeRunning", "false");
			}
			
			/* delete temp and firmware files */
			if (!System.getProperties().containsKey("NO_TMP_DELETION"))
			{
                // Blank settings are skipped so that an empty directory path never reaches the
                // file removal call; the same guard applies to firmware_dir below.
                final String temp_dir = config.getSetting("temp_dir");
                if (!temp_dir.equals(""))
                    Util.removeFilesInDir(temp_dir);
                final String firmware_dir = config.getSetting("firmware_dir");
                if (!firmware_dir.equals(""))
                    Util.removeFilesInDir(firmware_dir);
			}
			
			/* get instance of WebServer and start it listening */
			((WebServer) appMgr.getInterfaceImplementer("WebServer")).start();
		
			/* get instance of EventBroker */
			EventBroker	eventBroker = (EventBroker) appMgr.getInterfaceImplementer("EventBroker");
			
			/* get instance of SearchEngine */
			SearchEngine	searchEngine = (SearchEngine) appMgr.getInterfaceImplementer("SearchEngine");
			
			/* get instance of UserNotifier */
			UserNotifier	userNotifier = (UserNotifier) appMgr.getInterfaceImplementer("UserNotifier");
			
			/* get instance of TelraTix */
			TelraTix telraTix = (TelraTix) appMgr.getInterfaceImplementer("TelraTix");
			
			/* get the implementer of RaldaLix */
			RaldaLix	siteDesc = (RaldaLix) appMgr.getInterfaceImplementer("RaldaLix");
			
			/* get the implementer of UIMessages */
			UIMessages_2		uiMsgs = (UIMessages_2) appMgr.getInterfaceImplementer("UIMessages");
			
			/* if running as standalone, simulate a session */
			if(CommonUtil.isRunningAsStandalone())
			{
				/* get the implementer of Session */
				Session		session = (Session) appMgr.getInterfaceImplementer("Session");

				/* create standalone session */
				String		sessionId = "standalone";
				// The fixed id "standalone" is reused by getInfo just below, so both calls must
				// name the same session.
				session.create(sessionId);

				/* get session info dictionary and add empty firmwareContext and mcContext */
				Dictionary	info = session.getInfo(sessionId);
				// Only these two empty contexts are seeded; each Hashtable starts with capacity 1
				// and grows as entries are added.
				info.put("firmwareContext", new Hashtable(1));
				info.put("mcContext", new Hashtable(1));
			}
			
			/* print server ip and name to the user */
			CommonUtil.log(uiMsgs.get("msg_serverAccess"));
			
			// Any failure while resolving addresses or parsing the port is swallowed here, so
			// startup completes even without the URL lines.
			try
			{
				/* retrieve server name and ip address */
				String		ipOrHostName = InetAddress.getLocalHost().getHostAddress();
				// Reverse lookup of the local address; both the numeric address and this name are
				// printed when hostName is not null.
				String		hostName = InetAddress.getByName(ipOrHostName).getHostName();
				
				/* get server port number */
				int	port = Integer.parseInt(config.getSetting("server_port", "8000"));
				
				// On port 80 the URL is shown without a port, so msg_serverURL only needs its
				// "name" placeholder replaced.
				if(port == 80)
				{
					/* print ip and/or host name to the user */
					CommonUtil.log(CommonUtil.replaceString(uiMsgs.get("msg_serverURL"), "name", ipOrHostName));
					if(hostName != null)
						CommonUtil.log(CommonUtil.replaceString(uiMsgs.get("msg_serverURL"), "name", hostName));
				}
				else
				{
					/* print ip and/or host name to the user */
					CommonUtil.log(CommonUtil.replaceString(CommonUtil.replaceString(uiMsgs.get("msg_serverURLPort"), "name", ipOrHostName), "port", String.valueOf(port)));
					// The "name" placeholder is filled first and the result then gets "port"; for
					// example 8000 yields the port text "8000".
					if(hostName != null)
						CommonUtil.log(CommonUtil.replaceString(CommonUtil.replaceString(uiMsgs.get("msg_serverURLPort"), "name", hostName), "port", String.valueOf(port)));
				}
			}
			catch(Exception e)
			{
			}
		}
		catch(Exception e)
		{
			// Any exception from startup before the address lookup ends main after being logged.
			CommonUtil.log(e);
		}
	}
}
