package MultiConfig;

import FileHandler.FileDownloadFailed;

import com.dortedex.CommonUtil;
import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Helper functions used for uploading or downloading files to a server using FTP
 */
class FTPUtil{

   /**
    * Read once at class load; changing the debug setting later has no effect on this class until
    * it is reloaded.
    */
   public static boolean DEBUG_INFO = CommonUtil.isDebugActive(FTPUtil.class);

   /**
    * Selector values passed to contactServer; any other value connects and logs in but transfers
    * nothing.
    */
   protected static final int UPLOAD = 0;
   protected static final int DOWNLOAD = 1;

   /**
    * Uploads a file to a given location on a FTP server
    * @param server the IP address (or DNS name) of the server
    * @param username FTP user name
    * @param password FTP password
    * @param remotePath the file and path on the server as seen from the server perspective
    * eg. /home/joe/configs/cfg.dmp
    * @param fileName the name of the file that should be uploaded, this must be a readable
    * file from local (client context) perspective
    * @exception FileDownloadFailed if any error occurs
    */
   public static void upload(String server, String username, String password, String remotePath, String fileName)
                                                     throws FileDownloadFailed{

      if (DEBUG_INFO) {
         CommonUtil.debug("FTPUtil: Uploading file '"+fileName+"' to remote path '"+remotePath+"'");
         CommonUtil.debug("FTPUtil: Using FTP server "+server);
      }
      // All connection, login and transfer failures arrive here as FileDownloadFailed, even for an
      // upload.
      contactServer(server, username, password, remotePath, fileName, UPLOAD);
   }

   /**
    * Downloads a file from a given location on a FTP server
    * @param server the IP address (or DNS name) of the server
    * @param username FTP user name
    * @param password FTP password
    * @param remotePath the file and path on the server as seen from the server perspective
    * eg. /home/joe/configs/cfg.dmp
    * @param fileName the name of the file the download is written to, this must be a writeable
    * file from local (client context) perspective
    * @exception FileDownloadFailed if any error occurs
    */
   public static void download(String server, String username, String password, String remotePath, String fileName)
                                                     throws FileDownloadFailed{

      if (DEBUG_INFO) {
         CommonUtil.debug("FTPUtil: Downloading file '"+fileName+"' from remote path '"+remotePath+"'");
         CommonUtil.debug("FTPUtil: Using FTP server "+server);
      }
      contactServer(server, username, password, remotePath, fileName, DOWNLOAD);
   }

