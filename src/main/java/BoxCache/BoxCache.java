/*
 * Declares the box cache's lookups by segment list or by IP and hostname, plus expiry and
 * pending-search checks.
 */
package BoxCache;

import java.util.Vector;

public interface BoxCache {

  public Vector getBoxData(Vector netsegments);

  public void expireEntriesFromCache(Vector v);

  public boolean scheduledForSearch(Vector v);

  public BoxData findBox(String ip, String hostname);

}
