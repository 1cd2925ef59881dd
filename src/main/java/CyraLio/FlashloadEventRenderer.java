/*
 * Renders firmware flash job events both as log rows and as notification mail. renderLogEntry and
 * renderMail share decodeStatus for the job-wide status and decodeInfo for each unit entry. Both
 * read the same event dictionary: job_name, status, hasError, task_id, time and an entries Vector
 * of per-unit dictionaries. Unlike the other renderers, a missing time, status or hasError makes
 * renderLogEntry return an empty Hashtable. mustSendMail decides from the recipients and the job
 * status whether mail is wanted, and renderMail then builds the subject and body.
 */
package CyraLio;

import App.Application;

import EventLog.EventCodes;

import UIMessages.UIMessages_2;

import com.dortedex.CommonUtil;
import com.dortedex.thinwizard.Util;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class FlashloadEventRenderer
	extends DefaultEventRenderer
    implements EventRenderer {


	public FlashloadEventRenderer(Application app, Dictionary eventInfo) {
		super(app, eventInfo);
	}


	public Dictionary renderLogEntry(boolean includeDetails) {
		UIMessages_2 uiMessages = getUIMessages();
		if (uiMessages == null)
			return new Hashtable();

		Hashtable info = new Hashtable(9);

		// date
		String regDate = new String("");
		String regTime = new String("");
		Date date = (Date) myEventInfo.get("time");
		if (date == null) {
			if (DEBUG_INFO)
				CommonUtil.debug ("render flashload event, time was null!");
			return new Hashtable();			// vital information missing
		} else {
			String[] dateAndTime = separateDateDetails (date);
            regDate = dateAndTime[0];
			regTime = dateAndTime[1];
		}
		info.put ("date", regDate);
		info.put ("time", regTime);

		// source
		info.put ("source", uiMessages.get("header_firmware"));

		// task
		info.put ("task_type", "firmware");
		String taskName = (String) myEventInfo.get("job_name");
		info.put ("task_name", taskName);
		// The escaped name is form-URL-encoded, so a space becomes a plus sign; job_name must be
		// present, since it is passed straight to the encoder.
		info.put ("escaped_task_name", URLEncoder.encode (taskName));
		Long taskId = (Long) myEventInfo.get("task_id");
		info.put ("task_id", (taskId == null) ? new String("") : taskId.toString());

		// status

		// main status (single for the whole job)
		String trustedStatus = new String("");
		Integer status = (Integer) myEventInfo.get("status");
		Boolean hasError = (Boolean) myEventInfo.get("hasError");
		if ((status == null) || (hasError == null)) {
			if (DEBUG_INFO)
				CommonUtil.debug ("render flashload event, status and/or hasError was null!");
			return new Hashtable();			// vital information missing
		} else {
			int intStatus = status.intValue();
			// A stopped job maps to the failed text whatever hasError says; see decodeStatus.
			trustedStatus = decodeStatus (uiMessages, intStatus, hasError.booleanValue());
			// queued or running jobs can be stopped
			if ((intStatus == EventCodes.STATUS_QUEUED) || (intStatus == EventCodes.STATUS_RUNNING))
				info.put ("stopIcon", new String("true"));
		}
		info.put ("status", trustedStatus);

		// details
		if (includeDetails) {
			// entries is expected to be a Vector of per-unit Dictionaries. Each one becomes a row
			// with server, host_name and info, where info (not desc, as in the other renderers)
			// holds the decoded per-unit outcome.
			Vector details = (Vector) myEventInfo.get("entries");
			Vector unitsInfo = new Vector(details.size());
			Enumeration elements = details.elements();
			Dictionary eventInfo = null;
			while (elements.hasMoreElements()) {
				eventInfo = (Dictionary)elements.nextElement();
				Hashtable eventDetails = new Hashtable(3);
				eventDetails.put ("server", eventInfo.get("server"));
				eventDetails.put ("host_name", eventInfo.get("host_name"));
				eventDetails.put ("info", decodeInfo (uiMessages, eventInfo));
				unitsInfo.addElement (eventDetails);
			}
			info.put ("details", unitsInfo);
		}

		// return
		return info;

	}


	/**
	 * Mail is wanted only when a non-empty mail_recipients string is set and the job has reached a
	 * finished or stopped status. A running or queued job returns false.
	 */
	public boolean mustSendMail() {
		String recipients = (String) myEventInfo.get("mail_recipients");
		if (recipients == null) {
			return false;					// no recipients specified => no need to send mail
		} else if (recipients.equals("")) {
			return false;					// no recipients specified => no need to send mail
		}

		// mail is only sent for a finished job

		Integer status = (Integer) myEventInfo.get("status");
		if (status == null) {
			if (DEBUG_INFO)
				CommonUtil.debug ("mail flashload event, status was null!");
			return false;					// event is without status info => don't send mail
		}
		int intStatus = status.intValue();
		if ((intStatus == EventCodes.STATUS_FINISHED) || (intStatus == EventCodes.STATUS_STOPPED)) {
			return true;
		} else {
			return false;
		}

	}


	public Dictionary renderMail() {

		UIMessages_2 uiMessages = getUIMessages();
		if (uiMessages == null)
			return new Hashtable();			// vital information missing

		// create a Dictionary containing recipients (String), subject (String)
		// and message (also String)

		Hashtable info = new Hashtable(3);
		// The recipients string is passed on as given; mustSendMail has only checked that it is
		// non-empty.
		info.put ("recipients", (String) myEventInfo.get("mail_recipients"));

		// context info
		String subject = CommonUtil.replaceString (uiMessages.get("msg_FlashJobMailSubject"), "job_name", (String) myEventInfo.get("job_name"));
		// The subject also starts the message body; there a trailing newline separates it from the
		// per-server lines that follow.
		subject = CommonUtil.replaceString (subject, "status", decodeStatus (uiMessages, ((Integer) myEventInfo.get("status")).intValue(), ((Boolean) myEventInfo.get("hasError")).booleanValue()));
		// The job_name and status placeholders of the subject template are both filled before it
		// is stored. The status text comes from decodeStatus, so status and hasError must be
		// present.
		info.put ("subject", subject);
		StringBuffer message = new StringBuffer (subject + " \n");

		// details
		Vector details = (Vector) myEventInfo.get("entries");
		// entries must be present for mail as well; each entry adds one line built from the entry
		// format template.
		Enumeration elements = details.elements();
		Dictionary eventInfo = null;
		String content = null;
		// Every entry line is prefixed with five spaces, setting the per-server lines apart from
		// the subject line that starts the message.
		String entryTemplate = "     " + uiMessages.get("msg_FlashJobMailEntryFormat");
		while (elements.hasMoreElements()) {
			eventInfo = (Dictionary)elements.nextElement();
			content = new String (entryTemplate);
			// The server value is passed through Util.padString with 15 before substitution; the
			// info placeholder then gets the same per-unit text as the log row's info field.
			content = CommonUtil.replaceString (content, "server", Util.padString((String) eventInfo.get("server"), 15));
			content = CommonUtil.replaceString (content, "info", decodeInfo (uiMessages, eventInfo));
			// Lines are appended with no separator, so any line break between entries has to come
			// from the template itself.
			message.append (content);
		}
		info.put ("message", message.toString());

		return info;

	}


	/**
	 * Maps the job-wide status plus the hasError flag to display text; an unmatched status returns
	 * its number as text, so a status of 42 gives "42".
	 */
	protected String decodeStatus(UIMessages_2 uiMessages, int intStatus, boolean hasError) {
		switch (intStatus) {
			case EventCodes.STATUS_RUNNING :
				if (hasError)
					return uiMessages.get("status_runningFailed");
				else
					return uiMessages.get("status_running");
			case EventCodes.STATUS_FINISHED :
				if (hasError)
					return uiMessages.get("status_finishedFailed");
				else
					return uiMessages.get("status_finishedSuccess");
			// A stopped job is reported as a failed finish whether or not hasError is set.
			case EventCodes.STATUS_STOPPED :
				return uiMessages.get("status_finishedFailed");
			case EventCodes.STATUS_QUEUED :
				return uiMessages.get("status_queued");
			case EventCodes.STATUS_STOPPING :
				return uiMessages.get("status_stopping");
			default :
				if (DEBUG_INFO)
					CommonUtil.debug ("render flashload event, status unknown: " + String.valueOf(intStatus));
				return new String(String.valueOf(intStatus));
		}
	}


	protected String decodeInfo(UIMessages_2 uiMessages, Dictionary eventInfo) {

		// Reads the entry's status and error and the job's status from myEventInfo; all three must
		// be present as Integers in their dictionaries.
		int status = ((Integer)eventInfo.get("status")).intValue();
		String temp = null;
		int mainStatus = ((Integer)myEventInfo.get("status")).intValue();
		int error = ((Integer)eventInfo.get("error")).intValue();

		// SERVER.status
		switch (status) {
			case EventCodes.STATUS_RUNNING :
				return uiMessages.get("msg_flashloadInProgress");
			case EventCodes.STATUS_FINISHED :

				// error detail of flashing
				temp = (String)eventInfo.get("version");
				if (temp == null)
					temp = new String("");
				// A null or empty version becomes the firmware-unknown text before it is put into
				// the version placeholder of the messages that use it.
				if (temp.equals(""))
					temp = uiMessages.get("msg_errFirmwareUnknown");

				switch (error) {
					case EventCodes.ERROR_NO_ERROR :
						return CommonUtil.replaceString (uiMessages.get("msg_flashloadSuccess"), "version", temp);
					case EventCodes.ERROR_COULD_NOT_RETRIEVE_FIRMWARE_FILE :
						return uiMessages.get("msg_errUnavailableFirmwareFile");
					case EventCodes.ERROR_TASK_ALREADY_HAS_ERRORS :
						return uiMessages.get("msg_errFlashJobHadErrors");
					case EventCodes.ERROR_COULD_NOT_CONNECT :
					case EventCodes.ERROR_BINARY_MODE_FAILED :
						return uiMessages.get("msg_errNoFtpConnection");
					case EventCodes.ERROR_TASK_STOPPED :
					case EventCodes.ERROR_TASK_KILLED :
						return uiMessages.get("msg_errFlashJobStopped");
					case EventCodes.ERROR_SERVER_NOT_FOUND :
						return CommonUtil.replaceString (uiMessages.get("msg_errFlashBoxNotFound"), "version", temp);
					case EventCodes.ERROR_UNKNOWN_ERROR :
						return uiMessages.get("msg_errUnkError");
					case EventCodes.ERROR_LOCAL_FILE_OPEN_FAILED :
						return uiMessages.get("msg_errFirmwareFileOpenFailed");
					case EventCodes.ERROR_FIRMWARE_TRANSFER_FAILED :
						return uiMessages.get("msg_errFirmwareTransferFailed");
					case EventCodes.ERROR_IO_ERROR :
						return uiMessages.get("msg_errIoError");
					case EventCodes.ERROR_UNKNOWN_SERVER_AFTER_RESCAN :
						return CommonUtil.replaceString (uiMessages.get("msg_errUnkServerAfterRescan"), "version", temp);
					case EventCodes.ERROR_LOGIN_FAILED :
						return uiMessages.get("msg_errFlashBoxLoginFailed");
					case EventCodes.ERROR_NOT_AUTHORIZED_TO_GET_FILE :
						return uiMessages.get("msg_errUnAuthorizedToGetFile");
					case EventCodes.ERROR_UNIT_REJECTS_FILE :
						return uiMessages.get("msg_errFlashBoxRejectsFile");
					case EventCodes.ERROR_STILL_RUNNING_OLD_VERSION :
						return uiMessages.get("msg_errFlashBoxOldVersion");
					// An unlisted error breaks out of both switches and reaches the status:error
					// fallback at the end.
					default :
						if (DEBUG_INFO)
							CommonUtil.debug ("render flashload event, error unknown: " + error);
						break;
				}
				break;
			// A unit still in its created state is explained by the job status: a finished job
			// gives the job-had-errors text, a stopped job gives the stopped text, and otherwise
			// the unit is shown as created.
			case EventCodes.STATUS_CREATED :
				switch (mainStatus) {
					case EventCodes.STATUS_FINISHED :
						return uiMessages.get("msg_errFlashJobHadErrors");
					case EventCodes.STATUS_STOPPED :
						return uiMessages.get("msg_errFlashJobStopped");
					default :
						return uiMessages.get("msg_flashEntryCreated");
				}
			default :
				break;
		}

		// Reached for an unknown entry status, or for an unknown error on a finished entry; the
		// fallback shows both codes, so status 9 with error 4 becomes "9:4".
		if (DEBUG_INFO)
			CommonUtil.debug ("render flashload event, status unknown: " + status);

		// if we reach here, status or error was unknown! So we must display something
		return new String(String.valueOf(status) + ":" + String.valueOf(error));

	}

}
