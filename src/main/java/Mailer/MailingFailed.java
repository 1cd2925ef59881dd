package Mailer;

/**
 * 	Should be thrown in case of failure to send an email.
 * This is a descendant from Exception, which means that it is a checked exception. All uses of the related interfaces
 * should catch this exception themselves.
 */
public class MailingFailed extends Exception {
	
	/**
	 * Checked, so callers of send must handle it.
	 */
	public MailingFailed() {
		super();
	}
	
	public MailingFailed(String msg) {
		super(msg);
	}

}
