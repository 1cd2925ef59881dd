package MultiConfig;

import App.Application;

import RaldaLix.RaldaLix;
import RaldaLix.UnavailableParamInformation;

import BoxCache.BoxCache;
import BoxCache.BoxData;

import EventBroker.Event;
import EventBroker.EventBroker;
import EventBroker.EventTypes;

import EventLog.EventCodes;
import EventLog.EventLog;

import FileHandler.FileDownloadFailed;

import ProgramSettings.Config;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;
import com.dortedex.thinwizard.BoxUtil;
import com.dortedex.thinwizard.ServerLoginInfo;
import com.dortedex.thinwizard.Util;

import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/** 
 * The implementation of the MultiConfig interface. The methods of this class
 * serve as the main access point for other subsystems.
 */
public class MultiConfigMgr implements MultiConfig
{
  //debug output enabled/disabled
  private boolean DEBUG_INFO = false;
 
  //the job option for copying the configuration of a master unit
  protected final String JOB_OPTION_COPY        = new String("copy");
  
  //params collection statuses
  public final int PARAMETER_COLLECTION_RUNNING             = 0;
  public final int PARAMETER_COLLECTION_FINISHED            = 1;
  public final int PARAMETER_COLLECTION_FINISHED_WITH_ERROR = 2;
    
  //the server marker separates the entries of the selected servers
  //and hosts lists
  protected String myServerMarker    = new String("|");

  //the server info marker separates multiple unit data
  protected String myServerInfoMarker = new String("$$");

  //references to other needed objects  
  protected Application myApp = null;
  protected Config myConfig = null;
  protected BoxCache myBoxCache = null;
  protected RaldaLix myASD = null;
  
  //the two helper objects for parsing/generating config files
  protected ConfigFileParser myConfigFileParser = null;
  protected ConfigFileGenerator myConfigFileGenerator = null;


  /**
   * The constructor retrieves references to the other needed
   * objects and creates the ConfigFileParser and ConfigFileGenerator
   * objects.
   *
   * @param app A reference to the main Application object.
   */
  public MultiConfigMgr(Application app) throws StartupException
  {
    myApp = app;
    DEBUG_INFO = CommonUtil.isDebugActive(getClass());    

    if(DEBUG_INFO)
      CommonUtil.debug("initializing MultiConfigMgr");
  
    try{
      myConfig = (Config)myApp.getInterfaceImplementer("Config");
      myBoxCache = (BoxCache)myApp.getInterfaceImplementer("BoxCache");
      myASD = (RaldaLix)myApp.
        getInterfaceImplementer("RaldaLix");
      
      myConfigFileParser = new ConfigFileParser();
      myConfigFileGenerator = new ConfigFileGenerator();
    }
    catch(Exception e){
      CommonUtil.debug(e);
      throw new StartupException();
    }

  }
  

