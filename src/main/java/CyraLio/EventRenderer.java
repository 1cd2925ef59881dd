package CyraLio;

import java.util.Dictionary;

/**
 * Turns one event Dictionary into a log row and, optionally, a notification mail.
 */
public interface EventRenderer {


    public abstract boolean mustUpdateLog();


	/**
	 * Returns a Dictionary to be displayed in the log as a log row, or an empty Dictionary.
	 */
	public abstract Dictionary renderLogEntry (boolean includeDetails);


    public abstract boolean mustSendMail();


    /**
     * Returns a Dictionary, containing 3 elements {recipients, subject, message},
     * all of them are strings, which is to be used to send an email to notify a
     * user about the event, or an empty Dictionary if no mail should be sent.
     */
    public abstract Dictionary renderMail();

}
