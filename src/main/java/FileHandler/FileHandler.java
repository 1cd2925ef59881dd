package FileHandler;

import RaldaLix.UnAuthorizedFileTransferException;

public interface FileHandler 
{
  void downloadFile(String path, String localFileName) throws FileDownloadFailed, UnAuthorizedFileTransferException;
  void copyFile(String srcFile, String localFile) throws FileDownloadFailed;
}
