/*
 * Checked exception thrown by retrieveFile, carrying the underlying failure's text.
 */
package RaldaLix;

public class UnavailableFirmware extends Exception
{
  public UnavailableFirmware()
  {
    super();
  }

  public UnavailableFirmware(String s)
  {
    super(s);
  }

}
