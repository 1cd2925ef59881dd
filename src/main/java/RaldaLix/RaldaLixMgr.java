package RaldaLix;

import Acme.Task;

import App.Application;

import RaldaLix.XMLParser.BoxModel;
import RaldaLix.XMLParser.BoxType;

import EventBroker.Event;
import EventBroker.EventBroker;
import EventBroker.EventTypes;

import EventLog.EventLog;

import FileHandler.FileDownloadFailed;
import FileHandler.FileHandler;

import MultiConfig.ParamGroup;
import MultiConfig.ParamList;

import ProgramSettings.Config;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.SAXException;

public class RaldaLixMgr implements RaldaLix, Runnable {
  public      boolean          DEBUG_INFO = false;  // false = quit debugging mode

  /** The local path name to the file. */
  protected   String           myDescFileLocalPath;
  protected   String           myDownloadTimeLogFile;
  protected   XMLParser        myXMLParser;
  protected   Hashtable        myPatternCache;
  /**
   * The compiler and matcher keep per-call state. Use them only from synchronized methods, or from
   * methods called only by synchronized ones, like getPattern and checkHTMLForRegex.
   */
  protected   Perl5Compiler    myPatternCompiler;  // Not thread safe
  protected   Perl5Matcher     myPatternMatcher;  // Not thread safe
  protected   Task             myDownloadTask;
  protected   Application      myApp;
  protected   Config           myConfig;

  public RaldaLixMgr (Application anApp) throws StartupException {
    myDescFileLocalPath = new String("");
	myDownloadTimeLogFile = new String("");
    myXMLParser = new XMLParser();
    myPatternCache = new Hashtable(1);
    myPatternCompiler = null;
    myPatternMatcher = null;
    myDownloadTask = null;
    myApp = null;
    myConfig = null;

    myApp = anApp;
    DEBUG_INFO = CommonUtil.isDebugActive(this.getClass());
    if (DEBUG_INFO) 
	{
      CommonUtil.debug("initializing RaldaLixMgr");
    }
    
    try {
      myConfig = (Config) myApp.getInterfaceImplementer("Config");
    } catch (Exception anEX) {
      if (DEBUG_INFO) CommonUtil.debug(anEX);
      throw new StartupException();
    }

    myDescFileLocalPath = CommonUtil.fileConcat(myConfig.getSetting("appdata_dir"), myConfig.getSetting("ASDFilename"));
	myDownloadTimeLogFile = myConfig.getSetting("ASDDownloadTimeFilename");
    myPatternCompiler = new Perl5Compiler();
    myPatternMatcher = new Perl5Matcher();
    
    // If the existing local file does not parse, one download is tried. Any parse failure of the
    // downloaded file is only reported as an event inside downloadASDFile, so startup can still
    // succeed with a parser that failed.
    try {
      parseDocument();
    } catch(Exception anEx) {
      // Failed to parse document, first time. Try downloading a new one.
      if (DEBUG_INFO) 
	  {
        CommonUtil.debug(anEx);
        CommonUtil.debug("attempting to download a new ASD file");
      }
      try {
        downloadASDFile();
      } catch (FileDownloadFailed awkwardEX) {
        if (DEBUG_INFO) CommonUtil.debug(awkwardEX);
        throw new StartupException();
      }
    }
    // The task reruns run(); the default interval of 86400000 ms is 24 hours. A non-numeric
    // setting throws NumberFormatException from this constructor.
    myDownloadTask = new Task(this, Long.parseLong(myConfig.getSetting("ASDDownloadInterval", "86400000")));
  } // end constructor

  /**
   * Stops the periodic download task when the object is collected. Until then the task keeps a
   * reference to this object.
   */
  public void finalize () {
    if (myDownloadTask != null) myDownloadTask.deschedule();
    myDownloadTask = null;
    myPatternCache.clear();
    myPatternCache = null;
    myPatternCompiler = null;
    myPatternMatcher = null;
    myXMLParser = null;
	myDownloadTimeLogFile = null;
    myDescFileLocalPath = null;
    myConfig = null;
    myApp = null;
    if (DEBUG_INFO) CommonUtil.debug("finalizing RaldaLixMgr");
  }

