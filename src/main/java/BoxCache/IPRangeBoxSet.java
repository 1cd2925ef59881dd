/*
 * Holds the boxes found inside one IP address range, keyed by their numeric address in an ordered
 * map so they stay in ascending address order. IPRangeIndex keeps a list of these sets, widens a
 * set's range when an adjacent range is searched, merges neighbouring sets, and splits a set by
 * copying one sub-range's boxes into a new set. Range queries depend on that order: they find the
 * first box inside the range and stop at the next box that falls outside it.
 */
package BoxCache;

import ObveLix.IPAddressRange.IPAddressHandler;
import ObveLix.IPAddressRange.IPAddressRange;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.InputIterator;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.adapters.VectorArray;
import com.objectspace.jgl.algorithms.Copying;
import com.objectspace.jgl.algorithms.Finding;
import com.objectspace.jgl.algorithms.Transforming;
import com.objectspace.jgl.functions.SelectSecond;
import com.objectspace.jgl.util.InsertIterator;

import java.io.Serializable;
import java.util.Vector;

/**
 * Internal helper class used by IPRangeIndex
 *
 */

class IPRangeBoxSet implements Serializable {
    
    /**
     * Orders the Long address keys ascending, so iterating the map visits boxes by increasing
     * address.
     */
    static class BoxComparator implements BinaryPredicate {
        public boolean execute(Object obj1, Object obj2)
            {
                return ((Long)obj1).longValue() < ((Long)obj2).longValue();
            }
    }
    
    private OrderedMap myBoxes = new OrderedMap(new BoxComparator());
    private IPAddressRange myRange;
    
    public IPRangeBoxSet(IPAddressRange range)
    {
        myRange = range;
    }
    
    public void addBox(BoxData box)
    {
        long number = IPAddressHandler.toNumber(box.getIPNumber()); 
        // A box outside this set's range is dropped without notice.
        if (myRange.containsAddress(number))
        {
            myBoxes.put(new Long(number), box);
        }
    }
    
        public void addBoxset(IPRangeBoxSet boxSet) {
        // Copies every entry of the other set straight into the map, bypassing the range check in
        // addBox; IPRangeIndex widens the range with addRange afterwards.
        Copying.copy(boxSet.myBoxes, myBoxes);
    }
    
        public void addRange(final IPAddressRange range) {
        // The new range spans both: [10,20] plus [21,30] gives [10,30]; for ranges that do not
        // touch, the gap between them is included too.
        myRange = new IPAddressRange(Math.min(myRange.getStart(), range.getStart()),
                                     Math.max(myRange.getEnd(), range.getEnd()));
    }
    
        public void setIPAddressRange(IPAddressRange range) {
        myRange = range;
    }
    
    public IPAddressRange getIPAddressRange() {
        return myRange;
    }
    
        HashSet getBoxes() {
        final HashSet result = new HashSet();
        // SelectSecond keeps the value of each key/value pair, so the set holds BoxData objects
        // rather than addresses.
        Transforming.transform(myBoxes, new InsertIterator(result), new SelectSecond());
        return result;
        
    }
    
    public void copyRange (final IPRangeBoxSet newRange, final IPAddressRange aRange) {
        final IPAddressRange tmpRange  = aRange;
        final InputIterator end = myBoxes.end();
        InputIterator subStart = Finding.findIf(myBoxes, new UnaryPredicate() {
            public boolean execute(Object obj) {
                Long number = (Long) ((Pair)obj).first;
                return tmpRange.containsAddress(number.longValue()); 
            }
        });
        // When no key lies in aRange, newRange is left unchanged.
        if (!subStart.equals(end)) {
            InputIterator subEnd = (InputIterator) subStart.clone();
            // The search for the end starts one past the first match and stops at the first key
            // outside aRange; with ascending keys and a contiguous range, keys 5, 8, 12 and range
            // [6,10] copy only 8.
            subEnd.advance();
            subEnd = Finding.findIf(subEnd, end, new UnaryPredicate() {
                public boolean execute(Object obj) {
                    Long number = (Long) ((Pair)obj).first;
                    return !tmpRange.containsAddress(number.longValue()); 
                }
            });
            // Entries go directly into newRange's map, so newRange's own range is not checked.
            Copying.copy(subStart, subEnd, new InsertIterator(newRange.myBoxes));
        }
    }
    
    /**
     * Uses the same boundary search as copyRange but returns the matching boxes in ascending
     * address order; the Vector is empty when no box lies in aRange.
     */
    public Vector getBoxesInRange(final IPAddressRange aRange) {
        final IPAddressRange tmpRange  = aRange;
        Vector result = new Vector();
        
        // Find start and end of subrange.
        final InputIterator end = myBoxes.end();
        InputIterator subStart = Finding.findIf(myBoxes, new UnaryPredicate() {
            public boolean execute(Object obj) {
                Long number = (Long) ((Pair)obj).first;
                return tmpRange.containsAddress(number.longValue()); 
            }
        });
        if (!subStart.equals(end)) {
            InputIterator subEnd = (InputIterator) subStart.clone();
            subEnd.advance();
            subEnd = Finding.findIf(subEnd, end, new UnaryPredicate() {
                public boolean execute(Object obj) {
                    Long number = (Long) ((Pair)obj).first;
                    return !tmpRange.containsAddress(number.longValue()); 
                }
            });
            Transforming.transform(subStart, subEnd,
                                   new InsertIterator(new VectorArray(result)),
                                   new SelectSecond());
        }
        return result;
    }
    
    public boolean containsIPAddress(String ipAddress) {
        return myRange.containsAddress(ipAddress);
    }
    
    /** 
     * Determines if a range is adjacent to the range of this set
     * @param range The range to determine adjacency with
     */
    public boolean isAdjacent(IPAddressRange range)
    {
        // Adjacent means touching without overlap: [1,9] is adjacent to [10,20], while [1,10]
        // overlaps it and is not.
        if(( range.getEnd() + 1) == myRange.getStart())    //Adjacent to left
        {
            return true;
        }
        else if(  ( myRange.getEnd() + 1) == range.getStart() )	// Adjacent to right
        {
            return true;
        }
        else
        { 
            return false;
        }
    }
    
    public boolean overlaps(IPAddressRange range) {
        return myRange.overlap(range);
    }
    
    /**
     * Compares start addresses only, so two sets with the same start give 0 whatever their ends.
     */
    public int compareTo(IPRangeBoxSet otherSet) {
        if (otherSet.getIPAddressRange().getStart() < myRange.getStart()) {
            return 1;
        }
        else if (myRange.getStart() < otherSet.getIPAddressRange().getStart()) {
            return -1;
        }
        else {
            return 0;
        }
    }
    
    public String toString() {
        return "[BoxSet: "+myRange+" with nrof boxes: "+myBoxes.size()+"]";
    }   
    
}
