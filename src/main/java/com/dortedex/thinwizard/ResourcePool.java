package com.dortedex.thinwizard;

import Acme.Task;

import java.util.Vector;

/**
* this class is used to alleviate the need to create the same type of object 
*  over and over again. The class keeps a pool of these objects so that they can 
*  be reused quickly.
*/
public class ResourcePool extends Thread {
    static boolean DEBUG_INFO = false;

    
/**
* Objects that implements this Interface can be used to create an object
* When an object is needed an instance of this object is invoked.
*/
public interface ResourceEntryFactory {
    /**
* the objects needs to provide a basic constructor.
*  The constructor needs to return a ready object
*/
    public Object newInstance();
}


    /**
     * Five minutes in milliseconds, passed to the Task as the cleaning interval.
     */
    static long TIME_BETWEEN_GARBAGE_COLLECT = 1000 * 60 * 5;
    ResourceEntryFactory myResourceFactory;
    Vector myFreePool = new Vector();
    int myBorowedObjects = 0;
    long myLastNewinstance = System.currentTimeMillis();
    /**
     * Number of free objects the next run discards. Each run doubles it and each get halves it,
     * but it never drops below 1.
     */
    int myHowmanyToGC = 1;
    protected Task myCleaningTask = new Task(this, TIME_BETWEEN_GARBAGE_COLLECT);

/**
* create a resourcepool, the pool might now know what kind of objects to handle
*/
public ResourcePool(ResourceEntryFactory aResourceFactory) {
    myResourceFactory = aResourceFactory;
}

/**
 * Drops up to myHowmanyToGC idle objects, oldest first, then doubles the count. For example, runs
 * take 1, 2, 4 objects. An empty pool resets the count to 1.
 */
public void run() {
    if(DEBUG_INFO) System.out.print("ResourcePool:"+myResourceFactory+" GC "+myHowmanyToGC+" object(s) :");
    for(int i=0; i<myHowmanyToGC; i++) {
        if(myFreePool.size() == 0) {
            // we have no more free objects
            myHowmanyToGC=1;
            return;
        }
        myFreePool.removeElementAt(0);
        if(DEBUG_INFO) System.out.print("*");
    }
    if(DEBUG_INFO) System.out.println();
    myHowmanyToGC=myHowmanyToGC*2;
}

/**
* get a instance from the pool, or if needed initiate a new.
*  Important! Don't forget to put back the instance to this pool
*/
final public Object get() { 
    if(DEBUG_INFO)  {
        printStatistics();
    }
    // Really dump code to try to do some garbage collection
    myHowmanyToGC = myHowmanyToGC == 1 ? 1 : myHowmanyToGC/2;

    try {
        // An empty pool throws here, and that path creates a new instance instead.
        Object theResource = myFreePool.elementAt(0);
        myFreePool.removeElement(theResource);
        return theResource;
    } catch(Exception anException) {
        // no free objects, create a new one
        myHowmanyToGC=1;
        return addInstance();
    } finally {
        // Counts the borrow even when the factory failed and null is returned.
        myBorowedObjects++;
    }
}

/**
* here we creates an instance of the object
*/
final private Object addInstance() {
    if(DEBUG_INFO) System.out.println("ResourcePool:"+myResourceFactory+" new instance");
    Object theResource = null;
    try {
        theResource = myResourceFactory.newInstance();
    } catch(Exception anException) {
        // A factory exception yields null rather than propagating.
        return null;
    }
    myLastNewinstance = System.currentTimeMillis();
    return theResource;
}

/**
* put back the instance for reuse
*/
final public void put(Object anObject) { 
    if(DEBUG_INFO) {
        printStatistics();
    }
    // Objects are not checked, so putting back null or a foreign object adds it to the pool.
    myFreePool.addElement(anObject);
    myBorowedObjects--;
}

final private void printStatistics() {
    System.out.println("ResourcePool:"+myResourceFactory);
    System.out.println("In pool "+myFreePool.size());
    System.out.println("Borrowed "+myBorowedObjects);
    System.out.println("GC no "+myHowmanyToGC+"\n");
}}
