package BoxCache;

import ObveLix.IPAddressRange.IPAddressRange;
import ObveLix.ObveLix_2;

import com.dortedex.CommonUtil;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.UnaryFunction;
import com.objectspace.jgl.adapters.VectorArray;
import com.objectspace.jgl.algorithms.Copying;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.functions.IdentityFunction;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An index strategy for IPRanges.
 */
class IPRangeIndex implements BoxCacheIndex, Serializable {
    
    //global variables
    protected boolean DEBUG_INFO = false;
    /**
     * The IPRangeBoxSet entries are kept in ascending start order. expireEntryFromIndex and
     * addIPAddressRangeToBoxes rely on that order.
     */
    protected DList myBoxSets = null;
    /**
     * Search ranges are not serialized. readObject recreates the set empty, so pending searches
     * are forgotten after deserialization.
     */
    protected transient HashSet mySearchRanges = null; // Why isn't this based on ObveLix?
    protected transient BoxCacheMgr myBoxCacheMgr = null;
    
    //constructor
    public IPRangeIndex()
    {
        DEBUG_INFO = CommonUtil.isDebugActive(getClass()); 
        
        if (DEBUG_INFO) {
            CommonUtil.debug("Create IPRangeIndex");
        }
        
        mySearchRanges = new HashSet();
        myBoxSets = new DList();
    }

        
    //methods
    private void readObject(java.io.ObjectInputStream input)
        throws java.io.OptionalDataException, ClassNotFoundException,
        java.io.IOException {
        input.defaultReadObject();
        //rebuild transient part
        
        mySearchRanges = new HashSet();
    }
    
        /** 
     * Calculates the parts of a range that are not covered by a set of ranges.
     * @param start Start of the set.
     * @param end End of the set.
     * @param range The range to compute the difference for.
     * @param diffSetTransformer Operation to transform the elements of the set into ranges.
     * After the call of this function the function object needs no longer exist.
     */
    protected static DList diffSet(ForwardIterator start,
                                   ForwardIterator end,
                                   IPAddressRange range,
                                   UnaryFunction diffSetTransformer) {
        boolean candidatesLeft = true;
        // Uses a clone, so the caller's start iterator is not moved.
        ForwardIterator rangesStart = (ForwardIterator)start.clone();
        DList candidates = new DList();
        candidates.add(range);
        
        while (candidatesLeft && !rangesStart.equals(end)) {
            IPAddressRange diffRange =
                (IPAddressRange)diffSetTransformer.execute(rangesStart.get());
            // Only the last candidate is tested against each range. That works when the ranges
            // come in ascending order, since earlier pieces lie below later ranges.
            IPAddressRange candidate = (IPAddressRange)candidates.popBack();
            if (!diffRange.overlap(candidate)) {
                candidates.pushBack(candidate);
            }
            else {
                IPAddressRange[] candidateDiffs =
                    diffRange.computeDiff(candidate);
                // A null diff means the range covers the candidate completely, so nothing
                // uncovered is left.
                if (candidateDiffs == null) {
                    candidatesLeft = false;
                }
                else {
                    if (candidateDiffs[0] != null) {
                        candidates.pushBack(candidateDiffs[0]);
                    }
                    if (candidateDiffs[1] != null) {
                        candidates.pushBack(candidateDiffs[1]);
                    }
                    else {
                        // With no right-hand remainder, the remaining ranges lie beyond the
                        // candidate, so the loop can end.
                        candidatesLeft = false;
                    }
                }
            }
            rangesStart.advance();
        }
        return candidates;
    }
    
    /** 
     * Adds a BoxCacheMgr reference must be called when the object is created
     * before any method is used for the index otherwise the index
     * starts not to work. The BoxCacheMgr will be returned when searches
     * are requested.
     * @param boxCacheMgr BoxCacheMgr reference for search requests.
     */
    
    public void setBoxCacheMgr(BoxCacheMgr boxCacheMgr) {
        myBoxCacheMgr = boxCacheMgr;
    }
    
    /**
     * Indication that a search is finished.
     * @param searchedIndex NeworkSegment which is searched.
     */
    public void searchFinished(ObveLix_2 searchedIndex) {
        if (DEBUG_INFO) {
            CommonUtil.debug("IPRangeIndex::searchFinished: "+searchedIndex);
        }
        //This is not safe for overlapping requests.
        mySearchRanges.remove(searchedIndex);
    }
    
