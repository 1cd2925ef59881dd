/*
 * Walks every address of a range definition in ascending order as strings. The constructor
 * resolves the definition to start and end strings through IPRangeHandler.parse, so malformed
 * input fails there. A null cursor means nothing has been returned yet: nextElement then yields
 * the start and afterwards increments, while hasMoreElements compares the cursor with the end.
 */
package ObveLix.IPAddressRange;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class IPRangeEnumerator implements Enumeration 
{
    protected String[] myAddressLimits;
    protected String myCursor;
    protected long   myNumberOfAddresses;
    protected String myRangeDefinition;

    public IPRangeEnumerator( String rangeDefinition )
	throws MalformedRange 
    {
    	myRangeDefinition = rangeDefinition;
	    myAddressLimits = new String[ 2 ];
	    IPRangeHandler.parse( rangeDefinition, myAddressLimits );
	    myCursor = null;
	    myNumberOfAddresses = 0;
	}

    public long getNumberOfAddresses() 
    {
		// Zero marks the count as not yet computed; once computed, it is cached.
		if( myNumberOfAddresses == 0 )
		{
			try
			{
	    		myNumberOfAddresses = IPRangeHandler.getNumberOfAddresses( myRangeDefinition );
			}
			catch( MalformedRange ex )
			{
				return 0;
			}
		}
		
		return myNumberOfAddresses;
	}

    /**
     * Tells whether there are addresses left to enumerate
     */
    public boolean hasMoreElements ()
    {
    	if ( myCursor == null )
    		return true;
    	try
    	{
    	    // Uses strictly less because the cursor has already been returned; for a single
    	    // address the start is returned once, and this then gives false.
    	    return ( IPAddressHandler.compare( myCursor, myAddressLimits[1] ) < 0 );
    	}
    	catch( MalformedAddress malformedEx )
    	{
    		// Should never occur since addresses are checked before incrementing
    		return false;
    	}
    }

    public Object nextElement () 
    {
    	if ( myCursor == null )
    		myCursor = myAddressLimits[0];
    	else
        {
            try 
            {
                myCursor = IPAddressHandler.increment( myCursor );
            }
            catch( MalformedAddress malformedEx )
            {
                // Should never occur here as we've checked before incrementing
            }
            catch( AddressOverflow ex )
            {
                throw new NoSuchElementException();
            }
    	}

    	return myCursor;
    }
}
