/*
 * Checked exception with an optional message, declared by RaldaLix.matchBoxIdentifierString.
 */
package RaldaLix;

public class UnavailableInformation extends Exception
{

  public UnavailableInformation()
  {
    super();
  }

  public UnavailableInformation(String s)
  {
    super(s);
  }

}
