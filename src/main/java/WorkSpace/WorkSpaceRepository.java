package WorkSpace;

import java.util.Vector;

////////////////////////////////////////////////////////////////////////
//                                                   				//
//  Interface:   WorkSpaceRepository								//
//  Purpose:    Defines the interface for workspace serializing.	//
//              See WorkSpaceRepositoryMgr for the implementation.	//
//                                                   				//
////////////////////////////////////////////////////////////////////////

public interface WorkSpaceRepository {
	
	/**
	  * @return Vector with WorkSpace objects.
	  */
	public Vector getWorkspaces();
	
	/**
	  * Removes a WorkSpace
	  * Parameter:    name  -  Name of workspace to remove
	  */
	public void deleteWorkspace(String name);
	
	/**
	  * Retrieves a workspace
	  * @param name The name of the workspace to retrieve
	  * @exception  WorkSpaceNotFound is thrown if the requested workspace not exists.
	  */
	public WorkSpace_2 getWorkspace(String name) throws WorkSpaceNotFound;
	
	/**
	  * @param name The name of the workspace to test
	  * @return whetherthe workspace name  exists.
	  */
	public boolean nameExists(String name);
	
	/**
	  * Savas the workspaces into persistent memory
	  * @param aWorkspace  -  A WorkSpace object.
	  * @param currName  -  The name of the workspace to remove. Can be null.
	  */
	public void putWorkspace(WorkSpace_2 aWorkspace, String currName);
	
} // interface WorkSpaceRepository
