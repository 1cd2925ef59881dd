package MultiConfig;

import com.dortedex.CommonUtil;
import com.dortedex.OrderedListEnumerator;

import java.text.ParseException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * List of parameter group(s). Contains a list with ParamGroups (which contains a set of ParamItems).
 * The order of groups and params can be restored with the enumerated elements returned from the
 * paramGroup Vector (myGroupOrder).
 * @see ParamGroup
 * @see ParamItem
 */
public class ParamList extends Dictionary{
   /**
    * Both markers are treated by StringTokenizer as sets of single characters, so "$$" splits on
    * each '$'.
    */
   protected static String myGroupMarker = new String("|");
   protected static String myInfoMarker = new String("$$");
   public static boolean DEBUG_INFO = CommonUtil.isDebugActive(ParamList.class);

   protected Hashtable  myList = null;
   protected Vector     myGroupOrder;

   /**
    * Constructor
    */
   public ParamList(){
      myList = new Hashtable(1);
      myGroupOrder = new Vector();
   }

   /**
    * Finalizes this object
    */
   public void finalize(){
      myGroupOrder.removeAllElements();
      myGroupOrder = null;
      myList.clear();
      myList = null;
   }

   /**
    * Returns an enumeration of the elements in the ParamList in insertion order.
    * It is very useful to get ParamGroups.
    * @return the enumerated elements
    */
   public Enumeration elements(){
      return new OrderedListEnumerator(myList, myGroupOrder);
   }

   /**
    * Returns the ParamGroup whose key is a String
    * @return the ParamGroup whose key is a String
    */
   public Object get(Object name){
      if(!(name instanceof String)){
         CommonUtil.debug("ParamList.get was invoked with a wrong type");
         return(null);
      }
      return(myList.get(name));
   }

   /**
    * Indicates if this list contains no elements (and no order)
    * @return true if the list is empty else false
    */
   public boolean isEmpty(){
      return(myList.isEmpty());
   }

   /**
    * Returns an enumeration of the keys in this Group in the same order as they were inserted.
    * @return an enumeration of the keys in this Group
    */
   public Enumeration keys(){
      return(myGroupOrder.elements());
   }

   /**
    * Maps the specified name name to the specified group in this ParamList.
    * Neither the key nor the ParamGroup can be null. The ParamGrooup can be retrieved
    * by calling the get method with a key that is equal to the original key.
    * @param name the key to hash on
    * @param group the ParamGroup to relate to the key
    * @see ParamGroup
    */
   public Object put(Object name, Object group){
      if(name instanceof String && group instanceof ParamGroup){
         // A group put twice keeps its place in the order list; only the group is replaced.
         if(!myList.containsKey(name))
            myGroupOrder.addElement(name);
         return(myList.put(name, group));
      }else{
         CommonUtil.debug("ParamList.put was invoked with a wrong type");
         return(null);
      }
   }

   /**
    * Removes the group whose key is the specified name from the ParamList.
    * @param name the key of the group to remove
    */
   public Object remove(Object name){
      if(!(name instanceof String)){
         CommonUtil.debug("ParamList.remove was invoked with a wrong type");
         return(null);
      }
      myGroupOrder.removeElement(name);
      return(myList.remove(name));
   }

   /**
    * Returns the number of groups in this ParamList.
    * @return the number of groups in this ParamList
    */
   public int size(){
      return(myList.size());
   }

   /**
    * Finds if the <code>name</code> is stored as a group in this ParamList.
    * @param name the name to find
    * @return true if the group is found else false
    */
   public boolean containsKey(Object name){
      if(!(name instanceof String)){
         CommonUtil.debug("ParamList.containsKey was invoked with a wrong type");
         return(false);
      }
      return(myList.containsKey(name));
   }

   /**
    * Returns a string version of the groups in this list
    */
   public String toString() {
      return (myList.toString());
   }


   /**
    * Parses an input string and converts it to a ParamList.
    * @param groupParams the input String representation of a parameter list. The string
    *        must include marker(s) with variable specific descriptor(s) <code>myGroupMarker</code>
    *        and <code>myInfoMarker</code> between the groups and item(s).
    * @return The param list just parsed from the input String
    * @exception ParseException if any error during parsing
    */
   public static ParamList parseInfo(String groupParams) throws ParseException{
      ParamList newList = new ParamList();
      // Input has the form "group$$name$$value$$flag...|group2...", one group per '|' section.
      StringTokenizer groups = new StringTokenizer(groupParams, myGroupMarker);
      String groupString = null;
      StringTokenizer params = null;
      String paramString = null;
      ParamGroup newGroup = null;
      ParamItem newItem = null;
      String paramName = null;
      String paramValue = null;
      while(groups.hasMoreTokens()){
         groupString = groups.nextToken();
         //need to start with name of group
         params = new StringTokenizer(groupString, myInfoMarker);
         try{
            newGroup = new ParamGroup(params.nextToken());
            while(params.hasMoreTokens()){
               paramName = params.nextToken().trim();
               // A missing value or flag throws NoSuchElementException, caught below as a
               // ParseException.
               paramValue = params.nextToken().trim();
               newItem = new ParamItem(paramName, paramValue);
               // Any text other than "true", ignoring case, gives false.
               newItem.setSelectedForConfig(Boolean.valueOf(params.nextToken().trim()).booleanValue());
               newGroup.put(paramName, newItem);
            }
         }catch(Exception e){
            // The offset is always 0; the message carries the failing section.
            throw new ParseException("parameter group could not be parsed: "+groupString, 0);
         }
         // A repeated group name replaces the earlier group.
         newList.put(newGroup.getName(), newGroup);
      }
      return(newList);
   }

   /**
    * Marks all parameters in this list with the specified value regarding whether they are selected
    * for configuration or not. This method could be useful when all/no parameters should be marked.
    */
   public void setSelectedForConfiguration(boolean value)
            throws ParseException{
      Enumeration params = null;
      ParamGroup tmpGroup = null;
      // Iterates the table, not the order list, so the visiting order is unspecified; it does not
      // matter for setting a flag.
      Enumeration groups = myList.elements();
      while(groups.hasMoreElements()){
         tmpGroup = (ParamGroup)groups.nextElement();
         params = tmpGroup.elements();
         while(params.hasMoreElements()){
            ((ParamItem)params.nextElement()).setSelectedForConfig(value);
         }
      }
   }
}
