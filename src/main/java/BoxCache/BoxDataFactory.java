/*
 * Builds a BoxData from only a type string and an IP number.
 */
package BoxCache;

public interface BoxDataFactory {
  public BoxData newBoxData(String aType, String ipNumber);
}
