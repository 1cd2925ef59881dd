package FileHandler;

import App.Application;

import RaldaLix.UnAuthorizedFileTransferException;

import ProgramSettings.Config;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;
import com.dortedex.thinwizard.Util;
import com.dortedex.thirdparty.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
* Class to download a file.
*/
public class FileHandlerMgr implements FileHandler
{
  protected static final int DOWNLOAD_BLOCK_SIZE=65535;
  private boolean DEBUG_INFO=false;
  protected Application myApp=null;
  protected Config myConfig=null;

 	/**
    * Creates an <i>FileHandlerMgr</i> object.
    */
  public FileHandlerMgr(Application app) throws StartupException
  {
    myApp=app;
    DEBUG_INFO=CommonUtil.isDebugActive(this.getClass());
    if(DEBUG_INFO) CommonUtil.debug("initializing FileHandlerMgr");
    try {
      // Any failure to get the Config implementer, including a failed cast, ends startup with
      // StartupException.
      myConfig=(Config)myApp.getInterfaceImplementer("Config");
    } catch(Exception e) { 
      CommonUtil.debug(e);
      throw new StartupException(); 
    }

  }

  public void finalize()
  {
    myConfig=null;
    myApp=null;
    if(DEBUG_INFO) CommonUtil.debug("finalizing FileHandlerMgr");
  }

  /**
   * Downloads the file specified
   * @param path             the path of the file to download.
   * @param localFileName    the local directory the file is downloaded to.
   */
  public synchronized void downloadFile(String path, String localFileName) throws FileDownloadFailed, UnAuthorizedFileTransferException
  {
		OutputStream out=null;
		String tempFileName=null;
		if(DEBUG_INFO) 
			CommonUtil.debug("FileHandler: Downloading file '"+path+"' to local path '"+localFileName+"'");
		// Data goes to a temporary file first, so the final name only appears after a complete
		// download and a successful rename.
		tempFileName=Util.getTempFileName(localFileName,"tmp");
		try 
		{
			out=new FileOutputStream(tempFileName);
		} 
		catch (IOException e) 
		{
			FileDownloadFailed fde=new FileDownloadFailed(e.toString()+" "+tempFileName);
			fde.setErrorCode(FileDownloadFailed.OUTPUT_ERROR);
			throw(fde);
		}

		try 
		{
			if(DEBUG_INFO) CommonUtil.debug("FileHandler: Using a direct HTTP connection");
			downloadFileHTTP(path,out);
			// Closed before the move so all written bytes are in the file being renamed.
			out.close();
			/*
    	 * Move the temporary file to its final name.
    	 */
      File fileOld=new File(CommonUtil.toInternalPath(tempFileName));
			// Get the start at the last path_separator char if present.
      String fileName=CommonUtil.toInternalPath(path);
      // Only the last component of path names the local file, e.g. with separator '/', 'a/b/x.bin'
      // gives 'x.bin' inside localFileName.
      int startPos=fileName.lastIndexOf(CommonUtil.internalFileSeparator);
      if(startPos!=-1)
	  		fileName=fileName.substring(startPos+1);
      // Add the filename to the download dir
      fileName=CommonUtil.toInternalPath(CommonUtil.fileConcat(localFileName,fileName));
      File fileNew=new File(fileName);
			// An existing target is removed first so it can be replaced; if the delete fails, the
			// rename below fails and the download is reported as failed.
			if (fileNew.exists()) 
			{
      	// Remove an existing file with the target name.
        fileNew.delete();
      }
			if(!fileOld.renameTo(fileNew)) 
      {
      	// the temporary file could not be renamed
        throw new IOException ("Temporary file could not be renamed. New name: "+fileName+", old name: "+tempFileName);
      }

    } 
		catch (UnAuthorizedFileTransferException e) 
		{
			// Rethrown unchanged so callers keep the authorization failure and the error code; any
			// other exception becomes FileDownloadFailed with the default INTERNAL_ERROR.
			throw(e);
		}
		catch (FileDownloadFailed e) 
		{
			throw (e);
		}
    catch (Exception e) 
		{
			throw(new FileDownloadFailed(e.toString()));
		}
		finally 
		{
			// Runs on success too; after a successful rename the temporary name is gone, so this
			// only removes leftovers of a failed run.
			try 
			{
				// Cleanup files that was left if/when errors where thrown
				out.close();
				File file=new File(tempFileName);
				file.delete();
			} 
			catch (IOException e)
       {}
		}

  }