  /**
   * getLastDownloadTime
   *
   * Returns the last time a web site description file was downloaded
   * as a Date object. If the log file is malformed or does not exist,
   * it will return Date(0) as the last download time.
   */
  public synchronized Date getLastDownloadTime() {
	FileInputStream fIn = null;
	Date theLastDownloadDate = new Date(0);  //time base = Jan 1, 1970, 00:00:00 GMT

	try {
      fIn = new FileInputStream(myDownloadTimeLogFile);
      DataInputStream logStream = new DataInputStream(fIn);
      // The file holds one big-endian long of epoch milliseconds, written by setLastDownloadTime.
      // A short or missing file leaves Date(0).
      theLastDownloadDate = new Date(logStream.readLong());
    } catch (Exception anEX) {
	  if (DEBUG_INFO) CommonUtil.debug("Could not read ASD last download time, reason: " + anEX.toString());
	} finally {
	    try {
	      if (fIn != null) fIn.close();
	    } catch (IOException closeEx) {
	      // ignore
	    }
    }
    return theLastDownloadDate;
  }
  
  /**
   * setLastDownloadTime
   *
   * Writes a log file with a timestamp, i.e. the time when the 
   * RaldaLix was downloaded the last time successfully.
   *
   */
  protected synchronized void setLastDownloadTime() {
    FileOutputStream fOut = null;
	try {
		fOut = new FileOutputStream(myDownloadTimeLogFile);
		DataOutputStream logfileStream = new DataOutputStream(fOut);
		// Truncates and rewrites the file each time, so it always holds just the latest timestamp.
		logfileStream.writeLong(new Date().getTime());
    } catch (Exception anEX) {
	  if (DEBUG_INFO) CommonUtil.debug("Could not write ASD last download time, reason: " + anEX.toString());
	} finally {
	    try {
	      if (fOut != null) fOut.close();
	    } catch (IOException closeEx) {
	      // ignore
	    }
    }	
  }

  /**
   * parseDocument
   *
   * Parses the ASD and throws if something goes wrong.
   */
  synchronized protected void parseDocument () throws SAXException, IOException {
    myXMLParser.parseDocument(myDescFileLocalPath);
  }
  
  /**
   * run
   *
   * Downloads the ASD file on a schedule, if automatic download is enabled.
   */
  public void run () {
    try {
      // A missing setting makes equals throw, and that exception is caught below, so downloads are
      // then skipped.
      if ((myConfig.getSetting("isAutoDownloadASD")).equals("true"))
      {
        if (DEBUG_INFO) CommonUtil.debug("starting periodic update of ASD file");
        downloadASDFile();
      }
    } catch (Exception anEX) {
      if (DEBUG_INFO) CommonUtil.debug("periodic update of ASD file failed, reason: " + anEX.toString());
    }
  } 