    /**
     * Adds a box into the index structure
     * @param box Box to be added
     * @param obveLix network segment of box to be added.
     */
    public BoxData addBox(BoxData box, ObveLix_2 obveLix) {
        Enumeration searchRange = myBoxSets.elements();
        while (searchRange.hasMoreElements()) {
            IPRangeBoxSet currentSet = (IPRangeBoxSet)searchRange.nextElement();
            // Only sets whose range holds the address take the box. A box outside every set is
            // returned but not indexed.
            if (currentSet.containsIPAddress(box.getIPNumber())) {
                if (DEBUG_INFO) {
                    CommonUtil.debug("IPRangeIndex: adding "+box+" to "+currentSet);
                }
                currentSet.addBox(box);
                return box;
            }
        }
        return box;
    }
    
    /**
     * Remove a segment from the index
     * @param index Segment to remove
     */
    public void expireEntryFromIndex(ObveLix_2 index) {
        // Removes only the parts of the segment that are not currently being searched, so boxes in
        // ranges under search are kept. diffSet needs the search ranges in ascending order.
        VectorArray searchRanges = new VectorArray(new Vector());
        Copying.copy(mySearchRanges, searchRanges);
        Sorting.sort(searchRanges, new BinaryPredicate() {
            public boolean execute(Object obj1, Object obj2) {
                return ((IPAddressRange) obj1).getStart() < ((IPAddressRange) obj2).getStart();
            }
        });
        DList candidates = diffSet(searchRanges.start(), searchRanges.finish(), 
                                   (IPAddressRange) index, new IdentityFunction());
        IPAddressRange[] splitDiffs = null;
        DListIterator candidatesPos = candidates.begin();
                
        IPAddressRange candidate;
        while (! candidatesPos.equals(candidates.end())) {
            candidate = new IPAddressRange((IPAddressRange) candidatesPos.get());
            candidatesPos.advance();
            DListIterator boxSetsPos = myBoxSets.begin();
            while (! boxSetsPos.equals(myBoxSets.end())) {
                IPRangeBoxSet boxSet = (IPRangeBoxSet)boxSetsPos.get();
                // The list is sorted by start, so no later set can overlap this candidate.
                if (candidate.getEnd() < boxSet.getIPAddressRange().getStart()) {
                    // No more boxes
                    break;
                } // if
                if (boxSet.overlaps(candidate)) {
                    // Remove and split box segments
                    myBoxSets.remove(boxSetsPos);
                    boxSetsPos.advance();
                    splitDiffs = candidate.computeDiff(boxSet.getIPAddressRange());
                    if (splitDiffs != null) {
                        if (splitDiffs[0] != null) {
                            IPRangeBoxSet tmpBoxSet = new IPRangeBoxSet(splitDiffs[0]);
                            boxSet.copyRange(tmpBoxSet, splitDiffs[0]);
                            myBoxSets.insert(boxSetsPos, tmpBoxSet);
                        } // if
                        if (splitDiffs[1] != null) {
                            IPRangeBoxSet tmpBoxSet = new IPRangeBoxSet(splitDiffs[1]);
                            boxSet.copyRange(tmpBoxSet, splitDiffs[1]);
                            myBoxSets.insert(boxSetsPos, tmpBoxSet);
                        } // if
                    } // if
                    // Moves the candidate past the set just handled, so later sets are tested
                    // against the rest of the candidate only.
                    candidate.setStart(boxSet.getIPAddressRange().getEnd());
                } // if
                else {
                    boxSetsPos.advance();
                } // else
            }
        }
    }
    
    /**
     * Return a reference to the BoxData in the index
     * @param search The network segment to return from
     */
    public Vector getBoxData(ObveLix_2 search)	{
        if (DEBUG_INFO) {
            CommonUtil.debug("IPRangeIndex: getBoxData: "+search);
        }
        
        IPAddressRange searchRange = (IPAddressRange) search;
        // Each part of the request not covered by an existing set becomes a new search. It is also
        // added to the sets at once, so a repeated request does not search it again.
        Enumeration candidates = diffSet((DListIterator)myBoxSets.start(), myBoxSets.end(), searchRange, new UnaryFunction() {
            public Object execute(Object obj) {
                return ((IPRangeBoxSet) obj).getIPAddressRange();
            }
        }).elements();
        
        
        // Added schedule for non overlapping parts
        while (candidates.hasMoreElements()) {
            IPAddressRange currentCandidate = (IPAddressRange)candidates.nextElement();
            mySearchRanges.add(currentCandidate);
            // Requires setBoxCacheMgr to have been called first; otherwise this throws
            // NullPointerException.
            myBoxCacheMgr.requestSearch(currentCandidate);
            
            //should not be done here
            addIPAddressRangeToBoxes(currentCandidate);
        }
        
        //should compensate should not be done here!
        Vector result = new Vector();
        Enumeration boxSets = myBoxSets.elements();
        while (boxSets.hasMoreElements()) {
            IPRangeBoxSet currentBoxSet = (IPRangeBoxSet)boxSets.nextElement();
            // Returns only the boxes already known. Boxes from the searches just requested come in
            // later through addBox.
            if (currentBoxSet.overlaps(searchRange)) {
                Vector boxesInRange = currentBoxSet.getBoxesInRange(searchRange);
                Copying.copy(new VectorArray(boxesInRange), new VectorArray(result));
            }
        }
        
        return result;
    }
    
