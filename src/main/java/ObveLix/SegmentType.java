/*
 * Named tag for a kind of network segment; equality and hashing use only the name and the exact
 * class, so separately built tags with the same name match. IPAddressRange passes SEGTYPE_IPRANGE.
 */
package ObveLix;

import java.io.Serializable;

public class SegmentType implements Serializable
{
    public static final SegmentType SEGTYPE_IPRANGE = 
					new SegmentType( "SEGTYPE_IPRANGE" );
 
	protected String myTypeName;
	
	public SegmentType( String typeName )
	    { myTypeName = typeName; } 
	
	public String toString()
		{ return myTypeName; }
	
	public int hashCode()
		{ return myTypeName.hashCode(); }
		
	public boolean equals( Object object )
	{ return object != null && 
	         object.getClass().equals( getClass() ) &&
	         myTypeName.equals( ((SegmentType) object).myTypeName ); }
}
