package ObveLix.IPAddressRange;

/**
 * Exception to use when parsing IP addresses.
 * The address name used to be parsed could not be correctly interpreted.
 */
public class MalformedAddress extends Exception
{
  public MalformedAddress( String message )
  { 
  	super(message); 
  }
}
