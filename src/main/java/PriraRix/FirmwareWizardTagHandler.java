package PriraRix;

import Acme.Serve.servlet.http.HttpServletRequest;
import Acme.Serve.servlet.http.HttpServletResponse;

import App.Application;

import RaldaLix.RaldaLix;
import RaldaLix.Firmware;
import RaldaLix.UnavailableFirmware;

import BoxCache.BoxData;

import TelraTix.TelraTix;

import ProgramSettings.Config;

import SessionManager.Session;

import TagParser.ParseContext;

import UIMessages.UIMessages_2;

import WorkSpace.WorkSpaceNotFound;
import WorkSpace.WorkSpaceRepository;
import WorkSpace.WorkSpace_2;

import com.dortedex.CommonUtil;
import com.dortedex.thinwizard.BoxUtil;
import com.dortedex.thinwizard.Util;

import java.io.PrintStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tag handlers driving the firmware upgrade wizard. Every step reads and writes one Dictionary
 * kept in the session under myContext, so a step that runs before initializeContext has created it
 * fails with a null lookup, which the step's catch turns into a 500.
 */
public class FirmwareWizardTagHandler
{
	/**
	 * The marker used to separate information about two different servers in the collected server list
	 */
	protected static final String myServerMarker = new String("|");

	/**
	 * The marker used to separate all information regarding one server in the collected server list
	 */
	protected static final String myServerInfoMarker = new String("$$");

	/**
	 * Name of the Dictionary stored in the Session
	 */
	protected final static String myContext = "firmwareContext";


	/**
	 * 
	 * @param	aContext		The ParseContext containing all details about this call
	 * @param	someSpecifiers	The specifiers for the format of the output
	 */
	public static void executeUpgrade(ParseContext aContext, Dictionary someSpecifiers)
	{
		// Get the application object for use later on
		Application app = aContext.getApp();
		
		// Shortcuts to the request and response objects
		HttpServletRequest theRequest = aContext.getServletContext().getRequest();
		HttpServletResponse theResponse = aContext.getServletContext().getResponse();
		PrintStream theOutstream = aContext.getServletContext().getOutstream();

		try
		{
			// Get the telratix
			TelraTix theTelratix = (TelraTix) app.getInterfaceImplementer("TelraTix");			
			
			// Retrieve the firmware information given by the user earlier
			Session theSession = (Session) app.getInterfaceImplementer("Session");			
			// The job is handed the live session Dictionary itself, so whatever earlier steps
			// stored under jobType, serverType, serverModel, firmwareVersion and the filenames is
			// what the telratix receives.
			Dictionary theFirmwareContext = (Dictionary) theSession.getInfo(aContext.getServletContext().getCookie()).get(myContext);			

			// Start the job
			theTelratix.createJob(theFirmwareContext);
		}
		catch (Exception e)
		{
			// Handle exceptions by logging details and redirecting to an error screen
			CommonUtil.log(e);
			theResponse.sendError(500, e);
		}
	}


