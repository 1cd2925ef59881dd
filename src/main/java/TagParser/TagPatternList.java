package TagParser;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * This object reads the pattern list in from disk and compiles the elements completely.
 * The result is held in a Vector. Once compiled, this is not supposed to change, and
 * no access methods exist for this object. The only access interface is through the
 * Enumeration interface. <BR>
 * Depends on: {@link TagParser.TagPatternItem} <BR>
 * 
 */
class TagPatternList {
  
  public boolean DEBUG_INFO = CommonUtil.isDebugActive(getClass());

  protected Vector myList = new Vector();

  /**
   * Basic constructor. Constructs a new object and immediately starts to load an initial
   * pattern list if specified.
   *
   * @param initialListPath filesystem path to the initial pattern list
   * @throws StartupException unable to load specified initial pattern list
   */
  public TagPatternList(String initialListPath) throws StartupException {
    // An empty path leaves the list empty, so every line is output unchanged.
    if (!(initialListPath.equals(""))) {
      try {
        load(initialListPath);
      } catch (Exception e) {
        if (DEBUG_INFO)
          CommonUtil.debug(e);
        throw new StartupException();
      }
    }
  }
  
  /**
   * Finalizer, clears references
   */
  public void finalize() {
    myList.removeAllElements();
    myList = null;
    if (DEBUG_INFO)
      CommonUtil.debug("finalizing TagPatternList");
  }

  /**
   * Interface for retrieval of compiled pattern items, Enumeration interface is the only
   * way to get to the pattern list items.
   * 
   * @return enumeration of pattern list items (compiled)
   */
  public Enumeration elements() {
    return myList.elements();
  }

  /**
   * This loads a plain-text file containing pattern list items and builds a collection
   * of pattern items from the contents. So a collection is "harvested", an existing
   * collection is cleared without any conditions.<BR>
   * The pattern list file format is plain-text simple text parsing:<OL>
   * <LI>Lines beginning with pipe (|) are considered pattern items.</LI>
   * <LI>Items (lines) consist of a regular expression pattern and class & parse method
   * to be invoked when the pattern is found in the text.</LI>
   * <LI>The line consists of three elements separated by pipe characters:<BR>
   * regular expression | class of the parser | parse method of the parser</LI>
   * <LI>The order of lines in the file is the order of matching of patterns.</LI></OL><BR>
   *
   * @param initialListPath filesystem path to the file to be loaded
   * @throws IOException unable to read specified file
   */
  public void load(String initialListPath) throws IOException {
    Vector loadedList = new Vector();
    // The reader is closed when the file is read and when a bad line ends the load.
    FileInputStream tagList = new FileInputStream(CommonUtil.toPath(initialListPath));
    BufferedReader tagListReader = new BufferedReader(new InputStreamReader(tagList));
    String listLine = null;
    TagPatternItem tpi = null;
    String delim = new String("|");

    while ((listLine = tagListReader.readLine()) != null) {
      // Lines not starting with a pipe, such as comments or blank lines, are skipped.
      if (!listLine.startsWith(delim))
        continue;
      // Empty fields between pipes are dropped by StringTokenizer, so "|a||b|c" still counts as
      // three tokens; a pipe inside a regex breaks the count.
      StringTokenizer lst = new StringTokenizer(listLine, delim, false);
      if (lst.countTokens() == 3) {
        try {
          tpi = new TagPatternItem(lst.nextToken().trim(), lst.nextToken().trim(), 
            lst.nextToken().trim());
        } catch (Exception e) {
          // Regex compile errors surface as IOExceptions, so one bad pattern aborts the whole
          // load.
          tagListReader.close();
          throw new IOException("Could not create pattern item");
        }
      } 
      else { //the line does not contain 3 tokens separated by the specified delimiter
        tagListReader.close();
        throw new IOException("Incorrect pattern definition found in " + initialListPath + 
          ", bad number of items");
      }
      loadedList.addElement(tpi);
    }
    tagListReader.close();
    // The current list is replaced only after the whole file has parsed, so a failed load keeps
    // the previous items.
    myList.removeAllElements();
    myList = null;
    myList = (Vector)loadedList.clone();
    loadedList.removeAllElements();
    loadedList = null;
  }

}
