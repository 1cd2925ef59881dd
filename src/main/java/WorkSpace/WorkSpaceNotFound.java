package WorkSpace;

////////////////////////////////////////////////////////////////////////
//                                                   				//
//  Class:   WorkSpaceNotFound										//
//  Purpose: Thrown when a crtiteria for getting a workspace fails.	//
//																	//
////////////////////////////////////////////////////////////////////////

public class WorkSpaceNotFound extends Exception {

	/**
	 * The message is the workspace name that was looked up, so callers can report which name
	 * failed.
	 */
	public WorkSpaceNotFound(String name) {
	 super(name);
	} // ctor;
	
} // class WorkSpaceNotFound