  /**
   * Only drops references. It is also called directly by shutdown, after which the manager cannot
   * be used.
   */
  public void finalize()
  {
    myConfigFileParser = null;
    myConfigFileGenerator = null;
    myASD = null;
    myBoxCache = null;
    myConfig = null;
    myApp = null;
    
    if(DEBUG_INFO)
      CommonUtil.debug("finalizing MultiConfigMgr");
  }

  
  public void shutdown()
  {
    finalize();
  }

  
  /**
   * The action for collecting common parameters. It loads the values of the
   * unit parameters that are a part of the ASD file and generates a single
   * ParamList that consist of all the common unit parameters.
   *
   * @param itsContext The ESP session context. The method uses this context
   * for storing the progress information and the "commonParams" key. These
   * values will be read later by other action classes.
   */
  public void collectParams(Dictionary itsContext) throws MultiConfigFailed
  {
    // Progress is published through the context so other actions can poll it. RUNNING is set
    // first, and every exit sets FINISHED or FINISHED_WITH_ERROR.
    itsContext.put("paramCollectStatus", new Integer(PARAMETER_COLLECTION_RUNNING));
    
    try{
      String username = (String) itsContext.get("loginUsername");
      if(username == null)
        username = new String();

      String hostnames = (String) itsContext.get("hostsSelected");
      if(hostnames == null)
        hostnames = new String();

      String password = (String) itsContext.get("loginPassword");
      if(password == null)
        password = new String();
        
      Hashtable serversWithLoginError = new Hashtable(1);
                   
      ParamList commonParams = null;
      // A stale list from an earlier run must not survive. "commonParams" is only put back if this
      // run produces one.
      itsContext.remove("commonParams");

      // A missing job option is fatal (code 99). "copy" takes its parameters from the master unit
      // alone. Any other option builds them from the ASD list for the job type and the selected
      // units.
      String jobOption = (String) itsContext.get("jobOption");
      if(jobOption == null){
        MultiConfigFailed e = 
          new MultiConfigFailed("no job option was found in the context");
        e.setErrorCode(MultiConfigFailed.INTERNAL_ERROR);
        throw e;
      }
      else if(jobOption.equals(JOB_OPTION_COPY)){
        
        String server = (String) itsContext.get("masterServer");
        
        String host = (String) itsContext.get("masterHostName");
                        
        if(server == null){
          MultiConfigFailed e = 
            new MultiConfigFailed("masterServer was null");         
          e.setErrorCode(MultiConfigFailed.MASTER_NOT_ACCESIBLE);
          throw e;
        }
        else{
          try{
            commonParams = (ParamList) collectUnitParams(server, host, 
                username, password, true);
            commonParams.setSelectedForConfiguration(true);
          }
          catch(Exception e){
            // A master failure aborts with code 1, unless it is a download failure with code 5
            // (login rejected): that one is recorded so the master can be retried with other
            // credentials.
            if(!(e instanceof FileDownloadFailed) || ((FileDownloadFailed)e).getErrorCode() != FileDownloadFailed.PASSWORD_ERROR){
              MultiConfigFailed tempE = 
                new MultiConfigFailed("masterServer parameters could not be accessed");
              tempE.setErrorCode(MultiConfigFailed.MASTER_NOT_ACCESIBLE);
              throw tempE;
            }
            else if(((FileDownloadFailed)e).getErrorCode() == FileDownloadFailed.PASSWORD_ERROR){
              serversWithLoginError.put(server, new ServerLoginInfo(server, 
                  host, "", ""));
            }
          }
        }
      }
      else{
        String jobType = (String) itsContext.get("jobType");
        if(jobType == null){
          MultiConfigFailed e = 
            new MultiConfigFailed("no job type was found in the context");
          e.setErrorCode(MultiConfigFailed.INTERNAL_ERROR);
          throw e;
        }
        else if(jobType.equals("otherServers")){
          // For a job type other than "otherServers", commonParams starts as null and the first
          // unit's list becomes the base.
          try{
            commonParams = myASD.getParamList(jobType);
          }
          catch(UnavailableParamInformation e){
            MultiConfigFailed tempE = 
              new MultiConfigFailed("otherServers param list not found in ASD file");
            tempE.setErrorCode(MultiConfigFailed.ASD_ERROR);
            throw tempE;
          }
        }
      }      
        
      String tempStr = (String)itsContext.get("serversSelected");
      String servers = tempStr == null ? new String() : tempStr;
      tempStr = (String)itsContext.get("hostsSelected");
      String hosts = tempStr == null ? new String() : tempStr;
  
      ParamList  servPars = null;
      String server = null, host = null;
      Hashtable serversStatus = new Hashtable(1);      
      int serverStatus = 1;

      // The servers and hosts lists are matched by position, so both must hold the same number of
      // "|"-separated entries. If hosts is shorter, nextToken throws, and the whole collection
      // ends with code 99.
      StringTokenizer serversTokenizer = 
        new StringTokenizer(servers, myServerMarker),
                        hostsTokenizer = 
          new StringTokenizer(hosts, myServerMarker);
                           
      while(serversTokenizer.hasMoreTokens()){
       
        server = serversTokenizer.nextToken();
        host = hostsTokenizer.nextToken();
   
        // Per-unit status values: 0 means being collected, 1 means collected, 2 means failed. The
        // table is put into the context again after every change so pollers see it.
        serversStatus.put(server, new Integer(0));
        itsContext.put("serverStatusInfo", serversStatus);
      
        try{
          
          servPars = (ParamList) collectUnitParams(server, host, username, 
            password, false);
          
          // In copy mode the other units are still contacted, which checks their login, but their
          // values never change the master's list.
          if(!jobOption.equals(JOB_OPTION_COPY)){
            if(commonParams == null)
              commonParams = servPars;
            else
              commonParams = calculateCommonParams(commonParams, servPars);
          }
              
          serverStatus = 1;
        }
        catch(Exception e){
          // Only a rejected login (download code 5) makes a unit eligible for
          // collectParamsLoginError. Other failures just mark the unit as failed.
          if(e instanceof FileDownloadFailed && 
              ((FileDownloadFailed)e).getErrorCode() == FileDownloadFailed.PASSWORD_ERROR){
            serversWithLoginError.put(server, 
                new ServerLoginInfo(server, host, "", ""));
          }
          serverStatus = 2;
        }
  
        serversStatus.put(server, new Integer(serverStatus));
        itsContext.put("serverStatusInfo", serversStatus);
  
      }
        
      itsContext.put("serverLoginErrInfo", serversWithLoginError);
  
      // An empty "serverLoginInfo" is only created when every login succeeded. Otherwise the retry
      // action fills it.
      if(serversWithLoginError.isEmpty())
        itsContext.put("serverLoginInfo", new Hashtable(1));
    
      if(commonParams != null)
        itsContext.put("commonParams", commonParams);
      
      itsContext.put("paramCollectStatus", new Integer(PARAMETER_COLLECTION_FINISHED));
    }
    catch(Exception e){
      itsContext.put("paramCollectStatus", 
          new Integer(PARAMETER_COLLECTION_FINISHED_WITH_ERROR));
      
      // MultiConfigFailed passes through with its own code. Any other exception is wrapped with
      // code 99.
      if(e instanceof MultiConfigFailed)
        throw(MultiConfigFailed)e;
      else{
        if(DEBUG_INFO)
          CommonUtil.debug("unexpected exception in collectParams : " + 
            e.toString());
        
        MultiConfigFailed tempE = new MultiConfigFailed(e.toString());
        tempE.setErrorCode(MultiConfigFailed.INTERNAL_ERROR);
        throw tempE;
      }        
    }
  }
  
  
  /**
   * The action for collecting the parameters for the units that could not log in
   * during the main parameter collection process, e.g. because of wrong 
   * username/password.
   *
   * @param itsContext The ESP context. The method will read the offending units
   * from the context, try to collect their parameters, and if successful will 
   * move them from "serverLoginErrInfo" to "serverLoginInfo".
   */
  public void collectParamsLoginError(Dictionary itsContext) throws MultiConfigFailed
  {
    // Same status protocol as collectParams.
    itsContext.put("paramCollectStatus", new Integer(PARAMETER_COLLECTION_RUNNING));
    
    try{    
      String masterServer = new String("");
      String jobOption = (String) itsContext.get("jobOption");
      if(jobOption == null){
        MultiConfigFailed e = new MultiConfigFailed("jobOption was null");
        e.setErrorCode(MultiConfigFailed.INTERNAL_ERROR);
        throw e;
      }
      else if(jobOption.equals(JOB_OPTION_COPY)){
        masterServer = (String) itsContext.get("masterServer");
        
        if(masterServer == null){
          MultiConfigFailed e = new MultiConfigFailed("masterServer was null");
          e.setErrorCode(MultiConfigFailed.MASTER_NOT_ACCESIBLE);
          throw e;
        }
      }
      
      ParamList commonParams = (ParamList) itsContext.get("commonParams");
      ParamList tempPList = null;      
      String tempStr = (String)itsContext.get("serverLoginErrString");
      // A "serverLoginErrString" entry, presumably re-entered credentials, takes precedence over
      // the "serverLoginErrInfo" table left by the previous run.
      Dictionary serversWorkingSet = 
        tempStr != null ? ServerLoginInfo.parseLoginInfo(tempStr) :
          (Dictionary) itsContext.get("serverLoginErrInfo");            

      if(serversWorkingSet == null)
        serversWorkingSet = new Hashtable(1);
      
      Hashtable goodLoginServers = (Hashtable) itsContext.get("serverLoginInfo");
      if(goodLoginServers == null)
        goodLoginServers = new Hashtable(1);

      ServerLoginInfo tempLoginInfo = null;
      boolean failDueToMasterErr = false;

      Hashtable serversStatus = new Hashtable(1);
      int serverStatus = 1;
      String serverName = null;
      
      for(Enumeration e = serversWorkingSet.elements(); e.hasMoreElements();){

        failDueToMasterErr = false;
        tempLoginInfo = (ServerLoginInfo) e.nextElement();
        serverName = tempLoginInfo.getAddress();
      
        serversStatus.put(serverName, new Integer(0));
        itsContext.put("serverStatusInfo", serversStatus);
             
        try{
          // Only the master is parsed with the master flag. In copy mode a successful master retry
          // replaces the common list outright.
          tempPList = (ParamList) collectUnitParams(serverName, 
            tempLoginInfo.getHostName(), tempLoginInfo.getUsername(), 
            tempLoginInfo.getPassword(), serverName.equals(masterServer));
      
          if(serverName.equals(masterServer)){
            (tempPList).setSelectedForConfiguration(true);
            commonParams = tempPList;
          }
          
          // A unit moves to the good-login table as soon as its parameters are read.
          // configureUnits later uses these per-unit credentials.
          goodLoginServers.put(serverName, tempLoginInfo);
          serversWorkingSet.remove(serverName);
      
          // Outside copy mode the retried units are merged into the common list the same way as in
          // collectParams.
          if(!jobOption.equals(JOB_OPTION_COPY))
            commonParams = commonParams == null ? tempPList : 
              calculateCommonParams(commonParams, tempPList);
            
          serverStatus = 1;
        }
        catch(Exception ee){
          // Failing on the master aborts the whole action with code 1, unless the failure is
          // another login rejection (code 5). In that case the master stays in the working set
          // like any other unit.
          failDueToMasterErr = serverName.equals(masterServer);

          // a unit with a login error stays in the working set for a new attempt
          if(ee instanceof FileDownloadFailed){
            if(((FileDownloadFailed)ee).getErrorCode() != FileDownloadFailed.PASSWORD_ERROR)
              serversWorkingSet.remove(serverName);
            else
              failDueToMasterErr = false;
          }
          else
            serversWorkingSet.remove(serverName);

          serverStatus = 2;
    
          if(failDueToMasterErr){
            MultiConfigFailed tempE = new MultiConfigFailed();
            tempE.setErrorCode(MultiConfigFailed.MASTER_NOT_ACCESIBLE);
            throw tempE;
          }
        }
        
        serversStatus.put(serverName, new Integer(serverStatus));
        itsContext.put("serverStatusInfo", serversStatus);
      
      }

      // Units still in the working set are the ones whose login was rejected again. They are
      // offered for the next retry.
      itsContext.put("serverLoginErrInfo", serversWorkingSet);
      itsContext.put("serverLoginInfo", goodLoginServers);

      if(commonParams != null)
        itsContext.put("commonParams", commonParams);
    
      itsContext.put("paramCollectStatus", new Integer(PARAMETER_COLLECTION_FINISHED));
    }
    catch(Exception e){
      itsContext.put("paramCollectStatus", new Integer(PARAMETER_COLLECTION_FINISHED_WITH_ERROR));
      
      if(e instanceof MultiConfigFailed)
        throw(MultiConfigFailed)e;
      else{
        if(DEBUG_INFO)
          CommonUtil.debug("unexpected exception in collectParams : " + 
            e.toString());
        
        MultiConfigFailed tempE = new MultiConfigFailed(e.toString());
        tempE.setErrorCode(MultiConfigFailed.INTERNAL_ERROR);
        throw tempE;
      }        
    }
  }
  
  
  /**
   * The action for generating and storing config files to the selected units.
   *
   * @param itsContext The ESP context is used to retrieve the needed data for
   * generating the config files, and of course the unit names, as well as for
   * storing the status of the configuration process.
   */
  public void configureUnits(Dictionary itsContext) throws MultiConfigFailed
  {
    // The "monitor" string from the context is the lock shared with the threads that wait for
    // "configStatusInfo". It must be present and the same object those threads use.
    String syncObj = (String)itsContext.get("monitor");
    
    String username, password;
    String servers, hosts;  
    String server = null, host = null;
    Hashtable serverLoginInfo = null, serverStatusHashtable = null, 
      contextEntry = null;
    Dictionary generatedTempFiles = new Hashtable(1);
    ParamList commonParams = null;
    boolean errFound = false;
    int errorCode = 0, tempStatus = 0;
    StringTokenizer st1, st2;
    
    long pid = 0;
    
    // The event log entry id becomes the task id of all events for this job. If no id can be
    // obtained, the current time in milliseconds is used instead.
    try{
      EventLog logger = (EventLog) myApp.getInterfaceImplementer("EventLog");
      pid = logger.getEntryID();
    }
    catch(Exception e){
      if(DEBUG_INFO)
        CommonUtil.debug("A unique task id for the mulit config job could not be obtained: "  + 
          e.toString());
      pid = (new Date()).getTime(); // Using time stamp as a unique id
    }

    try{      
      synchronized(syncObj){
        // configStatus values: 0 means running, 1 means finished without errors, 2 means finished
        // with at least one failed unit or an abort.
        itsContext.put("configStatus", new Integer(EventCodes.STATUS_RUNNING));
        createEvent(pid, itsContext);
        
        Object temp = itsContext.get("loginUsername");
        username = temp == null ? new String() : (String) temp;      
        temp = itsContext.get("loginPassword");
        password = temp == null ? new String() : (String) temp;      
        
        serverLoginInfo = (Hashtable) itsContext.get("serverLoginInfo");
        if(serverLoginInfo == null)
          serverLoginInfo = new Hashtable(1);
      
        commonParams = (ParamList) itsContext.get("commonParams");
      
        // A missing common list only aborts here when debug output is on. Otherwise null is passed
        // to the generator.
        if(commonParams == null && DEBUG_INFO){
          MultiConfigFailed e = 
            new MultiConfigFailed("no common params were found in the context");
          e.setErrorCode(MultiConfigFailed.INTERNAL_ERROR);
          throw e;
        }          
    
        String jobType = (String) itsContext.get("jobType");
        if(jobType == null){
          MultiConfigFailed e = 
            new MultiConfigFailed("no job type was found in the context");
          e.setErrorCode(MultiConfigFailed.INTERNAL_ERROR);
          throw e;
        }
           
        try{
          // One file is generated per config style the job type needs. The files are deleted in
          // the finally block whatever the outcome.
          generatedTempFiles = generateConfigFiles(jobType, commonParams);
        }
        catch(ConfigFileGenerator.GenerationFailed e){
          MultiConfigFailed tempE = new MultiConfigFailed("the config file(s) could not be generated");
          tempE.setErrorCode(MultiConfigFailed.CONFIG_GENERATION_ERROR);
          throw tempE;
        }
  
        temp = (String)itsContext.get("serversSelected");
        servers = temp == null ? new String() : (String) temp;
        temp = (String)itsContext.get("hostsSelected");
        hosts = temp == null ? new String() : (String) temp;

        serverStatusHashtable = new Hashtable(1);

        st1 = new StringTokenizer(servers, myServerMarker);
        st2 = new StringTokenizer(hosts, myServerMarker);
        
        Hashtable tempContext1 = null;
        

        while(st1.hasMoreTokens()){          
          server = st1.nextToken();
          host = st2.nextToken();

          BoxData tempBD = myBoxCache.findBox(server, host);
        
          String hostName = tempBD == null ? new String("") : 
          tempBD.getHostname();
        
          tempContext1 = new Hashtable(3);
          
          // If the unit is not in the BoxCache, its host name is shown as empty. The unit itself
          // fails later with error 11.
          tempContext1.put("hostname", hostName);
          
          // Every unit starts as status 3, waiting, with error 0, before any upload begins.
          tempContext1.put("status", new Integer(EventCodes.STATUS_QUEUED));
          tempContext1.put("error", new Integer(EventCodes.ERROR_NO_ERROR));
    
          serverStatusHashtable.put(server, tempContext1);
          
        }
       
        // Waiting threads are only woken after the full table and "shouldContinue" are in place,
        // so they never see a partial list.
        itsContext.put("configStatusInfo", serverStatusHashtable);
        itsContext.put("shouldContinue", new Boolean(true));      
        // wake up the threads waiting for the status info to be available
        syncObj.notifyAll();
      }
             
      // Uploads run outside the lock. Status updates after this point go into the same table
      // object that was already published.
      st1 = new StringTokenizer(servers, myServerMarker);
      st2 = new StringTokenizer(hosts, myServerMarker);
                
      String paramToStore;
        
      while(st1.hasMoreTokens()){          
       
        server = st1.nextToken();
        host = st2.nextToken();

        tempStatus = EventCodes.STATUS_FINISHED;
        errorCode = EventCodes.ERROR_NO_ERROR;

        contextEntry = (Hashtable)serverStatusHashtable.get(server);
        contextEntry.put("status", new Integer(EventCodes.STATUS_RUNNING));            
        serverStatusHashtable.put(server, contextEntry);
        itsContext.put("configStatusInfo", serverStatusHashtable);
        createEvent(pid, itsContext);
        
        String tempUsername = username,
                               tempPassword = password;

        // A unit that needed separate credentials during collection uses them here. All other
        // units use the common login.
        if(serverLoginInfo.containsKey(server)){
          ServerLoginInfo tempLoginInfo = 
            (ServerLoginInfo) serverLoginInfo.get(server);
          tempUsername = tempLoginInfo.getUsername();
          tempPassword = tempLoginInfo.getPassword();
        }
        
        try{
          BoxData tempBD = myBoxCache.findBox(server, host);
          if(tempBD == null){
            errorCode = EventCodes.ERROR_SERVER_NOT_FOUND;

            MultiConfigFailed tempE = 
              new MultiConfigFailed("unit not found in the BoxCache : " + server);
            tempE.setErrorCode(MultiConfigFailed.INTERNAL_ERROR);            
            
            throw tempE;
          }

          // The file is chosen by the config style of the unit type, which is a key of the map
          // from generateConfigFiles. If the job did not generate that style, the lookup yields
          // null.
          paramToStore = (String) generatedTempFiles.
            get(new Integer(ConfigFileGenerator.
               matchTypeWithConfigStyle(tempBD.getType())));
         
          storeUnitParams(server, host, tempUsername, tempPassword, paramToStore);
            
          tempStatus = EventCodes.STATUS_FINISHED;
        }
        catch(Exception e){

          if(e instanceof FileDownloadFailed){
            // Download error codes are translated into the codes reported per unit: 1 becomes 5, 6
            // becomes 2, and everything else becomes 10. Non-download failures keep the code
            // already set, 0 or 11 for a unit missing from the cache.
            switch(((FileDownloadFailed)e).getErrorCode()){
              case FileDownloadFailed.IO_ERROR:
                errorCode = EventCodes.ERROR_IO_ERROR;
                break;

              case FileDownloadFailed.NO_SUCH_FILE:               
                errorCode = EventCodes.ERROR_FILE_NOT_FOUND;                
                break;

              default:               
                errorCode = EventCodes.ERROR_UNKNOWN_ERROR;
                break;                
            }
          }

          if(DEBUG_INFO)
            CommonUtil.debug("unit could not be configured : " + server +
              " , reason : " + e.toString());
        
          tempStatus = EventCodes.STATUS_FINISHED_WITH_ERROR;
          // One failed unit does not stop the loop. It only makes the final configStatus 2.
          errFound = true;
        }

        contextEntry = (Hashtable)serverStatusHashtable.get(server);
        contextEntry.put("status", new Integer(tempStatus));
        contextEntry.put("error", new Integer(errorCode));       
        serverStatusHashtable.put(server, contextEntry);
        itsContext.put("configStatusInfo", serverStatusHashtable);
        createEvent(pid, itsContext);
        
      }//while(tokens are available)

      itsContext.put("configStatus", 
        errFound ? new Integer(EventCodes.STATUS_FINISHED_WITH_ERROR) : 
        new Integer(EventCodes.STATUS_FINISHED));
    
      createEvent(pid, itsContext);
    }
    catch(Exception e){
      // An abort before or during the loop also reports configStatus 2 in a final event.
      itsContext.put("configStatus", new Integer(EventCodes.STATUS_FINISHED_WITH_ERROR));
      createEvent(pid, itsContext);
      
      if(e instanceof MultiConfigFailed)
        throw(MultiConfigFailed) e;
      else{
        if(DEBUG_INFO)
          CommonUtil.debug("unexpected exception in collectParams : " + 
            e.toString());
        
        MultiConfigFailed tempE = new MultiConfigFailed(e.toString());
        tempE.setErrorCode(MultiConfigFailed.INTERNAL_ERROR);
        throw tempE;
      }          
    }
    finally{
      
      // Temporary config files are removed even when generation or upload fails. If generation
      // threw, the map is still the empty one created above.
      File tmpFile = null;
      for(Enumeration elems = 
            generatedTempFiles.elements(); elems.hasMoreElements();){
        tmpFile = new File((String) elems.nextElement());
        tmpFile.delete();
      }      
    }
   
  }
  
  
  /**
   * Downloads the config file, parses it, and then deletes it.
   *
   * @param host The address of the unit.
   * @param hostName The host name of the unit.
   * @param username The login username to use.
   * @param password The password to use.
   * @param isMaster A flag indicating if the params are to be collected from the
   * "copy" configuration master unit.
   * @return A Dictionary object that contains ContainerElement objects as values.
   *
   * @exception A checked exception is thrown if anything fails durcing the 
   * process.
   */
  public Dictionary collectUnitParams(String host, String hostName, String username, 
    String password, boolean isMaster) throws 
     FileDownloadFailed, ParseException
  {
    // Error 8 means the unit is not in the BoxCache. Error 5 means the login was rejected, and the
    // callers treat that code as a retryable login error.
    BoxData tempBD = myBoxCache.findBox(host, hostName);
    if(tempBD == null){
      if(DEBUG_INFO)
        CommonUtil.debug("collectUnitParams, unit could not be found in the BoxCache : " +
          host);
    
      FileDownloadFailed e = new FileDownloadFailed();
      e.setErrorCode(8);
      throw e;
    }
    
    if(!BoxUtil.tryToLogIn(myApp, host, hostName, username, password, true)){
      FileDownloadFailed e = new FileDownloadFailed("Username/password not accepted by unit " + host);
      e.setErrorCode(FileDownloadFailed.PASSWORD_ERROR);
      throw e;
    }

    String remoteFile = myASD.getConfigFileLocation(tempBD.getType());    
    // Downloads go to a new temporary name under the "temp_dir" setting, which defaults to
    // "./tmp". The local copy is removed once parsing returns.
    String localFile = myConfig.getSetting("temp_dir", "./tmp");    
    localFile = Util.getTempFileName(localFile, "config");    
    FTPUtil.download(host, username, password, remoteFile, localFile);    
    Dictionary paramList = parseConfigFile(localFile, isMaster);    
    new File(localFile).delete();
    return paramList;
  }

  
  /**
   * Performs the ftp file upload of the generated local config file to the 
   * unit.
   *
   * @param host The address of the unit.
   * @param hostName The host name of the unit.
   * @param username The username to use for connecting.
   * @param password The password to use for connecting.
   * @param configFile The name of the local config file.
   *
   * @exception An exception is thrown if anything fails durcing the 
   * process.
   */
  public void storeUnitParams(String host, String hostName, String username, String password,
    String configFile) throws FileDownloadFailed
  {
    // Same error 8 as in collectUnitParams. The generated file is uploaded to the config location
    // for the unit type that the ASD gives.
    BoxData tempBD = myBoxCache.findBox(host, hostName);
    if(tempBD == null){
      if(DEBUG_INFO)
        CommonUtil.debug("storeUnitParams, unit could not be found in the BoxCache : " +
          host);
    
      FileDownloadFailed e = new FileDownloadFailed();
      e.setErrorCode(8);
      throw e;
    }
    
    FTPUtil.upload(host, username, password, 
      myASD.getConfigFileLocation(tempBD.getType()), configFile);
  }


