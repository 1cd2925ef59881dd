package SearchEngine;

import App.Application;

import BoxCache.BoxData;

import ObveLix.ObveLix_2;

/**
	This is an abstract class for implementing a method for a particular
	search method.

*/
abstract class SearchMethod {
	/** the search engine */
	protected SearchEngineMgr mySearchEngineMgr = null;

	/** application */
	protected Application myAppMgr = null;

	/**
	* if we want informative debug messages
	*/
	boolean DEBUG_INFO = false;

	
	/**
	 * Concrete methods are created by reflection through a constructor with exactly these
	 * parameter types.
	 */
	SearchMethod (Application anApplication, SearchEngineMgr aNetSegSearcher) {
		myAppMgr = anApplication;
		mySearchEngineMgr = aNetSegSearcher;
	}

	/** starts the search on this type of segment
		@param theSegment the segment to start the search on
	*/
	abstract void startSearch(ObveLix_2 theSegment);

	/** stops the search */
	abstract void shutdownMethod();

	/** finds a box (deliver it to the search engine manager)
	*/
	protected void deliverFoundBox(ObveLix_2 parentSegment, BoxData aBox) {
		// Found boxes always go through the manager, which drops them after shutdown.
		mySearchEngineMgr.deliverFoundBox(parentSegment, aBox);
	}

	/** search done (signal the search engine manager)
	*/
	protected void searchDone(ObveLix_2 aSegment) {
		// The method passes itself so the manager knows which method finished.
		mySearchEngineMgr.searchDone(this, aSegment);
	}
}//endof class SearchMethod
