package Mailer;

/**
 * 	The interface of the mailer object.
 * Used by the App object via its getInterfaceImplementer functionality.
 */
public interface Mailer {
	
	/**
	 * 	Sends an email.
 	 * @param recipients	The list of recipients, separated by commas or semicolons.
 	 * @param subject		The mail subject.
 	 * @param content		The contents of the mail.
 	 * @exception MailingFailed is thrown for any failure to send the mail.
	 */
	public void send(String recipients, String subject, String content) throws MailingFailed;

}