  /**
   * A wrapper method for making calls to parseConfigFile from 
   * ConfigFileParser easier.
   *
   * @param fileName The name of the file to parse.
   *
   * @exception A checked exception is thrown if anything fails durcing the 
   * process.
   */
  public Dictionary parseConfigFile(String fileName, boolean isFirstServer) throws 
    ParseException
  {
    // The flag marks the list from the copy master, or the first server.
    return myConfigFileParser.parseConfigFile(fileName, isFirstServer);
  }

    
  /**
   * Takes the unit parameters of a new box to process and calculates if it has
   * any parameter values in common with the rest. This is needed because the
   * list of common parameters has to be filtered each time a new unit is added.
   *
   * @param commonParams The ParamList currently containing all the known common
   * params.
   * @param newParams The ParamList from the current unit that will be combined
   * with the current list of params.
   * 
   * @return A new list of distinct common params.
   */
  protected ParamList calculateCommonParams(ParamList commonParams, 
    ParamList newParams)
  {
    // Groups and items are matched by name or, failing that, by one of their alternative ids. The
    // result keeps the names used in commonParams. A group with no items in common is dropped.
    ParamList result = new ParamList();
    
    Enumeration groups = null, subItems = null;
    ParamGroup subGroup = null, paramGroup = null;
    String groupKey = null, itemKey = null;
    ParamItem newItem = null, existingItem = null;
    boolean found = false;
    ParamGroup newGroup = null;
                                          
    for(groups = commonParams.elements();groups.hasMoreElements();){              
      
      subGroup = (ParamGroup) groups.nextElement();
      groupKey = subGroup.getName();
      
      found = false;
      
      // A group with an empty alternative-id string cannot be matched under another name, so it is
      // skipped when its name is absent.
      if(!newParams.containsKey(groupKey)){
        
        if(subGroup.getAlternativeIDs().equals(""))
          continue;
          
        Enumeration altIDs = subGroup.getAlternativeIDList().elements();
        for(;altIDs.hasMoreElements();){
            
          String tmpKey = (String) altIDs.nextElement();
          if(newParams.containsKey(tmpKey)){
            paramGroup = (ParamGroup) newParams.get(tmpKey);
            found = true;
            break;
          }
        }
        
        if(!found)
          continue;
      }
      else
        paramGroup = (ParamGroup) newParams.get(groupKey);
          
      newGroup = new ParamGroup(groupKey, subGroup.getAlternativeIDs());             
                
      for(subItems = subGroup.keys();
                           subItems.hasMoreElements();){
                            
        itemKey = (String) subItems.nextElement();
        newItem = (ParamItem) subGroup.get(itemKey);
        found = false;
        
        if(!paramGroup.containsKey(itemKey)){
          
          if(newItem.getAlternativeIDs().equals(""))
            continue;
              
          Enumeration altIDs = newItem.getAlternativeIDList().elements();
          for(;altIDs.hasMoreElements();){
            String tmpKey = (String) altIDs.nextElement();
            if(paramGroup.containsKey(tmpKey)){            
              existingItem = (ParamItem) paramGroup.get(tmpKey);              
              found = true;
              break;
            }
          }
          
          if(!found)
            continue;
        }
        else
          existingItem = (ParamItem) paramGroup.get(itemKey);
        
        // An empty common value is filled from the new unit. For example, "" and "80" give "80",
        // while "443" and "80" keep "443". The selected flag is the OR of both.
        if(newItem.getValue().equals("") && !existingItem.getValue().equals(""))
          newItem.setValue(existingItem.getValue());                    
                    
        if(!newItem.isSelectedForConfig() && existingItem.isSelectedForConfig())
          newItem.setSelectedForConfig(true);
                      
        // The item objects from commonParams are reused and changed in place, not copied.
        newGroup.put(itemKey, newItem);          
                     
      }              
                  
      if(!newGroup.isEmpty())
        result.put(groupKey, newGroup);
              
    }
          
    return result;
  }
  

