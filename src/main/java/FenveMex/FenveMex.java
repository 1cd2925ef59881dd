package FenveMex;

import java.util.Dictionary;
import java.util.Enumeration;

/**
 * 	The interface to the FenveMex group.
 */

public interface FenveMex {
	
/***************************************************************************/
	/**
	 * 	Initiates the FenveMex search.
	 * @exception Failed is thrown if there is a problem with calling the IP Installer.
	 * 
	 */	
	public void startSearch() throws Failed;
	/**
	 * 	Returns true when a search is currently active.
	 */
	public boolean isSearching();
	
//---------------------------------------------------------------------------------------------/

	public Enumeration listUnits();

//---------------------------------------------------------------------------------------------/

	public void setUnitAttribs(String passwd, String newPasswd, Dictionary attribs) throws Failed;
	
}