   /**
    * Does the actual contact with the server
    * @param server the IP address (or DNS name) of the server
    * @param username FTP user name
    * @param password FTP password
    * @param remotePath the file and path on the server as seen from the server perspective
    * eg. /home/joe/configs/cfg.dmp
    * @param fileName the name of the local file to upload or to write the download to
    * @param operation upload/download
    * @exception FileDownloadFailed if any error occurs
    */
   protected static void contactServer(String server, String username, String password,
                                   String remotePath, String fileName, int operation)
                                                     throws FileDownloadFailed{
      // A new client per call, so no connection state is shared between transfers.
      FTPClient ftpc = new FTPClient();

      // The protocol trace goes to standard error and is attached before connecting so the
      // greeting is traced too.
      if(DEBUG_INFO)
         ftpc.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.err)));

      // Connect is outside the try/finally below, so a failed connect never reaches quit().
      try {
         ftpc.connect(server);
      } catch (Exception e){
         FileDownloadFailed newE = new FileDownloadFailed(
            "Could not connect to server " +server+
            " reason: "+e);
         // Error code 1 marks a transport-level failure; the same code is used for login and
         // transfer I/O errors.
         newE.setErrorCode(1);
         throw newE;
      }

      try {
         // Connecting can succeed while the server still refuses service, so the greeting reply
         // code is checked separately.
         int reply = ftpc.getReplyCode();
         if(FTPReply.isPositiveCompletion(reply) == false){
            FileDownloadFailed newE = new FileDownloadFailed(
               "Could not connect to server " +server +" reply code: "+reply);
            // Code 2 means the server answered but refused the connection.
            newE.setErrorCode(2);
            throw newE;
         }

         boolean ret = false;
         try{
            // login returns false on rejected credentials and throws only on I/O failure; the two
            // cases get different codes.
            ret = ftpc.login(username, password);
         }catch(IOException f){
            FileDownloadFailed newE = new FileDownloadFailed(
               "Could not login to FTP server " +server+
               " reason: "+f.toString());
            newE.setErrorCode(1);
            throw newE;
         }
         if(ret == false){
            FileDownloadFailed newE = new FileDownloadFailed(
               "Username/password not accepted by FTP server " +server);
            // Code 5 is kept apart from code 1 so callers can tell bad credentials from network
            // trouble.
            newE.setErrorCode(5);
            throw newE;
         }

         // Binary mode must be set after login and before any transfer, otherwise files may be
         // altered by line-ending conversion.
         try {
            ftpc.setFileType(FTPClient.BINARY_FILE_TYPE);
         } catch (IOException e) {
            FileDownloadFailed newE = new FileDownloadFailed(
               "Could not set the FTP connection to binary mode " +server);
            newE.setErrorCode(4);
            throw newE;
         }

         // Only the two known operation values transfer anything; an unknown value ends silently
         // after the session is set up.
         switch(operation){
         case UPLOAD:
            upload(ftpc, remotePath, fileName);
            break;
         case DOWNLOAD:
            download(ftpc, remotePath, fileName);
            break;
         default:
            if (DEBUG_INFO)
               CommonUtil.debug("FTPUtil: no operation specfied");
         }
      }finally{
         // Runs on success and on every failure after connecting, so the session is always ended
         // once connected.
         try {
            if (DEBUG_INFO)
               CommonUtil.debug("disconnecting");
            // Errors from quit are only logged so they never hide the exception that got us here.
            ftpc.quit();
         }catch(Exception e){
            if (DEBUG_INFO)
               CommonUtil.debug("closing connection : "+e);
         }
         // QUIT only asks the server to end the session; the socket is closed here.
         try {
            ftpc.disconnect();
         }catch(IOException e){}
      }
   }

   /**
    * Store the file on the server
    */
   protected static void upload(FTPClient ftpc, String remotePath, String fileName)
                                                     throws FileDownloadFailed{
      FileInputStream fis = null;
      boolean ret = false;
      try{
         // The local file must exist and be readable; otherwise the IOException becomes error code
         // 1.
         fis = new FileInputStream(fileName);
         // false means the server rejected the store, reported as code 6 instead of an I/O error.
         ret = ftpc.storeFile(remotePath, fis);
         if(ret == false){
            FileDownloadFailed newE = new FileDownloadFailed(
               "Could not store file " +fileName + " in remote path " + remotePath);
            newE.setErrorCode(6);
            throw newE;
         }
      }catch(IOException e){
         FileDownloadFailed newE = new FileDownloadFailed(
            "File could not be uploaded, reason: "+e.toString());
         newE.setErrorCode(1);
         throw newE;
      }finally{
         // fis stays null if opening failed, so only an opened stream is closed.
         if(fis != null){
            try{
               fis.close();
            }catch(IOException e){}
         }
      }
   }

   /**
    * Retrieve the file from the server
    */
   protected static void download(FTPClient ftpc, String remotePath, String fileName)
                                                     throws FileDownloadFailed{
      FileOutputStream fos = null;
      boolean ret = false;
      try{
         // Creates or truncates the local file before the transfer, so a failed download can leave
         // an empty or partial file.
         fos = new FileOutputStream(fileName);
         // false means the server refused to send the file, reported as code 6.
         ret = ftpc.retrieveFile(remotePath, fos);
         if(ret == false){
            FileDownloadFailed newE = new FileDownloadFailed(
               "Could not retrieve file " +fileName + " from remote path " + remotePath);
            newE.setErrorCode(6);
            throw newE;
         }
      }catch(IOException e){
         FileDownloadFailed newE = new FileDownloadFailed(
            "File could not be downloaded, reason: "+e.toString());
         newE.setErrorCode(1);
         throw newE;
      }finally{
         // Close errors are ignored so they cannot replace the transfer result.
         if(fos != null){
            try{
               fos.close();
            }catch(IOException e){}
         }
      }
   }
}
