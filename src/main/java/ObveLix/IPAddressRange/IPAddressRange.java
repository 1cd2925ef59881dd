package ObveLix.IPAddressRange;

import ObveLix.ObveLix_2;
import ObveLix.SegmentType;

/*
 * This class models an ip range giving start and end address 
 */
public class IPAddressRange extends ObveLix_2 
{
	//class fields
	private long myStart;
	private long myEnd;
	
	/**
	 * Creates an IP Address Range object with a start address and end address
	 */
	public IPAddressRange( long start, long end )
	{	super( SegmentType.SEGTYPE_IPRANGE );
		myStart = start;
		myEnd = end;
	}
			
	// Builds the range from its textual definition; an unparsable definition leaves both limits at 0
	public IPAddressRange( String range ) 
	{
		super( SegmentType.SEGTYPE_IPRANGE );
		long[] limits = new long[2];
		
		try
			{
			IPRangeHandler.limitsToNumber( range, limits );
			}
		catch ( Exception e ) {}
		
		myStart = limits[0];
		myEnd   = limits[1];
	}
	
	// Copy Constructor
	public IPAddressRange( IPAddressRange anotherIPAddressRange )
	{
		super ( SegmentType.SEGTYPE_IPRANGE );
		this.myStart = anotherIPAddressRange.getStart();
		this.myEnd = anotherIPAddressRange.getEnd();
	}
	
	/**
	 * Checks if an ip address is included within the current range
	 */
	public boolean containsAddress( String ipAddress )									
	{
		long number = IPAddressHandler.toNumber( ipAddress );
		
		return ( myStart <= number ) && ( number <= myEnd );
	}
	
	public boolean containsAddress( long number )									
	{
		return ( myStart <= number ) && ( number <= myEnd );
	}
	
	/**
	 * Gets start of range
	 */
	public final long getStart()
	{
		return myStart;
	}
	
	/**
	 * Sets start of range
	 */
	public final void setStart( long firstAddress )
	{
		myStart = firstAddress;
	}
	
	/**
	 * Gets end of range
	 */
	public final long getEnd()
	{
		return myEnd;
	}
	
	/**
	 * Sets end of range
	 */
	public final void setEnd( long lastAddress )
	{
		myEnd = lastAddress;
	}
	
	/**
	 * Check if another IP Address Range overlaps with this one
	 * It does not matter which comes first.
	 */
	public boolean overlap ( String nextRange )
	{
		IPAddressRange newRange = new IPAddressRange( nextRange );
		
		return overlap ( newRange);
	}
	
	
	
	public boolean overlap ( IPAddressRange newRange )
	{	
		long start = newRange.getStart();
		long end = newRange.getEnd();
		
		if ( this.myEnd < start ) return false;
		else if ( end < this.myStart ) return false;
		
		return true;		
	}
	
	/**
	 * Returns null when this range fully covers the other one. Otherwise it returns the parts of
	 * the other range below and above this one, and either slot may be null.
	 */
	public IPAddressRange [] computeDiff ( IPAddressRange overlapRange )
	{
		IPAddressRange [] result = new IPAddressRange[2];
		
		if ( this.myStart <= overlapRange.getStart() && overlapRange.getEnd() <= this.myEnd )
			return null;
			
		if ( overlapRange.getStart() < this.myStart )
			result[0] = new IPAddressRange( overlapRange.getStart(), myStart -1 );
			
		if ( overlapRange.getEnd() > this.myEnd )
			result[1] = new IPAddressRange( this.myEnd + 1, overlapRange.getEnd() );
		
		return result;	
	
	}
	
	public boolean equals ( Object object )
	{
		return ( ( object instanceof IPAddressRange )
			     && ((IPAddressRange)object).getStart() == myStart
				 && ((IPAddressRange)object).getEnd() == myEnd );
	}
	
	public int hashCode () 
	{
	  // Equal ranges give equal sums, so this stays consistent with equals.
	  return (int)( myStart + myEnd );
	}
	
	/**
	 * Gets string representation of range
	 */
	public String toString()
	{
		// A single-address range, or one whose end is before its start, prints as just its start
		// address.
		return ( myEnd - myStart > 0 ? IPAddressHandler.numberToString( myStart ) + "-" + IPAddressHandler.numberToString( myEnd ): IPAddressHandler.numberToString( myStart ) );		
	}
}