  /**
   * downloadASDFile
   *
   * Using the FileHandler, will get a new ASD file. It will be tested
   * by being parsed. If the parsing fails, the file is not copied
   * into place, and an event will be logged to the EventBroker.
   *
   * @throws FileDownloadFailed
   */
  public synchronized void downloadASDFile() throws FileDownloadFailed {
    EventBroker myEventBroker = null;
    EventLog myEventLog = null;
    FileHandler myFileHandler = null;
    int status = 0;
    long task_id = 0;

    try {
      myFileHandler = (FileHandler) myApp.getInterfaceImplementer("FileHandler");
      myEventBroker = (EventBroker) myApp.getInterfaceImplementer("EventBroker");
      myEventLog = (EventLog) myApp.getInterfaceImplementer("EventLog");
    }
    catch (Exception anEX) {
	if (DEBUG_INFO) CommonUtil.debug(anEX.toString());
	FileDownloadFailed FileEx = new FileDownloadFailed(anEX.toString());
	// Code 8 marks a missing service. convertStatus maps it to event error 4.
	FileEx.setErrorCode(8);
	throw FileEx;
    }

    // Create a new task id and send a RUNNING event.
    task_id = myEventLog.getEntryID();
    // Event state 0 is RUNNING and 1 is FINISHED. Every path after this point sends exactly one
    // FINISHED event.
    createEvent(myEventBroker, task_id, 0, 0);

    String tempFilePath = "";
    int FileHandlerErrorCode = 0;
    
    if (DEBUG_INFO) CommonUtil.debug("Downloading a new version of the ASD file");

    tempFilePath = CommonUtil.fileConcat(myConfig.getSetting("temp_dir"), 
					 myConfig.getSetting("ASDFilename"));
	// Trailing underscores are stripped from the temp path. The file passed to downloadFile in
	// downloadASDRemote uses the unstripped name, so the two only agree when the name has no
	// trailing underscore.
	if(tempFilePath.endsWith("_"))
		tempFilePath = CommonUtil.removeTrailingChars(tempFilePath, "_");
    // This has already downloaded the file and parsed it in a throwaway parser. Only after that is
    // it copied over the live file and parsed into myXMLParser.
    FileHandlerErrorCode = downloadASDRemote(myFileHandler);
    if (FileHandlerErrorCode != 0) 
    {
      // Send a FINISHED event with error.
      status = convertStatus(FileHandlerErrorCode);
      createEvent(myEventBroker, task_id, 1, status);
      
      FileDownloadFailed FileEx = new FileDownloadFailed();
      FileEx.setErrorCode(FileHandlerErrorCode);
      throw FileEx;
    }
    try
    {
      if (DEBUG_INFO) CommonUtil.debug("The ASD file was successfully downloaded. Now transfering and parsing...");
      // If the copy succeeds but parseDocument fails, the live file is already overwritten, and
      // myXMLParser may be left half parsed.
      myFileHandler.copyFile(tempFilePath, myDescFileLocalPath);
      parseDocument();
      if (DEBUG_INFO) CommonUtil.debug("ASD file was correct, now in place.");
    } catch (FileDownloadFailed fileAnEX) {
      if (DEBUG_INFO) CommonUtil.debug("Transfer of temporary ASD file to final file failed, reason: " + fileAnEX.toString());
      // Send a FINISHED event with error.
      createEvent(myEventBroker, task_id, 1, 5);
      return;
    } catch (Exception anEX) {
      if (DEBUG_INFO) CommonUtil.debug("The downloaded ASD file contains errors " + anEX.toString());
      // Send a FINISHED event with error.
      createEvent(myEventBroker, task_id, 1, 4);
      return;
    } finally {
      // The temp file is deleted on success, on failure and on return, but not when the download
      // step above fails and this method throws first.
      new File(tempFilePath).delete();
    }

    // Send a "finished" event to EventBroker.
    createEvent(myEventBroker, task_id, 1, 0);
	// The timestamp is written only after a full success; failed attempts leave the previous time
	// in place.
	setLastDownloadTime();
  } // end downloadASDFile


