package ObveLix;

import java.io.Serializable;

/**
 * Base for network segments; each subclass fixes its kind by passing a SegmentType to this
 * constructor.
 */
public abstract  class ObveLix_2  implements Serializable 
{
	private SegmentType mySegmentType;
	public ObveLix_2( SegmentType segmentType )
		{ mySegmentType = segmentType; }
	public SegmentType getSegmentType() 
		{ return mySegmentType; }  //segment type serves as the constant fixing the network segment type
}
