package MultiConfig;

import com.dortedex.CommonUtil;
import com.dortedex.OrderedListEnumerator;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parameter group used for storing a group of ParamItems
 * @see ParamItem
 * @see ParamList
 */

public class ParamGroup extends Dictionary{
   public static boolean DEBUG_INFO = CommonUtil.isDebugActive(ParamGroup.class);

   /**
    * Must stay index-aligned with mySpecialGroupsPrefixes; entry i of each describes the same
    * group.
    */
   protected static String mySpecialGroups[] = {"Destinations", "Profiles", "PaperSizes", "Subjects"};
   protected static String mySpecialGroupsPrefixes[] = {"Destination-", "Profile-", "PaperSize-", "Subject-"};
   
   protected Hashtable  myParameters;
   protected Vector     myParamsOrder;

   protected String myName;
   protected String myAlternativeIDs = null;
   protected final String myAltIDSeparator = "|";


   /**
    * Constructor
    * @param name Name of the group.
    */
   public ParamGroup(String name){
      // Throws NullPointerException if name is null.
      myName = new String(name);
      myParameters = new Hashtable(1);
      myParamsOrder = new Vector();
   }

   /**
    * Constructor
    * @param name Name of the group.
    * @param altrIDs Binds the group to an alternative ID and also defines the version of the attribute
    * it is described by
    */
   public ParamGroup(String name, String altrIDs){
      this(name);
      // Expected form is pairs "version|ID|version|ID"; the parsing methods below depend on it.
      myAlternativeIDs = altrIDs;
   }

   /**
    * Finalizes this object
    */
   public void finalize(){
      myParamsOrder.removeAllElements();
      myParamsOrder = null;
      myParameters.clear();
      myParameters = null;
   }

   /**
    * Returns an enumeration of the elements in the ParamGroup in insertion order.
    * @return the enumerated elements belonging to this group
    * @see OrderedListEnumerator
    */
   public Enumeration elements(){
      // Values are yielded in the order recorded in myParamsOrder.
      return new OrderedListEnumerator(myParameters, myParamsOrder);
   }

   /**
    * Returns the parameter whose key is the specified name.
    * @return the parameter whose key is the specified name
    */
   public Object get(Object name){
      if(!(name instanceof String)){
         CommonUtil.debug("ParamGroup.get was invoked with a wrong type");
         return(null);
      }
      return(myParameters.get(name));
   }

   /**
    * Indicates if this group contains no elements (and no order)
    * @return true if the groups is empty else false
    */
   public boolean isEmpty(){
      return(myParameters.isEmpty());
   }

   /**
    * Returns an enumeration of the keys in this Group in the same order as they were inserted.
    * @return an enumeration of the keys in this Group
    */
   public Enumeration keys(){
      return(myParamsOrder.elements());
   }

   /**
    * Maps the specified name name to the specified value in this Group. 
    * Neither the key nor the value can be null. The value can be retrieved by calling the get method with a key that is equal to the original key.
    * @param name the key to hash on
    * @param value the value to relate to the key
    * @see Hashtable.put(Object key, Object value);
    */
   public Object put(Object name, Object value){
      // Only String keys with ParamItem values are stored; anything else is logged and dropped.
      if(name instanceof String && value instanceof ParamItem){
         // A name already present keeps its place in the order list; only its value is replaced.
         if(!myParameters.containsKey(name))
            myParamsOrder.addElement(name);
         return(myParameters.put(name, value));
      }else{
         CommonUtil.debug("ParamGroup.put was invoked with a wrong type");
         return(null);
      }
   }

   /**
    * Removes the parameter whose key is the specified name from the ParamGroup.
    * @param name the key of the parameter to remove
    */
   public Object remove(Object name){
      if(!(name instanceof String)){
         CommonUtil.debug("ParamGroup.remove was invoked with a wrong type");
         return(null);
      }
      myParamsOrder.removeElement(name);
      return(myParameters.remove(name));
   }

   /**
    * Returns the number of parameters in this ParamGroup.
    * @return the number of parameters in this ParamGroup
    */
   public int size(){
      return(myParameters.size());
   }

   /**
    * Finds if the <code>name</code> is stored as a parameter in this ParamGroup.
    * @param name the name to find
    * @return true if the parameter is found else false
    */
   public boolean containsKey(Object name){
      if(!(name instanceof String)){
         CommonUtil.debug("ParamGroup.containsKey was invoked with a wrong type");
         return(false);
      }
      return(myParameters.containsKey(name));
   }

