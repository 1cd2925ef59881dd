package TagParser;

import App.Application;

import WebServer.ServletRequestContext;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;

/**
 * 
 * This is the tag parser manager. It maintains the tag pattern list and distributes
 * parsing requests.<BR>
 * Depends on: {@link TagPatternList TagParser.TagPatternList}.
 *
 */
public class TagParserMgr implements TagParser {

  public boolean DEBUG_INFO = CommonUtil.isDebugActive(getClass());

  protected Application myApp;
  protected TagPatternList myPatternList;
  
  /**
   * Standard constructor
   *
   * @param app application reference
   * @throws StartupException if unable to build pattern list, no parsing will work
   */
  public TagParserMgr(Application app) throws StartupException {
    myApp = app;
    try {
      // The pattern list is loaded once per manager, so edits to tag_list only take effect when a
      // new manager is built.
      myPatternList = new TagPatternList(CommonUtil.toPath("./app_data/tag_list"));
    } catch (Exception e) {
      // Any load failure, including a malformed entry, becomes a StartupException that carries no
      // message.
      throw new StartupException();
    }
  }
  
  /**
   * Finalizer, clears references
   */
  public void finalize() {
    myPatternList = null;
    myApp = null;
    if (DEBUG_INFO)
      CommonUtil.debug("finalizing TagParserMgr");
  }
  
  /**
   * Tells the parser to parse the file provided as parameter. The parsing actions will
   * provide the servlet context with stream output. 
   *
   * @param filePath pathname to the file to parse
   * @param servletContext context (for stream output)
   * @throws ParseException any exception during parse
   * @throws FileNotFoundException specified file not found
   */
  public void parseFile(String filePath, ServletRequestContext servletContext) throws ParseException, FileNotFoundException {
    FileInputStream file;
    try {
      file = new FileInputStream(filePath);
    } catch (FileNotFoundException e) {
      if (DEBUG_INFO)
        CommonUtil.debug("File not found: " + filePath);
      throw e;
    }
    if (DEBUG_INFO)
      CommonUtil.debug("Parsing: " + filePath);
    BufferedReader fileReader = new BufferedReader(new InputStreamReader(file));
    String newParsedLine;
    // A fresh context per file keeps tag info from leaking between files, including files reached
    // through an include.
    ParseContext pc = new ParseContext(myApp, servletContext);
    try {
      while ((newParsedLine = fileReader.readLine()) != null) { // File line parsed in turn
        pc.setParsedLine(newParsedLine);
        // Pattern list consotains regular patterns and parse functions they invoke
        // The list is stored in a prioritized order and coded into app_data/tag_list
        for (Enumeration e = myPatternList.elements(); e.hasMoreElements(); ) {
          TagPatternItem tpi = (TagPatternItem)e.nextElement();
          tpi.invokeParse(pc); //manages the pattern & parse
        }
        // The flag reflects the last parser that touched it, so a later item can re-enable output
        // that an earlier one suppressed.
        if (pc.isOutputLine()) {
          servletContext.getOutstream().println(pc.getParsedLine()); // write result to response stream
        }
        else
          pc.setOutputLineFlag(true); //restore the flag for the next line
      }
    } catch (ParseException pe) {
      if (DEBUG_INFO)
        CommonUtil.debug(pe);
      // The original message is only debug-logged; callers see the file path alone.
      throw new ParseException("Exception when parsing file: " + filePath);
    } catch (IOException ioe) { // could not read the line properly
      throw new ParseException("IOException when parsing file: " + filePath);
    } finally {
      try {
        // Closing the reader also closes the underlying FileInputStream.
        fileReader.close();
      } catch (IOException ioe) {
        // if an exception is thrown by close, then just ignore it
      }
    } 
  }
}
