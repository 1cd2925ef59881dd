package MultiConfig;

import com.dortedex.CommonUtil;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class represents an individual paramter. Paramter values and methods for getting a
 * paramters name (obvious, no?!?) and value.
 *
 * @see ParamList
 */

public class ParamItem{
   public static boolean DEBUG_INFO = CommonUtil.isDebugActive(ParamItem.class);

   protected String myName;
   protected String myValue;
   protected boolean iAmSelectedForConfig;
   protected String myAlternativeIDs = null;
   protected final String myAltIDSeparator = "|";
   protected String myHTMLTypeString = null;

   /**
    * Constructor
    * @param name Name of the parameter
    * @param value Value of the parameter
    */
   public ParamItem(String name, String value){
      myName = new String(name);
      // A null value is kept as null here but read back as "" by getValue.
      myValue = (value==null) ? null : new String(value);
      iAmSelectedForConfig = false;
   }

   /**
    * Constructor
    * @param name Name of the parameter
    * @param value Value of the parameter
    * @param altrIDs includes both version descriptor and alternative IDs
    * @param htmlString includes alll HTML info found
    */
   public ParamItem(String name, String value, String altrIDs,
                                            String htmlString){
      this(name, value);
      myAlternativeIDs = altrIDs;
      myHTMLTypeString = htmlString;
   }

   /**
    * Finalizes this object
    */
   public void finalize(){
      myName = null;
      myValue = null;
   }

   /**
    * Returns the parameter's name
    * @return the parameter's name
    */
   public String getName() {
      return(myName);
   }

   /**
    * Returns the parameter's value
    * @return the parameter's value
    */
   public String getValue() {
      // Never returns null, so callers cannot tell an unset value from an empty one.
      return(myValue == null ? new String("") : myValue);
   }

   /**
    * Sets the value of this parameter
    * @param theValue the parameter's value
    */
   public void setValue(String theValue) {
      // Not copied, and null is allowed, the same as the constructor.
      myValue = theValue;
   }

   /**
    * Returns a string holding all alternative IDs with their attribute
    * version included, IDs that are separated by the <code>myAltIDSeparator</code>
    * local variable string
    * @return Alternative IDs string
    */
   public String getAlternativeIDs(){
      if(myAlternativeIDs == null)
         return(new String(""));
      return(myAlternativeIDs);
   }

   /**
    * Returns a string Vector with all alternative IDs, i.e. separates the IDs as stored and
    * removes the version descriptor.
    * Returns an empty Vector if no IDs stored locally
    * @return Alternative IDs in an String Vector (version descriptor excluded)
    * @see Vector
    */
   public Vector getAlternativeIDList(){
      Vector myList = new Vector();
      if(myAlternativeIDs == null)
         return(myList);

      // Tokens alternate version, ID; an odd count throws NoSuchElementException.
      StringTokenizer myTokens = new StringTokenizer(myAlternativeIDs, myAltIDSeparator);
      while(myTokens.hasMoreElements()){
         myTokens.nextToken();
         myList.addElement(myTokens.nextToken());
      }
      return(myList);
   }

   /**
    * Returns one of the alternative IDs for this specific paramItem dependent on which attribute version
    * to be used. The attribute version determines which alternative ID to return
    * or an empty String if there are no alternative IDs
    * @param attributeVersion attribute version number
    * @return found alternative ID
    * @see ParamList
    */
   public String getAlternativeID(int attributeVersion){
      if(myAlternativeIDs == null)
         return(new String(""));

      String matchAltID = ConfigFileGenerator.matchConfigStyleWithType(attributeVersion);

      // Substring search, so the match can land inside another token.
      int tmpLoc = myAlternativeIDs.indexOf(matchAltID);
      if(tmpLoc == -1)
         return(new String(""));
      tmpLoc = myAlternativeIDs.indexOf(myAltIDSeparator, tmpLoc);
      tmpLoc++;
      if(tmpLoc == 0)
         return(new String(""));

      int tmpLoc2 = myAlternativeIDs.indexOf(myAltIDSeparator, tmpLoc);
      if(tmpLoc2 == -1)
         return(myAlternativeIDs.substring(tmpLoc));
      tmpLoc2++;

      // tmpLoc2-1 is the separator position: "v1|A|v2|B" with v1 yields "A".
      return(myAlternativeIDs.substring(tmpLoc, tmpLoc2-1));
   }

   /**
    * Returns a String with the complete HTML info found or an empty string
    * if there is none
    * @return the HTML info
    */
   public String getHTMLTypeString(){
      if(myHTMLTypeString == null)
         return(new String(""));
      return(myHTMLTypeString);
   }

   /**
    * Returns a String with the HTML type of the parameter or an empty string
    * if there is no HTML info found
    * @return the HTML type
    */
   public String getHTMLType(){
      if(myHTMLTypeString == null)
         return(new String(""));
      // The HTML string is "type, details"; only the first comma splits, so details may have
      // commas of their own.
      int tmpIndex = myHTMLTypeString.indexOf(',');
      if(tmpIndex == -1)
         return(new String(myHTMLTypeString).trim());
      else
         return(myHTMLTypeString.substring(0, tmpIndex).trim());
   }

   /**
    * Returns a String with the HTML details for the parameter or an empty String
    * if there is no HTML info found
    * @return the HTML details
    */
   public String getHTMLDetails(){
      if(myHTMLTypeString == null)
         return(new String(""));
      int tmpIndex = myHTMLTypeString.indexOf(',');
      if(tmpIndex == -1)
         return(new String(""));
      else
         return(myHTMLTypeString.substring(tmpIndex + 1).trim());
   }

   /**
    * Indicates whether or not this parameter is selected for configuration
    * @return true if this parameter is selected for configuration else false
    */
   public boolean isSelectedForConfig(){
      return iAmSelectedForConfig;
   }

   /**
    * Marks whether this parameter is selected for configuration
    * @param config true if this parameter is selected else false
    * @see isSelectedForConfig
    */
   public void setSelectedForConfig(boolean config){
      iAmSelectedForConfig = config;
   }

   /**
    * Returns a string version of the parameter
    */
   public String toString() {
      StringBuffer retString = new StringBuffer( myName );
      retString.append( ", " );
      // An unset value prints as "null" here, unlike getValue.
      retString.append( myValue );
      return retString.toString();
   }
}
