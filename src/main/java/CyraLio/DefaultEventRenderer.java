/*
 * Base for the event renderers: it keeps the application and the event's info dictionary, and by
 * default updates the log but sends no mail. It also offers two helpers that subclasses use while
 * building rows: one splits a Date into date and time text, and one looks up the localized message
 * table.
 */
package CyraLio;

import App.Application;
import App.UnavailableInterface;

import UIMessages.UIMessages_2;

import com.dortedex.CommonUtil;

import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.StringTokenizer;

abstract class DefaultEventRenderer
	implements EventRenderer {

	/**
	 * Evaluated with getClass(), so each subclass instance checks debug activation for its own
	 * class rather than for this one.
	 */
	public boolean DEBUG_INFO = CommonUtil.isDebugActive (getClass());

	protected Application myApp = null;
	protected Dictionary myEventInfo = null;


	public DefaultEventRenderer(Application app, Dictionary eventInfo) {
		myApp = app;
		myEventInfo = eventInfo;
	}


	public boolean mustUpdateLog() {
		return true;
	}


	public boolean mustSendMail() {
		return false;
	}


	public Dictionary renderMail() {
		return (new Hashtable());
	}


	protected String[] separateDateDetails(Date date) {

		StringTokenizer tokenizer;
		StringBuffer sb;
		String[] returnedDaT = new String[2];

		try {
			// Date.toString() gives weekday, month, day, time, zone and year separated by spaces;
			// the first three tokens form the date text and the fourth is the time.
			tokenizer = new StringTokenizer (date.toString());		// using default delimiter = white space
			sb = new StringBuffer (tokenizer.nextToken());
			sb.append (" ");
			sb.append (tokenizer.nextToken());
			sb.append (" ");
			sb.append (tokenizer.nextToken());
			returnedDaT[0] = sb.toString();
			returnedDaT[1] = tokenizer.nextToken();
		} catch (Exception e) {							// should be a NoSuchElementException
			if (DEBUG_INFO)
				CommonUtil.debug ("separateDateDetails, time had bad format!");
			returnedDaT[0] = new String("");			// return empty strings
			returnedDaT[1] = new String("");
		}

		return returnedDaT;

	}


	/**
	 * Returns null when the application reports the UIMessages interface as unavailable; the
	 * renderers check for this before using it.
	 */
	protected UIMessages_2 getUIMessages() {
		UIMessages_2 uiMessages = null;
		try {
			uiMessages = (UIMessages_2) myApp.getInterfaceImplementer ("UIMessages");
		} catch (UnavailableInterface ui) {
			if (DEBUG_INFO)
				CommonUtil.debug (ui);
		}
		return uiMessages;
	}

}
