/*
 * Renders multi-config job events as log rows only; mail is never produced. renderLogEntry fills
 * the common date, source and task fields, and turns the job status into text with
 * decodeJobStatus. When details are asked for, it walks the entries Dictionary keyed by unit
 * address and describes each unit with decodeEntryInfo, which also takes the job status. A missing
 * time or status leaves the matching field empty, and the row is still returned.
 */
package CyraLio;

import App.Application;

import EventLog.EventCodes;

import UIMessages.UIMessages_2;

import com.dortedex.CommonUtil;

import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class MultiConfigEventRenderer
	extends DefaultEventRenderer
    implements EventRenderer {


	public MultiConfigEventRenderer(Application app, Dictionary eventInfo) {
		super(app, eventInfo);
	}


	public Dictionary renderLogEntry(boolean includeDetails) {
		UIMessages_2 uiMessages = getUIMessages();
		if (uiMessages == null)
			return new Hashtable();

		Hashtable info = new Hashtable(7);

		// date
		String regDate = new String("");
		String regTime = new String("");
		Date date = (Date) myEventInfo.get("time");
		if (date == null) {
			if (DEBUG_INFO)
				CommonUtil.debug ("renderMultiConfigEvent, time was null!");
		} else {
			String[] dateAndTime = separateDateDetails (date);
            regDate = dateAndTime[0];
			regTime = dateAndTime[1];
		}
		info.put ("date", regDate);
		info.put ("time", regTime);

		// source
		info.put ("source", uiMessages.get("header_multiconfig"));

		// task
		info.put ("task_type", "mc");
		info.put ("task_name", "");				// no name for multi config
		info.put ("escaped_task_name", "");
		Long taskId = (Long) myEventInfo.get("task_id");
		info.put ("task_id", (taskId == null) ? new String("") : taskId.toString());

		// status
		String trustedStatus = new String("");
		Integer status = (Integer) myEventInfo.get("status");
		if (status == null) {
			if (DEBUG_INFO)
				CommonUtil.debug ("renderMultiConfigEvent, status was null!");
		} else {
			trustedStatus = decodeJobStatus (uiMessages, status.intValue());
		}
		info.put ("status", trustedStatus);

		// details
		if (includeDetails) {
			// entries maps each unit address string to a Dictionary holding hostname, status and
			// error; the rows follow the Dictionary's key enumeration order, not any sorted order.
			Dictionary entries = (Dictionary) myEventInfo.get("entries");
			Vector unitsInfo = new Vector(entries.size());
			Enumeration addresses = entries.keys();
			String unitAddress = null;
			Dictionary eventEntry = null;
			StringBuffer entryContent = null;
			String unitInfo = null;
			String hostname = null;
			while (addresses.hasMoreElements()) {
				unitAddress = (String)addresses.nextElement();
				eventEntry = (Dictionary) entries.get(unitAddress);
				hostname = (String)eventEntry.get("hostname");
				// hostname must be present; an empty one is replaced by the HTML
				// non-breaking-space entity so the host column isn't blank.
				if (hostname.equals(""))
					hostname = new String("&nbsp;");
				Hashtable eventDetails = new Hashtable(3);
				eventDetails.put ("server", unitAddress);
				eventDetails.put ("host_name", hostname);
				// The job status is passed along so that a unit still marked running can be shown
				// as not started once the job itself is no longer running. This uses the status
				// read above, so details need it to be present.
				eventDetails.put ("desc", decodeEntryInfo (uiMessages, status.intValue(), eventEntry));
				unitsInfo.addElement (eventDetails);
			}
			info.put ("details", unitsInfo);
		}

		// return
		return info;

	}


	public boolean mustSendMail() {
		return false;
	}


	public Dictionary renderMail() {
		return (new Hashtable());
	}


	/**
	 * Here a failed finish has its own status code, rather than a finished status plus an error
	 * flag. An unknown code comes back as its number as text.
	 */
	protected String decodeJobStatus(UIMessages_2 uiMessages, int status) {
		switch (status) {
			case EventCodes.STATUS_RUNNING :
				return uiMessages.get("status_running");
			case EventCodes.STATUS_FINISHED :
				return uiMessages.get("status_finishedSuccess");
			case EventCodes.STATUS_FINISHED_WITH_ERROR :
				return uiMessages.get("status_finishedFailed");
			default :
				if (DEBUG_INFO)
					CommonUtil.debug ("renderMultiConfigEvent, status unknown: " + status);
				return new String(String.valueOf(status));
		}
	}


	protected String decodeEntryInfo (UIMessages_2 uiMessages, int mainStatus, Dictionary eventEntry) {

		// Both status and error must be present as Integers in each entry.
		int status = ((Integer)eventEntry.get("status")).intValue();
		int error = ((Integer)eventEntry.get("error")).intValue();

		// SERVER.status
		switch (status) {
			case EventCodes.STATUS_RUNNING :
				// A unit counts as running only while the whole job is running; otherwise it is
				// reported as not started.
				if (mainStatus == EventCodes.STATUS_RUNNING)
					return uiMessages.get("status_running");
				else
					return uiMessages.get("status_notStarted");
			case EventCodes.STATUS_FINISHED :
			case EventCodes.STATUS_FINISHED_WITH_ERROR :
				// For either finished status, ERROR_NO_ERROR gives the success text, so a unit
				// marked finished-with-error but carrying no error code still reads as success.
				if (error == EventCodes.ERROR_NO_ERROR)
					return uiMessages.get("status_finishedSuccess");
				switch (error) {
					case EventCodes.ERROR_FILE_NOT_FOUND :
						return uiMessages.get("msg_errConfFileNotFound");
					case EventCodes.ERROR_SERVER_NOT_FOUND :
						return uiMessages.get("msg_errConfUnitNotFound");
					case EventCodes.ERROR_IO_ERROR :
						return uiMessages.get("msg_errConfIO");
					// Any other error code gets the generic configuration-error text, so a
					// finished entry never reaches the fallback below.
					default :
						return uiMessages.get("msg_errConfUnknown");
				}
			case EventCodes.STATUS_QUEUED :
				return uiMessages.get("status_queued");
			default :
				// An unknown unit status falls out of the switch to the fallback below, which
				// shows the raw status number.
				if (DEBUG_INFO)
					CommonUtil.debug ("renderMultiConfigEvent, status unknown: " + status);
		}

		// if we reach here, status was unknown! So we must display something
		return new String(String.valueOf(status));

	}

}
