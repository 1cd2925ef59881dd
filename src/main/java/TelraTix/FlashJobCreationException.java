package TelraTix;

/**
 * Class for exceptions thrown when a flashjob could not be created
 */
public class FlashJobCreationException extends Exception
{
  /**
   * Raised when a flash job cannot be created; it carries only an optional message.
   */
  public FlashJobCreationException()
  {
    super();
  }

  public FlashJobCreationException(String s)
  {
    super(s);
  }
}
