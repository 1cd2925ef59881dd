package SearchEngine;

import App.Application;
import App.UnavailableInterface;

import BoxCache.BoxData;

import EventBroker.Event;
import EventBroker.EventBroker;
import EventBroker.EventListener;
import EventBroker.EventTypes;

import ObveLix.ObveLix_2;
import ObveLix.SegmentType;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
	Listens for events, starts and stops searching methods. Starts the
	particular search methods.
*/
public class SearchEngineMgr implements SearchEngine, EventListener {
	//activate additional debug info here, set in the constructor
	public boolean DEBUG_INFO = false;

	//true if the JAVA_SEARCH system property is set
	private final boolean USE_PURE_JAVA = System.getProperties().containsKey("JAVA_SEARCH");

	/**
		holds the application object to access the interfaces
	*/
	protected Application myAppMgr = null;

	/**
		holds the search methods constructors that the search engine is implementing
		this get instantiated in the constructor
	*/
	protected Hashtable mySearchMethods = new Hashtable();

	/**
		holds (type, handler) pairs for search handlers*/
	protected Hashtable myRunningSearchMethods = new Hashtable();

    /**
    *    This holds the ObveLix type for all the searches that are running.
    */ 
    protected Hashtable myRunningSearchJobs = new Hashtable();

    /** Constructor
		@param owner the application
		@exception StartupException thrown if failed to start component
	*/
	public SearchEngineMgr(Application owner) throws StartupException {
		// The application must be stored first, because the event broker lookup below goes through
		// it.
		myAppMgr = owner;

		DEBUG_INFO = CommonUtil.isDebugActive(getClass());

		try {
				// The class is loaded by name, so the search method for IP ranges is only bound at
				// runtime. It must have a public constructor taking (Application,
				// SearchEngineMgr).
				Class tmpClass = Class.forName("SearchEngine.SearchMethodPureJavaImplNIO");
				Constructor tmpConstr = 
                    tmpClass.getConstructor(
						new Class[] {Application.class, 
                            SearchEngineMgr.class}
                    ); 
                // Only IP range segments get a search method. Requests for any other segment type
                // find no constructor.
                mySearchMethods.put(SegmentType.SEGTYPE_IPRANGE, tmpConstr);

			EventBroker theEventBroker = (EventBroker)myAppMgr.getInterfaceImplementer("EventBroker");
			//event type 1: search request for a segment
			theEventBroker.registerListener(this, EventTypes.EV_SEARCH_REQUESTED);

		} catch (Exception startE) {
			if (DEBUG_INFO) {
				CommonUtil.debug(startE);
			}

			// Any failure, whether loading the class or registering the listener, aborts startup
			// of the whole component.
			throw new StartupException();
		}
	}

/**
	to free up resources
*/
public void shutdown() {
	if (DEBUG_INFO) {
		CommonUtil.debug("finalizing SearchEngineMgr");
	}

	// Set before the listeners are unregistered, so late found-box and search-done calls from
	// running methods are dropped.
	iShouldQuit = true;

	try {
		EventBroker theEventBroker = (EventBroker)myAppMgr.getInterfaceImplementer("EventBroker");
		// Unregistering before the search methods are shut down stops new search requests from
		// starting work during shutdown.
		theEventBroker.unregisterListenerAllEventTypes(this);

	} catch ( UnavailableInterface ui ) {
		if (DEBUG_INFO) {
				CommonUtil.debug(ui);
		}
	}

	//shutdown search methods
    for (Enumeration schMthds = myRunningSearchMethods.elements(); 
        schMthds.hasMoreElements(); ) {
		((SearchMethod)schMthds.nextElement()).shutdownMethod();
	}

	   
		// Cleared last, because the unregistering above still needs the application.
		myAppMgr = null;
	}
    

    private boolean iShouldQuit = false;

