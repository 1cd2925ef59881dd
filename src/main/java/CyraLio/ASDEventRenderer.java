/*
 * Turns an ASD download event's info dictionary into a log row for the UI, and never produces
 * mail. renderLogEntry gets the localized message table through the inherited getUIMessages and
 * splits the event's time with separateDateDetails. It then maps the status and error codes onto
 * message keys. The task name fields are fixed empty strings, because these events carry no name.
 * A missing time, status or error only leaves the matching fields empty; the row is still built.
 */
package CyraLio;

import App.Application;

import EventLog.EventCodes;

import UIMessages.UIMessages_2;

import com.dortedex.CommonUtil;

import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

class ASDEventRenderer
	extends DefaultEventRenderer
    implements EventRenderer {


	public ASDEventRenderer(Application app, Dictionary eventInfo) {
		super(app, eventInfo);
	}


	/**
	 * Returns an empty Hashtable when the message table can't be obtained, which the EventRenderer
	 * contract treats as "no row".
	 */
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
				CommonUtil.debug ("renderASDEvent, time was null!");
		} else {
			String[] dateAndTime = separateDateDetails (date);
            regDate = dateAndTime[0];
			regTime = dateAndTime[1];
		}
		info.put ("date", regDate);
		info.put ("time", regTime);

		// source
		info.put ("source", uiMessages.get("header_datafile"));

		// task
		info.put ("task_type", "ASD");
		info.put ("task_name", "");				// no name for asd event
		info.put ("escaped_task_name", "");
		Long taskId = (Long) myEventInfo.get("task_id");
		// An absent task_id becomes an empty string, so the task_id key is always present in the
		// row.
		info.put ("task_id", (taskId == null) ? new String("") : taskId.toString());

		// status
		String statusName = new String("");
		String statusDetails = new String("");
		Integer status = (Integer) myEventInfo.get("status");
		Integer error = (Integer) myEventInfo.get("error");
		// Both codes are needed because a finished status is split into success or failure by the
		// error code; if either is missing, status and details stay empty strings.
		if ((status == null) || (error == null)) {
			if (DEBUG_INFO)
				CommonUtil.debug ("renderASDEvent, status and/or error was null!");
		} else {
			switch (status.intValue()) {
				case EventCodes.STATUS_RUNNING :
					statusName = uiMessages.get("status_running");
					statusDetails = uiMessages.get("msg_downloadInProgress");
					break;
				case EventCodes.STATUS_FINISHED :
					// Any error other than ERROR_NO_ERROR marks the finished download as failed;
					// the switch below picks the text for the exact cause.
					if (error.intValue() != EventCodes.ERROR_NO_ERROR)
						statusName = uiMessages.get("status_finishedFailed");
					else
						statusName = uiMessages.get("status_finishedSuccess");
					break;
				default :
					if (DEBUG_INFO)
						CommonUtil.debug ( "renderASDEvent, status unknown: " + status);
			}
			// status details (only at finished status)
			if (status.intValue() == EventCodes.STATUS_FINISHED) {
				// An unlisted error code leaves statusDetails empty, while a running status keeps
				// the in-progress text set above.
				switch (error.intValue()) {
					case EventCodes.ERROR_NO_ERROR :
						statusDetails = uiMessages.get("msg_downloadSuccess");
						break;
					case EventCodes.ERROR_COULD_NOT_CONNECT :
						statusDetails = uiMessages.get("msg_errCouldNotConnect");
						break;
					case EventCodes.ERROR_FILE_NOT_FOUND :
						statusDetails = uiMessages.get("msg_errASDFileNotFound");
						break;
					case EventCodes.ERROR_COULD_NOT_WRITE_LOCAL_FILE :
						statusDetails = uiMessages.get("msg_errCouldNotWriteLocalFile");
						break;
					case EventCodes.ERROR_INVALID_FILE :
						statusDetails = uiMessages.get("msg_errInvalidFile");
						break;
					case EventCodes.ERROR_IO_ERROR :
						statusDetails = uiMessages.get("msg_errIoError");
						break;
					default :
						if (DEBUG_INFO)
							CommonUtil.debug ( "renderASDEvent, error unknown: " + error);
				}
			}
		}

		// status object
		info.put ("status", statusName);

		// details
		if (includeDetails) {
			// Details always hold exactly one item, keyed desc, covering the whole download.
			Vector details = new Vector(1);
			Hashtable item = new Hashtable(1);
			item.put ("desc", statusDetails);
			details.addElement (item);
			info.put ("details", details);
		}

		// return
		return info;

	}


	/**
	 * Restates the inherited defaults: no mail is requested, and renderMail gives an empty
	 * dictionary.
	 */
	public boolean mustSendMail() {
		return false;
	}


	public Dictionary renderMail() {
		return (new Hashtable());
	}

}