  /**
   * getProductTypes
   *
   */
  public synchronized Vector getProductTypes() {
    Vector result = new Vector();
    Enumeration e = myXMLParser.orderBoxTypes();
    BoxType aType = null;
    String aTypeName = null;
    
    while (e.hasMoreElements()) 
	{
      aType = (BoxType)e.nextElement();
      aTypeName = aType.getName();    // Store the type name for later use...
      // Types whose names start with "oem" or "nonAxis" are internal, and are hidden from the
      // product list.
      if (!aTypeName.startsWith("oem") && !aTypeName.startsWith("nonAxis"))
        result.addElement(aTypeName);
    } // end while

    return result;
  }
  
  
  /**
   * getModels
   *
   * Returns a Vector view of the collection of models, in the order they appear in the XML file.
   *
   * @return A Vector. May have zero elements, will never be null.
   */
  public synchronized Vector getModels (String theProductType, boolean showModel) {
    BoxType tempBT = null;
    boolean useOEMTags = false;
    Vector boxModels = new Vector();
    String typeName = new String("");

    if (theProductType == null) {
      if (DEBUG_INFO) CommonUtil.debug("ASD.getModels: the product type was null");
      return boxModels;  // Return an empty Vector.
    }

    tempBT = (BoxType)myXMLParser.getBoxTypes().get(theProductType);
    if (tempBT == null) {
      if (DEBUG_INFO) CommonUtil.debug("ASD.getModels: the product type does not exist: " +
		theProductType);
      return boxModels;  // Return an empty Vector.
    }
    
    Enumeration e = tempBT.getBoxModels().elements();
    BoxModel box = null;
    while (e.hasMoreElements()) 
	{
      box = (BoxModel)e.nextElement();
      if (!showModel)
      {
          // With showModel false, models flagged noFlashload are left out.
          if(!(box.getNoFlashload()))
              boxModels.addElement(box.getName());
      }else 
          boxModels.addElement(box.getName());
    }
    
	// Add OEM tags to search list, too.
    // oemPrintServer and oemStorageServer is "normal" printserver and storageserver.
    // Add the oem versions to the boxModels list...
    typeName = new String(theProductType);
    // The OEM lookup below casts the result straight away, so the parsed file must contain
    // oemPrintServer and oemStorageServer types, or this throws NullPointerException.
    if (typeName.toLowerCase().equals("printserver")) {
      typeName = "oemPrintServer";
      useOEMTags = true;
    }
    if (typeName.toLowerCase().equals("storageserver")) {
      typeName = "oemStorageServer";
      useOEMTags = true;
    }
	if (useOEMTags) {
      e = ((BoxType)myXMLParser.getBoxTypes().get(typeName)).
		getBoxModels().elements();
      while (e.hasMoreElements()) {
		box = (BoxModel)e.nextElement();
		if (!showModel)
        {
		  if(!(box.getNoFlashload()))
			boxModels.addElement(box.getName());
		} else
			boxModels.addElement(box.getName());
      }
    }
	return boxModels;
  }
  
  
  /**
   * getFirmwareVersions
   *
   */
  public synchronized Vector getFirmwareVersions (String productType, String modelName) throws UnavailableFirmware { 
    if (productType == null || modelName == null) throw new UnavailableFirmware("null parameter");

    // Model names that do not start with "axis" in any case are looked up under the OEM variant of
    // the type.
    if (productType.toLowerCase().equals("printserver")) {
      if (!modelName.toLowerCase().startsWith("axis"))
        productType = "oemPrintServer";
    } else if (productType.toLowerCase().equals("storageserver")) {
      if (!modelName.toLowerCase().startsWith("axis"))
        productType = "oemStorageServer";
    }

    BoxType tempBT = (BoxType)myXMLParser.getBoxTypes().get(productType);
    if (tempBT == null) throw new UnavailableFirmware(productType);
    
    Enumeration e = tempBT.getBoxModels().elements();
    while (e.hasMoreElements()) {
      BoxModel box = (BoxModel)e.nextElement();
      // Model names are compared case-sensitively here, unlike the type checks above.
      if (box.getName().equals(modelName)) {
	    return box.getFirmware();
	  }
	}
    // Never found it!
    throw new UnavailableFirmware(modelName);
  }
  
  
  /**
   * getLatestFirmware
   *
   * Returns the last firmware listed for the model.
   */
  public synchronized Firmware getLatestFirmware (String productType, String modelName) throws UnavailableFirmware { 
    Vector versions = this.getFirmwareVersions(productType, modelName);
    if (versions.isEmpty()) throw new UnavailableFirmware();
    // The last listed firmware counts as latest, so the ASD must list versions oldest first.
    return (Firmware)versions.lastElement();
  }

