package RaldaLix;

import FileHandler.FileDownloadFailed;

import MultiConfig.ParamGroup;
import MultiConfig.ParamList;

import org.apache.oro.text.regex.MalformedPatternException;

import java.util.Date;
import java.util.Dictionary;
import java.util.Vector;

/*
  Interface to a parsed site description.
  Offers an abstract layer call strategy to interpret and to retrieve
  information about hardware, software, contact information,
  downloadable files, firmware and configuration files.
*/
public interface RaldaLix
{
  //
  // ThinWizard may auto-update its site description file.
  // These methods check an auto-update time limit and provide
  // information about creation time.
  //

  /*
   * @return The last time at which this file was downloaded.
   */
  public Date getLastDownloadTime();


  //
  // BuildInfo access. RaldaLix provides version
  // information.
  //

  /** Get the build number for the latest version of ThinWizard. */
  public int getLatestThinWizardBuild();

  /** Get the version for the latest version of ThinWizard. */
  public String getLatestThinWizardVersion();

  /** Get the build date for the latest version of ThinWizard. */
  public String getLatestThinWizardBuildDate();


  //
  // RaldaLix update methods.
  // These methods will directly or indirectly cause
  // the contents of the site description to be replaced.
  // As a consequence, similarily defined methods above
  // may return different information after an update.
  // The above (retrieval only!) methods are *NOT* expected
  // to throw any "confused about update" type exceptions.
  // No implementer upheld locks are going to be used.
  //

  /**
   * Forces an *immediate* re-download of the current site description
   * file. This is the standard procedure to reflect changes in local
   * site description/.asd files.
   *
   * @throws FileDownloadFailed Failure to fetch/replace local RaldaLix .asd file.
   */
  public void downloadASDFile()
      throws FileDownloadFailed;


  //
  // Box type access.
  // Box types are "Model", "NPS", "MI" and so on.
  // ThinWizard will not do anything with an Axis product that
  // is not represented in RaldaLix, or at least
  // represented as "totally unknown". All other support for
  // additional Axis products must be written into ThinWizard.
  //

  /**
   *
   * @return A Vector with Strings.
   *
   */
  public Vector getProductTypes();


  //
  // BoxModel portion of Axis Site Description.
  // Box models are "PT100", "NPS4", "BL5cp" and so on.
  //

  /**
   *
   * @return A Vector with Firmwares.
   */
  public Vector getModels( String pBoxType, boolean pNoHTTP );

  //
  // Software portion of Axis Site Description.
  //

  /**
   *
   * @return A Vector with Strings.
   *
   * @throws UnavailableFirmware If the software node of the box model is unreadable.
   */
  public Vector getFirmwareVersions( String pBoxType, String pBoxModel )
    throws UnavailableFirmware;

  /**
   *
   * @return A Firmware object.
   *
   * @throws UnavailableFirmware If the software node of the box model is unreadable or if it contains no firmwares.
   */
  public Firmware getLatestFirmware( String pBoxType, String pBoxModel )
    throws UnavailableFirmware;

  /**
   *
   * @return A Firmware object.
   *
   * @throws UnavailableFirmware If the software node of the box model is unreadable of if it contains no firmware for the specified version.
   */
  public Firmware getFirmware( String pBoxType, String pBoxModel, String pVersion )
    throws UnavailableFirmware;

  /**
   *
   * @return A position in a revision vector.
   *
   * @throws UnavailableFirmware If the software node of the box model is unreadable of if it contains no firmware for the specified version.
   */
  public int getFirmwareOrder( String pBoxType, String pBoxModel, String pVersion )
    throws UnavailableFirmware;


  //
  // CGI script based access.
  //

  /**
   *
   * @returns The relative path to the NPS configfile.
   */
  public String getConfigFileLocation( String boxModel );

  /*
   * Returns a list of param groups with that id_list, or null.
   *
   * @return A list with the parameter groups, or null.
   */
  public ParamList getParamList(String pIDList)
    throws UnavailableParamInformation;

  /*
   * Returns a param group with that id_list and group_id.
   *
   * @return A list with the parameter groups, or null.
   */
  public ParamGroup getParamGroup(String pIDList,
                                  String pGroupID)
    throws UnavailableParamInformation;


  //
  // I/O Utility functions.
  //

  /**
   *
   * @return True if we are in BIOS state, false otherwise.
   *
   */
  public boolean identifierMarksBIOSState( String pIdentifier )
    throws MalformedPatternException;

  /**
   * Matches a box identifier against the patterns under the named match node and returns the
   * matching entries as a dictionary.
   */
  public Dictionary matchBoxIdentifierString( String pMatchNodeName, String pBoxIdentifier )
    throws UnavailableInformation;

}
