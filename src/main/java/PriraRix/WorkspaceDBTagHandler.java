/*
 * Tag handlers for the workspace edit pages. Each static method takes the parse context and the
 * tag's argument dictionary, reads the request's wsname and sort_order parameters or saved Config
 * settings, and then either prints text built from argument templates or sends a redirect. Most
 * handlers fetch services by name from the Application, such as WorkSpaceRepository, BoxCache,
 * StatusEngine, Config or UIMessages, and then look up the workspace. When that lookup throws
 * WorkSpaceNotFound, they fall back to a not-found template, a printed false, or a redirect to
 * another page. In handlers with an outer catch, any other exception is logged and answered with
 * status 500. The two private helpers URL-encode values into the wsname and sort_order
 * placeholders of link and redirect templates.
 */
package PriraRix;

import Acme.Serve.servlet.http.HttpServletRequest;
import Acme.Serve.servlet.http.HttpServletResponse;

import App.Application;

import BoxCache.BoxCache;
import BoxCache.BoxData;

import DeviceStatus.StatusEngine;

import ProgramSettings.Config;

import TagParser.ParseContext;

import UIMessages.UIMessages_2;

import WorkSpace.WorkSpaceNotFound;
import WorkSpace.WorkSpaceRepository;
import WorkSpace.WorkSpace_2;

import com.dortedex.CommonUtil;
import com.dortedex.thinwizard.BoxUtil;
import com.dortedex.thinwizard.Util;
import com.dortedex.thirdparty.MD5;

import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
 * 
 *  Contains tag handlers to implement functionality used by the Workspace
 *  edit pages. 
 * 
 */
public class WorkspaceDBTagHandler {
	
