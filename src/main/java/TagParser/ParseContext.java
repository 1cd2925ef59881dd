package TagParser;

import App.Application;

import WebServer.ServletRequestContext;

import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Matcher;

import java.util.Hashtable;

/**
 * 
 * The parse context is an object passed through the parsing path. It has access to the
 * application and servlet context, it can hold information about the parse position and 
 * couples to the pattern matcher in use as well.<BR>
 * Elements can be inserted into the parse context to hand information over from one tag
 * to another as the parse(s) may be called for each tag. Tag parsers can also specify that 
 * the following parses are not allowed to proceed to the stream output.<BR>
 *
 */
public class ParseContext {

  /**
   * Application and servlet context may be null here; the getters throw on first use rather than
   * the constructor rejecting them.
   */
  protected Application myApp;
  protected String myParsedLine;
  protected ServletRequestContext myServletContext;
  protected PatternMatcher myPatternMatcher;
  protected boolean iHaveOutputLine;
  protected Hashtable myComplexTagInfo;
  
  /**
   * Standard constructor
   *
   * @param app application reference
   * @param servletContext servlet context reference
   */
  public ParseContext(Application app, ServletRequestContext servletContext) {
    super();
    myApp = app;
    myServletContext = servletContext;
    // One matcher is created per context and shared by every tag parser in this parse, so its last
    // match is only valid until the next contains call.
    myPatternMatcher = new Perl5Matcher();
    myParsedLine = null;
    // Lines are written out by default; a tag parser clears the flag to suppress the current line,
    // and the caller restores it afterwards.
    iHaveOutputLine = true;
    // Tag info lives as long as this context, which spans one file, so an opening tag and its
    // closing tag must appear in the same file.
    myComplexTagInfo = new Hashtable();
  }
  
  /**
   * Returns the application reference
   *
   * @return app application reference
   */
  public Application getApp() {
    if (myApp == null) {
      throw new NullPointerException("The Application reference was not specified for this ParseContext");
    }
    return myApp;
  }

  /**
   * Returns the servlet context reference
   *
   * @return servletContext servlet context reference
   */
  public ServletRequestContext getServletContext() {
    if (myServletContext == null) {
      throw new NullPointerException("The Servlet Context reference was not specified for this ParseContext");
    }
    return myServletContext;
  }
  
  /**
   * Returns the pattern matcher in use for this parse
   *
   * @return patternMatcher the pattern matcher in use
   */
  public PatternMatcher getPatternMatcher() {
    return myPatternMatcher;
  }
  
  /**
   * Assigns a new parsed line to the parse context
   *
   * @param line the new line to be parsed
   */
  public void setParsedLine(String line) {
    if (line == null) {
      throw new NullPointerException("The line provided to ParseContext is null");
    }
    // A null line is rejected, so once set the parsed line is never null again; an empty line is
    // accepted.
    myParsedLine = new String(line);
  }
  
  /**
   * Returns the line being parsed
   *
   * @return line the line being parsed
   */
  public String getParsedLine() {
    // Reading the line before any setParsedLine call fails, since the field starts out null.
    if (myParsedLine == null) {
      throw new NullPointerException("The parsed line was not specified for this ParseContext");
    }
    return myParsedLine;
  }
  
  /**
   * Sets the output-line flag to a new state 
   *
   * @param newState new setting of the flag
   */
  public void setOutputLineFlag(boolean newState) {
    iHaveOutputLine = newState;
  }
  
  /**
   * Inquires the output-line flag about it's status (if TRUE then output the line).
   *
   * @return iHaveOutputLine TRUE if current line for output
   */
  public boolean isOutputLine() {
    return iHaveOutputLine;
  }
  
  /**
   * Inserts a object for later retrieval by tag parsers
   *
   * @param name name under which object is identified
   * @param item item to insert
   * @return item previous item identified by name or null, if none
   */
  public Object addTagInfo(String name, Object item) {
    // Hashtable cannot hold null keys or values, so both are checked here to give a clearer
    // message.
    if ((name == null) || (item == null)) {
      throw new NullPointerException("Not enough tag information was provided for this ParseContext");
    }
    // A duplicate name replaces the earlier item, and that earlier item is returned so callers can
    // detect an unclosed tag.
    return myComplexTagInfo.put(name, item);
  }

  /**
   * Retrieves an object previously stored for future use identified by name
   *
   * @param name to identify which item to return
   * @return item previously stored or null if none
   */
  public Object getTagInfo(String name) {
    // A missing name yields null, which is the same result as no stored item.
    if (name == null) {
      throw new NullPointerException("Not enough tag information was provided for this ParseContext");
    }
    return myComplexTagInfo.get(name);
  }
  
  /**
   * Removes an item identified by name. Returns the old item or null, if none
   *
   * @param name identifying the item to remove from the table
   * @return old item or null if none
   */
  public Object removeTagInfo(String name) {
    // Removing a name that is absent is harmless and returns null.
    if (name == null) {
      throw new NullPointerException("Not enough tag information was provided for this ParseContext");
    }
    return myComplexTagInfo.remove(name);
  }
  
}
