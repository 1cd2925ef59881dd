package PriraRix;

/**
 * This exception class has no functionality except to mark the body which thrown it.
 */
public class TagHandlerException extends Exception
{
	/**
	 * Carries only the message and adds no fields.
	 */
	public TagHandlerException(String message)
	{
		super(message);
	}
}
