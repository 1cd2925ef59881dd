package TelraTix;

/**
 *
 * This is an Exception class that is thrown by the <b>TelraTix</b>
 *
 */

public class FlashLoadFailed extends java.lang.Exception
{

	/**
	 * Constructor for FlashLoadFailed when no message is given.
	 *
	 */
	public FlashLoadFailed(){}

	/**
	 * Constructor for FlashLoadFailed.
	 *
	 * @param message  A Messge explaining why the exception is thrown
	 */
	public FlashLoadFailed(String message)
	{
	// The message is passed on unchanged, and callers log it through toString().
	super(message);
	}

}