  /**
   * getFirmware
   *
   * Returns the firmware object for the specified version.
   */
  public synchronized Firmware getFirmware (String productType, String modelName, String versionNr) throws UnavailableFirmware {
    if (versionNr == null) throw new UnavailableFirmware("null parameter - version number");
    
    Firmware thisFw = null;
    Enumeration fwEnum = this.getFirmwareVersions(productType, modelName).elements();
    while (fwEnum.hasMoreElements()) {
      thisFw = (Firmware)fwEnum.nextElement();
      if (thisFw.getVersion().equals(versionNr)) return thisFw;
    } // end while
    throw new UnavailableFirmware(); // Could not find desired version
  }

  /**
   * getFirmwareOrder
   *
   * Returns the Order for a specific version number.
   */
  public int getFirmwareOrder (String productType, String modelName, String versionNr) throws UnavailableFirmware {
    if (versionNr == null) throw new UnavailableFirmware("null parameter - version number");
    
    Firmware thisFw = null;
    int index = 0;
    Enumeration fwEnum = this.getFirmwareVersions(productType, modelName).elements();
    while (fwEnum.hasMoreElements()) {
      thisFw = (Firmware)fwEnum.nextElement();
      if (thisFw.getVersion().equals(versionNr)) 
		return index;
	  index++;
    } // end while
    throw new UnavailableFirmware(); // Could not find desired version
  }

  /**
   * getLatestThinWizardBuild
   *
   */
  public synchronized int getLatestThinWizardBuild () {
    return myXMLParser.getLatestBuildNumber();
  }


  /**
   * getLatestThinWizardVersion
   *
   */
  public synchronized String getLatestThinWizardVersion () {
    return myXMLParser.getLatestVersion();
  }

  /**
   * getLatestThinWizardBuildDate
   *
   */
  public synchronized String getLatestThinWizardBuildDate () {
    return myXMLParser.getLatestBuildDate();
  }


  /**
   * BIOS detection string
   *
   */
  public synchronized String getBIOSDetectionString () {
    return myXMLParser.getBIOSDetectionString();
  }


  /**
   * identifierMarksBIOSState
   *
   * Returns true if the passed in String matches the BIOS detection
   * pattern of the ASD file.
   *
   */
  public synchronized boolean identifierMarksBIOSState (String theIdentifierString)
	throws MalformedPatternException {

    Pattern aPattern = null;
    try {
      aPattern = getPattern(this.getBIOSDetectionString());
    } catch (MalformedPatternException anEX) {  // Pattern not well formed...
      if (DEBUG_INFO) CommonUtil.debug("BIOS Pattern not well formed, " + anEX.toString());
      throw anEX;
    }
    return (myPatternMatcher.matches(theIdentifierString, aPattern));
  }


