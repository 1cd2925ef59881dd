/*
 * Static helpers for dotted four-part IPv4 address strings, keeping no state besides the debug
 * flag. isValid is the gate: increment and compare call it before tokenising, so their parsing
 * cannot fail, while toNumber, getSubnet and formatCyphers take their input unchecked. toNumber
 * packs the four parts into a long with the first part most significant, and numberToString and
 * getSubnet unpack such a number byte by byte.
 */
package ObveLix.IPAddressRange;

import com.dortedex.CommonUtil;

import java.util.StringTokenizer;

public class IPAddressHandler
{
    /**
     * Read once when the class loads; each debug message in this class is printed only while it is
     * true.
     */
    public static boolean DEBUG_INFO = CommonUtil.isDebugActive( IPAddressHandler.class );

	public static boolean isValid ( String ipAddress )
	{
		// Requires exactly three dots with none at either end; a null address fails here with a
		// NullPointerException.
		if ( ipAddress.startsWith(".") ||
		     ipAddress.endsWith (".")  ||
	         countSeparators (ipAddress, '.') != 3 )
			{ 
				 if(DEBUG_INFO)
					CommonUtil.debug( "IPAddressHandler::isValid : address "
					   + "contains wrong number of dots : [" + ipAddress + "]" );
			 	return false; 
			}
		
		// check that every cypher in the address lies within 0..255
		StringTokenizer tokenizer = new StringTokenizer( ipAddress, "." );
		// StringTokenizer drops empty parts, so "1..2.3" passes the dot checks but yields three
		// tokens and is rejected here.
		if ( tokenizer.countTokens() != 4)
			 {
			 	if(DEBUG_INFO)
					CommonUtil.debug( "IPAddressHandler::isValid : address "
					+ "contains wrong number of IP cyphers : [" + ipAddress + "]" );
			 return false;
			 }
		int number = -1;
		String cypher = null;
		while( tokenizer.hasMoreTokens() )
		{
			cypher = tokenizer.nextToken();
			try 
				{ 
				// Parsed as decimal, so "010" is 10; blanks or letters throw and reject the
				// address.
				number = Integer.parseInt( cypher );  
				}
			catch( NumberFormatException e )
			{
				if(DEBUG_INFO)
					CommonUtil.debug( "IPAddressHandler::isValid : an IP cypher could not be converted to integer (may contain blanks) : [" + cypher + "]" );
				return false;
			}
			if ( number < 0 || number > 255)
			{
				if(DEBUG_INFO)
					CommonUtil.debug( "IPAddressHandler::isValid : an IP cypher is not valid : [" + cypher + "]" );
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Throws a MalformedAddress exception if ipAddress could not be parsed.
	 * Throws an AddressOverflow exception if ipAddress couldn't be incremented
	 * because it has already reached its maximum
	 */
	public static String increment( String ipAddress ) 
		throws MalformedAddress, AddressOverflow
	{
	    // Split into separate integer components
	    if ( !isValid( ipAddress ) )
			throw new MalformedAddress( "IPAddressHandler::increment : "
			   + "the address could not be parsed: " + ipAddress );
	    
	    StringTokenizer tokenizer = new StringTokenizer( ipAddress, "." );
	    int addressComponents[] = new int[ 4 ];
	    short componentNumber = 0;

	    while ( tokenizer.hasMoreElements() ) 
	    {
		    addressComponents[ componentNumber ] = 
		            Integer.parseInt( tokenizer.nextToken() );
		    componentNumber++;
	    }

	    // Increment it - will need to be careful when rolling over
	    while ( componentNumber > 0 ) 
	    {
	        componentNumber--;
	        addressComponents[ componentNumber ]++;
	        if ( addressComponents[ componentNumber ] > 255 ) 
	        {
	            if ( componentNumber == 0 )
		        throw new AddressOverflow();
	            addressComponents[ componentNumber ] = 0;
	        }
	        else
		    break;
	    }

	    // Return in string format
	    return new String( "" 
	            + addressComponents[ 0 ] + "." 
	            + addressComponents[ 1 ] + "." 
	            + addressComponents[ 2 ] + "." 
	            + addressComponents[ 3 ] );
	}
  
 
	public static int compare( String address1, String address2 ) 
		throws MalformedAddress 
	{
	    // Both addresses are validated first, so each tokenizer yields exactly four numbers and
	    // tokenizer2 cannot run out.
	    if ( !isValid( address1 ) || !isValid( address2 ) )
			throw new MalformedAddress( "IPAddressHandler::compare : an address "
			    + "could not be parsed: [" + address1 + "] [" + address2 + "]" );
	    
	    StringTokenizer tokenizer1 = new StringTokenizer( address1, "." );
	    StringTokenizer tokenizer2 = new StringTokenizer( address2, "." );

	    int ip1Value = 0, ip2Value = 0;

	    while ( tokenizer1.hasMoreElements() )
	    {
		ip1Value = Integer.parseInt( tokenizer1.nextToken() );
		ip2Value = Integer.parseInt( tokenizer2.nextToken() );

		if ( ip1Value != ip2Value )
		{
		    return ( ip1Value > ip2Value )?1:-1;
		}
	    }

	    return 0;
	}

	public static short countSeparators( String ipAddress, char separator )
	{
		int startIndex = 0;
		short counter = 0;

		while ( startIndex != -1 )
		{
		    // Stepping one past each match is what moves the search forward; an empty string
		    // counts 0.
		    startIndex = ipAddress.indexOf( separator, startIndex );
		    if ( startIndex != -1 )
			{
				counter++;
				startIndex++;
			}
		}
	
		return counter;
	}
	
	public static long toNumber( String ipAddress )
	{	
		long number = 0;
		long subnet = 0;
		StringTokenizer tokenizer = new StringTokenizer( ipAddress, ".");
				
		for( int i = 3; i >= 0; i-- )
		{ 	
			long factor = ( long ) Math.pow( 2, 8 * i);
			subnet = ( Long.parseLong( tokenizer.nextToken() ) );
			number += ( subnet * factor );
		}								
			
		return number;	
	}
	
	public static String numberToString( long number )
	{	
		String address = new String("");
		Long sumatory = new Long( number );
		
		// Takes the low byte, made unsigned by the 0xff mask, and prepends it, with a dot before
		// all but the top byte: 167772418 builds .2, .1.2, .0.1.2, then 10.0.1.2. Bits above 32
		// are ignored.
		for( int i = 0; i < 4; i++ )
		{
			address = ( i < 3 ? "." : "" ) + ( sumatory.byteValue() & 0x0ff ) + address;
			sumatory = new Long( sumatory.longValue() >> 8) ;
		}
		
		return address;
	}	
	
	public static String getSubnet( String ipAddress )
	{
		return getSubnet( toNumber( ipAddress ) );
	}
	
	public static String getSubnet( long number )
	{	
		String address = new String("");
		Long sumatory = new Long( number );
		
		// Works like numberToString but skips the lowest byte, so 167772418 yields the three-part
		// prefix 10.0.1.
		for( int i = 0; i < 4; i++ )
		{	
			if( i != 0 )
				address = ( i < 3 ? "." : "" ) + ( sumatory.byteValue() & 0x0ff ) + address;
			sumatory = new Long( sumatory.longValue() >> 8) ;
		}
		
		return address;
	}
	
	// returns the address with leading zeros stripped from each cypher
	public static String formatCyphers ( String ipaddress )
	{
		String cypher = "";
		String formattedAddress = "";
		StringTokenizer tokenizer = new StringTokenizer ( ipaddress, ".");
		
		while( tokenizer.hasMoreTokens() )
		{
			cypher = tokenizer.nextToken();
			// Strips "00" from three-character parts and otherwise one "0" from longer parts, so
			// "000" becomes "0", "007" becomes "7" and "070" becomes "70".
			if ( cypher.startsWith("00") && cypher.length()==3 )
				try
				{
					cypher = cypher.substring( 2 );
				} catch ( Exception e ){}
			else
				if ( cypher.startsWith("0") && cypher.length()>1 )
					try 
					{
						cypher = cypher.substring( 1 );
					} catch( Exception e ) {}
			// Each part gets a leading dot, and the first dot is cut off after the loop; for an
			// empty input that substring throws, and the empty string is returned.
			formattedAddress = formattedAddress + "." + cypher;
		}
		
		try 
		  {
			formattedAddress = formattedAddress.substring(1);
		  } catch( Exception e ) {}
		
		return formattedAddress;
	
	}

}
