package TagParser;

/**
 *
 * The parse exception.<BR>
 * This class extends a basic {@link Exception} with no change to methods inherited.
 *
*/
public class ParseException extends Exception {
  /**
   * Standard constructor.
   *
   * @param s the error description
   */
  public ParseException(String s) {
    // The message is passed unchanged and may be empty.
    super(s);
  }
  
}
