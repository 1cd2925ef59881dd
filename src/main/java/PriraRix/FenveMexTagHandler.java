package PriraRix;

import Acme.Serve.servlet.http.HttpServletRequest;
import Acme.Serve.servlet.http.HttpServletResponse;

import App.Application;
import App.UnavailableInterface;

import FenveMex.Failed;
import FenveMex.FenveMex;

import TagParser.ParseContext;

import com.dortedex.CommonUtil;

import java.io.PrintStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Tag handlers for the FenveMex plugin. When the plugin is unavailable, each handler prints the
 * existsDLLError text instead of failing, except setIP.
 */
public class FenveMexTagHandler
{
	/*********************************************************************************************************
	 *	Tag handlers for the usage of the FenveMex plugin
	 *********************************************************************************************************/

    /**
     * Outputs whether the FenveMex is currently searching for units
     * 
     * @param	aContext			The ParseContext containing all details about this call
     * @param	someSpecifiers		The specifiers for the format of the output
     */
    public static void isSearching(ParseContext aContext, Dictionary someSpecifiers)
    {
		// Get the application object for use later on
		Application app = aContext.getApp();
		
        // Shortcuts to the request and response objects
        HttpServletRequest theRequest = aContext.getServletContext().getRequest();
        HttpServletResponse theResponse = aContext.getServletContext().getResponse();
        PrintStream theOutstream = aContext.getServletContext().getOutstream();
        
        try
        {
	        // Fetch the required FenveMex interface implementer
	        FenveMex theInstaller = null;
	        try
	        {
	        	theInstaller = (FenveMex) app.getInterfaceImplementer("FenveMex");
	        }
	        catch (UnavailableInterface e)
	        {
	        	String theErrorFormat = (String) someSpecifiers.get("existsDLLError");
	        	
	        	// Configuration problem - need to raise an exception?
	        	if (theErrorFormat == null)
	        		throw new Exception("isSearching: existsDLLError was not specified");
	        		
	        	theOutstream.println(theErrorFormat.trim());
	        	return;
	        }
            
	        // Fetch the format used to represent this information
	        String theFormat = (String) someSpecifiers.get("format");
	        
	        // Configuration problem - need to raise an exception?
	        if (theFormat == null)
	        	throw new Exception("isSearching: format was not specified");
	        
	        // Output information and return
	        theOutstream.println(CommonUtil.replaceString(theFormat, "value", String.valueOf(theInstaller.isSearching())));
        }
        catch(Exception e)
        {
            // Handle all exceptions raised by logging them and returning an error
            CommonUtil.log(e);
            theResponse.sendError(500, e);
        }
    }


    /**
     * Starts searching for units
     * 
     * @param	aContext			The ParseContext containing all details about this call
     * @param	someSpecifiers		The specifiers for the format of the output
     */
    public static void startSearch(ParseContext aContext, Dictionary someSpecifiers)
    {
		// Get the application object for use later on
		Application app = aContext.getApp();
		
        // Shortcuts to the request and response objects
        HttpServletRequest theRequest = aContext.getServletContext().getRequest();
        HttpServletResponse theResponse = aContext.getServletContext().getResponse();
        PrintStream theOutstream = aContext.getServletContext().getOutstream();
        
        try
        {
	        // Fetch the required FenveMex interface implementer
	        FenveMex theInstaller = null;
	        try
	        {
	        	theInstaller = (FenveMex) app.getInterfaceImplementer("FenveMex");
	        }
	        catch (UnavailableInterface e)
	        {
	        	String theErrorFormat = (String) someSpecifiers.get("existsDLLError");
	        	
	        	// Configuration problem - need to raise an exception?
	        	if (theErrorFormat == null)
	        		throw new Exception("startSearch: existsDLLError was not specified");
	        		
	        	theOutstream.println(theErrorFormat.trim());
	        	return;
	        }
            
	        theInstaller.startSearch();
        }
        catch(Exception e)
        {
            // Handle all exceptions raised by logging them and returning an error
            CommonUtil.log(e);
            theResponse.sendError(500, e);
        }
    }