	/**
	 * 
	 * @param	aContext		The ParseContext containing all details about this call
	 * @param	someSpecifiers	The specifiers for the format of the output
	 */
	public static void setSpecificFirmwareInfo(ParseContext aContext, Dictionary someSpecifiers)
	{
		// Get the application object for use later on
		Application app = aContext.getApp();
		
		// Shortcuts to the request and response objects
		HttpServletRequest theRequest = aContext.getServletContext().getRequest();
		HttpServletResponse theResponse = aContext.getServletContext().getResponse();
		PrintStream theOutstream = aContext.getServletContext().getOutstream();

		try
		{
			// Get the given local filename and temp filename
			String theLocalName = theRequest.getParameter("localFilename");
			String theTempName = theRequest.getParameter("tempFile");
			// Storing happens when either parameter is present; a missing one is stored as an
			// empty string, so a later step never reads null for it once this has run with at
			// least one value.
			if (theLocalName != null || theTempName != null)
			{
				// Go ahead and store this info in the Dictionary stored in the session

				// Retrieve the firmware information given by the user earlier
				Session theSession = (Session) app.getInterfaceImplementer("Session");			
				Dictionary theFirmwareContext = (Dictionary) theSession.getInfo(aContext.getServletContext().getCookie()).get(myContext);			
	
				// Store information
				theFirmwareContext.put("localFilename", theLocalName == null ? "" : theLocalName);
				theFirmwareContext.put("tempFile", theTempName == null ? "" : theTempName);
			}
		}
		catch (Exception e)
		{
			// Handle exceptions by logging details and redirecting to an error screen
			CommonUtil.log(e);
			theResponse.sendError(500, e);
		}
	}
	
	
	/**
	 * 
	 * @param	aContext		The ParseContext containing all details about this call
	 * @param	someSpecifiers	The specifiers for the format of the output
	 */
	public static void listServerTypes(ParseContext aContext, Dictionary someSpecifiers)
	{
		// Get the application object for use later on
		Application app = aContext.getApp();
		
		// Shortcuts to the request and response objects
		HttpServletRequest theRequest = aContext.getServletContext().getRequest();
		HttpServletResponse theResponse = aContext.getServletContext().getResponse();
		PrintStream theOutstream = aContext.getServletContext().getOutstream();

		try
		{
			// Get the format string used to build this
			String theFormat = (String) someSpecifiers.get("format");
			
			// Get all known types from the site description
			RaldaLix theDescription = (RaldaLix) app.getInterfaceImplementer("RaldaLix");
			// One output line is printed per product type, with boxTypeValue in the format
			// replaced by the type name; no types means no lines at all.
			Enumeration theTypes = theDescription.getProductTypes().elements();
			String theCurrent = null;

			// Create a dropdown entry for each type
			while (theTypes.hasMoreElements())
			{
				theCurrent = (String) theTypes.nextElement();
				theOutstream.println(CommonUtil.replaceString(new String(theFormat), "boxTypeValue", theCurrent));
			}
		}
		catch (Exception e)
		{
			// Handle exceptions by logging details and redirecting to an error screen
			CommonUtil.log(e);
			theResponse.sendError(500, e);
		}
	}
	
