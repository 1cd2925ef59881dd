package com.dortedex;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
* An enumerator for a java.util.Dictionary.  It enumerates over the list in the
* order of the supplied vector of keys.
*/

public class OrderedListEnumerator implements Enumeration {
    /**
     * Key enumeration that sets the order in which dictionary values are returned.
     */
    Enumeration myVectorEnum;
    Dictionary myList;
    Vector myVector;

// Pre: myVector is a vector of keys required in the dictionary.  The
// order of the elements in myVector matches the order of enumeration.
    public OrderedListEnumerator(Dictionary aList, Vector aVector) {
        myList = aList;
        myVector = aVector;
        myVectorEnum = myVector.elements();
    }

// Post: Returns true iff the dictionary has more elements.
    public boolean hasMoreElements() {
        return myVectorEnum.hasMoreElements();
    }


// Post: Returns the next element of the dictionary.
    public Object nextElement() {
        Object theKey = myVectorEnum.nextElement();
        // Returns the value, not the key.
        return myList.get(theKey);
    }
}
