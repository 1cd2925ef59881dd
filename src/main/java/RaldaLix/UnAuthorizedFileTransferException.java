/*
 * Checked exception with an optional message, declared by Firmware.retrieveFile.
 */
package RaldaLix;

public class UnAuthorizedFileTransferException extends Exception
{
  public UnAuthorizedFileTransferException()
  {
    super();
  }

  public UnAuthorizedFileTransferException(String s)
  {
    super(s);
  }

}