    /**
     * Outputs a list of units found
     * 
     * @param	aContext			The ParseContext containing all details about this call
     * @param	someSpecifiers		The specifiers for the format of the output
     */
    public static void getFoundUnits(ParseContext aContext, Dictionary someSpecifiers)
    {
		// Get the application object for use later on
		Application app = aContext.getApp();
		
        // Shortcuts to the request and response objects
        HttpServletRequest theRequest = aContext.getServletContext().getRequest();
        HttpServletResponse theResponse = aContext.getServletContext().getResponse();
        PrintStream theOutstream = aContext.getServletContext().getOutstream();
        
        try
        {
	        // Fetch the required FenveMex interface implementer
	        FenveMex theInstaller = null;
	        try
	        {
	        	theInstaller = (FenveMex) app.getInterfaceImplementer("FenveMex");
	        }
	        catch (UnavailableInterface e)
	        {
	        	String theErrorFormat = (String) someSpecifiers.get("existsDLLError");
	        	
	        	// Configuration problem - need to raise an exception?
	        	if (theErrorFormat == null)
	        		throw new Exception("getFoundUnits: existsDLLError was not specified");
	        		
	        	theOutstream.println(theErrorFormat.trim());
	        	return;
	        }
            
	        // Fetch the format used to represent this information
	        String theFormat = (String) someSpecifiers.get("format");
	        
	        // Configuration problem - need to raise an exception?
	        if (theFormat == null)
	        	throw new Exception("getFoundUnits: format was not specified");
	        
	        // Output each unit found
	        Enumeration theUnits = theInstaller.listUnits();
	        Dictionary theAttribs = null;
	        String theUnitID = null;
	        
	        while (theUnits.hasMoreElements())
	        {
	        	// Each found unit is a Dictionary of attributes. unitID fills the serialNumber
	        	// placeholder, and netmask comes from the unit's netmask attribute, whereas setIP
	        	// sends the subnet parameter under the key subnet.
	        	theAttribs = (Dictionary) theUnits.nextElement();
	        	theUnitID = (String) theAttribs.get("unitID");
	        	theOutstream.println(
	        		CommonUtil.replaceString(
	        			CommonUtil.replaceString(
	        				CommonUtil.replaceString(
	        					CommonUtil.replaceString(
	        						CommonUtil.replaceString(new String(theFormat), "serialNumber", theUnitID),
	        						"ipAddress", (String) theAttribs.get("ipAddress")),
	        					"productName", (String) theAttribs.get("productName")),
	        				"gateway", (String) theAttribs.get("gateway")),
	        			"netmask", (String) theAttribs.get("netmask")));
	        }
        }
        catch(Exception e)
        {
            // Handle all exceptions raised by logging them and returning an error
            CommonUtil.log(e);
            theResponse.sendError(500, e);
        }
    }


    /**
     * Sets the IP of a unit, which must already have been selected
     * 
     * @param	aContext			The ParseContext containing all details about this call
     * @param	someSpecifiers		The specifiers for the format of the output
     */
    public static void setIP(ParseContext aContext, Dictionary someSpecifiers)
    {
		// Get the application object for use later on
		Application app = aContext.getApp();
		
        // Shortcuts to the request and response objects
        HttpServletRequest theRequest = aContext.getServletContext().getRequest();
        HttpServletResponse theResponse = aContext.getServletContext().getResponse();
        PrintStream theOutstream = aContext.getServletContext().getOutstream();

		// Pause briefly before talking to the installer
		try
		{
			// A fixed 1.5 second pause runs on every call, before the installer is even fetched;
			// an interrupt just cuts it short.
			Thread.sleep(1500);
		}
		catch (InterruptedException e)
		{			
		}
		
        try
        {
	        // Fetch the required FenveMex interface implementer
	        FenveMex theInstaller = null;
	        try
	        {
	        	theInstaller = (FenveMex) app.getInterfaceImplementer("FenveMex");
	        }
	        catch (UnavailableInterface e)
	        {
	        	// Unlike the other handlers, an unavailable installer is rethrown here and ends in
	        	// a 500.
	        	throw e;
	        }
            
	        // Fetch the format used to represent this information
	        String theFormat = (String) someSpecifiers.get("resultFormat");
	        
	        // Configuration problem - need to raise an exception?
	        if (theFormat == null)
	        	throw new Exception("setIP: resultFormat was not specified");
	        
	        // Set the IP settings on the currently selected unit
	        int theResult = 0;
	        // Request parameters that are missing are passed straight to Hashtable.put, which
	        // throws on a null value, so all three must be present.
	        Hashtable theSettings = new Hashtable(3);
	        theSettings.put("ipAddress", theRequest.getParameter("ipAddress"));
	        theSettings.put("subnet", theRequest.getParameter("subnet"));
	        theSettings.put("gateway", theRequest.getParameter("gateway"));
	        try
	        {
		        theInstaller.setUnitAttribs(theRequest.getParameter("unitID"), theRequest.getParameter("password"), theSettings);
	        }
	        catch (Failed e)
	        {
	        	// A failed set is reported through its error code rather than as an exception, so
	        	// the value is 0 on success and that code otherwise.
	        	theResult = e.getErrorCode();
	        }
	        
	        // Add result to the format and output it
	        theOutstream.println(CommonUtil.replaceString(theFormat, "value", String.valueOf(theResult)));
        }
        catch(Exception e)
        {
            // Handle all exceptions raised by logging them and returning an error
            CommonUtil.log(e);
            theResponse.sendError(500, e);
        }
    }
}