  /**
   * matchBoxIdentifierString
   *
   * Matches a box identifier string, the string fetched from the
   * remote box. Uses the enumeration ordering, rather than 
   * Hashtable's ordering. The order will say if a product 
   * type is more general than another.
   *
   * @return An initialized Dictionary object.
   * @exception UnavailableInformation
   *               Thrown when no model matches or the BIOS pattern is malformed.
   */
  public synchronized Dictionary matchBoxIdentifierString (String theIdentifierString, String theHost)
		throws UnavailableInformation {
    Pattern aPattern = null;
	MatchResult aResult = null;
    BoxType aBoxType = null;
    BoxModel aBoxModel = null;
    Hashtable pipeTable = new Hashtable(7);  // The returned item from the method...
    Enumeration enumTypes = null;
    Enumeration enumModels = null;
	boolean biosState = false;

	try {
		// BIOS state is worked out before any model match, so a malformed BIOS pattern makes the
		// whole lookup fail, even when a model would have matched.
		biosState = identifierMarksBIOSState(theIdentifierString);
	} catch (MalformedPatternException anEX) {
      if (DEBUG_INFO) CommonUtil.debug(anEX);
	  throw new UnavailableInformation();
	}
	// Types are walked in the parser's ordering, not Hashtable order, so a more specific type is
	// tried before a more general one; the first match wins.
	enumTypes = myXMLParser.orderBoxTypes();
	aBoxType = null;
    Vector fieldVector;
    Enumeration fieldEnum;
    String field;
    while (enumTypes.hasMoreElements()) {
      aBoxType = (BoxType)enumTypes.nextElement();
      enumModels = aBoxType.getBoxModels().elements();
      aBoxModel = null;

      while (enumModels.hasMoreElements()) {
	  aBoxModel = (BoxModel)enumModels.nextElement();
	        fieldVector = new Vector();
         if (aBoxModel.getDetectionString() != null)
           fieldVector.addElement(aBoxModel.getDetectionString());
         if (aBoxModel.getDetectionString2() != null)
           fieldVector.addElement(aBoxModel.getDetectionString2());
  
         fieldEnum = fieldVector.elements();
         while (fieldEnum.hasMoreElements()) {
            field = (String)fieldEnum.nextElement();
            try {
               aPattern = getPattern(field);
            } catch (MalformedPatternException anEX) {
              if (DEBUG_INFO) 
              {
                CommonUtil.debug("Malformed pattern in ASD file : " + field +
	             " | model : " + aBoxModel.getName());
              }
              // A malformed detection string skips the rest of this model's strings, including a
              // valid second one, and matching moves on to the next model.
              break; // Well, it's best to not perform a match then...
            } // end catch
   
	       if (myPatternMatcher.matches(theIdentifierString, aPattern)) {
             aResult = myPatternMatcher.getMatch();
             
             String TempHTML = aBoxModel.getHTMLDetectionString();
   
                if((TempHTML == null) || checkHTMLForRegex(theHost, TempHTML)) 
                {
                  pipeTable.put("typeName", aBoxType.getName());
                  pipeTable.put("modelName", aBoxModel.getName());
                  if (aBoxType.isNonAxis()) 
                  {
                     pipeTable.put("firmware", new String(""));
                  } 
                  else 
                  {
                     // Group 2 of the detection pattern is taken as the firmware version, so every
                     // detection string for a non-nonAxis type needs at least two capture groups
                     // or this throws.
                     pipeTable.put("firmware", aResult.group(2).trim());
                  }
                  pipeTable.put("supportsHTTP", new Boolean(!aBoxModel.getNoHTTP()));
                  pipeTable.put("supportsFlashload", new Boolean(!aBoxModel.getNoFlashload()));
                  pipeTable.put("supportsConfig", new Boolean(aBoxModel.supportsConfig()));
                  pipeTable.put("inBIOSState", new Boolean(biosState));
                  return pipeTable; // Found a match!
                } else
                             break;
            } // end if
         } // end Enumeration fields
      } // end Enumeration models
    } // end Enumeration types
	throw new UnavailableInformation();  // No matching model.
  } // end matchBoxIdentifierString

  /**
   * Not synchronized. Returns "" for a null or unknown type.
   */
  public String getConfigFileLocation(String theProductType) 
  {
      if (theProductType == null) 
          return new String("");

      BoxType tempBT = (BoxType)myXMLParser.getBoxTypes().get(theProductType);
      if (tempBT == null) 
          return new String("");

      return tempBT.getConfigFileLocation();
  }

  /**
   * getParamList
   *
   * Returns the parameter list for specified product type.
   *
   * @return The ParamList with parameters.
   */
  public synchronized ParamList getParamList 
			(String theProductType) throws UnavailableParamInformation {
    BoxType tempBox = null;
    ParamList paramList = null;
    ParamGroup paramGroup = null;
    
    if (theProductType == null) {
      if (DEBUG_INFO) CommonUtil.debug("ASD.getParamList: the product type was null");
      throw new UnavailableParamInformation("null parameter");
    }
    
    String theRevisedProductType = new String(theProductType);
    // Treat DocumentServer as ScanServer.
    if (theRevisedProductType.equals("DocumentServer")) {
      theRevisedProductType = "ScanServer";
    } 
   
 	// Check if the product type is an "other" product type. If it is, we should
 	// just return those particular params. If it isn't, roll up the entire list of params.
    if (theRevisedProductType.startsWith("other")) {
      paramList = (ParamList)myXMLParser.getParamLists().get(theRevisedProductType);
    } else {
      tempBox = (BoxType)myXMLParser.getBoxTypes().get(theRevisedProductType);
      if (tempBox != null) 
	  {
        // We're gonna need to roll up all the parameters, 
        // so construct a new ParamList.
        paramList = new ParamList();
        Enumeration groupEnum = tempBox.getParamGroups().elements();
        while (groupEnum.hasMoreElements()) 
		{
          paramGroup = (ParamGroup)groupEnum.nextElement();
          paramList.put(paramGroup.getName(), paramGroup);
        }
      }
    }  // end else..
    if (paramList == null) 
		throw new UnavailableParamInformation("the ParamList does not exist for ProductType: "
				+ theProductType);
    return paramList;
  }
    

