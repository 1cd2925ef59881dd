package MultiConfig;

import com.dortedex.CommonUtil;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.StringSubstitution;
import org.apache.oro.text.regex.Util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Handler for the 'paramDescriptors' file. Reads a file with parameter descriptor strings 
 */

public class ParamDescriptorsHandler{

   //for debugging, set to true to get on-screen info
   private boolean DEBUG_INFO = false;

   protected Hashtable myList = null;
   protected PatternMatcher myPatternMatcher;
   protected Pattern myPattern;

   /**
    * Constructor. Sets up the ParamDescriptors file
    */
   public ParamDescriptorsHandler(){
      DEBUG_INFO = CommonUtil.isDebugActive(getClass());
      if(DEBUG_INFO)
         CommonUtil.debug("initializing ParamDescriptorsHandler");

      myPatternMatcher = new Perl5Matcher();
      try{
         // Non-greedy match: with two references on one line, group 1 holds the first ID only.
         myPattern = new Perl5Compiler().compile("~(.*?)~");
         // Any failure here is only logged, leaving myList null so a later get throws
         // NullPointerException.
         load(CommonUtil.toPath("./app_data/paramDescriptors"));
      }catch(Exception e){
         if(DEBUG_INFO)
            CommonUtil.debug(e.toString());
      }
   }

   /**
    * Finalizes this object
    */
   public void finalize(){
      myPattern = null;
      myPatternMatcher = null;
      myList = null;
      if(DEBUG_INFO)
         CommonUtil.debug("finalizing ParamDescriptorsHandler");
   }

   /**
    * Looks up the descriptor for the given ID, replacing ~ID~ references with their descriptors
    * @return a new String with parameter descriptor's value or, if nothing is found,
    * the ID parameter string, i.e the <code>myID</code> local variable.
    */
   public String get(String myID){
      String tmpValue = (String)myList.get(myID);
      if(tmpValue == null){
            if(DEBUG_INFO)
               CommonUtil.debug("param descriptor ID not found in resource file: "+myID);
            // An unknown ID is returned as its own text so callers always get a non-null string.
            return(new String(myID));
      }else{
         PatternMatcherInput input = new PatternMatcherInput(tmpValue);
         // Each pass replaces the first ~ID~ reference and scans the updated value again until
         // none remain.
         while(myPatternMatcher.contains(input, myPattern)){
            MatchResult result = myPatternMatcher.getMatch();
            String tmpID = result.group(1);
            // Recursive lookup; a descriptor that refers back to itself, directly or through
            // others, never ends.
            String paramValue = get(tmpID);
            // If a referenced ID is unknown, the whole lookup falls back to returning the ID asked
            // for.
            if(paramValue.equals(tmpID))
               return(new String(myID));
            tmpValue = Util.substitute(myPatternMatcher, myPattern, new StringSubstitution(paramValue), tmpValue, 1);
         }
      }
      return(tmpValue);
   }

   /**
    * Loads the Hashtable
    * @param fileName the full descriptor of the filename to load
    */
   public void load(String fileName)
                           throws IOException{
      // Replaces any earlier table, so reloading drops all old descriptors.
      myList = new Hashtable(10);
      FileInputStream myFile = new FileInputStream(CommonUtil.toPath(fileName));
      BufferedReader in = new BufferedReader(new InputStreamReader(myFile));

      StringTokenizer myParams = null;
      String myLine = null;
      //separator between descriptor ID and value
      String delimiter = new String("=");

      while((myLine = in.readLine()) != null){
         // Lines that are empty or do not start with a letter or digit, such as comments, are
         // skipped.
         if(!myLine.equals("") && Character.isLetterOrDigit(myLine.charAt(0))){
            myParams = new StringTokenizer(myLine, delimiter, false);
            // Needs exactly one '=' with text on both sides; "a=b=c" or "a=" fails the whole load.
            if(myParams.countTokens() == 2){
               try {
                  myList.put(myParams.nextToken().trim(), myParams.nextToken().trim());
               }catch(Exception e){
                  if(DEBUG_INFO)
                     CommonUtil.debug(e);
                  myFile.close();
                  throw new IOException("Could not create descriptor item");
               }
               myParams = null;
            }else{
               // The file stream is not closed on this path, unlike the catch above.
               throw new IOException("Incorrect descriptor definition found in " +
                     fileName + ", bad number of items");
            }
         }
      }
      myFile.close();
   }
}
