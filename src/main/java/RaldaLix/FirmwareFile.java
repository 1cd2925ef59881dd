/*
 * Wraps an already-present local firmware file whose path is given at construction. retrieveFile
 * only checks that this path exists and returns it, and equality compares only the path.
 */
package RaldaLix;

import App.Application;

import com.dortedex.CommonUtil;

public class FirmwareFile extends Firmware
{
  protected String myFilename = null;

  public FirmwareFile( String pFileName )
  {
    this.myFilename = new String( pFileName );
  }

  public String toString()
  {
    return "Firmware: unknown("+this.myFilename+")";
  }

  public boolean equals(Object o)
  {
    if (o == null || o.getClass() != this.getClass())
      return false;
    FirmwareFile f = (FirmwareFile)o;
    return
      f.getFilename().equals(this.myFilename);
  }

  public String getFilename()
  {
    return myFilename;
  }

  /**
   * Ignores both arguments and downloads nothing; a missing file raises UnavailableFirmware, with
   * the path in its message.
   */
  public String retrieveFile( Application a, String pWantedFileName )
    throws UnavailableFirmware
  {
    if ( !CommonUtil.fileExists(myFilename) )
      throw new UnavailableFirmware("Firmware file could not be found : "+myFilename);

    return myFilename;
  }


}