   /**
    * Returns the name of the group
    * @return the name of the group
    */
   public String getName(){
      return(myName);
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
    * removes the version descriptor
    * @return Alternative IDs in an String Vector (version descriptor excluded)
    * @see Vector
    */
   public Vector getAlternativeIDList(){
      Vector myList = new Vector();
      if(myAlternativeIDs == null)
         return(myList);

      // Tokens alternate version, ID; an odd count throws NoSuchElementException on the last step.
      StringTokenizer myTokens = new StringTokenizer(myAlternativeIDs, myAltIDSeparator);
      while(myTokens.hasMoreElements()){
         // Skips the version token and keeps the ID after it.
         myTokens.nextToken();
         myList.addElement(myTokens.nextToken());
      }
      return(myList);
   }

   /**
    * Returns one of the alternative IDs for this specific group dependent on which attribute version
    * to be used. The attribute version determines which alternative ID to return
    * @param attributeVersion attribute version number
    * @return found alternative ID
    * @see ParamList
    */
   public String getAlternativeID(int attributeVersion){
      if(myAlternativeIDs == null)
         return(new String(""));

      // The version is mapped to a label that is searched for as a plain substring of the stored
      // string.
      String matchAltID = ConfigFileGenerator.matchConfigStyleWithType(attributeVersion);

      // A substring match can hit inside another token, such as within an ID.
      int tmpLoc = myAlternativeIDs.indexOf(matchAltID);
      if(tmpLoc == -1)
         return(new String(""));
      // Finds the separator after the matched version; the ID starts right after it.
      tmpLoc = myAlternativeIDs.indexOf(myAltIDSeparator, tmpLoc);
      tmpLoc++;
      // indexOf gave -1, so the match had no following ID.
      if(tmpLoc == 0)
         return(new String(""));

      int tmpLoc2 = myAlternativeIDs.indexOf(myAltIDSeparator, tmpLoc);
      // Last pair: the ID runs to the end of the string.
      if(tmpLoc2 == -1)
         return(myAlternativeIDs.substring(tmpLoc));
      tmpLoc2++;

      // tmpLoc2 was incremented above, so tmpLoc2-1 is the separator itself: "v1|A|v2|B" yields
      // "A".
      return(myAlternativeIDs.substring(tmpLoc, tmpLoc2-1));
   }

   /**
    * Checks whether a parameter group name corresponds to one of the special
    * group instances, i.e. dynamically size groups as Destinations, Profiles
    * etc.
    * @param paramGrpName name of parameter group to check
    * @return true if the parameter group is an instance of one of the special
    * groups else false
    * @see ParamGroup.matchSpecialGroupInstanceWithGroup();
    */
   public static boolean isInstanceOfSpecialParamGroup(String paramGrpName)
   {
      int i = 0;      
      try {
         while(true) {            
            // The loop ends when the index passes the array and throws; that exception is the
            // not-found path.
            if (paramGrpName.startsWith(mySpecialGroupsPrefixes[i])) {
               return true;
            }
            i++;
         }
      }
      catch (IndexOutOfBoundsException exc) {
         // ok, not found
      }
      return false;
   }

   /**
    * Checks whether a parameter group name corresponds to one of the special
    * group instances, i.e. dynamically size groups as Destinations, Profiles
    * etc.
    * @param paramGrpName name of parameter group to check
    * @return the special parameter group as string (if it is of one of
    * the special instances) else the input string
    * @see ParamGroup.isInstanceOfSpecialParamGroup();
    */
   public static String matchSpecialGroupInstanceWithGroup(String paramGrpName)
   {
      int i = 0;      
      try {
         while(true) {            
            if (paramGrpName.startsWith(mySpecialGroupsPrefixes[i])) {
               // Example: "Profile-3" maps to "Profiles".
               return new String(mySpecialGroups[i]);
            }
            i++;
         }
      }
      catch (IndexOutOfBoundsException exc) {
         // ok, not found
      }
      // Names that match no prefix are returned unchanged.
      return paramGrpName;
   }


   /**
    * Returns a string version of the parameters in this group
    */
   public String toString() {
      return (myParameters.toString());
   }
}
