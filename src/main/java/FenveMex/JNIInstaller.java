package FenveMex;

/**
 * 	JNI interface to the IPSetting package 
 */

class JNIInstaller {

/***************************************************************************/
//  Reference used to call FenveMex callback functions

protected FenveMexMgr myMgr = null;

/***************************************************************************/

  protected native long StartSearch();
  
  protected native boolean IsSearching();
  
  protected native int SetServerAttributes(String newPW, String oldPW, String ip, String sn, String gw);
  
/***************************************************************************/

  public JNIInstaller(FenveMexMgr mgr) {
    
    // Loaded before the manager reference is stored, so a load failure leaves no half-built
    // object.
    System.load(new java.io.File("nativecode", System.mapLibraryName("jni_inst")).getAbsolutePath());
    
    myMgr = mgr;
  }
  
  public void shutdown() {
	
  }

/***************************************************************************/
//  Starts a search using the IPSetting Dll.
  
  public void startSearch() {
    
    // The long returned by the native search is discarded.
    StartSearch();
  }
  public boolean isSearching() {
	
	return IsSearching();
  }
//----------------------------------------------/
//  Changes unit attribs using the IPSetting Dll.
  
  public int setUnitAttribs(String newPW, String oldPW, String ip, String sn, String gw) {
    
    return SetServerAttributes(newPW, oldPW, ip, sn, gw);
  }

/****************************************************************************/
//  Callback called by the IPSetting Dll

  public void addUnitInfo(String unitID, String param, String info) {
  	
  	// Called from native code while a search runs; the manager is set in the constructor, so this
  	// relies on construction having finished.
  	myMgr.addUnitInfo(unitID, param, info);
	  
  }
}