	/**
	 * 
	 * @param	aContext		The ParseContext containing all details about this call
	 * @param	someSpecifiers	The specifiers for the format of the output
	 */
	public static void listServerModels(ParseContext aContext, Dictionary someSpecifiers)
	{
		// Get the application object for use later on
		Application app = aContext.getApp();
		
		// Shortcuts to the request and response objects
		HttpServletRequest theRequest = aContext.getServletContext().getRequest();
		HttpServletResponse theResponse = aContext.getServletContext().getResponse();
		PrintStream theOutstream = aContext.getServletContext().getOutstream();

		try
		{
			// Get the format string used to build this
			String theFormat = (String) someSpecifiers.get("format");
			
			// Get the type to search for
			Session theSession = (Session) app.getInterfaceImplementer("Session");			
			Dictionary theFirmwareContext = (Dictionary) theSession.getInfo(aContext.getServletContext().getCookie()).get(myContext);			
			RaldaLix theDescription = (RaldaLix) app.getInterfaceImplementer("RaldaLix");
			String theType = (String) theFirmwareContext.get("serverType");
			// A missing serverType is treated the same as an empty one, so both fall through to
			// the first known type below.
			if (theType == null)
				theType = new String();
				
			// If server type is unknown pick the first one to show something reasonable ("heuristics")
			if (theType.equals(""))
			{
				// elementAt(0) throws when the site description lists no product types, and that
				// ends in the 500 handler rather than an empty list.
				theType = (String) theDescription.getProductTypes().elementAt(0);
			}
			
			// Get all known models from the site description
			Enumeration theModels = theDescription.getModels(theType, false).elements();
			String theCurrent = null;

			// Create a dropdown entry for each type
			while (theModels.hasMoreElements())
			{
				theCurrent = (String) theModels.nextElement();
				theOutstream.println(CommonUtil.replaceString(new String(theFormat), "boxModelValue", theCurrent));
			}
		}
		catch (Exception e)
		{
			// Handle exceptions by logging details and redirecting to an error screen
			CommonUtil.log(e);
			theResponse.sendError(500, e);
		}
	}

	
	/**
	 * 
	 * @param	aContext		The ParseContext containing all details about this call
	 * @param	someSpecifiers	The specifiers for the format of the output
	 */
	public static void listFirmware(ParseContext aContext, Dictionary someSpecifiers)
	{
		// Get the application object for use later on
		Application app = aContext.getApp();
		
		// Shortcuts to the request and response objects
		HttpServletRequest theRequest = aContext.getServletContext().getRequest();
		HttpServletResponse theResponse = aContext.getServletContext().getResponse();
		PrintStream theOutstream = aContext.getServletContext().getOutstream();

		try
		{
			// Get the format string used to build this
			String theFormat = (String) someSpecifiers.get("format");
			
			// Get the type to search for
			Session theSession = (Session) app.getInterfaceImplementer("Session");			
			Dictionary theFirmwareContext = (Dictionary) theSession.getInfo(aContext.getServletContext().getCookie()).get(myContext);			
			RaldaLix theDescription = (RaldaLix) app.getInterfaceImplementer("RaldaLix");
			String theType = (String) theFirmwareContext.get("serverType");
			if (theType == null)
				theType = new String();
			// Model defaulting depends on the type chosen above: the first model is taken from
			// whichever type was stored or picked, so the two defaults must stay in this order.
			String theModel = (String) theFirmwareContext.get("serverModel");
			if (theModel == null)
				theModel = new String();
				
			// If server type is unknown pick the first one to show something reasonable ("heuristics")
			if (theType.equals(""))
			{
				theType = (String) theDescription.getProductTypes().elementAt(0);
			}

			// Likewise pick the first model of the type if the model is unknown
			if (theModel.equals(""))
			{
				// getModels(theType, false) is called with the same flag as in listServerModels,
				// so the model defaulted here is the first entry that list showed.
				theModel = (String) theDescription.getModels(theType, false).elementAt(0);
			}

			// Get the available firmware versions from the site description
			Enumeration theFirmware = theDescription.getFirmwareVersions(theType, theModel).elements();
			String theCurrent = null;

			// Create a dropdown entry for each firmware version
			while (theFirmware.hasMoreElements())
			{
				theCurrent = ((Firmware) theFirmware.nextElement()).getVersion();
				theOutstream.println(CommonUtil.replaceString(new String(theFormat), "firmwareValue", theCurrent));
			}
		}
		catch (Exception e)
		{
			// Handle exceptions by logging details and redirecting to an error screen
			CommonUtil.log(e);
			theResponse.sendError(500, e);
		}
	}

	
	/**
	 * 
	 * @param	aContext		The ParseContext containing all details about this call
	 * @param	someSpecifiers	The specifiers for the format of the output
	 */
	public static void showBoxes(ParseContext aContext, Dictionary someSpecifiers)
	{
		// Get the application object for use later on
		Application app = aContext.getApp();
		
		// Shortcuts to the request and response objects
		HttpServletRequest theRequest = aContext.getServletContext().getRequest();
		HttpServletResponse theResponse = aContext.getServletContext().getResponse();
		PrintStream theOutstream = aContext.getServletContext().getOutstream();

		try
		{
			// Get hold of the session stored per-wizard context Dictionary
			Session theSession = (Session) app.getInterfaceImplementer("Session");			
			Dictionary theContext = (Dictionary) theSession.getInfo(aContext.getServletContext().getCookie()).get(myContext);			

			// Get the current workspace 
			WorkSpaceRepository theRepository = (WorkSpaceRepository) app.getInterfaceImplementer("WorkSpaceRepository");
			WorkSpace_2 theWorkSpace = null;
			try
			{
				// When no workspace with this name exists the page prints the noServersFound text
				// instead of an error, the same output as an empty filter result below.
				theWorkSpace = theRepository.getWorkspace((String) theContext.get("wsname"));
			}
			catch (WorkSpaceNotFound e)
			{
				// In extreme cases this is a realistic scenario - but don't spam anyone unnecessarily
				if (CommonUtil.isDebugActive(FirmwareWizardTagHandler.class)) CommonUtil.debug(e);
				theOutstream.print((String) someSpecifiers.get("noServersFound"));
				return;
			}				
							
			// Get a list of all units available, and filter it based on other selections in this context
			RaldaLix theDescription = (RaldaLix) app.getInterfaceImplementer("RaldaLix");
			// Units are filtered by job type before sorting, so the sort only sees boxes that will
			// actually be listed.
			Vector theUnits = filterUnitsByContext(theWorkSpace.getUnits(app), theContext, theDescription);

			// If nothing is left after filtering it's time to break out early
			if (theUnits.isEmpty())
			{
				theOutstream.print((String) someSpecifiers.get("noServersFound"));
				return;
			}

			Config theConfig = (Config) app.getInterfaceImplementer("Config");			
			UIMessages_2 theMessages = (UIMessages_2) app.getInterfaceImplementer("UIMessages");			
			// The order comes from the lastSelectedBoxOrder setting, falling back to default when
			// it is not set.
			theUnits = BoxUtil.sortBoxes(theUnits, theConfig.getSetting("lastSelectedBoxOrder", "default"));
			Enumeration theBoxes = theUnits.elements();
			BoxData theCurrent = null;
			String theBox, theFormat, theNewVersion, theModel, theType;
			theBox = theFormat = null;
			theNewVersion = null;
			String theJobType = (String) theContext.get("jobType");
			boolean theUsingLatest = false;
			// jobType must be present here; a null value throws and is answered with a plain 500.
			// Any value other than have_file or specific is treated as an upgrade to the latest
			// firmware.
			if (theJobType.equals("have_file"))
				theNewVersion = new String(theMessages.get("msg_unkFirmware"));
			else if (theJobType.equals("specific"))
				theNewVersion = (String) theContext.get("firmwareVersion");
			else
				theUsingLatest = true;
			Firmware theMetaData = null;

			// For each available box create a listitem
			while (theBoxes.hasMoreElements())
			{
				// Initialize
				theCurrent = (BoxData) theBoxes.nextElement();
				// A fresh copy of rowFormat is taken for every box so each row's replacements
				// start from the untouched template.
				theFormat = new String((String) someSpecifiers.get("rowFormat"));
					
				// If the latest has to be found then we haven't before (each box may be different) so go find it now
				if (theUsingLatest)
				{
					try
					{
						// For latest upgrades the target version is looked up per box, since type
						// and model can differ between rows; a box with no known firmware is left
						// out of the list.
						theMetaData = theDescription.getLatestFirmware(theCurrent.getType(), theCurrent.getModel());
						theNewVersion = theMetaData.getVersion();
					}
					catch (UnavailableFirmware e)
					{
						// This is result filtering, it's no point alerting administrators
						continue;
					}
				}
					
				// Include information specific to this ServerData (ie the current)
				theBox = theFormat;
				theBox = CommonUtil.replaceString(theBox, "hostname", theCurrent.getHostname());
				theType = theCurrent.getType();
				theBox = CommonUtil.replaceString(theBox, "box_type_filename", BoxData.getIconNameForType(theType));
				theBox = CommonUtil.replaceString(theBox, "box_type", BoxData.getUITextForType(theMessages, theType));
				theModel = theCurrent.getModel();
				// Columns are padded to fixed widths (model 20, firmware versions 7, padded IP 15)
				// so rows line up in plain-text output.
				theBox = CommonUtil.replaceString(theBox, "model", Util.padString(theModel, 20));
				theBox = CommonUtil.replaceString(theBox, "firmware", Util.padString(theCurrent.getSoftware(), 7));
				// new_firmware is the same for every row unless the job is latest, where it holds
				// the version found for this box.
				theBox = CommonUtil.replaceString(theBox, "new_firmware", Util.padString(theNewVersion, 7));
				theBox = CommonUtil.replaceString(theBox, "ip_address", theCurrent.getIPNumber());
				theBox = CommonUtil.replaceString(theBox, "padded_ip", Util.padString(theCurrent.getIPNumber(), 15));

				theOutstream.println(theBox);
			}
		}
		catch (Exception e)
		{
			// Handle exceptions by logging details and redirecting to an error screen
			CommonUtil.log(e);
			try
			{
				// This handler swallows a failure of sendError itself, unlike the other handlers,
				// so nothing escapes showBoxes.
				theResponse.sendError(500);
			}
			catch (Exception e2)
			{
			}
		}
	}
	
	
	/**
	 * Selects the algorithm used to remove unwanted boxes out of the list of units found
	 * based upon of the job type
	 */
	protected static Vector filterUnitsByContext(Vector someUnits, Dictionary aContext, RaldaLix aDescription)
	{
		String theJobType = (String) aContext.get("jobType");
		// jobType must not be null here, since equals is called on it directly.
		if (theJobType.equals("latest"))
			return filterUnitsLatest(someUnits, aContext, aDescription);
		else if (theJobType.equals("specific"))
			return filterUnitsSpecific(someUnits, aContext, aDescription);
		else if (theJobType.equals("have_file"))
			return filterUnitsHaveFile(someUnits);
		
		// Don't know upgrade type - return unfiltered list of units
		return someUnits;
	}