  /**
   * getParamGroup(String,String)
   *
   */
  public synchronized ParamGroup getParamGroup 
			(String theProductType, String theParamGroupName) throws UnavailableParamInformation {

	ParamList aParamList = null;
	ParamGroup aParamGroup = null;
    String theRevisedProductType;

    if (theProductType == null  || theParamGroupName == null) {
      if (DEBUG_INFO) CommonUtil.debug("ASD.getParamGroup: null parameter - product type = " +
			theProductType + "theParamGroupName = " + theParamGroupName);
      throw new UnavailableParamInformation("null parameter");
	}
	
    theRevisedProductType = new String(theProductType);

    // Treat DocumentServer as ScanServer.
    if (theRevisedProductType.equals("DocumentServer")) {
      theRevisedProductType = "ScanServer";
    }

	// Check if the product type is an "other" product type. If it is, we should
    // just return those particular params. If it isn't, use the type's param groups.
    if (theRevisedProductType.startsWith("other")) {
      aParamList = (ParamList)myXMLParser.getParamLists().get(theRevisedProductType);
    } else {
		BoxType tempBox = (BoxType)myXMLParser.getBoxTypes().get(theRevisedProductType);
		if (tempBox != null) {
			// Here the type's own table is returned directly, not a copy.
			aParamList = tempBox.getParamGroups();
		}
	}

    if (aParamList == null) {
		throw new UnavailableParamInformation("a ParamList does not exist for ProductType: "
				+ theProductType);
	}
	
	aParamGroup = (ParamGroup)aParamList.get(theParamGroupName);

	if (aParamGroup == null) {
		throw new UnavailableParamInformation("the parameter group does not exist for " +
				"ProductType, group: " + theParamGroupName + " type: " + theProductType);
	}
	return aParamGroup;
  } // end getParamGroup

  /**
   * getPattern
   *
   * Compile, cache and return the pattern.
   */
  protected Pattern getPattern (String thePatternString) 
		throws MalformedPatternException {
    Pattern aPattern = null;
    
    // The cache is keyed by the raw pattern string, so an ASD reload that keeps the same strings
    // reuses the compiled patterns. The cache is never cleared while the object lives.
    aPattern = (Pattern)myPatternCache.get(thePatternString);
    if (aPattern != null) return aPattern;

    // Pattern not yet compiled/cached, compile it and add it to the cache...
    aPattern = myPatternCompiler.
      compile(thePatternString + ".*", Perl5Compiler.CASE_INSENSITIVE_MASK);
    myPatternCache.put(thePatternString, aPattern);
    return aPattern;
  }


