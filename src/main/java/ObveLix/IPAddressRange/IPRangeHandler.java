/*
 * Static helpers for range definitions in three forms: two addresses joined by "-", a three-part
 * subnet such as 192.168.5 standing for .0 through .255, or one address. parse turns any of them
 * into start and end strings in a caller-supplied two-slot array. limitsToNumber,
 * getNumberOfAddresses, isAddressInRange and calculateSubnets build on parse, toInternalFormat and
 * toUIFormat switch between "-" and " thru " notation, and differenceRanges expands ranges into
 * single addresses.
 */
package ObveLix.IPAddressRange;

import com.dortedex.CommonUtil;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Handling of ranges given as two addresses seperated by -.
 */
public class IPRangeHandler
{
    public static boolean DEBUG_INFO = CommonUtil.isDebugActive( IPRangeHandler.class );

	public static boolean isAddressInRange( String ipAddress, String range ) 
		throws MalformedAddress, MalformedRange
	{
	    if ( !IPAddressHandler.isValid(ipAddress) )
			throw new MalformedAddress( "IPAddressHandler::isAddressInRange : "
			    + "the address could not be parsed: "+ipAddress );

	    String[] rangeLimits = new String[ 2 ];
	    parse( range, rangeLimits );
	    // Inclusive at both ends, and compared part by part rather than as text.
	    return	IPAddressHandler.compare( rangeLimits[0], ipAddress ) <= 0 &&
			    IPAddressHandler.compare( ipAddress, rangeLimits[1] ) <= 0;
	}

	public static long getNumberOfAddresses( String range ) 
		throws MalformedRange 
	{
	long[] limits = new long[ 2 ];
	limitsToNumber( range, limits );
	return limits[ 1 ] - limits[ 0 ] + 1;
	}

	public static boolean isValid( String range )
	{
		// Needs two non-empty parts and exactly one dash, so "a--b" and "-a-b" fail although the
		// tokenizer finds two parts in each.
		if ( ! ( new StringTokenizer( range, "-" ).countTokens() == 2 ) ||
		     ! ( IPAddressHandler.countSeparators( range, '-' ) == 1 ) )
			return false;

		StringTokenizer tokenizer = new StringTokenizer( range, "-" );
		String ip1 = tokenizer.nextToken();
		String ip2 = tokenizer.nextToken();

		try
		{
			// compare validates both addresses; equal limits are accepted, but a reversed pair is
			// not.
			if ( IPAddressHandler.compare( ip1,ip2 ) > 0) 
			{
				if(DEBUG_INFO)
					CommonUtil.debug( "IPRangeHandler::parseRange : "
						+ "bad range, first address bigger than second: " + range );
				return false;			
			}
			return true;
		} 
		catch (MalformedAddress ex) 
		{
			if(DEBUG_INFO)
				CommonUtil.debug(ex.toString());
			return false;
		}
	}