	/**
	 * Filters out all boxes except those which are not running the latest known firmware
	 */
	protected static Vector filterUnitsLatest(Vector someUnits, Dictionary aContext, RaldaLix aDescription)
	{
		Vector theFilteredUnits = new Vector();
		Enumeration theUnits = someUnits.elements();
		BoxData theCurrent = null;
		Firmware theFirmware = null;
		
		while (theUnits.hasMoreElements())
		{
			theCurrent = (BoxData) theUnits.nextElement();
			
			// Get hold of the latest firmware available for this type
			try
			{
				// A box whose type and model have no known latest firmware is dropped rather than
				// kept.
				theFirmware = aDescription.getLatestFirmware(theCurrent.getType(), theCurrent.getModel());
			}
			catch (UnavailableFirmware e)
			{
				// No point alerting administrators, this happens all the time (filtering)
				continue;
			}
			
			// Compare known latest version with the version running in the currently iterated server
			if (!theFirmware.getVersion().equals(theCurrent.getSoftware()))
				theFilteredUnits.addElement(theCurrent);
		}
		
		return theFilteredUnits;
	}


	/**
	 * Filters out the boxes which will not be affected by this upgrade procedure
	 */
	protected static Vector filterUnitsSpecific(Vector someUnits, Dictionary aContext, RaldaLix aDescription)
	{
		Vector theFilteredUnits = new Vector();
		String theType = (String) aContext.get("serverType");
		String theModel = (String) aContext.get("serverModel");
		String theToVersion = (String) aContext.get("firmwareVersion");
		// useVersionFilter must be present in the context; a missing value throws instead of
		// counting as false.
		boolean theVersionFiltering = ((String) aContext.get("useVersionFilter")).equals("true");

		int theEndLoop = 0;
		try
		{
			// theEndLoop is the target version's position in the firmware order; when the target
			// itself is unknown no box can match, so the result is empty.
			theEndLoop = aDescription.getFirmwareOrder(theType, theModel, theToVersion);
		}
		catch (UnavailableFirmware e)
		{
			// Uh-oh, this isn't going anywhere!
			if (CommonUtil.isDebugActive(FirmwareWizardTagHandler.class)) CommonUtil.debug("filterUnitsSpecific: " + e.toString());
			if (CommonUtil.isDebugActive(FirmwareWizardTagHandler.class)) CommonUtil.debug(theType + " " + theModel + " " + theToVersion);
			return theFilteredUnits;
		}
		
		int theCurrentPosition = 0;
		Enumeration theUnits = someUnits.elements();
		BoxData theCurrent = null;
		
		while (theUnits.hasMoreElements())
		{
			theCurrent = (BoxData) theUnits.nextElement();
			
			// Only check units belonging to the type/model combination we're interested in
			if (theCurrent.getType().endsWith(theType) && theCurrent.getModel().equals(theModel))
			{
				// Shortcut out of the loop if version filtering hasn't been requested
				if (!theVersionFiltering)
				{
					theFilteredUnits.addElement(theCurrent);
					continue;
				}
				
				// Retrieve the position in the order of firmwares, and if less than resulting position included
				try
				{
					// Only boxes whose current version sits strictly before the target in the
					// firmware order are kept. For example, with target position 3, boxes at
					// positions 0 to 2 are included and a box already at 3 is not.
					theCurrentPosition = aDescription.getFirmwareOrder(theType, theModel, theCurrent.getSoftware());
				}
				catch (UnavailableFirmware e)
				{
					// No softwareversion available for this server - no point boring the administrators with it
					continue;
				}
				
				if (theCurrentPosition < theEndLoop)
					theFilteredUnits.addElement(theCurrent);
			}
		}
		
		return theFilteredUnits;
	}