    /** 
     * Determine whether a segment is schedules for search or not.
     * @param search)
     *    A segment to be checked if it is schedules for search
     * return 
     *    True if the search is schedules otherwise false.
     */
        public boolean scheduledForSearch(ObveLix_2 search) {
        IPAddressRange searchRange = (IPAddressRange) search;
        //should be possible to do this in log(n) instead of O(n)?
        Enumeration ranges = mySearchRanges.elements();
        while (ranges.hasMoreElements()) {
            // Any overlap counts, so a partly scheduled segment reports true.
            if (searchRange.overlap((IPAddressRange)ranges.nextElement())) {
                return true;
            } 
        }
        return false;
    }
    
        /**
     * Return all boxes from index.
     * @return 
     *  A vector will all boxes in the index. Must not include any null objects!
     */
        public Vector getAllBoxes() {
        HashSet allBoxes = new HashSet();
        Enumeration setEnum = myBoxSets.elements();
        while (setEnum.hasMoreElements()) {
            // Collecting into a HashSet drops a box that is held by more than one set.
            Copying.copy(((IPRangeBoxSet)setEnum.nextElement()).getBoxes(), allBoxes);
        }
        Vector result = new Vector();
        Copying.copy(allBoxes, new VectorArray(result));
        return result;
    }
    
    /** 
     * Adds a range to the boxes kept in the index
     * @param range (range to be added to the box structure.
     */
    protected void addIPAddressRangeToBoxes(IPAddressRange range) {
        DListIterator boxPos = (DListIterator) myBoxSets.start();
        while (! boxPos.equals(myBoxSets.end())) {
            IPRangeBoxSet currentBoxSet = (IPRangeBoxSet)boxPos.get();
            // Takes the first adjacent set only. Merging with a following set is then checked
            // once, against the next list entry.
            if (currentBoxSet.isAdjacent(range)) {
                break;
            } // if
            boxPos.advance();
        } // while
        if (! boxPos.equals(myBoxSets.end())) {
            // We have an adjacent box
            IPRangeBoxSet currentBoxSet = (IPRangeBoxSet)boxPos.get();
            // Widening here keeps the list sorted because the adjacent set is extended to the new
            // range's edge.
            currentBoxSet.addRange(range);
            
            // Check if any other boxes are adjacent to us
            boxPos.advance();
            if (! boxPos.equals(myBoxSets.end())) {
                IPRangeBoxSet nextBoxSet = (IPRangeBoxSet)boxPos.get();
                if (nextBoxSet.isAdjacent(range)) {
                    currentBoxSet.addBoxset(nextBoxSet);
                    currentBoxSet.addRange(nextBoxSet.getIPAddressRange());
                    // The next set's boxes and range are merged in and it is removed, so the two
                    // neighbours become one set.
                    myBoxSets.remove(nextBoxSet);
                } // if
            } // if
        } // if
        else {
            // No adjacent boxes - add a new one
            IPRangeBoxSet newBoxSet = new IPRangeBoxSet(range);
            
            // Find the correct position
            boxPos = (DListIterator) myBoxSets.start();
            while (! boxPos.equals(myBoxSets.end())) {
                // Walks past every set that starts below the new range, which keeps the list
                // sorted by start.
                if (newBoxSet.compareTo((IPRangeBoxSet)boxPos.get()) > 0 ) {
                    boxPos.advance();
                } // if
                else {
                    break;
                }
            } // while
            myBoxSets.insert(boxPos, newBoxSet);
        } // else
    }
    
    
    
}