	// Returns true if subnet is a valid 3-cypher ip address.
	// For instance, 139.126.22 is a valid subnet address, but 139.167.2.14 is not.
	public static boolean isValidSubnet( String subnet )
	{
		// Applies the same checks as IPAddressHandler.isValid, but for two dots and three parts.
		if ( subnet.startsWith(".") ||
		     subnet.endsWith (".") ||
	         IPAddressHandler.countSeparators( subnet, '.' ) != 2 )
			{ 
			 	return false; 
			}
		
		// check that every cypher in the address lies within 0..255
		StringTokenizer tokenizer = new StringTokenizer( subnet, "." );
		if ( tokenizer.countTokens() != 3)
			 {
				return false;
			 }
		int number = -1;
		while( tokenizer.hasMoreTokens() )
		{
			try 
				{ number = Integer.parseInt( tokenizer.nextToken() ); }
			catch( NumberFormatException e )
			{
				return false;
			}
			if ( number < 0 || number > 255)
			{
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Parses the range description given in as user input in GUI text fields.
	 */
	public static void parse( String range, String[] limits )
		throws MalformedRange 
	{
	    // Try parsing as a range first
	    if ( ( new StringTokenizer( range, "-" ) ).countTokens() > 1 )
	    {
		// Any dash that splits off a second part commits to the range form, so its errors come
		// from parseRange without the other forms being tried.
		parseRange( range, limits );
		return;
	    }

	    // Try parsing as a classic subnet range
	    if ( isValidSubnet( range ) )
	    {
		limits[ 0 ] = range + ".0";
		limits[ 1 ] = range + ".255";
		return;
	    }

	    // Try parsing as a single IP address
	    if ( IPAddressHandler.isValid( range ) )
	    {
		limits[ 0 ] = range;
		limits[ 1 ] = range;
		return;
	    }

	    throw new MalformedRange( "IPRangeHandler::parse : "
		+ "the range could not be parsed: " + range );
	}

	public static Vector calculateSubnets(String range) throws MalformedRange 
	{
        Vector subnetsVector = new Vector();

        // Just calculate the first 3 cyphers
        String[] rangeLimits = new String[2];
        parse(range, rangeLimits);
        long startRange = IPAddressHandler.toNumber(rangeLimits[0]);
        long endRange = IPAddressHandler.toNumber(rangeLimits[1]);

        // Round both ends down to their subnet's .0 address
        startRange = startRange & ~255;
        endRange = endRange & ~255;

        for (long currentSubnet = startRange; currentSubnet <= endRange; currentSubnet += 256)
            subnetsVector.addElement(IPAddressHandler.getSubnet(currentSubnet));

    return subnetsVector;
	}

    protected static void parseRange( String range, String[] limits )
		throws MalformedRange 
    {
		// isValid guarantees two tokens holding valid addresses in order, so the nextToken calls
		// cannot fail; the strings are stored as written, leading zeros included.
		if ( !IPRangeHandler.isValid( range ) )
		{
			throw new MalformedRange( "IPRangeHandler::parseRange : "
					+ "the range does not have 2 addresses: " + range );
		}
		StringTokenizer tokenizer = new StringTokenizer( range, "-" );
		String ip1 = tokenizer.nextToken();
		String ip2 = tokenizer.nextToken();

		limits[ 0 ] = ip1;
		limits[ 1 ] = ip2;
    }

	// X.X.X.x thru Y.Y.Y.y -> X.X.X.x-Y.Y.Y.y
    public static String toInternalFormat(String range)
    {
		int index = range.indexOf( " thru " );
		if ( index != -1 )
		{
	    	// Only the first " thru " is replaced; 6 is its length.
	    	return new String( range.substring( 0, index ) + "-" + range.substring( index + 6 ) );
		}

		return new String(range);
    }
   
    // X.X.X.x-Y.Y.Y.y -> X.X.X.x thru Y.Y.Y.y, X.X.X -> X.X.X.0 thru X.X.X.255
    public static String toUIFormat(String range)
    {
		String[] limits;
		int index = range.indexOf( "-" );
		if ( index != -1 )
		{
    		// Only the first dash is replaced; a subnet is expanded through parse, and anything
    		// else comes back unchanged.
    		return new String( range.substring( 0, index ) + " thru " + range.substring( index + 1 ) );
		}

		if ( isValidSubnet ( range ) )
		{
			limits = new String[2];
			try { parse( range, limits ); }
			catch ( MalformedRange e) 
			{
				return new String(range);
			}
			return new String( limits[0] + " thru " + limits[1] );
		}

    	return new String(range);
    }

	public static void limitsToNumber( String range, long[] numbers ) 
		throws MalformedRange
	{
		String[] limits = new String[ 2 ];
		parse( range, limits );

		// parse has already validated both limits, so toNumber gets four-part addresses.
		numbers[ 0 ] = IPAddressHandler.toNumber( limits[ 0 ] );
		numbers[ 1 ] = IPAddressHandler.toNumber( limits[ 1 ] );
	}	
	
	
	public static Vector differenceRanges(Vector parsed, Vector ipaddresses)
	{
		Vector maskedIpAddresses = new Vector();
		IPRangeEnumerator range = null;
		
		for ( Enumeration e_ranges = parsed.elements(); e_ranges.hasMoreElements(); )
			try{
			   // A definition that fails to parse throws out of the constructor and is skipped;
			   // every address of each good range is held in memory as a string.
			   range = new IPRangeEnumerator(e_ranges.nextElement().toString());
			   while ( range.hasMoreElements() )
				 maskedIpAddresses.addElement(range.nextElement());
			   }catch(Exception e){}
		   // Only the try block belongs to the loop above, so this check and the removal below run
		   // once, after all ranges are expanded.
		   if(ipaddresses.isEmpty())
			 return maskedIpAddresses;
		   for(int j =0;j< ipaddresses.size();j++)
			 for(int i = 0;i< maskedIpAddresses.size(); i++)
			   if((IPAddressHandler.formatCyphers(maskedIpAddresses.elementAt(i).toString()).equals(IPAddressHandler.formatCyphers(ipaddresses.elementAt(j).toString()))))
				 maskedIpAddresses.removeElementAt(i--);
	
		return maskedIpAddresses;
	}
}