    /**
    *	Posts a event to the listener
    *	@param theEvent a EventBroker.Event object
    */    
    public void postEvent(Event theEvent) {
    	// Only event type 1, a search request, is handled. Any other type is just logged.
    	switch (theEvent.getType()) {
    		//if there is a search request
    	    case EventTypes.EV_SEARCH_REQUESTED:
    			ObveLix_2 tmpSeg =
    				(ObveLix_2)theEvent.getEventInfo().get("segment");
    			// A request without a "segment" entry is ignored.
    			if (tmpSeg == null) {
    				if (DEBUG_INFO) {
    					CommonUtil.debug("SearchEngine:postEvent, segment was null!");
    				}
    				return;
    			}
    		
    			handleSearchRequest(tmpSeg);
    			break;
    					
    			default:
    			if (DEBUG_INFO) {
    				CommonUtil.debug("ASSERT: " +
    								 "SearchEngineMgr.postEvent: illegal event :" +
    								 theEvent);
    			}
    	}
    }
    
    /**
		handles a request to start searching
	*/
    protected synchronized void handleSearchRequest(ObveLix_2 aSegment) {
	  // One search method instance is kept for each segment type and reused by all later requests
	  // of that type.
	  SearchMethod tmpSearcher = (SearchMethod)myRunningSearchMethods.get(aSegment.getSegmentType());
      if ( tmpSearcher == null) {
        try {
                  Constructor theConstructor = 
							(Constructor)mySearchMethods.get(aSegment.getSegmentType());

                if (theConstructor != null) {
                    // The constructor arguments must match the signature looked up in the
                    // constructor of this class.
                    tmpSearcher = (SearchMethod)theConstructor.newInstance(
                        new Object[] {myAppMgr, this});
                   
                    myRunningSearchMethods.put(aSegment.getSegmentType(), tmpSearcher);
                }
        }
          catch (Exception tmpConstr) {
              if( DEBUG_INFO) {
                CommonUtil.debug(tmpConstr);
              }
          }
      } // if the searchmethod was not found
      if (tmpSearcher == null) {
          // no search method for this segment type: the search ends at once, with nothing found
          searchDone(null, aSegment);
          return;
      }
      
      // The segment is queued on the method whether the method was just created or already
      // running.
      tmpSearcher.startSearch(aSegment);

	  //store a ref to the segmentType that the search is currently working on
	  Vector jobsOfType = (Vector)myRunningSearchJobs.get(aSegment.getSegmentType());

	  // The job list for a type is created the first time a segment of that type is requested.
	  if(jobsOfType == null) {
		  jobsOfType = new Vector();
		  myRunningSearchJobs.put(aSegment.getSegmentType(), jobsOfType);
	  }
	  //add the segment type to the vector 
	  jobsOfType.addElement(aSegment.getSegmentType());

    }

/**
	called when a search engine has a new found box
*/
void deliverFoundBox(ObveLix_2 parentSegment, BoxData aBox) {
	// After shutdown, found boxes are dropped instead of being posted as events.
	if (!iShouldQuit) {
	  try {
  		EventBroker theEventBroker = (EventBroker)myAppMgr.getInterfaceImplementer("EventBroker");

  		Hashtable eventData = new Hashtable();
  		// Event type 3 carries the found box together with the segment it was found in.
  		eventData.put("segment", parentSegment);
  		eventData.put("box", aBox);

  		//event type 3: a unit was found
  		theEventBroker.newEvent(new Event(EventTypes.EV_BOX_FOUND, eventData));

	  } catch (UnavailableInterface ui) {
		if (DEBUG_INFO) {
			CommonUtil.debug("ASSERT: " +
							 "SearchEngineMgr.deliverFoundBox: " +
							 ui);
		}
	  }
   }

}

/**
    Send search done event
*/
protected void sendSearchDone(ObveLix_2 aSegment) {
	try {
		EventBroker theEventBroker = (EventBroker)myAppMgr.getInterfaceImplementer("EventBroker");

		Hashtable eventData = new Hashtable();
		// Event type 2 carries only the segment whose search finished.
		eventData.put("segment", aSegment);

		//event type 2: search done
		theEventBroker.newEvent(new Event(EventTypes.EV_SEARCH_ENDED, eventData));

	} catch (UnavailableInterface ui) {
		if (DEBUG_INFO) {
			CommonUtil.debug("ASSERT: " +
							 "SearchEngineMgr.sendSearchDone: " +
							 ui);
		}
	}
}

/**
	called when a search engine is done searching
*/
void searchDone(SearchMethod aMethodObject, ObveLix_2 parentSegment) {
	// After shutdown, no search-done event is sent.
	if (!iShouldQuit) {

	sendSearchDone(parentSegment);

	}
}
}  //endof class SearchEngineMgr
