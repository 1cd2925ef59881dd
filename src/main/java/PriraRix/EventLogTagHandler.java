/*
 * Static tag handlers over the application's EventLog and TelraTix implementers, both looked up by
 * name through Application.getInterfaceImplementer. showEntries prints one filled-in rowFormat
 * line per log entry. showDetails prints one detailsFormat line per detail record of a single
 * task, and stopJob forwards a stop request for a task. Each handler logs any exception with
 * CommonUtil.log and sends status 500.
 */
package PriraRix;

import Acme.Serve.servlet.http.HttpServletRequest;
import Acme.Serve.servlet.http.HttpServletResponse;

import App.Application;

import EventLog.EntryNotFound;
import EventLog.EventLog;

import TelraTix.TelraTix;

import TagParser.ParseContext;

import com.dortedex.CommonUtil;

import java.io.PrintStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

public class EventLogTagHandler 
{
	public static void showEntries(ParseContext context, Dictionary tagArgs) 
	{
		Application	theApp = context.getApp();
		context.getServletContext().getRequest();
		HttpServletResponse resp = context.getServletContext().getResponse();
		PrintStream out = context.getServletContext().getOutstream();

		try {

			EventLog eventLog = (EventLog) theApp.getInterfaceImplementer("EventLog");
			Enumeration entries = eventLog.getEntries();
			// An empty log prints only emptyLogFormat, and no row formats are read in that case.
			if (!entries.hasMoreElements()) {
				out.println((String) tagArgs.get("emptyLogFormat"));
			} else {
				String rowFormat = (String) tagArgs.get("rowFormat");
				String stopIconFormat = (String) tagArgs.get("stopIconFormat");
				Dictionary e;
				String rowname;
				String ID;
				String stopIcon = new String("stopIcon");
				Object value = null;
				Enumeration keys;
				while (entries.hasMoreElements()) {
					rowname = rowFormat;
					e = (Dictionary) entries.nextElement();
					e = eventLog.renderEntry(e, false);
					// The stopIcon placeholder is filled first: with stopIconFormat when the
					// rendered entry has a non-null stopIcon value, otherwise with an empty
					// string.
					rowname = CommonUtil.replaceString(new String(rowname), stopIcon, 
							(String) e.get(stopIcon) != null ? stopIconFormat : new String(""));
					// Removing stopIcon keeps the key loop below from substituting its raw value a
					// second time.
					e.remove(stopIcon);
					keys = e.keys();
					while (keys.hasMoreElements()) {
						ID = (String) keys.nextElement();
						value = e.get(ID);
						// Only String values are substituted, and entries of other types are
						// skipped.
						if (!(value instanceof String))
							continue;
						// The task name is typed by the user, so it is written as HTML text.
						rowname = CommonUtil.replaceString(rowname, ID, ID.equals("task_name") ? CommonTagHandler.escapeHtml((String) value) : (String) value);
					}
					out.println(rowname);
				}
			}
	
		} catch (Exception e) {
			CommonUtil.log(e);
			resp.sendError(500, e);
		}
	}

	public static void showDetails(ParseContext context, Dictionary tagArgs) 
	{
		Application	theApp = context.getApp();
		HttpServletRequest req = context.getServletContext().getRequest();
		HttpServletResponse resp = context.getServletContext().getResponse();
		PrintStream out = context.getServletContext().getOutstream();

		try {
			String taskidStr	= (String) tagArgs.get("taskid");
			// A taskid tag argument wins over the request parameter of the same name.
			if (taskidStr == null)
				taskidStr = req.getParameter("taskid");

			if (taskidStr == null)
				throw new Exception("showDetails: taskid was not specified");
	
			EventLog eventLog = (EventLog) theApp.getInterfaceImplementer("EventLog");
			// A taskid that is not a decimal long throws NumberFormatException, which ends in the
			// 500 path.
			Long taskid = new Long(taskidStr);
			Dictionary e = null;
			try {
				e = eventLog.renderEntry(taskid, true);
			} catch (EntryNotFound ee) {
				// A missing entry prints entryNotFoundFormat and ends the handler normally,
				// without a 500.
				out.println((String) tagArgs.get("entryNotFoundFormat"));
				return;
			}
			Enumeration details = ((Vector) e.get("details")).elements();
			Dictionary d;
			String row = null;
			String ID = null;
			String value = null;
			Enumeration keys = null;
			String detailsFormat = (String) tagArgs.get("detailsFormat");
			while (details.hasMoreElements()) {
				row = new String(detailsFormat);
				d = (Dictionary) details.nextElement();
				keys = d.keys();
				while (keys.hasMoreElements()) {
					ID = (String) keys.nextElement();
					value = (String) d.get(ID);
					// An empty detail value is written as &nbsp;, a non-breaking space in HTML.
					if (value.equals(""))
						value = new String("&nbsp;");
					row = CommonUtil.replaceString(row, ID, value);
				}
				out.println(row);
			}
	
		} catch (Exception e) {
			CommonUtil.log(e);
			resp.sendError(500, e);
		}
	}

	public static void stopJob(ParseContext context, Dictionary tagArgs) 
	{
		Application theApp = context.getApp();
		HttpServletRequest req = context.getServletContext().getRequest();
		HttpServletResponse resp = context.getServletContext().getResponse();
		context.getServletContext().getOutstream();

		try {
			long taskid = Long.parseLong(req.getParameter("taskid"));
			// The stop is forced only when stoptype equals "kill", and any other value asks for a
			// normal stop. A missing stoptype or taskid throws and ends in the 500 path.
			boolean force = req.getParameter("stoptype").equals("kill");
			TelraTix telraTix = (TelraTix) theApp.getInterfaceImplementer("TelraTix");
			telraTix.stopJob(taskid, force);
			
		} catch (Exception e) {
			CommonUtil.log(e);
			resp.sendError(500, e);
		}
	}
}
