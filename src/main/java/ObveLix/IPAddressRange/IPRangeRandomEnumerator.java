/*
 * Yields each address of a range once, in random order. RandomSet marks the offsets already drawn
 * between the numeric limits, and the cursor counts calls against the range size to decide when
 * the enumeration ends.
 */
package ObveLix.IPAddressRange;

import java.util.Enumeration;

public class IPRangeRandomEnumerator implements Enumeration
{
  protected RandomSet myElements;
  protected long myCursor;
  protected long myNumberOfAddresses;

  public IPRangeRandomEnumerator( String rangeDefinition )
    throws MalformedRange
  {
    myNumberOfAddresses = IPRangeHandler.getNumberOfAddresses( rangeDefinition );
    myCursor = 0;

    long[] limits = new long[2];
    IPRangeHandler.limitsToNumber( rangeDefinition, limits );

    myElements = new RandomSet( limits[ 0 ], limits[ 1 ] );
  }

  public boolean hasMoreElements()
  {
	return ( myCursor <= ( myNumberOfAddresses-1 ) );
  }

  public Object nextElement()
  {
	myCursor++;
    return IPAddressHandler.numberToString( myElements.pickRandom() );
  }
  
}
