package EventLog;

/**
 * Contains the status and error codes for the event log.
 */
public class EventCodes {

  /**
   * Status of an entry: running. 
   */
  public static final int STATUS_RUNNING = 0;

  /**
   * Status of an entry: finished.
   */
  public static final int STATUS_FINISHED = 1;

  /**
   * Status of an entry: errors.
   */
  public static final int STATUS_FINISHED_WITH_ERROR = 2;

  /**
   * Status of an entry: queued.
   */
  public static final int STATUS_QUEUED = 3;

  /**
   * Status of an entry: stopped.
   */
  public static final int STATUS_STOPPED = 4;

  /**
   * Status of an entry: stopping.
   */
  public static final int STATUS_STOPPING = 5;

  /**
   * Status of an entry: created.
   */
  public static final int STATUS_CREATED = 6;

  /**
   * Error code 0: no errors.
   */
  public static final int ERROR_NO_ERROR = 0;

  /**
   * Error code 1: could not connect the server.
   */
  public static final int ERROR_COULD_NOT_CONNECT = 1;

  /**
   * Error code 2: could not find the file.
   */
  public static final int ERROR_FILE_NOT_FOUND = 2;

  /**
   * Error code 3: could not save file locally on disk.
   */
  public static final int ERROR_COULD_NOT_WRITE_LOCAL_FILE = 3;

  /**
   * Error code 4: the file was invalid.
   */
  public static final int ERROR_INVALID_FILE = 4;

  /**
   * Error code 5: general IO error.
   */
  public static final int ERROR_IO_ERROR = 5;

  /**
   * Error code 6: the firmware transfer failed.
   */
  public static final int ERROR_FIRMWARE_TRANSFER_FAILED = 6;

  /**
   * Error code 7: failed to turn on binary mode.
   */
  public static final int ERROR_BINARY_MODE_FAILED = 7;

  /**
   * Error code 8: failed to open local file.
   */
  public static final int ERROR_LOCAL_FILE_OPEN_FAILED = 8;

  /**
   * Error code 9: the unit rejects the file.
   */
  public static final int ERROR_UNIT_REJECTS_FILE = 9;

  /**
   * Error code 10: general error code -- unexpected error.
   */
  public static final int ERROR_UNKNOWN_ERROR = 10;

  /**
   * Error code 11: the server was not found.
   */
  public static final int ERROR_SERVER_NOT_FOUND = 11;

  /**
   * Error code 12: the task has been stopped.
   */
  public static final int ERROR_TASK_STOPPED = 12;

  /**
   * Error code 13: the task has been killed.
   */
  public static final int ERROR_TASK_KILLED = 13;

  /**
   * Error code 14: the task already has errors.
   */
  public static final int ERROR_TASK_ALREADY_HAS_ERRORS = 14;

  /**
   * Error code 16: the login failed.
   */
  public static final int ERROR_LOGIN_FAILED = 16;

  /**
   * Error code 21: could not retrieve the firmware file.
   */
  public static final int ERROR_COULD_NOT_RETRIEVE_FIRMWARE_FILE = 21;

  /**
   * Error code 22: the server is still running an old version.
   */
  public static final int ERROR_STILL_RUNNING_OLD_VERSION = 22;

  /**
   * Error code 23: the server is unknown after a rescan.
   */
  public static final int ERROR_UNKNOWN_SERVER_AFTER_RESCAN = 23;

  /**
   * Error code 24: not authorized to get the file.
   */
  public static final int ERROR_NOT_AUTHORIZED_TO_GET_FILE = 24;

}