  /**
   * downloadASDRemote
   *
   * Downloads the ASD file to the temp directory and test-parses it.
   * Returns 0 on success, otherwise an error code.
   */
  protected int downloadASDRemote(FileHandler theHandler) 
  {
    try 
	{
      // Get latest ASD from remote source
      theHandler.downloadFile(CommonUtil.fileConcat(myConfig.getSetting("remoteASDDir"), 
		myConfig.getSetting("ASDFilename")), myConfig.getSetting("temp_dir"));
		
      // Try to parse it in a temporary parser
      String tempFilePath = CommonUtil.fileConcat(myConfig.getSetting("temp_dir"), 
		myConfig.getSetting("ASDFilename"));
      new XMLParser().parseDocument(tempFilePath);
    } catch (FileDownloadFailed fileAnEX) {
      if (DEBUG_INFO) CommonUtil.debug("ASD file download from remote source failed, reason: " 
									   + fileAnEX.toString());
      return fileAnEX.getErrorCode();
    } 
    catch (Exception anEX) 
    {
      if (DEBUG_INFO) CommonUtil.debug("The downloaded ASD file contains errors " 
		+ anEX.toString());
      // Any failure other than FileDownloadFailed, including a parse error, is reported as file
      // handler code 8.
      return 8;
    }
    return 0;
  }

  /**
   * checkHTMLForRegex
   *
   * Fetches the start page of the host and checks it against the regex.
   */
  protected boolean checkHTMLForRegex(String theHost, String theRegex) 
  {
	Pattern aPattern = null;

    if (DEBUG_INFO) CommonUtil.debug("Checking html for regex : " + theHost);
	StringBuffer theHTMLString = new StringBuffer();
    
    DataInputStream isOne = null;

    try 
	{
      // A port of -1 means the default HTTP port, 80. Only the root page of the host is fetched.
      URL anURL = new URL("http", theHost, -1, "/");
      // The caller holds the object lock, so connecting and each read give up after 10 seconds.
      URLConnection aConnection = anURL.openConnection();
      aConnection.setConnectTimeout(10000);
      aConnection.setReadTimeout(10000);
      isOne = new DataInputStream(aConnection.getInputStream());
      String temp;
      do 
	  {
          // readLine returns null at end of stream and that null is still appended once, so the
          // page text ends with "null".
          temp = isOne.readLine();
          theHTMLString.append(temp);
      } while(temp != null);
    } catch (MalformedURLException es)
    {
      if (DEBUG_INFO) CommonUtil.debug(es);
      return false;
    } catch (IOException e1) 
    {
	  return false;
	} finally {
      try {
	    if (isOne != null) isOne.close();
	  } catch (Exception e3) {
	    //ignore
	  }
	}

    aPattern = null;

    // The regex is wrapped in ".*" on both sides, so it may match anywhere in the page. Lines are
    // joined without separators.
    StringBuffer aPatternString = new StringBuffer(".*");
    aPatternString.append(theRegex);
    aPatternString.append(".*");

    try {
      aPattern = myPatternCompiler.compile(aPatternString.toString(), Perl5Compiler.CASE_INSENSITIVE_MASK);
    } catch (MalformedPatternException anEX) {
      if (DEBUG_INFO) CommonUtil.debug(anEX);
	  return false;
    }

    return myPatternMatcher.matches(theHTMLString.toString(), aPattern);
  }


  /**
   * createEvent
   *
   * Creates and sends an ASD-event.
   */
  protected void createEvent(EventBroker theEventBroker, long theTaskID, int state, int status) {
    Event to_send = null;
    Hashtable params = new Hashtable(4);

    params.put("task_id", new Long(theTaskID));
    params.put("time", new java.util.Date());
    params.put("status", new Integer(state));
    params.put("error", new Integer(status));

    // Event type 4 is used for every ASD download event.
    to_send = new Event(EventTypes.EV_ASD_DOWNLOAD, params);

    theEventBroker.newEvent(to_send);
  }    

  /**
   * convertStatus
   *
   * Converts a file transfer status to an ASD event status.
   */
  protected int convertStatus(int status) {
    // Maps FileHandler error codes to ASD event errors. Codes 1, 2, 5 and 7 map to 1; code 6 maps
    // to 2; code 8 maps to 4; anything unknown maps to 5.
    switch (status) {
    case 1:
    case 2:
    case 5:
    case 7:
      return 1;
    case 3:
      return 3;
    case 6:
      return 2;
    case 8:
      return 4;
    default:
      return 5;
    }
  }

} // end RaldaLixMgr
