package MultiConfig;

/**
 * Base exception class for the MultiConfig application
 */
public class MultiConfigFailed extends Exception {
   /**
    * Codes usable with setErrorCode; any other integer is accepted too.
    */
   public final static int NO_ERROR                  = 0;
   public final static int MASTER_NOT_ACCESIBLE      = 1;
   public final static int CONFIG_GENERATION_ERROR   = 2;
   public final static int ASD_ERROR                 = 3;
   public final static int INTERNAL_ERROR            = 99;
   
   /**
    * Stays INTERNAL_ERROR unless a caller sets a code explicitly.
    */
   protected int myErrorCode = INTERNAL_ERROR;
   
   /**
    * Constructs a MultiConfigFailed exception with no detail message. 
    */
   public MultiConfigFailed() {super();}

   /**
    * Constructs a MultiConfigFailed exception with a detail message. 
    * A detail message is a String that describes this particular exception.
    * @param s the String containing a detail message
    */
   public MultiConfigFailed(String s) {super(s);}   
   
   /**
   * Sets the error code
   * @param num the error code
   */
  public void setErrorCode(int num) {
     myErrorCode = num;
  }

  /**
   * Gets the error code
   * @return the error code
   */
  public int getErrorCode() {
     return myErrorCode;
  }   
   
   /**
    * Includes the error code so logged messages keep the category.
    */
   public String toString() {
      return new String(
         "MultiConfigFailed exception : "+getMessage()+
         " , error code: "+myErrorCode);
   }      
}
