package WorkSpace;

import App.Application;

import ProgramSettings.Config;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////
//                                                   				//
//  Class:   WorkSpaceRepositoryMgr									//
//  Purpose: Provides storing facility for workspace objects.		//
//   The workspaces are kept in a vector and the name is the key.	//
//                                                   				//
////////////////////////////////////////////////////////////////////////

public class WorkSpaceRepositoryMgr implements WorkSpaceRepository {
	// constants/flags

	public boolean		 DEBUG_INFO = false;
	
	protected Application    	myApp				= null;
	protected String			myWorkspaceFile		= null;

	protected Vector            myWorkspaces  = null;    
	
	////////////////////////////////////////////////////////////////////////
	//  Con- & De- structors
	////////////////////////////////////////////////////////////////////////
	public WorkSpaceRepositoryMgr(Application myApp) throws StartupException
	{
	 this.myApp = myApp;
	 
	 if(CommonUtil.isDebugActive(getClass())) DEBUG_INFO = true;
	 
	 try {
	  // The repository file is always "workspaces.ser" under the configured db_dir, defaulting to
	  // "./serialized"; any failure resolving the Config implementer aborts startup.
	  myWorkspaceFile = CommonUtil.fileConcat(((Config)this.myApp.getInterfaceImplementer("Config")).getSetting("db_dir","./serialized"), "workspaces.ser");
	 } catch(Exception e) {
	  if(DEBUG_INFO) {
	   CommonUtil.debug(e.toString());
	  }
	  
	  throw new StartupException();
	 }
	 
	 try {
 	  // A missing or unreadable file is not fatal: an empty repository is created and written at
 	  // once so the file exists afterwards.
 	  myWorkspaces = deserializeWorkSpace();
	 } catch(IOException e) {
	  if(DEBUG_INFO) {
	   CommonUtil.debug("Workspace repository not available, reason: " + e);
	   CommonUtil.debug("NEW REPOSITORY CREATED");
	  }
	  
	  myWorkspaces = new Vector();
	  serializeWorkSpace();
	 }
	}
	
	public void shutdown()
	{
	 // Writes the current state before the vector is dropped; any call on this object after
	 // shutdown hits a null vector.
	 serializeWorkSpace();
	 
	 myWorkspaces.removeAllElements();
	 myWorkspaces	= null;
	 
	 myWorkspaceFile		= null;
	 
	 myApp				= null;
	}
	
	////////////////////////////////////////////////////////////////////////
	//  Methods
	////////////////////////////////////////////////////////////////////////
	
	/**
	  * @return Vector with WorkSpace objects.
	  */
	public synchronized Vector getWorkspaces()
	{
	 // Returns the live vector, not a copy, so callers share state with the repository and their
	 // changes are not written until the next save.
	 return myWorkspaces;
	}
	
	/**
	  * Removes a WorkSpace
	  * Parameter:    name  -  Name of workspace to remove
	  */
	public synchronized void deleteWorkspace(String name) {
	  try {
		// Lookup is by name, so only the first workspace with this name is removed; an unknown
		// name is silently ignored and nothing is written.
		WorkSpace_2 w = getWorkspace(name);
		myWorkspaces.removeElement(w);
		serializeWorkSpace();
	  }
	  catch(WorkSpaceNotFound e) {
	  } 
	}
	
	/**
	  * @return A workspace
	  * @exception  WorkSpaceNotFound is thrown if the requested workspace not exists.
	  */
	public synchronized WorkSpace_2 getWorkspace(String name) throws WorkSpaceNotFound {
		WorkSpace_2 w;
		
		Enumeration wspE = myWorkspaces.elements();
		while(wspE.hasMoreElements()) {
		  w = (WorkSpace_2)wspE.nextElement();
		  // Linear scan comparing names exactly and case-sensitively; a workspace with a null name
		  // would throw here.
		  if(w.getName().equals(name)) return w;
		}
		
		throw new WorkSpaceNotFound(name);
	  
	}  
	
	/**
	  * @return Whether the workspace name  exists.
	  */
	public synchronized boolean nameExists(String name) {
	  try {
		getWorkspace(name);
		return true;
	  }
	  catch(WorkSpaceNotFound e) {
		return false;
	  }
	}
	
	/**
	  * Savas the workspaces into persistent memory
	  * Parameters:  aWorkspace  -  A WorkSpace object.
			currName  -  The name of the workspace to remove. Can be null.
	  */
	public synchronized void putWorkspace(WorkSpace_2 aWorkspace, String currName) 
	{
	 if(currName != null) {
	  // Removing under the old name first lets a rename replace the stored entry; with a null
	  // currName a workspace of the same name is added as a duplicate.
	  deleteWorkspace(currName);
	 }
	 myWorkspaces.addElement(aWorkspace);
	 serializeWorkSpace();
	}
	
	/**
	  * Deserializes the workspace vector.
	  * @return Vector with workspace objetcs.
	  * @exception IOException is thrown if deserialization  of the vector fails.
	  */
	protected synchronized Vector deserializeWorkSpace() throws IOException
	{
	 FileInputStream is = null;
	 
	 try
	 {
	  is = new FileInputStream(myWorkspaceFile);

	  ObjectInputStream s = new ObjectInputStream(new BufferedInputStream(is));
	  // The whole repository is a single serialized Vector; a class mismatch or cast failure ends
	  // up as a plain IOException from the catch below.
	  return (Vector)s.readObject();
	 }
	 catch(IOException ioe)
	 {
	  if(DEBUG_INFO) {
	   CommonUtil.debug("Could not deserialize the WorkSpace vector, reason: " + ioe);
	  }	 
	  throw ioe;
	 }
	 catch (Exception e)
	 {
	  if(DEBUG_INFO) {
	   CommonUtil.debug("Unexpected exception in WorkSpaceRepositoryMgr::deserializeWorkspace " + e);
	  }	 
	  // Every non-IO failure is reported as IOException so the constructor's single catch starts a
	  // new repository.
	  throw new IOException();
	 }
	 finally
	 {
	  if( is != null )
	  {
	   try { is.close(); } catch(Exception e) {}
	  }
	 }
	}
	
	/**
	  * Serializes all workspaces to a file
	  */
	protected synchronized void serializeWorkSpace() 
	{
	 FileOutputStream ostream = null;
	 
	 try
	 {
	  // Opening truncates the file before writing, so a failed write can leave it empty or
	  // partial; errors are only logged, never thrown.
	  ostream = new FileOutputStream(myWorkspaceFile);
	  ObjectOutputStream p = new ObjectOutputStream(ostream);
	  p.writeObject(myWorkspaces);
	  p.flush();
	 }
	 catch(Exception e)
	 {
	  if(DEBUG_INFO) {
	   CommonUtil.debug("Could not serialize Network Groups, reason: ");
	   CommonUtil.debug(e);
	  }
	  CommonUtil.log("Could not save Network Groups to disk, reason: ");
	  CommonUtil.log(e);
	 }
	 finally
	 {
	  // If the file could not be opened, ostream is null and the resulting exception is swallowed
	  // here.
	  try { ostream.close(); } catch (Exception e1) {}
	 }
	}
	
} // class WorkSpaceRepositoryMgr