	/**
	 * Filters out the boxes which cannot be flashloaded through this service
	 */
	protected static Vector filterUnitsHaveFile(Vector someUnits)
	{
		Vector theFilteredUnits = new Vector();
		Enumeration theUnits = someUnits.elements();
		BoxData theCurrent = null;
		
		while (theUnits.hasMoreElements())
		{
			theCurrent = (BoxData) theUnits.nextElement();
			// With a user-supplied file the version cannot be compared, so the only test is
			// whether the box can be flash loaded at all.
			if (theCurrent.getCouldBeFlashLoaded())
				theFilteredUnits.addElement(theCurrent);
		}
		
		return theFilteredUnits;
	}


	/**
	 * Initializes the Session working context for a new wizard process, retaining some key settings
	 * from the previous usage so they don't need to be inputted again
	 * 
	 * @param	aContext		The ParseContext containing all details about this call
	 * @param	someSpecifiers	The specifiers for the format of the output
	 */
	public static void initializeContext(ParseContext aContext, Dictionary someSpecifiers)
	{
		// Get the application object for use later on
		Application app = aContext.getApp();
		
		// Shortcuts to the request and response objects
		HttpServletRequest theRequest = aContext.getServletContext().getRequest();
		HttpServletResponse theResponse = aContext.getServletContext().getResponse();
		PrintStream theOutstream = aContext.getServletContext().getOutstream();

		try
		{
			// If no variable is found in the request just return without action
			String theInit = theRequest.getParameter("mustInit");
			// Reinitialisation happens only when mustInit equals exactly "true"; any other value
			// leaves the existing context untouched.
			if (theInit == null)
				return;

			// They may also set the variable to something other than "true" to disable this functionality
			if (!theInit.equals("true"))
				return;

			// Get hold of the session stored per-wizard context Dictionary
			Session theSession = (Session) app.getInterfaceImplementer("Session");			
			Dictionary theSessionInfo = theSession.getInfo(aContext.getServletContext().getCookie());			
			// There is no old context before the first wizard of the session; then nothing is retained.
			Dictionary theOldDictionary = (Dictionary) theSessionInfo.get(myContext);			
			
			// Create a new, empty Dictionary to store settings in
			Hashtable theNewDictionary = new Hashtable(1);
			
			// Transfer over some settings to retain
			if (theOldDictionary != null)
				copyContextDetailsToReuse(theOldDictionary, theNewDictionary);
			
			// Safe to overwrite the old Dictionary now that we've picked what to retain
			theSessionInfo.put(myContext, theNewDictionary);
		}
		catch (Exception e)
		{
			// Handle exceptions by logging them and redirecting to an error screen
			CommonUtil.log(e);
			theResponse.sendError(500, e);
		}
	}

