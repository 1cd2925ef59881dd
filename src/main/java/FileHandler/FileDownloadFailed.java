package FileHandler;

/**
 * Class for exceptions thrown when a file could not be downloaded
 * Contains information about the reason as an error code
 */
public class FileDownloadFailed extends Exception
{	
	/**
	 * Error codes read through getErrorCode. A new instance holds INTERNAL_ERROR until
	 * setErrorCode is called.
	 */
	public final static int NO_ERROR						=0;
	public final static int IO_ERROR						=1;
	public final static int URL_ERROR					=2;
	public final static int OUTPUT_ERROR				=3;
	public final static int PROTOCOL_ERROR			=4;
	public final static int PASSWORD_ERROR			=5;
	public final static int NO_SUCH_FILE				=6;
	public final static int PROXY_ERROR				=7;
	public final static int INTERNAL_ERROR			=8;

/** Protected member that holds the error code as an integer. */
	protected int                            myErrorCode                  =INTERNAL_ERROR;
/** Constructs an <code>FileDownloadFailed</code> with no detail message.*/
   public FileDownloadFailed()
   {
      super();
   }

/** Constructs an <code>FileDownloadFailed</code> with the specified
      detail message.
      @param s   The detail message.
	*/
	public FileDownloadFailed(String s)
	{
		super(s);
	}

	/**
	 * Callers set one of the codes above after construction; without this call the code stays
	 * INTERNAL_ERROR.
	 */
	public void setErrorCode(int error)
	{
		myErrorCode=error;
	}

	public int getErrorCode()
	{
		return(myErrorCode);
	}

	public String toString()
	{
		// With the no-argument constructor the message is null and appears as the text null.
		return(new String("FileDownloadFailed exception : "+getMessage()+" , error code: "+myErrorCode));
	}
}
