package RaldaLix;

import App.Application;
import App.UnavailableInterface;

import FileHandler.FileDownloadFailed;
import FileHandler.FileHandler;

import ProgramSettings.Config;

import com.dortedex.CommonUtil;

/**
 * Value object for one firmware entry of a box model; also resolves and downloads the firmware
 * file into the local firmware directory.
 */
public class Firmware
{
// general members
  protected String myBoxModel           = null;
  protected String myBoxType            = null;
// version members
  protected String myVersion            = null;
  protected String myAlternativeVersion = null;
  
// download location members
  protected String myDownloadURL            = null;
  protected String myAlternativeDownloadURL = null;

// extra description members
  protected String myDate            = null;
  protected String myDescriptionText = null;

/* --------------------------------------------------- [ public constructors ]-- */

  /*
   * Should not be used directly.
   */
  public Firmware()
  {

  }

  /**
   * All fields are stored as given, with no null checks; equals later dereferences type, model and
   * version, so those three should be non-null.
   */
  public Firmware( String type
                 , String modelID
                 , String version
                 , String altVersion
                 , String url
                 , String altURL
                 , String downloadDate
                 , String descriptionText
                 )
  {
    myBoxType            = type;
    myBoxModel            = modelID;
    myVersion            = version;
    myAlternativeVersion = altVersion;
    
    myDownloadURL            = url;
    myAlternativeDownloadURL = altURL;

    myDate            = downloadDate;
    myDescriptionText = descriptionText;
  }
  
/* ----------------------------------------------------------- [ public info ]-- */

  public String toString()
  {
    return "Firmware:"+myBoxModel+"("+myVersion+")";
  }

  /**
   * Compares only type, model and version, so two entries differing only in URLs, date or text
   * count as equal. A non-Firmware argument makes the cast throw ClassCastException instead of
   * returning false.
   */
  public boolean equals(Object otherObject)
  {
    Firmware f = (Firmware) otherObject;
    
    return (f.myBoxType.equals(myBoxType)) && 
           (f.myBoxModel.equals(myBoxModel)) &&
           (f.myVersion.equals(myVersion));  
  }
  

/* ---------------------------------------------------------- [ public access ]-- */

  /*
   * @return platform specific interpretation of version string, for example
   * "3_42" instead of just "3.42".
   */
  public String getVersion()
  {
    return myVersion;
  }

  /*
   * @return platform specific interpretation of an alternative
   * (older/parallel) version string, for example the primary
   * version number without the platform specificity. Can also
   * be a totally different structure of this version information.
   */
  public String getAlternativeVersion()
  {
    return myAlternativeVersion;
  }

  /*
   * @return the download address that ThinWizard should access
   * (in preference mode) to download this firmware.
   */
  public String getDownloadURL()
  {
    return myDownloadURL;
  }
  
  /*
   * @return the secondary download address that ThinWizard should
   * access (after the primary yields nothing).
   */
  public String getAlternativeDownloadURL()
  {
    return myAlternativeDownloadURL;
  }

  /*
   * @return the date when this firmware was released/committed,
   * formatted as in the Firmware XML definition.
   */
  public String getDate()
  {
    return myDate;
  }
  
  /*
   * A text explaining, describing and highlighting specialties and/or
   * departures of this firmware compared to a previous (presumably
   * older) firmware.
   *
   * @deprecated You should really compute news yourself from dates
   * (and Firmware chronology) and produce a real list differentiating
   * between news types.
   */
  public String getDescriptionText()
  {
    return myDescriptionText;
  }

  /*
   * The type of this firmware; "productLine".
   *
   * @return A string that identifies the capabilities which this
   * firmware card provides (supports).
   */
  public String getType()
  {
    return myBoxType;
  }
  
  /*
   * The alternative type of this firmware; "hardwareModel"
   *
   * @return A string that identifies this firmware exactly.
   */
  public String getModel()
  {
    return myBoxModel;
  }

  //
  //
  // Firmware V2
  //
  //

  /*
   * Returns the name of the local firmware file, downloading it
   * first if it is not present yet.
   *
   * @throws UnavailableFirmware Firmware file could not be downloaded
   * for some reason.
   */
  public String retrieveFile( Application a, String pWantedFileName )
    throws UnavailableFirmware
    , UnAuthorizedFileTransferException
  {
    String locallyCopiedPath = null;
    String fileName = null;
    FileHandler FileRetriever = null;
    Config cfg = null;

    //
    // Find a File Retriever
    // Locate a firmware file on the server.
    //
    try
    {
      FileRetriever = (FileHandler) a.getInterfaceImplementer("FileHandler");
      cfg = (Config) a.getInterfaceImplementer("Config");
    }
    catch ( UnavailableInterface uie )
    {
      throw new UnavailableFirmware( uie.toString() );
    }

    //
    // Return the filename from the local filesystem.
    //
    locallyCopiedPath = getInternalFilename(cfg, pWantedFileName);

    //
    // Download the file if it is not present locally.
    //
    if ( locallyCopiedPath.equals("") )
    {
      // Downloads from the distributed firmware directory setting, which falls back to "/", into
      // the local firmware_dir. The directory is then scanned again so the returned path comes
      // from the same lookup as a file that was already present. If the file is still missing
      // after the download, the empty string is returned.
      try
      {
        // Download the file into the firmware directory...
        FileRetriever.downloadFile(
                                   CommonUtil.fileConcat(
                                                         cfg.getSetting("distributedFirmwareFilesDir","/")
                                                         , pWantedFileName
                                                         )
                ,cfg.getSetting("firmware_dir")
                );

        // Query the firmware directory, again...
        locallyCopiedPath = getInternalFilename(cfg, pWantedFileName);

      }
      catch ( FileDownloadFailed fdf )
      {
        throw new UnavailableFirmware(fdf.toString());
      }
    }

    return locallyCopiedPath;
  }

  /* -------------------------------------------------------- [ helper methods ]-- */

  /**
   * Calculates an internal filename using a given config and
   * a given filename, on the conditions that such a file can
   * really be found.
   *
   * @return Either the filename of the cached file, or the empty string
   * if no file under that filename exists.
   */
  protected String getInternalFilename( Config cfg, String pExternalFileName )
    throws UnavailableFirmware
  {
    // Only the last path component of the external name is kept, so "fw/axis/3_42.bin" and
    // "3_42.bin" both resolve to firmware_dir plus "3_42.bin".
    String iff     = CommonUtil.toInternalPath(pExternalFileName);
    String firstIf = iff;
    int    lps     = iff.lastIndexOf(CommonUtil.internalFileSeparator);

    if ( lps != -1 )
      firstIf = iff.substring(lps+1);

    firstIf = CommonUtil.fileConcat(
      cfg.getSetting("firmware_dir")
      , firstIf
    );

    if ( CommonUtil.fileExists( firstIf ) )
      return firstIf;
    
    // The empty string signals that no file was found; retrieveFile tests for it, so returning
    // null here would break that check.
    return new String("");
  }

}
