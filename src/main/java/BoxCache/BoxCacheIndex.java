package BoxCache;

import ObveLix.ObveLix_2;

import java.util.Vector;

/**
 * Each index keeps boxes for one segment type; the manager looks indexes up by the segment's type
 * and skips a segment when no index is registered for it.
 */
public interface BoxCacheIndex {
  
  public void setBoxCacheMgr(BoxCacheMgr abcmgr);

  public Vector getBoxData(ObveLix_2 ns);

  public boolean scheduledForSearch(ObveLix_2 ns);

  public void expireEntryFromIndex(ObveLix_2 ns);

  public BoxData addBox(BoxData bd, ObveLix_2 ns);

  /* to signal when a search is done (immediately after search ends) */
  public void searchFinished(ObveLix_2 ns);

  /** every BoxData from this index.
   */
  public Vector getAllBoxes();
}