  /**
   * Calls generate for all the styles that are needed to generate for the
   * particular job type.
   *
   * @param jobType The type of the job to configure.
   * @param commonParams The ParamList that will be given as input to generate.
   * @return A Dictionary object that has as keys a numeric value of the config
   * style and as value a String object containing the name of the file on the ESP
   * machine.
   */
  protected Dictionary generateConfigFiles(String jobType, 
    ParamList commonParams) throws ConfigFileGenerator.GenerationFailed
  {
    Hashtable tmpFiles = new Hashtable(1);
              
    // Styles are bit flags. A style is generated when it shares a bit with the job's style mask.
    // For example, a mask of 3 selects styles 1 and 2 but not 4.
    int jobStyle = myConfigFileGenerator.
                          matchTypeWithConfigStyle(jobType);

    String outFile = null;
    int style = 0;
      
    for(Enumeration e1 = myConfigFileGenerator.getStyles().
          elements();e1.hasMoreElements();){

      style = ((Integer) e1.nextElement()).intValue();

      if((style & jobStyle) != 0){
        outFile = Util.getTempFileName(myConfig.getSetting("temp_dir", "./tmp"), "config");            
        try{
          myConfigFileGenerator.generate(commonParams, outFile, style);
          tmpFiles.put(new Integer(style), outFile);
        }
        catch(ConfigFileGenerator.GenerationFailed e){
          if(DEBUG_INFO)
            CommonUtil.debug("generation failed for style " + String.valueOf(style));

          // One failed style aborts the whole generation. Files already written stay in temp_dir
          // because the map is never returned.
          throw e;
        }                        
      }
    }

    // A job type that matches no style is treated as a generation failure.
    if(tmpFiles.isEmpty()){
          
      if(DEBUG_INFO)
        CommonUtil.debug("job type did not generate config files " + 
          jobType);
     
      throw new ConfigFileGenerator.GenerationFailed();
    }
    
    return tmpFiles;
  }
  

  /**
   * A helper method for publishing the progress information of the process
   * as an event.
   *
   * @param taskId The unique id of the job.
   * @param itsContext The ESP context from which the information will be read.
   */
  protected void createEvent(long taskId, Dictionary itsContext)
  {
    Hashtable eventContext = null;

    EventBroker broker = null;
    try{
      // Progress events are optional. Without an EventBroker the update is silently skipped.
      broker = (EventBroker) myApp.getInterfaceImplementer("EventBroker");
    }
    catch(Exception e){
      if(DEBUG_INFO)
        CommonUtil.debug("MultiConfigMgr.createEvent: " + e.toString());
      return;
    }

    eventContext = new Hashtable(5);
                  
    eventContext.put("task_id", new Long(taskId));
    
    eventContext.put("time", new Date());
    eventContext.put("status", 
      (Integer)itsContext.get("configStatus"));
    Dictionary entries = (Dictionary) itsContext.get("configStatusInfo");
    if(entries != null)
      eventContext.put("entries", entries);
    
    // Every progress event uses event type 7 and carries the task id, the time, configStatus, and
    // the per-unit table when it exists.
    broker.newEvent(new Event(EventTypes.EV_MULTI_CONFIG_JOB_CHANGED, eventContext));      
  }
     
}
