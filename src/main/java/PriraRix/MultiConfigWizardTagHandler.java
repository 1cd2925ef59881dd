/*
 * Tag handlers for a multi-server configuration wizard. Each handler reads one wizard-state
 * dictionary, stored in the session info under a fixed key, and then does one of two things: it
 * prints page templates with their placeholder words filled in, or it starts a MultiConfig
 * operation on a background thread. initializeContext resets that state when the page asks for it.
 * collectParams, collectParamsLoginError and configureUnits hand the same dictionary to the
 * background runner. The other handlers read back what is stored there: boxes, parameter groups,
 * login errors and per-server status. configureUnits must run before displayServerStatusInfo,
 * because it creates the "monitor" and "shouldContinue" entries that the status page waits on.
 */
package PriraRix;

import Acme.Serve.servlet.http.HttpServletRequest;
import Acme.Serve.servlet.http.HttpServletResponse;

import App.Application;

import RaldaLix.RaldaLix;
import RaldaLix.UnavailableParamInformation;

import BoxCache.BoxData;

import MultiConfig.MultiConfigFailed;
import MultiConfig.MultiConfig;
import MultiConfig.ParamDescriptorsHandler;
import MultiConfig.ParamGroup;
import MultiConfig.ParamItem;
import MultiConfig.ParamList;

import ProgramSettings.Config;

import SessionManager.Session;

import TagParser.ParseContext;

import UIMessages.UIMessages_2;

import WorkSpace.WorkSpaceNotFound;
import WorkSpace.WorkSpaceRepository;
import WorkSpace.WorkSpace_2;

import com.dortedex.CommonUtil;
import com.dortedex.thinwizard.BoxUtil;

import java.io.PrintStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * All members are static, so the handlers keep no state between calls; everything lasting lives in
 * the session's wizard dictionary.
 */
public class MultiConfigWizardTagHandler {
	/**
	 * Key of the wizard dictionary inside the session info map. Every handler below fetches the
	 * dictionary with this key. The nested runner class has a field with the same name that holds
	 * the dictionary itself.
	 */
	protected static final String myContext	=	"mcContext";
	
	//	Box status values that are accepted for multi-configuration
	private static final int OK_MULTICONF_STATUS_ARRAY[]	=	{BoxData.DEVSTAT_SERVER_OK, BoxData.DEVSTAT_AWAITING_STATUS, BoxData.DEVSTAT_DEVICE_OK, BoxData.DEVSTAT_DEVICE_ERROR, BoxData.DEVSTAT_DEVICE_WARNING, BoxData.DEVSTAT_STATUS_UNAVAILABLE};
	