	/**
	 * 
	 * selectedWorkspace
	 * noSelectedWorkspace
	 */
	public static void showManageNetworkPage(ParseContext pc, Dictionary args) {
		// Sends the browser to the last workspace selected, as read from Config, or to the
		// noSelectedWorkspace page when that name is no longer in the repository; it prints
		// nothing itself.
		Application app = pc.getApp();
		HttpServletResponse response = pc.getServletContext().getResponse();
		Config c;
		WorkSpaceRepository ws;

		try {
			c = (Config)app.getInterfaceImplementer("Config");
			
			String workspace_name = c.getSetting("lastSelectedWorkspace");
			ws = (WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository");
			
			try {
				/** lookup the workspace and find out whether or not it exists */
				ws.getWorkspace(workspace_name);
				// The returned workspace is discarded; only the absence of WorkSpaceNotFound
				// matters. The selectedWorkspace argument is a template whose wsname and
				// sort_order placeholders receive the saved name and the saved box order.
				String bordered_selectedWorkspace_url = (String)args.get("selectedWorkspace");
				String selectedWorkspace_url = replaceURLParameters(bordered_selectedWorkspace_url,
																	workspace_name,
																	c.getSetting("lastSelectedBoxOrder"));
				
				response.sendRedirect(selectedWorkspace_url);
			}
			
			catch (WorkSpaceNotFound e) {
				
				if (CommonUtil.isDebugActive(WorkspaceDBTagHandler.class)) {
					CommonUtil.debug("showManageNetworkPage: last selected NG not found in repository");
					CommonUtil.debug(e);
				}
				
				// Only WorkSpaceNotFound lands here; any other failure in the lookup or the
				// redirect falls through to the outer catch and becomes a 500.
				response.sendRedirect((String)args.get("noSelectedWorkspace"));
			}
		}

		catch (Exception e)	{
			// Covers failures in service lookup, setting reads and the redirect; the exception is
			// logged before the 500 response so the cause stays in the log.
			CommonUtil.log(e);
			response.sendError(500, e);
		}
	}

	public static void getWorkspaceURL(ParseContext pc, Dictionary args) {

		// Prints the format argument with wsname and sort_order taken straight from the request,
		// with no repository check, so a name that does not exist still yields a URL; exceptions
		// are not caught here.
		HttpServletRequest request = pc.getServletContext().getRequest();
		PrintStream out = pc.getServletContext().getOutstream();
		
		String wsurl = (String) args.get("format");
		String wsname = request.getParameter("wsname");
		String sort_order = request.getParameter("sort_order");
		
		// For a format of page?ws=wsname&order=sort_order, a wsname of Lab A and a sort_order of
		// name, the name is encoded to Lab+A and the output is page?ws=Lab+A&order=name.
		wsurl = replaceURLParameters(wsurl, wsname, sort_order);
		
		out.print(wsurl);
	}

	public static void getNumberOfWorkspaces(ParseContext pc, Dictionary args) {

		Application app = pc.getApp();
		HttpServletResponse response = pc.getServletContext().getResponse();
		PrintStream out = pc.getServletContext().getOutstream();
				
		try	{
			/** print number of workspaces */
			WorkSpaceRepository ws = (WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository");
			// Counts every workspace the repository returns; the count is printed bare, with no
			// surrounding template.
			Vector workspaces = ws.getWorkspaces();
			out.print(workspaces.size());
		}

		catch (Exception e)	{
			CommonUtil.log(e);
			response.sendError(500, e);
		}
	}

	/**
	 *  create a list of workspaces, sort them
	 */
	public static void fillSelectionList(ParseContext pc, Dictionary args) {

		/** pull variables from my parameters */
		Application app = pc.getApp();
		HttpServletRequest request = pc.getServletContext().getRequest();
		HttpServletResponse response = pc.getServletContext().getResponse();
		PrintStream out = pc.getServletContext().getOutstream();
		
		try
		{
			WorkSpaceRepository ws = (WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository");
			Config c = (Config)app.getInterfaceImplementer("Config");
			
			Vector workspaces = ws.getWorkspaces();
			
			// The request's wsname takes priority; an absent or empty parameter falls back to the
			// workspace last saved in Config, and that name decides which option is marked
			// selected.
			String workspace = request.getParameter("wsname");

			if (workspace == null || workspace.equals("")) {
				workspace = c.getSetting("lastSelectedWorkspace");
			}

			// With no workspaces, a single optionFormat_noWorkspaces line replaces the whole
			// option list.
			if (workspaces.isEmpty()) {

				String no_workspaces = (String)args.get("optionFormat_noWorkspaces");
				out.println(no_workspaces);
			}

			else {

				Vector names_unsorted = new Vector();
				/** create a vector of workspace names from the list of workspaces */
				for	(
						Enumeration e = workspaces.elements(); e.hasMoreElements(); 
					)	
				{
					WorkSpace_2 w = (WorkSpace_2)e.nextElement();
					// Only names are collected so they can be sorted; each workspace is looked up
					// again by name in the printing loop below.
					names_unsorted.addElement(w.getName());
				}

				/** now sort the names alphabetically */
				Vector names = Util.sortVectorAlphabetically(names_unsorted);
				
				String option_workspace_template = (String)args.get("optionFormat_workspace");
				
				/** go through sorted list of names and print them */
				for
					(Enumeration e = names.elements(); e.hasMoreElements(); )
				{
					// A name that has left the repository between the two reads throws to the
					// outer catch, which answers 500 even though earlier options may already have
					// been printed.
					String this_name = (String)e.nextElement();
					
					/** look up the workspace; throws if it does not exist */
					ws.getWorkspace(this_name);

					/** print the option */
					String workspace_value = URLEncoder.encode(this_name);
					// The value placeholder gets the URL-encoded name while the visible text keeps
					// the raw name, so Lab A is shown as Lab A but submitted as Lab+A.
					String workspace_text = this_name;
					
					String selected = "";
					// This is an exact, case-sensitive comparison; the matching option's selected
					// placeholder becomes the word selected, and every other option's becomes
					// empty.
					if (workspace.equals(this_name)) {
						selected = "selected";
					}
					String output = CommonUtil.replaceString(option_workspace_template, "workspace_value", workspace_value);
					output = CommonUtil.replaceString(output, "workspace_text", workspace_text);
					output = CommonUtil.replaceString(output, "selected", selected);
					
					out.println(output);
				}
			}
		}

		catch (Exception e)
		{
			CommonUtil.log(e);
			response.sendError(500, e);
		}
	}

	/** 
	 * Writes "true" to the output stream if pss is currently scheduled for 
	 *  network search, else writes "false".
     */
	public static void writeIsSearching(ParseContext pc, Dictionary args) {

		// Reports whether a network search is scheduled for the segments of the request's
		// workspace, written into the value placeholder of the format argument.
		Application app = pc.getApp();
		HttpServletRequest request = pc.getServletContext().getRequest();
		HttpServletResponse response = pc.getServletContext().getResponse();
		PrintStream out = pc.getServletContext().getOutstream();
		
		try {
			String format = (String)args.get("format");

			WorkSpaceRepository ws = 
				(WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository");

			WorkSpace_2 w = null;
			
			try {
				w = ws.getWorkspace(request.getParameter("wsname"));
			} catch (WorkSpaceNotFound e) {
				if (CommonUtil.isDebugActive(WorkspaceDBTagHandler.class)) {
					CommonUtil.debug("writeIsSearching: wsname not found in repository");
					CommonUtil.debug(e);
				}
				
				// An unknown workspace prints a bare false without the format template, unlike the
				// normal path.
				out.print("false");
				return;
			}
			
			
			BoxCache b = 
				(BoxCache)app.getInterfaceImplementer("BoxCache");

			Vector workspace_net_segments = w.getNetworkSegments();
			/** fetch the box data for the segments before checking the search schedule */
			b.getBoxData(workspace_net_segments);
			String out_val = b.scheduledForSearch(workspace_net_segments) 
				? "true" 
				: "false";
				
			out.print(CommonUtil.replaceString(format, "value", out_val));
		}

		catch (Exception e)	{
			CommonUtil.log(e);
			response.sendError(500, e);
		}
	}

	/** 
	 * Writes "true" to the output stream if pss currently has found at least one
	 *  resource, else writes "false".
	 *
     */
	public static void writeAreServersFound(ParseContext pc, Dictionary args) {

		// Reports true when the workspace's unit list from getUnits is non-empty; no search state
		// is consulted.
		Application app = pc.getApp();
		HttpServletRequest request = pc.getServletContext().getRequest();
		HttpServletResponse response = pc.getServletContext().getResponse();
		PrintStream out = pc.getServletContext().getOutstream();
		
		try
		{
			String format = (String)args.get("format");

			WorkSpaceRepository ws = (WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository");

			WorkSpace_2 w = null;
			
			try {
				w = ws.getWorkspace(request.getParameter("wsname"));
			}
			
			catch (WorkSpaceNotFound e) {
				
				if (CommonUtil.isDebugActive(WorkspaceDBTagHandler.class)) {
					CommonUtil.debug("writeAreServersFound: wsname not found in repository");
					CommonUtil.debug(e);
				}
				
				// Prints the same bare false as writeIsSearching when the workspace is unknown,
				// again bypassing the format template.
				out.print("false");
				return;
			}
				
			BoxCache b = (BoxCache)app.getInterfaceImplementer("BoxCache");

			Vector units = w.getUnits(app);
			
			String out_val = units.isEmpty() ? "false" : "true";
				
			out.print(CommonUtil.replaceString(format, "value", out_val));
		}

		catch (Exception e)	{
			CommonUtil.log(e);
			response.sendError(500, e);
		}
	}

	public static void rescanWorkspace(ParseContext pc, Dictionary args) {
			
		// Starts a search of the workspace's network segments, then redirects to nextPage carrying
		// the same wsname and sort_order, so the caller returns to the view it came from.
		Application app = pc.getApp();
		HttpServletRequest request = pc.getServletContext().getRequest();
		HttpServletResponse response = pc.getServletContext().getResponse();
		
		try
		{
			WorkSpaceRepository ws = (WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository");
			
			WorkSpace_2 w = null;
			
			try	{
				
				w = ws.getWorkspace(request.getParameter("wsname"));
			}
			
			catch (WorkSpaceNotFound e) {
				
				if (CommonUtil.isDebugActive(WorkspaceDBTagHandler.class)) {
					CommonUtil.debug("rescanWorkspace: wsname not found in repository");
					CommonUtil.debug(e);
				}
				
				// An unknown workspace skips the search entirely and redirects to errorPage.
				response.sendRedirect((String)args.get("errorPage"));
				return;
			}	

			// This runs before the redirect URL is built; if it throws, no redirect is sent and
			// the outer catch answers 500.
			w.searchNetworkSegments(app);
			
			/** redirect back to calling page */
			String url = (String)args.get("nextPage");

			url = replaceURLParameters(url, request.getParameter("wsname"), request.getParameter("sort_order"));			
			response.sendRedirect(url);			
		}
		catch (Exception e)
		{
			CommonUtil.log(e);
			response.sendError(500, e);
		}
	}

	/**
	 * 
	 * Add a box to the removed box list of this network group.
	 */	
	public static void deleteBox(ParseContext pc, Dictionary args) {
		
		// Marks a box as removed rather than deleting anything. The box is looked up first in the
		// BoxCache by IP number and host name, then among the workspace's old boxes, and the
		// BoxData found is added to the removed list that getStatus later reports.
		Application app = pc.getApp();
		HttpServletRequest request = pc.getServletContext().getRequest();
		HttpServletResponse response = pc.getServletContext().getResponse();
		
		try {
			WorkSpaceRepository ws = (WorkSpaceRepository)
			 app.getInterfaceImplementer("WorkSpaceRepository");
			
			WorkSpace_2 w = null;
			
			try
			{
				w = ws.getWorkspace(request.getParameter("wsname"));
			}
			catch (WorkSpaceNotFound e) {
				
				if (CommonUtil.isDebugActive(WorkspaceDBTagHandler.class)) {
					CommonUtil.debug("deleteBox: wsname not found in repository " 
					 + request.getParameter("wsname"));
					CommonUtil.debug(e);
				}
				
				response.sendRedirect((String)args.get("errorPage"));
				return;
			}	
			
			String hostname = request.getParameter("host_name");
			String ip_number = request.getParameter("ip_number");
			
			/** first check the box cache for a match */
			BoxCache boxcache = (BoxCache)app.getInterfaceImplementer("BoxCache");
			
			/** This routine will return null if not found */
		    BoxData bd = boxcache.findBox(ip_number, hostname);
		    
		    if (bd == null) {
		    	/** check the list of old boxes in the WorkSpace data */
		    	Vector old_boxes = w.getOldBoxes();
		    	
		    	// The fallback search matches on host name alone, ignoring ip_number, and stops at
		    	// the first old box with that name.
		    	for (Enumeration e = old_boxes.elements(); e.hasMoreElements(); ) {
		    		BoxData old_box = (BoxData)e.nextElement();
		    		if (old_box.getHostname().equals(hostname)) {
		    			bd = old_box;
		    			break;
		    		}
		    	}
		    	
			    if (bd == null) {
			    		
					if (CommonUtil.isDebugActive(WorkspaceDBTagHandler.class)) {
						CommonUtil.debug("deleteBox: box not found in cache or in old instances "
						+ request.getParameter("host_name"));
					}
					
					// A box found in neither place leaves the workspace unchanged and redirects to
					// errorPage.
					response.sendRedirect((String)args.get("errorPage"));
					return;
			    }
		    }
		    
		    /** add the bd to the remove list */
		    w.addRemovedBox(bd);
			
			/** redirect back to calling page */
			String url = (String)args.get("nextPage");
			// wsname and sort_order are echoed from the request so the next page shows the same
			// workspace and ordering.
			url = replaceURLParameters(url, request.getParameter("wsname"), request.getParameter("sort_order"));			
			response.sendRedirect(url);
		}

		catch (Exception e) {
			CommonUtil.log(e);
			response.sendError(500, e);
		}
	}
		
	/**
	 * Outputs list of servers found for Workspace to web server output.
	 *
	 * Request parameters are:
	 * 	wsname
	 * 	sort_order
	 * 	
	 * 	The following strings are substituted for the corresponding
	 *  values in $rowFormat:
	 *  
	 *  window_name
	 *  server_status
	 *  device_status
	 *  alt_type
	 *  icon_filename
	 *  host_name
	 *  ip_number
	 *  model
	 *  firmware
	 *  url
	 *  ip_link
	 *  server_type
	 *  wsname
	 *  sort_order
	 */
	public static void showBoxes(ParseContext pc, Dictionary args) {		

		// Prints one rowFormat line per box of the workspace, in the order chosen by sort_order,
		// filling each listed placeholder from the box data, the tag arguments and the request.
		Application app = pc.getApp();
		HttpServletRequest request = pc.getServletContext().getRequest();
		HttpServletResponse response = pc.getServletContext().getResponse();
		PrintStream out = pc.getServletContext().getOutstream();
		
		try
		{
			WorkSpaceRepository ws = (WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository");

			WorkSpace_2 w = null;
			
			try {
				w = ws.getWorkspace(request.getParameter("wsname"));
			}
			
			catch (WorkSpaceNotFound e) {
				
				if (CommonUtil.isDebugActive(WorkspaceDBTagHandler.class)) {
					CommonUtil.debug("showBoxes: wsname not found in repository");
					CommonUtil.debug(e);
				}
				
				// An unknown workspace prints the noServersFound text, the same text an idle empty
				// workspace gets.
				out.println((String)args.get("noServersFound"));
				
				return;
			}
				
			BoxCache b = (BoxCache)app.getInterfaceImplementer("BoxCache");
			UIMessages_2 uim = (UIMessages_2)app.getInterfaceImplementer("UIMessages");

			Vector boxes = w.getUnits(app);

			if (boxes.isEmpty()) {
				
				// An empty workspace prints noServersFound only when no search is scheduled; while
				// a search is pending, nothing at all is printed.
				if (!b.scheduledForSearch(w.getNetworkSegments())) {
					out.print((String)args.get("noServersFound"));
				}
			}
	
			else {
				/** create a vector of boxes that is sorted appropriately */
				Vector sorted_boxes = BoxUtil.sortBoxes(boxes, request.getParameter("sort_order"));

				/** each row hashes its own IP number */
				MD5 md;
			
				for	(Enumeration e = sorted_boxes.elements(); e.hasMoreElements(); ) {

					BoxData bd = (BoxData)e.nextElement();
					
					// Argument fragments are inserted first, so any placeholders they contain,
					// such as host_name, url or window_name, are filled by the box-specific
					// replacements that follow; this order must be kept.
					String server_status = (String)args.get("serverStatus");
					// A box that supports device status gets the deviceStatus fragment, otherwise
					// noDeviceStatus; likewise linkIP is used only when the box reports HTTP,
					// otherwise noLinkIP.
					String device_status = bd.supportsDeviceStatus() ? 
						(String)args.get("deviceStatus") :
						(String)args.get("noDeviceStatus");
					String ip_link = bd.getHaveHTTP() ? 
						(String)args.get("linkIP") :
						(String)args.get("noLinkIP");
						
					String server_type = (String)args.get("serverType");
					
					String template = (String)args.get("rowFormat");
					String status_output = new String(template);
									
					status_output = CommonUtil.replaceString(status_output, "server_status", server_status);
					status_output = CommonUtil.replaceString(status_output, "device_status", device_status);
					status_output = CommonUtil.replaceString(status_output, "ip_link", ip_link);
					status_output = CommonUtil.replaceString(status_output, "server_type", server_type);
					status_output = CommonUtil.replaceString(status_output, "host_name", bd.getHostname());
					status_output = CommonUtil.replaceString(status_output, "url", bd.getServerStatusURL());
					
					/** window name is the MD5 hex digest of the IP address */
					md = new MD5(bd.getIPNumber());						
					// MD5 gives the same digest for the same IP number, so a box keeps the same
					// window name on every render.
					String window_name = md.asHex();
					
					// The raw type string selects both the icon file name and, through UIMessages,
					// the alt text shown for it.
					String alt_type = bd.getType();
					
					status_output = CommonUtil.replaceString(status_output, "window_name", window_name);
					
					status_output = CommonUtil.replaceString(status_output, "icon_filename", 
					 BoxData.getIconNameForType(alt_type));

					status_output = CommonUtil.replaceString(status_output, "alt_type", 
					 BoxData.getUITextForType(uim, alt_type));
					
					status_output = CommonUtil.replaceString(status_output, "model", bd.getModel());
					status_output = CommonUtil.replaceString(status_output, "firmware", bd.getSoftware());
					status_output = CommonUtil.replaceString(status_output, "ip_number", bd.getIPNumber());
					
					// Request values are URL-encoded so row links can carry them; for a missing
					// parameter, encodeParameter passes null through.
					status_output = CommonUtil.replaceString(status_output, "wsname", encodeParameter(request.getParameter("wsname")));
					status_output = CommonUtil.replaceString(status_output, "sort_order", encodeParameter(request.getParameter("sort_order")));

					out.println(status_output);			
				}				
			}
		}
		
		catch (Exception e) {
			CommonUtil.log(e);
			response.sendError(500, e);
		}		
	}

	/**
	 * Outputs the search state of the workspace followed by one status row
	 * per box. Removed boxes are reported with status 9.
	 *
	 * wsNotFound
	 * isSearchingFormat
	 * rowFormat
	 */
	public static void getStatus(ParseContext pc, Dictionary args) {

		// Prints the isSearchingFormat line first, then one row per active box with its status as
		// returned by the StatusEngine, then one row per removed box; every row uses the same
		// rowFormat with host_name and status filled in.
		Application app = pc.getApp();
		HttpServletRequest request = pc.getServletContext().getRequest();
		HttpServletResponse response = pc.getServletContext().getResponse();
		PrintStream out = pc.getServletContext().getOutstream();
		
		try
		{
			WorkSpaceRepository ws = (WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository");

			WorkSpace_2 w = null;
			
			try {
				w = ws.getWorkspace(request.getParameter("wsname"));
			}
			
			catch (WorkSpaceNotFound e) {
				
				if (CommonUtil.isDebugActive(WorkspaceDBTagHandler.class)) {
					CommonUtil.debug("getStatus: wsname not found in repository");
					CommonUtil.debug(e);
				}
				
				// An unknown workspace prints only wsNotFound, with no search line and no rows.
				out.print((String)args.get("wsNotFound"));
				return;
			}

			StatusEngine se = (StatusEngine)app.getInterfaceImplementer("StatusEngine");
			BoxCache b = (BoxCache)app.getInterfaceImplementer("BoxCache");

			String is_searching = b.scheduledForSearch(w.getNetworkSegments()) ? "true" : "false";
			out.println(CommonUtil.replaceString((String)args.get("isSearchingFormat"), "isSearchingValue", is_searching));

			Vector boxes = se.getBoxesForWorkspace(w);
			Vector removed_boxes = w.getRemovedBoxes();
			// Boxes on the workspace's removed list are subtracted here so that they are not also
			// reported with a live status in the first loop.
			Vector active_boxes = BoxUtil.subtractVectors(boxes, removed_boxes);

			String template = (String)args.get("rowFormat");

			for (Enumeration e = active_boxes.elements(); e.hasMoreElements(); ) {
				BoxData bd = (BoxData)e.nextElement();
				String tmp = CommonUtil.replaceString(new String(template), "host_name", bd.getHostname());
				tmp = CommonUtil.replaceString(tmp, "status", String.valueOf(bd.getStatus()));
				out.println(tmp);
			}

			for (Enumeration e = removed_boxes.elements(); e.hasMoreElements(); ) {
				BoxData bd = (BoxData)e.nextElement();
				String tmp = CommonUtil.replaceString(new String(template), "host_name", bd.getHostname());
				// Removed boxes are listed even if the StatusEngine no longer returns them,
				// because this loop reads the workspace's own removed list.
				tmp = CommonUtil.replaceString(tmp, "status", String.valueOf(BoxData.DEVSTAT_SERVER_REMOVED));
				out.println(tmp);
			}
		}

		catch (Exception e) {
			CommonUtil.log(e);
			response.sendError(500, e);
		}
	}


	/**
	 * 
	 * $wsname is the name if the workspace for which to get the inventory report
	 *
	 * noServersFound
	 * rowFormat
	 */
	public static void showInventoryReport(ParseContext pc, Dictionary args) {
		
		// Prints a plain-text inventory of the workspace's units, in the order getUnits returns
		// them, as one padded rowFormat line per box; unknown and empty workspaces both print
		// noServersFound.
		Application app = pc.getApp();
		HttpServletRequest request = pc.getServletContext().getRequest();
		HttpServletResponse response = pc.getServletContext().getResponse();
		PrintStream out = pc.getServletContext().getOutstream();
		
		try
		{
			UIMessages_2 uim = (UIMessages_2)app.getInterfaceImplementer("UIMessages");
			WorkSpaceRepository ws = (WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository");

			WorkSpace_2 w = null;
			
			try {
				w = ws.getWorkspace(request.getParameter("wsname"));
			}
			
			catch (WorkSpaceNotFound e) {
				
				if (CommonUtil.isDebugActive(WorkspaceDBTagHandler.class)) {
					CommonUtil.debug("showInventoryReport: wsname not found in repository");
					CommonUtil.debug(e);
				}
				
				out.println((String)args.get("noServersFound"));
				
				return;
			}
	
			BoxCache b = (BoxCache)app.getInterfaceImplementer("BoxCache");
					
			/** create a vector of all boxes */
			Vector boxes = w.getUnits(app);		
			
			if (boxes.isEmpty()) {

				out.println((String)args.get("noServersFound"));
			}
			
			else {
				
				for	(Enumeration e = boxes.elements(); e.hasMoreElements(); ) 
				{
					BoxData bd = (BoxData)e.nextElement();
					
					String tmp = new String((String)args.get("rowFormat"));
					String hostname = bd.getHostname();
								
					/** pad the hostname field */
					hostname = Util.padString(hostname, 19) + " ";
					// The widths passed to padString are 19 for the host name, which then gets one
					// extra separating space, 16 for the IP number and 30 for the model; firmware
					// comes last and is not padded.
					tmp = CommonUtil.replaceString(tmp, "host_name", hostname);
					tmp = CommonUtil.replaceString(tmp, "ip_number", Util.padString(bd.getIPNumber(), 16));
					
					String model = Util.padString(bd.getModel(), 30);
					tmp = CommonUtil.replaceString(tmp, "model", model);
					
					String software = bd.getSoftware();
					tmp = CommonUtil.replaceString(tmp, "firmware", software);
					
					out.println(tmp);			
				}
			}
		}
		
		catch (Exception e)	{
			CommonUtil.log(e);
			response.sendError(500, e);
		}				
	}

	private static String replaceURLParameters(String url, String wsname, String sort_order) {
		
		// wsname is substituted before sort_order, and both go through encodeParameter, so a name
		// such as A&B becomes A%26B and stays a single query value.
		String r1 = CommonUtil.replaceString(url, "wsname", encodeParameter(wsname));
		String r2 = CommonUtil.replaceString(r1, "sort_order", encodeParameter(sort_order));
		
		return r2;
	}

	private static String encodeParameter(String value) {
		// Null is returned unchanged instead of being encoded; the one-argument URLEncoder.encode
		// uses the platform default charset.
		return value == null ? null : URLEncoder.encode(value);
	}
}
