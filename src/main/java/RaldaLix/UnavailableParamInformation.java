/*
 * Checked exception with an optional message, declared by the RaldaLix parameter getters.
 */
package RaldaLix;

public class UnavailableParamInformation extends Exception
{
  public UnavailableParamInformation()
  {
    super();
  }

  public UnavailableParamInformation(String s)
  {
    super(s);
  }

}