	/**
	 * Linear scan that stops at the first match, through the !returnVal test in the loop
	 * condition. For example, DEVSTAT_DEVICE_ERROR is accepted, while any status missing from the
	 * array returns false.
	 */
	private static boolean hasValidStatus(int pStatus) {
		boolean returnVal	=	false;
		for (int i=0; i<OK_MULTICONF_STATUS_ARRAY.length && !returnVal; i++) {
			if (pStatus == OK_MULTICONF_STATUS_ARRAY[i]) {
				returnVal	=	true;
			}
		}
		return(	returnVal	);
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies every other character
	 * unchanged. A null input comes back as null. For example, a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;.
	 */
	private static String htmlEncode(String pText) {
		if (pText == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(pText.length());
		for (int i = 0; i < pText.length(); i++) {
			char c = pText.charAt(i);
			switch (c) {
				case '&':	sb.append("&amp;");		break;
				case '<':	sb.append("&lt;");		break;
				case '>':	sb.append("&gt;");		break;
				case '"':	sb.append("&quot;");	break;
				case '\'':	sb.append("&#39;");		break;
				default:	sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Prints one row per configurable box in the wizard's workspace. It filters the boxes by job
	 * type, may drop the master box on copy jobs, and sorts them. It also skips boxes that lack
	 * config support or have an unaccepted status.
	 */
	public static void showBoxes(ParseContext context, Dictionary attributes){
		Application app = context.getApp();
		// The request is fetched but not kept; this handler only needs the response and the output
		// stream.
		context.getServletContext().getRequest();
		HttpServletResponse response = context.getServletContext().getResponse();
		PrintStream out = context.getServletContext().getOutstream();
		
		try {
			//	get configuration session context
			Dictionary cContext = (Dictionary)((((Session)app.getInterfaceImplementer("Session")).getInfo(context.getServletContext().getCookie())).get(myContext));
				
			WorkSpaceRepository wsRepos	=	(WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository");
			WorkSpace_2 workSpace			= null;
			
			try {		
				// The workspace name comes from the wizard dictionary. If it is not found, the
				// page gets the noServersFound text and no 500 error.
				workSpace = wsRepos.getWorkspace((String)cContext.get("wsname")); 					
			} catch(WorkSpaceNotFound e) {
				if (CommonUtil.isDebugActive(MultiConfigWizardTagHandler.class)){
					CommonUtil.debug(e);
				}
				out.print((String)attributes.get("noServersFound"));
				return;
			}
			//	Keep only the boxes that match the selected job type
			Vector bdVector = BoxUtil.filterBoxes(workSpace.getUnits(app), translateJobType((String)cContext.get("jobType")));

			//Go through the elements and remove the master box
			if (((String)cContext.get("jobOption")).equals("copy")) {
				// The master box is removed unless the page passes an includeMaster value other
				// than "false"; a missing attribute counts as "false".
				String includeMaster	=	(String)attributes.get("includeMaster");
				if (includeMaster==null) {
					includeMaster	=	new String("false");
				}
				if (includeMaster.equals("false") && (!bdVector.isEmpty())) {
					BoxData tmpBD = null;
					String masterServer = (String)cContext.get("masterServer");
					// The master is matched by IP number. Only the first match is removed, and the
					// break stops the loop right after the removal, so the index shift does not
					// matter.
					for (int i = 0; i < bdVector.size(); i++) {
						tmpBD = (BoxData)bdVector.elementAt(i);
						if (tmpBD.getIPNumber().equals(masterServer)) {
							bdVector.removeElementAt(i);
							break;
						}
					}
				}
			}

			// This check comes after the master is removed, so a list that held only the master
			// also yields noServersFound.
			if (bdVector.isEmpty()) {
				out.print((String)attributes.get("noServersFound"));
				return;
			}

			Config conf = (Config)app.getInterfaceImplementer("Config");
			UIMessages_2	uiMessages	=	(UIMessages_2)app.getInterfaceImplementer("UIMessages");

			// Sort order comes from the lastSelectedBoxOrder setting, with "default" used when it
			// is unset.
			Enumeration e = BoxUtil.sortBoxes(bdVector, conf.getSetting("lastSelectedBoxOrder", "default")).elements();

			BoxData bd = null;
			String rowFormat	=	null;
			String finalRowString	=	null;
			String tmpData	=	null;

			rowFormat = (String)attributes.get("rowFormat");

			while (e.hasMoreElements()){
				bd = (BoxData)e.nextElement();

				// Do some pruning.
				if (!(bd.supportsConfig() && hasValidStatus(bd.getStatus()))) {
					continue;
				}
				// End of pruning.

				//	Populate server address and name information in table entry
				finalRowString	=	new String(rowFormat);
				// The placeholders are filled in a fixed order. box_type_pic_name is replaced
				// before box_type, because box_type is a prefix of it and would otherwise damage
				// the longer placeholder.
				tmpData	=	htmlEncode(bd.getHostname());
				finalRowString	=	CommonUtil.replaceString(finalRowString,"hostname",tmpData);
				tmpData	=	htmlEncode(bd.getIPNumber());
				finalRowString	=	CommonUtil.replaceString(finalRowString,"ip_address",tmpData);
				finalRowString	=	CommonUtil.replaceString(finalRowString,"box_type_pic_name",BoxData.getIconNameForType(bd.getType()));
				finalRowString	=	CommonUtil.replaceString(finalRowString,"box_type",BoxData.getUITextForType(uiMessages, bd.getType()));
				finalRowString	=	CommonUtil.replaceString(finalRowString,"model",htmlEncode(bd.getModel()));
				out.println(finalRowString);				
			}
			
		}
		catch(Exception e) {
			// Any failure, including a missing wizard dictionary or a missing jobOption, is logged
			// and answered with status 500. Rows already printed stay in the output.
			CommonUtil.log(e);
			response.sendError(500, e);
		}
		return;
	}
	
	/**
	 * Translates a wizard job type into the box type used for filtering boxes.
	 */
	protected static int translateJobType(String jt){
		// Maps a job type to search flags: "DocumentServer" gives scanner, "StorageServer" gives
		// storage, and "otherServers" gives the bitwise OR of print, storage and scanner. Anything
		// else, such as "PrintServer", gives print only. A null job type throws from equals.
		if (jt.equals("DocumentServer"))
			return WorkSpace_2.SEARCH_SCANNER_SERVER;
		else if (jt.equals("StorageServer"))
			return WorkSpace_2.SEARCH_STORAGE_SERVER;
		else if (jt.equals("otherServers")) 	
			return 	WorkSpace_2.SEARCH_PRINT_SERVER | WorkSpace_2.SEARCH_STORAGE_SERVER | WorkSpace_2.SEARCH_SCANNER_SERVER;
		else 
			return WorkSpace_2.SEARCH_PRINT_SERVER;
	}
	
	/**
	 * Starts parameter collection in the background and sends the browser straight to nextPage.
	 * Both nextPage and errorPage are required; a missing one raises an exception, which becomes a
	 * 500.
	 */
	public static void collectParams(ParseContext context, Dictionary attributes) {
		Application app = context.getApp();
		context.getServletContext().getRequest();
		HttpServletResponse response = context.getServletContext().getResponse();
		context.getServletContext().getOutstream();
		
		String	nextPage;
		String	errorPage;
		
		try {
			nextPage	=	(String)attributes.get("nextPage");
			if (nextPage==null) {
				throw new Exception("collectParams: nextPage was not specified");
			}
			// The URL is trimmed, so stray whitespace in the tag attribute does not end up in the
			// redirect.
			nextPage	=	nextPage.trim();	//	no white space at the beginning or end of URL string
			errorPage	=	(String)attributes.get("errorPage");
			if (errorPage==null) {
				throw new Exception("collectParams: errorPage was not specified");
			}
			errorPage	=	errorPage.trim();	//	no white space at the beginning or end of URL string

			//	get configuration session context
			Dictionary cContext = (Dictionary)((((Session)app.getInterfaceImplementer("Session")).getInfo(context.getServletContext().getCookie())).get(myContext));


			String	name	=	(String)cContext.get("loginUsername");
			// A missing user name or password is stored locally as an empty string; the dictionary
			// itself is not changed.
			if (name==null) {
				name	=	new String();
			}
			String	pwd	=	(String)cContext.get("loginPassword");
			if (pwd==null) {
				pwd	=	new String();
			}
			
			MultiConfig mcMgr	=	(MultiConfig)app.getInterfaceImplementer("MultiConfig");
			// Building the runner starts its thread. The runner gets the same dictionary object,
			// not a copy, so any changes the manager makes to it show up in later handlers for
			// this session.
			MultiConfigRunner mcRunner	=	new MultiConfigRunner(mcMgr, MultiConfigRunner.COLLECT_PARAMS, cContext);
			//	NOTE: UI layer doesn't have to know anything about the results of the MultiConfig run
			response.sendRedirect(nextPage);
		} catch(Exception e) {
			CommonUtil.log(e);
			response.sendError(500, e);
		}
	}
	
	/**
	 * Same flow as collectParams, but it runs the login-error collection operation and does not
	 * read the login name or password.
	 */
	public static void collectParamsLoginError(ParseContext context, Dictionary attributes) {
		Application app = context.getApp();
		context.getServletContext().getRequest();
		HttpServletResponse response = context.getServletContext().getResponse();
		context.getServletContext().getOutstream();
		
		String	nextPage;
		String	errorPage;
		
		try {
			nextPage	=	(String)attributes.get("nextPage");
			if (nextPage==null) {
				throw new Exception("collectParamsLoginError: nextPage was not specified");
			}
			nextPage	=	nextPage.trim();	//	no white space at the beginning or end of URL string
			errorPage	=	(String)attributes.get("errorPage");
			if (errorPage==null) {
				throw new Exception("collectParamsLoginError: errorPage was not specified");
			}
			errorPage	=	errorPage.trim();	//	no white space at the beginning or end of URL string

			//	get configuration session context
			Dictionary cContext = (Dictionary)((((Session)app.getInterfaceImplementer("Session")).getInfo(context.getServletContext().getCookie())).get(myContext));

			MultiConfig mcMgr	=	(MultiConfig)app.getInterfaceImplementer("MultiConfig");
			MultiConfigRunner mcRunner	=	new MultiConfigRunner(mcMgr, MultiConfigRunner.COLLECT_PARAMS_LOGIN_ERROR, cContext);
			//	NOTE: UI layer doesn't have to know anything about the results of the MultiConfig run
			response.sendRedirect(nextPage);
		} catch(Exception e) {
			CommonUtil.log(e);
			response.sendError(500, e);
		}
	}

	/**
	 * Prints the format with "value" replaced by "true" when serverLoginErrInfo holds at least one
	 * entry, and by "false" when it is empty or absent. For example, "var e=value;" becomes "var
	 * e=true;".
	 */
	public static void loginErrorsExist(ParseContext context, Dictionary attributes) {
		Application app = context.getApp();
		context.getServletContext().getRequest();
		HttpServletResponse response = context.getServletContext().getResponse();
		PrintStream out = context.getServletContext().getOutstream();

		String	format = null;
		
		try {
			//	get configuration session context
			Dictionary cContext = (Dictionary)((((Session)app.getInterfaceImplementer("Session")).getInfo(context.getServletContext().getCookie())).get(myContext));
				
			format	=	(String)attributes.get("format");
			if (format==null) {
				throw new Exception("loginErrorsExist: format was not specified");
			}
			Dictionary	loginErrInfo	=	(Dictionary)cContext.get("serverLoginErrInfo");
			boolean errorsExist	=	false;
			if (loginErrInfo!=null) {
				errorsExist	=	!(loginErrInfo.isEmpty());
			}
			out.print(CommonUtil.replaceString(format, "value", String.valueOf(errorsExist)));
		} catch(Exception e) {
			CommonUtil.log(e);
			response.sendError(500,e);
		}
	}
			
	/**
	 * Starts the configuration run in the background. It prints nothing and does not redirect;
	 * later pages track progress through the dictionary.
	 */
	public static void configureUnits(ParseContext context, Dictionary attributes) {
		Application app = context.getApp();
		context.getServletContext().getRequest();
		HttpServletResponse response = context.getServletContext().getResponse();
		context.getServletContext().getOutstream();
		
		try {
			MultiConfig mcMgr	=	(MultiConfig)app.getInterfaceImplementer("MultiConfig");
			//	get configuration session context
			Dictionary cContext = (Dictionary)((((Session)app.getInterfaceImplementer("Session")).getInfo(context.getServletContext().getCookie())).get(myContext));
			//	create and assign monitor object	
			cContext.put("monitor", new String("Monitor"));
			// Both the monitor and the FALSE flag are stored before the thread starts.
			// displayServerStatusInfo therefore finds an object to lock and keeps waiting until
			// the flag no longer equals FALSE.
			cContext.put("shouldContinue", new Boolean(false));
			MultiConfigRunner mcRunner	=	new MultiConfigRunner(mcMgr, MultiConfigRunner.RUN_CONFIGURATION, cContext);
			//	NOTE: UI layer doesn't have to know anything about the results of the MultiConfig run
		} catch(Exception e) {
			CommonUtil.log(e);
			response.sendError(500, e);
		}
	}

	/**
	 * For each group in commonParams it prints one line per parameter, then one line for the
	 * group. Both lines are built from page templates, using HTML metadata that RaldaLix returns
	 * for the current job type.
	 */
	public static void getParameters(ParseContext context, Dictionary attributes) {
		Application app = context.getApp();
		context.getServletContext().getRequest();
		HttpServletResponse response = context.getServletContext().getResponse();
		PrintStream out = context.getServletContext().getOutstream();
	
		String	groupFormat	=	null;
		String	paramFormat	=	null;
		
		try {
			//	read in format strings
			groupFormat	=	(String)attributes.get("groupFormat");
			if (groupFormat==null) {
				throw new Exception("getParameters: group format was not specified");
			}
			paramFormat	=	(String)attributes.get("paramFormat");
			if (paramFormat==null) {
				throw new Exception("getParameters: param format was not specified");
			}
			
			RaldaLix aafDB = (RaldaLix)app.getInterfaceImplementer("RaldaLix");
			//	get configuration session context, already initialized
			Dictionary cContext = (Dictionary)((((Session)app.getInterfaceImplementer("Session")).getInfo(context.getServletContext().getCookie())).get(myContext));
			String jobType	=	(String)cContext.get("jobType");
			ParamDescriptorsHandler pdh	=	new ParamDescriptorsHandler();
			ParamList selectedParamList	=	null;
			ParamGroup selectedGroup	=	null;
			ParamGroup paramGroup	=	null;
			ParamItem paramItem	=	null;
			ParamItem tmpItem	=	null;
			String groupName	=	null;
			Enumeration paramItemEnum	=	null;
			String htmlType		=	null;
			String valueStr	=	null;	//	for parsing out info where value field incorporates description data too
			int openParenIndex	=	0;
		
			// When commonParams is absent, an empty ParamList is used, so the handler prints
			// nothing instead of failing.
			if (cContext.get("commonParams")!=null) {
				selectedParamList	=	(ParamList)(cContext.get("commonParams"));
			} else {
				selectedParamList	=	new ParamList();
			}
			Enumeration selectedGroupEnum	=	selectedParamList.elements();
			while (selectedGroupEnum.hasMoreElements()) {
				selectedGroup	=	(ParamGroup)(selectedGroupEnum.nextElement());
				groupName	=	selectedGroup.getName();
				try {
					// Group names recognised as instances of a special group are mapped back to
					// their base group before the metadata lookup.
					if (ParamGroup.isInstanceOfSpecialParamGroup(groupName)) {
						paramGroup = aafDB.getParamGroup(jobType, ParamGroup.matchSpecialGroupInstanceWithGroup(groupName));
					} else {
						paramGroup = aafDB.getParamGroup(jobType, groupName);
					}
				} catch (UnavailableParamInformation e) {
					if (CommonUtil.isDebugActive(MultiConfigWizardTagHandler.class)){
						CommonUtil.debug(e.toString());
					}
					// If the metadata cannot be found, an empty group with the same name is used,
					// so each item then falls back to the default item below.
					paramGroup	=	new ParamGroup(groupName);
				}
				paramItemEnum	=	selectedGroup.elements();
				paramItem			=	null;
				while (paramItemEnum.hasMoreElements()) {
					tmpItem	=	(ParamItem)(paramItemEnum.nextElement());
					// The item from commonParams supplies the name, value and selection flag; the
					// metadata item supplies only the HTML type and details.
					paramItem	=	(ParamItem)(paramGroup.get(tmpItem.getName()));	//	get corresponding item with HTML related meta-data embedded
					if (paramItem==null) {
						// The fallback item is built with "text, 16" as its last argument, and its
						// type and details are then read back through the same getters.
						paramItem	=	new ParamItem(tmpItem.getName(), tmpItem.getValue(), null, "text, 16");
					}
					htmlType	=	paramItem.getHTMLType();
					valueStr	=	tmpItem.getValue();
					// For PrintServer select and radio fields, the value is cut before the first
					// '(' and trimmed. For example, "A4 (210x297)" becomes "A4".
					if ( jobType.equals("PrintServer") ) {			
						if ( htmlType.equals("select") || htmlType.equals("radio") ) {
							openParenIndex	=	valueStr.indexOf('(');
							if (openParenIndex!=-1) {						
								valueStr	=	valueStr.substring(0, openParenIndex).trim();
							}
						}
					}
					// Placeholders are filled from the innermost call outward: name, value,
					// isSelected, descriptor, type, length, options. In value and descriptor,
					// double quotes become &quot; and single quotes become \'. length is filled
					// only for text fields and options only for the others; the unused one is
					// replaced with an empty string.
					out.println(	CommonUtil.replaceString(	CommonUtil.replaceString(	CommonUtil.replaceString(	CommonUtil.replaceString(
																	CommonUtil.replaceString(
																									CommonUtil.replaceString(
																																						CommonUtil.replaceString(		new String(paramFormat),
																																																		"name",
																																																		tmpItem.getName()
																																																	),
																																							"value",
																																							CommonUtil.jsEscapeQuotes(CommonUtil.jsEscapeQuotes(valueStr,	(int)'"',	"&quot;"),	(int)'\'',	"\\\'")
																																						),
																																	"isSelected",
																																	String.valueOf(tmpItem.isSelectedForConfig())
																																), 
																									"descriptor",
																									CommonUtil.jsEscapeQuotes(CommonUtil.jsEscapeQuotes(pdh.get(tmpItem.getName()), (int)'"', "&quot;"), (int)'\'', "\\\'")
																								),
																	"type", htmlType
																),
													"length",
										 			(htmlType.equals("text")?paramItem.getHTMLDetails():"")
										),
							 "options",
							 (htmlType.equals("text")?"":paramItem.getHTMLDetails())
					));
				}
				// The group line is printed after its parameter lines, so the template must expect
				// items before their group header.
				out.println(	CommonUtil.replaceString(	CommonUtil.replaceString(new String(groupFormat), "name", groupName),
																		"descriptor", 
																		CommonUtil.jsEscapeQuotes(CommonUtil.jsEscapeQuotes(pdh.get(groupName), (int)'"', "&quot;"), (int)'\'', "\\\'")
																	)
										);
			}
		} catch (Exception e) {
			CommonUtil.log(e);
			response.sendError(500, e);					
		}
	}
			
	/**
	 * Returns a value from the configuration session context, or null if it cannot be read.
	 */
	public static Object getSessionValue(ParseContext context, String variableName) {
		// Any failure, such as no session, no wizard dictionary or a null context, returns null
		// instead of throwing.
		try {
			Application app = context.getApp();
			Dictionary cContext = (Dictionary)((((Session)app.getInterfaceImplementer("Session")).getInfo(context.getServletContext().getCookie())).get(myContext));	
			return cContext.get(variableName);
		}
		catch(Exception e) {
			return null;
		}
	}
			
	/**
	 * Waits until the configuration run allows continuing, then prints the status of each affected server.
	 */
	public static void displayServerStatusInfo(ParseContext context, Dictionary attributes) {
		// Blocks until "shouldContinue" is no longer FALSE, then prints one line per server from
		// configStatusInfo.
		Object	monitor	=	getSessionValue(context, "monitor");

		synchronized(monitor) {
			try {
				// wait releases the monitor while sleeping, and the one-second timeout rechecks
				// the flag even if no notify arrives. An interrupt ends the wait and goes straight
				// to printing.
				while ( getSessionValue(context, "shouldContinue").equals(Boolean.FALSE) ) {
					monitor.wait(1000);
				}
			} catch (InterruptedException e) {
				//	wait has ended, go ahead with printing affected servers and their status
			}
					
			Application app = context.getApp();
			context.getServletContext().getRequest();
			HttpServletResponse response = context.getServletContext().getResponse();
			PrintStream out = context.getServletContext().getOutstream();
		
			String	format = null;
			
			try {
				//	get configuration session context
				Dictionary cContext = (Dictionary)((((Session)app.getInterfaceImplementer("Session")).getInfo(context.getServletContext().getCookie())).get(myContext));
					
				format	=	(String)attributes.get("format");
				if (format==null) {
					throw new Exception("displayServerStatusInfo: format was not specified");
				}
				String hostAddress	=	null;
				Integer serverStatus	=	null;
				String	outStr	=	null;
				// Keys are host addresses; each value is a dictionary whose "status" entry holds
				// an Integer.
				Dictionary	configStatusInfo	=	(Dictionary)cContext.get("configStatusInfo");
				Enumeration	configStatusEnum	=	configStatusInfo.keys();
				while (configStatusEnum.hasMoreElements()) {
					hostAddress		=	(String)(configStatusEnum.nextElement());
					try {
						// A host without a status dictionary throws NullPointerException here.
						// That case is logged only in debug mode and printed with the fixed status
						// 2.
						serverStatus	=	(Integer)(((Dictionary)(configStatusInfo.get(hostAddress))).get("status"));
					} catch 	(NullPointerException e) {
						if (CommonUtil.isDebugActive(MultiConfigWizardTagHandler.class)) {
							CommonUtil.debug("displayServerStatusInfo, status could not be retrieved for : " + hostAddress);
						}
						serverStatus	=	new Integer(2);
					}
					// The address is HTML-encoded, while the status is inserted as its decimal
					// number.
					outStr	=	CommonUtil.replaceString(new String(format), "server_address", htmlEncode(hostAddress));
					out.println(CommonUtil.replaceString(outStr, "status", serverStatus.toString()));
				}
			} catch(Exception e) {
				CommonUtil.log(e);
				response.sendError(500,e);
			}
		}
	}
	
/**
 * 	Displays string summary of all parameters selected for configuration.
 */	
	public static void displayParamSummary(ParseContext context, Dictionary attributes) {
		Application app = context.getApp();
		context.getServletContext().getRequest();
		HttpServletResponse response = context.getServletContext().getResponse();
		PrintStream out = context.getServletContext().getOutstream();
	
		String	groupFormat	=	null;
		String	paramFormat	=	null;
	
		try {
			//	get configuration session context
			Dictionary cContext = (Dictionary)((((Session)app.getInterfaceImplementer("Session")).getInfo(context.getServletContext().getCookie())).get(myContext));
					
			// Both formats are required; a missing one becomes a 500 before any output is printed.
			groupFormat	=	(String)attributes.get("groupFormat");
			if (groupFormat==null) {
				throw new Exception("displayParamSummary: group format was not specified");
			}
			paramFormat	=	(String)attributes.get("paramFormat");
			if (paramFormat==null) {
				throw new Exception("displayParamSummary: param format was not specified");
			}

			ParamDescriptorsHandler pdh			=	new ParamDescriptorsHandler();
			ParamList selectedParamList			=	(ParamList)(cContext.get("commonParams"));
			Enumeration selectedGroupEnum		=	null;
			ParamGroup selectedGroup				=	null;
			String groupName										=	null;
			Enumeration selectedParamEnum		=	null;
			ParamItem selectedParamItem			=	null;
			String paramName										=	null;
			boolean groupNamePrinted				=	false;
			
			// Only items marked as selected for configuration are printed. A group line appears
			// once, just before its first selected item, so groups with no selected items leave no
			// trace.
			selectedGroupEnum		=	selectedParamList.elements();
			while (selectedGroupEnum.hasMoreElements()) {
				selectedGroup	=	(ParamGroup)(selectedGroupEnum.nextElement());
				groupName	=	selectedGroup.getName();
				groupNamePrinted	=	false;
				
				selectedParamEnum	=	selectedGroup.elements();
				while (selectedParamEnum.hasMoreElements()) {
					selectedParamItem	=	(ParamItem)(selectedParamEnum.nextElement());
					if (selectedParamItem.isSelectedForConfig()) {
						if (!groupNamePrinted) {
							// The group template receives the descriptor text from pdh, not the
							// raw group name. groupFormat is used directly, because
							// replaceString's result is printed, not stored.
							out.println(	CommonUtil.replaceString(    groupFormat,
																								 "name", 
																								 pdh.get(groupName)
																								)
													);
							groupNamePrinted	=	true;
						}
						paramName	=	selectedParamItem.getName();
						// The name becomes the parameter's descriptor text, and the value is
						// HTML-encoded.
						out.println(	CommonUtil.replaceString(
																									(CommonUtil.replaceString(	new String(paramFormat),
																																							"name",
																																							pdh.get(paramName)
																																		)
																									),
																								"value",
																								htmlEncode(selectedParamItem.getValue())
																							)
													);		
					}
				}
			}
		} catch (Exception e) {
			CommonUtil.log(e);
			response.sendError(500,e);
		}
	}

	/**
	 * Folds the parameter string posted by the page into commonParams. For each item in the parsed
	 * string, it copies the value and the selection flag onto the item with the same name in the
	 * same group.
	 */
	public static void mergeParamStringWithParamList(ParseContext context, Dictionary attributes) {
		Application app = context.getApp();
		context.getServletContext().getRequest();
		HttpServletResponse response = context.getServletContext().getResponse();
		context.getServletContext().getOutstream();
		
		try {		
			//	get configuration session context
			Dictionary cContext = (Dictionary)((((Session)app.getInterfaceImplementer("Session")).getInfo(context.getServletContext().getCookie())).get(myContext));

			String paramInfoStr	=	(String)cContext.get("selectedParamsString");
			// With no pending string, the handler does nothing, so calling it twice in a row has
			// no further effect.
			if (paramInfoStr != null) {
				ParamList selectedParams	=	ParamList.parseInfo(paramInfoStr);
				ParamList	cParams	=	(ParamList)cContext.get("commonParams");
				Enumeration selectedGroups	=	selectedParams.elements();
				ParamItem	selectedParam	=	null;
				ParamItem	cParam	=	null;
				ParamGroup	selectedGroup	=	null;
				ParamGroup	cGroup	=	null;
				Enumeration	selectedParamEnum	=	null;
				while (selectedGroups.hasMoreElements()) {
					selectedGroup	=	(ParamGroup)(selectedGroups.nextElement());
					// Every group and item in the posted string must already exist in
					// commonParams; a missing one fails with a 500.
					cGroup	=	(ParamGroup)(cParams.get(selectedGroup.getName()));
					selectedParamEnum	=	selectedGroup.elements();
					while (selectedParamEnum.hasMoreElements()) {
						selectedParam	=	(ParamItem)(selectedParamEnum.nextElement());
						cParam	=	(ParamItem)(cGroup.get(selectedParam.getName()));
						cParam.setValue(selectedParam.getValue());
						cParam.setSelectedForConfig(selectedParam.isSelectedForConfig());
						// The updated item and group are removed and put back under their names,
						// so each ends up stored under its current key.
						cGroup.remove(cParam.getName());
						cGroup.put(cParam.getName(), cParam);
					}
					cParams.remove(cGroup.getName());
					cParams.put(cGroup.getName(), cGroup);
				}
				cContext.put("commonParams", cParams);
				// The string is removed after merging, so the same post is applied only once.
				cContext.remove("selectedParamsString");
			}
		
		} catch (Exception e) {
			CommonUtil.log(e);
			response.sendError(500,e);							
		}
	}
	
	/**
	 * Resets the wizard dictionary, but only when the request parameter mustInit is exactly
	 * "true"; any other value, or none, leaves the session unchanged.
	 */
	public static void initializeContext(ParseContext context, Dictionary attributes) {
		Application app = context.getApp();
		HttpServletRequest request = context.getServletContext().getRequest();
		HttpServletResponse response = context.getServletContext().getResponse();
		context.getServletContext().getOutstream();
		
		try {
			String mustInit	=	request.getParameter("mustInit");
			if (mustInit==null)
				return;
			if (!mustInit.equals("true"))
				return;
			Session session	=	(Session)app.getInterfaceImplementer("Session");
			Dictionary sessionInfo		=	session.getInfo(context.getServletContext().getCookie());
			Dictionary oldContext		=	(Dictionary)sessionInfo.get(myContext);
			// The new context starts empty apart from the carried-over fields. Parameters,
			// monitor, flags and status info from an earlier run are dropped.
			Hashtable newContext			=	new Hashtable(1);
			if (oldContext != null)
				copyContextDetailsToReuse(oldContext, newContext);
			sessionInfo.put(myContext, newContext);
		} catch (Exception e) {
			CommonUtil.log(e);
			response.sendError(500,e);							
		}
	}

/**
 * 	Copies only the job type, job option and login user name, if present, from oldContext to newContext.
 */	
	protected static void copyContextDetailsToReuse(Dictionary oldContext, Dictionary newContext) {
		// loginPassword is not in the allowed list, so a reset context keeps the user name but
		// asks for the password again. Values are cast to String, and each one is put in as a new
		// String.
		String fieldValue	=	null;
		String fieldName	=	null;
		Vector allowedFieldNames	=	new Vector();
		allowedFieldNames.addElement("jobType");
		allowedFieldNames.addElement("jobOption");
		allowedFieldNames.addElement("loginUsername");
		Enumeration allowedFields	=	allowedFieldNames.elements();
		while (allowedFields.hasMoreElements()) {
			fieldName	=	(String)(allowedFields.nextElement());
			fieldValue	=	(String)(oldContext.get(fieldName));
			if (fieldValue!=null) {
				newContext.put(fieldName, new String(fieldValue));
			}
		}
	}

	
	/**
	 * This class performs operations on a MultiConfig object as a seperate thread.
	 * This allows UI layer to avoid getting blocked when a <code>MultiConfig</code>
	 * operation is run.
	 *
	 */
	protected static class MultiConfigRunner implements Runnable {
		/**
		 * Operation codes read by run; any other value only writes a debug message.
		 */
		public static final int COLLECT_PARAMS	=	0;
		public static final int COLLECT_PARAMS_LOGIN_ERROR	=	1;
		public static final int RUN_CONFIGURATION	=	2;
		/**
		 * The manager, operation and dictionary are set once in the constructor and only read by
		 * the thread.
		 */
		protected MultiConfig myMCMgr;
		protected int myOperation;
		protected Dictionary	myContext;
		
		/**
		 * Initializes executable, starts new thread and returns control.
		 */
		public MultiConfigRunner(MultiConfig pMCMgr, int pOperation, Dictionary pContext) {
			// The fields are assigned before start(), so the new thread sees them when run begins.
			myMCMgr	=	pMCMgr;
			myOperation	=	pOperation;
			myContext	=	pContext;
			// No reference to the thread is kept; callers cannot join it and do not learn its
			// result.
			Thread t	=	new Thread(this);
			t.start();
		}

/**
 * 	As a new thread, invokes the specified <code>MultiConfig</code> method on the manager with the stored context.
 */	
		public void run() {
			try {
				// Each case passes the shared wizard dictionary to the manager, so results come
				// back only through that dictionary.
				switch (myOperation) {
					case COLLECT_PARAMS:
						myMCMgr.collectParams(myContext);
						break;
					case COLLECT_PARAMS_LOGIN_ERROR:
						myMCMgr.collectParamsLoginError(myContext);
						break;
					case RUN_CONFIGURATION:
						myMCMgr.configureUnits(myContext);
						break;
					default:
						// Unknown codes are reported and the thread ends without calling the
						// manager.
						CommonUtil.debug("MultiConfigRunner: unknown operation");
				}
			} catch (MultiConfigFailed e) {
					//	ignored
			} 
    }
	} 	//	end MultiConfigRunner

}
