package ObveLix.IPAddressRange;

/**
 * Exception to use when parsing ranges.
 * The range name used to be parsed could not be correctly interpreted.
 */
public class MalformedRange extends Exception
{
  public MalformedRange( String message ) 
  { 
  	super(message); 
  }
}
