package MultiConfig;

import FileHandler.FileDownloadFailed;

import java.text.ParseException;
import java.util.Dictionary;

/**
 * Extended interface for MultiConfig.
 * Use this interface for subclassing and implementing your own handling of the internal structures
 */

public interface MultiConfig {
   /**
    * Collects the parameters from "master unit".
    * Used for calling the superimposed method of MultiConfig
    * @param unitParams The collected parameters will be in this Dictionary (passed by reference)
    * @exception MultiConfigFailed is raised if any error
    */
   public void collectParams(java.util.Dictionary unitParams) throws MultiConfigFailed;   
   
   /**
    * Configures all attached units.
    * Used for calling the superimposed method of MultiConfig
    * @param unitParams The units (and their paramerters) to configure
    * @exception MultiConfigFailed is raised if any error
    */
   public void configureUnits(java.util.Dictionary unitParams) throws MultiConfigFailed;   
   
   /**
    * Collects the parameters from "master unit" with a login error.
    * Used for calling the superimposed method of MultiConfig
    * @param unitParams The collected parameters will be in this Dictionary (passed by reference)
    * @exception MultiConfigFailed is raised if any error
    */   
   public void collectParamsLoginError(java.util.Dictionary unitParams) throws MultiConfigFailed;
   
   /**
    * Collects the parameters from the given attached unit. I.e. the <em>host</em> is not the master
    * unit.
    * Used for calling the superimposed method of MultiConfig
    * @param host IP address/server name of the FTP/HTTP server
    * @param hostName The host name of the unit
    * @param username Remote unit user name
    * @param password Remote unit password
    * @return Dictionary holding the units current parameters
    * @exception FileDownloadFailed is raised if any error
    * @exception java.text.ParseException is raised if any error
    */  
   public Dictionary collectUnitParams(String host, String hostName, String username,
         String password, boolean isMaster) throws FileDownloadFailed, java.text.ParseException ;
    
   /**
    * Stores the parameters on the given attached unit. I.e. the <em>host</em> is not the master
    * unit.
    * Used for calling the superimposed method of MultiConfig
    * @param host IP address/server name of the FTP/HTTP server
    * @param hostName The host name of the unit
    * @param username Remote unit user name
    * @param password Remote unit password
    * @param configFile name of the local config file
    * @exception FileDownloadFailed is raised if any error
    */      
   public void storeUnitParams(String host, String hostName, String username,
                                        String password, String configFile) throws FileDownloadFailed;
    
   /**
    * Converts a text-file which contains name/value pairs to a Dictionary of name/value pairs.
    * @param filename path to a valid file that will be converted, incl. filename
    * @param preLoaded preloading flag
    * @return the created Dictionary
    * @exception ParseException is raised if any error
    */
   public Dictionary parseConfigFile(String filename, boolean preLoaded) throws java.text.ParseException;
   
}