	/**
	 * Downloads a file via HTTP.
	 * @param filePath the filepath of the file to be downloaded.
	 * @param fileOut the output stream.
	 */
	protected void downloadFileHTTP(String filePath, OutputStream fileOut) throws FileDownloadFailed, UnAuthorizedFileTransferException 
	{
		InputStream inputStream=null;
		URL url=null;
		String urlString="";
		
		//Get proxy settings.
		String useProxyServer="";
		int proxyServerPort=0;
			
		// p carries the MD5 helper's hex output of axispwd, e the axisuid setting, u the requested
		// path; values are appended as they are.
		urlString="http://www.vendor.example/techsup/thinwizard.php?p="+
		new MD5(myConfig.getSetting("axispwd")).asHex()+"&e="+myConfig.getSetting("axisuid")+"&u="+filePath;
		try 
		{
			useProxyServer=myConfig.getSetting("proxyServer","");
						
			// An empty or blank proxyServer setting means a direct connection.
			if ( useProxyServer.trim().equals("") )
			{
				url=new URL(urlString);
			} 
			else 
			{
				// With a proxy the whole target URL becomes the file part of a URL aimed at the
				// proxy host and port. A non-numeric port throws and is reported as IO_ERROR.
				proxyServerPort=Integer.parseInt(myConfig.getSetting("proxyServerPort","0"));				
				// Handle proxy. Need to be specified here since we manually open a connection.
				url=new URL("http", useProxyServer, proxyServerPort, urlString);			
			}
			HttpURLConnection connection=null;
			connection=(HttpURLConnection)url.openConnection();
			
			try
			{
				connection.connect(); 
			}
			catch (Exception e)
			{
				// Any connect failure is reported as unauthorized, not as a download failure.
				throw (new UnAuthorizedFileTransferException("No connection")); 
			}
			//if connection is indeed based on HTTP, check the response code
			if (connection instanceof HttpURLConnection) 
			{
				int code=-1;
				code=((HttpURLConnection)connection).getResponseCode();
				if(DEBUG_INFO)
					CommonUtil.debug("FileHandlerMgr:downloadFileHTTP response code"+code);
				// Only 401 is handled here; any other code goes on to reading the body.
				if (code==401) 
				{
					throw(new UnAuthorizedFileTransferException("Not authorized."));
				}
			}
			
			int count=0;
			// Up to five immediate tries to get the input stream; if all fail, inputStream stays
			// null.
			while(count<5) 
			{
				try 
				{
					inputStream=connection.getInputStream();
					break;
				} 
				catch (IOException e) 
				{
					count++;
				}
			}
		
			if (inputStream==null) 
			{
				Exception e=new Exception("Problem moving file from HTTP server.");
				throw (e);
			}
			int n=0;
			byte[] bytes=new byte[DOWNLOAD_BLOCK_SIZE];
			boolean firstNonNullByte=true;
			// Only the first block is checked for an HTML page; later blocks are written
			// unchecked.
			while ((n = inputStream.read(bytes)) >= 0) 
			{
				if (firstNonNullByte) 
				{
					firstNonNullByte=false;
					String tempString="";
					try
					{
						tempString=new String(bytes,0,6);
					}
					catch (Exception e) 
					{
						break;
					}
					// An HTML page instead of the file means the file was not found
					if (tempString.equalsIgnoreCase("<html>")) 
					{
						throw(new Exception("Problem finding file."));
					}
				}
				fileOut.write(bytes, 0, n);
			}
		} 
		catch (UnAuthorizedFileTransferException e) 
		{
			throw(e);
		}
		catch (Exception e) 
		{
			// Every failure other than a 401 or a failed connect ends here with IO_ERROR.
			FileDownloadFailed fde=new FileDownloadFailed("Exception while downloading file via , reason: "+e.toString());
			fde.setErrorCode(FileDownloadFailed.IO_ERROR);
			throw(fde);
		}
		finally
		{
			try
			{
				if (inputStream!=null) inputStream.close();
			}
			catch (IOException e)
			{}
		}
	}

public void copyFile(String srcFile, String destFile) throws FileDownloadFailed
{
    File myFile;

    try {
      // Check that the file exists,...
      myFile = new File(srcFile);
      // A missing path and a directory both give NO_SUCH_FILE.
      if(!myFile.exists() || !myFile.isFile()) {
	FileDownloadFailed fncf=new FileDownloadFailed(srcFile+" could not be found");
	fncf.setErrorCode(FileDownloadFailed.NO_SUCH_FILE);
	throw(fncf);
      }
      // ...and that we can read it.
  
      if(!myFile.canRead()) {
	FileDownloadFailed ice=new FileDownloadFailed(srcFile+" could not be read");
	ice.setErrorCode(FileDownloadFailed.IO_ERROR);
	throw(ice);
      }
    } catch(NullPointerException npe) { // srcFile is probably null, check the input parameters
      if(DEBUG_INFO) CommonUtil.debug("NULL parameters were passed to FileHandler.copyFile");
      FileDownloadFailed fdf=new FileDownloadFailed(npe.toString());
      fdf.setErrorCode(FileDownloadFailed.INTERNAL_ERROR);
      throw(fdf);
	}

    FileInputStream in=null;
    FileOutputStream out=null;
    byte b[]=new byte[1024];
    int num=0;
    
    try {
      in=new FileInputStream(srcFile);
      // destFile is created or truncated before any byte is copied.
      out=new FileOutputStream(destFile);
      while((num=in.read(b))!=-1) {
	  out.write(b, 0, num);
      }
    } catch(IOException e) {
      if(DEBUG_INFO) CommonUtil.debug("Exception while copying file "+srcFile+" to file "+destFile+", reason: "+e.toString());
      FileDownloadFailed ice=new FileDownloadFailed(e.toString());
      ice.setErrorCode(FileDownloadFailed.IO_ERROR);
      throw(ice);
    } finally {
	    try {
        if(in!=null) in.close();
      } catch(IOException e) {}
      try {
        if(out!=null) out.close();
      } catch(IOException e) {}
    }

  }
}