	/**
	 * Goes through a list of settings that should be reused for the next round, and retrieves them (if available)
	 * from the old context and puts them in the new context.
	 * 
	 * @param	anOldContext	The context the settings exist in now
	 * @param	aNewContext		The context the settings should be copied to
	 */
	protected static void copyContextDetailsToReuse(Dictionary anOldContext, Dictionary aNewContext)
	{
		// Init
		Enumeration theSettings = null;
		String theSetting = null, theValue = null;
		
		// Create a list of parameters we need to retrieve from the session Dictionary
		Vector theInfoSpecifiers = new Vector();
		theInfoSpecifiers.addElement("jobType");
		theInfoSpecifiers.addElement("serverType");
		theInfoSpecifiers.addElement("serverModel");
		theInfoSpecifiers.addElement("firmwareVersion");
		theInfoSpecifiers.addElement("useVersionFilter");
		theInfoSpecifiers.addElement("useEmail");
		theInfoSpecifiers.addElement("emailAddress");
		theInfoSpecifiers.addElement("loginUsername");
		theInfoSpecifiers.addElement("loginPostpone");
		theSettings = theInfoSpecifiers.elements();
		
		// Walk through the list and store what we can find in the session Dictionary
		while (theSettings.hasMoreElements())
		{
			theSetting = (String) theSettings.nextElement();
			// Only settings that are present are copied, so a missing key stays absent in the new
			// context instead of being set to an empty value.
			if ((theValue = (String) anOldContext.get(theSetting)) != null)
				aNewContext.put(theSetting, new String(theValue));
		}
	}
}
