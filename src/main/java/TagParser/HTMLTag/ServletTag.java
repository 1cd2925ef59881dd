package TagParser.HTMLTag;

import PriraRix.TagHandlerException;

import TagParser.ParseContext;
import TagParser.ParseException;

import com.dortedex.CommonUtil;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Pattern;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * This parses out servlet tags as a part of the HTML parse. There are several 
 * kinds of servlet tags possible and this parser contains implementations of the
 * parser for all three of them.<BR>
 * Depends on: {@link TagParser.TagParser TagParser.TagParser}, {@link WebServer.ServletRequestContext WebServer.ServletRequestContext}.
 *
 */
public class ServletTag {

  public static boolean DEBUG_INFO = CommonUtil.isDebugActive(ServletTag.class);

  /**
   * These keys name the entries shared between the open, param and close parsers through the
   * context.
   */
  final static String TAG_HANDLER_NAME       = "TagHandlerName";
  final static String TAG_HANDLER_METHOD     = "TagHandlerMethod";
  final static String TAG_HANDLER_PARAMS     = "TagHandlerParameters";
  /**
   * Handler class names from tags are prefixed with this package, so only classes in PriraRix
   * can be reached.
   */
  final static String TAG_HANDLERS_PACKAGE   = "PriraRix.";

  /**
   * This is invoked as parse for the opening servlet tag. It inserts the tag handler class/method info and cleans out 
   * garbage from the line.<BR>
   * 
   * @param pattern the pattern that found a match in previous parse
   * @param pc parse context 
   */
  public static void parseOpen(Perl5Pattern pattern, ParseContext pc) throws ParseException {
    PatternMatcher matcher = pc.getPatternMatcher();
    String oldLineRemainder = pc.getParsedLine();
    PatternMatcherInput prepInput = new PatternMatcherInput(oldLineRemainder);
    MatchResult m = null;
    String tagClassCap = "";
    String tagClassMethod = "";
    // Only the first opening tag on the line is handled; later ones remain in the remainder for
    // subsequent items.
    if (matcher.contains(prepInput, pattern)) { // then extract tag info
      m = matcher.getMatch(); // 2-tag class, 4-tag method
      tagClassCap = m.group(2); //class
      // A name that is already present means an earlier tag was never closed; the new name has
      // still replaced it.
      Object unclosed = pc.addTagInfo(TAG_HANDLER_NAME, tagClassCap);
      if (unclosed != null)
        throw new ParseException("A servlet tag was not properly closed: " + unclosed);
      // Groups: 2 is the handler class, 4 is the method.
      tagClassMethod = m.group(4); // method
      pc.addTagInfo(TAG_HANDLER_METHOD, tagClassMethod);
    }
    // Text before the tag is printed immediately, so the line itself must not be written again.
    pc.setOutputLineFlag(false);
    // this should always print what was before the opening <servlet> tag, nothing after it
    pc.getServletContext().getOutstream().print(oldLineRemainder.substring(0, m.beginOffset(0)));
    // persist nothing but what follows the opening tag to allow further parsing
    pc.setParsedLine(oldLineRemainder.substring(m.endOffset(0)));
  }
    
  /**
   * Parser of servlet tag parameters
   * 
   * @param pattern contains parser parms
   * @param pc parse context for scope of parsing
   */
  public static void parseParam(Perl5Pattern pattern, ParseContext pc) throws ParseException {
    // Parameters are only valid between an open and a close tag.
    if (pc.getTagInfo(TAG_HANDLER_NAME) == null)
      throw new ParseException("Tag handler parameters were found for no specified tag handler: " + pc.getParsedLine());

    PatternMatcher matcher = pc.getPatternMatcher();
    String oldLineRemainder = pc.getParsedLine();
    PatternMatcherInput prepInput = new PatternMatcherInput(oldLineRemainder);
    MatchResult m = null;
    while (matcher.contains(prepInput, pattern)) {
      m = matcher.getMatch();
      // Parameters accumulate in a single table across lines until the close tag clears them.
      Hashtable tempHash = (Hashtable) pc.getTagInfo(TAG_HANDLER_PARAMS);
      if (tempHash == null)
        tempHash = new Hashtable(1); // 1-parameter
      // Group 2 is the parameter name and group 5 its value; a repeated name keeps the last value.
      tempHash.put(m.group(2), m.group(5)); // 2-name, 5-value
      pc.addTagInfo(TAG_HANDLER_PARAMS, tempHash);
    }
    pc.setOutputLineFlag(false); // the parameter lines should not be output
    
    // persist nothing but what follows the last parameter to allow further parsing
    pc.setParsedLine(oldLineRemainder.substring(m.endOffset(0)));
  }
  
  /**
   * This is invoked as parse for the closing servlet tag. It invokes the desired method at the tag handler.<BR>
   * 
   * @param pattern the pattern that found a match in previous parse
   * @param pc parse context 
   */
  public static void parseClose(Perl5Pattern pattern, ParseContext pc) throws ParseException {
    PatternMatcher matcher = pc.getPatternMatcher();
    String oldLineRemainder = pc.getParsedLine();
    PatternMatcherInput prepInput = new PatternMatcherInput(oldLineRemainder);
    MatchResult m = null;
    String tagClassCap = "";
    String tagClassMethod = "";
    if (matcher.contains(prepInput, pattern)) { // then the </servlet> tag matches the only pattern used
      m = matcher.getMatch();
      // A close tag without a prior open fails, keeping open and close strictly paired.
      tagClassCap = (String) pc.getTagInfo(TAG_HANDLER_NAME);
      if (tagClassCap == null)
        throw new ParseException("A </servlet> tag did not match a <servlet> tag");
      tagClassMethod = ((String) pc.getTagInfo(TAG_HANDLER_METHOD));
      try {
        // Params may be null when a tag had no parameter lines; the handler receives that null.
        invokeTagHandler(pc, tagClassCap, tagClassMethod, 
          ((Dictionary) pc.getTagInfo(TAG_HANDLER_PARAMS)));
      } catch (TagHandlerException e) {
        // Handler failures are swallowed, so the page continues and the tag state is still cleared
        // below.
        if (DEBUG_INFO)
          CommonUtil.debug(e);
      }
      // Clearing all three entries lets the next opening tag start fresh.
      pc.removeTagInfo(TAG_HANDLER_NAME);
      pc.removeTagInfo(TAG_HANDLER_METHOD);
      pc.removeTagInfo(TAG_HANDLER_PARAMS);
    }
    // Output is re-enabled so the remainder after the close tag is written.
    pc.setOutputLineFlag(true);
    // keep the line remainder after the closing tag
    pc.setParsedLine(oldLineRemainder.substring(m.endOffset(0)));
  }

  /**
   * Invokes the given static method of a tag handler class in the PriraRix package.
   * 
   * @param pc parse context
   * @param tagClass the class holding the methid to invoke
   * @param tagMethod the method to invoke in the class
   * @param params parameters as a dictionary of name - value pairs
   */
  public static void invokeTagHandler(ParseContext pc, String tagClass, String tagMethod, 
      Dictionary params) throws ParseException, TagHandlerException {
    if (DEBUG_INFO) { // spill the guts
      StringBuffer buf = new StringBuffer("TagHandler: ");
      buf.append(tagClass);
      buf.append(".");
      buf.append(tagMethod);
      buf.append(" | parameters: ");
      if (params != null) {
        // keys and elements of a Hashtable are assumed to enumerate in the same order for the
        // pairing printed here.
        Enumeration names = params.keys();
        Enumeration values = params.elements();
        while (names.hasMoreElements()) {
          buf.append(names.nextElement());
          buf.append(" : ");
          buf.append(values.nextElement());
          buf.append(" | ");
        }
      }
      CommonUtil.debug(buf.toString());
    }
    Class paramClasses[] = null;
    Method m = null;
    paramClasses = new Class[] { ParseContext.class, Dictionary.class };
    Object args[] = null;
    args = new Object[] { pc, params };
    try {
      Class handlerClass = Class.forName(TAG_HANDLERS_PACKAGE + tagClass);
      m = handlerClass.getMethod(tagMethod, paramClasses);
      if (DEBUG_INFO)
            CommonUtil.debug("Invoking " + tagClass + "." + tagMethod + "(" + params + ")");
      // A null receiver means handler methods must be static and take (ParseContext, Dictionary).
      m.invoke(null, args);
    } catch (ClassNotFoundException e) {
      throw new ParseException("Class " + tagClass + " not found");
    } catch (NoSuchMethodException e) {
      throw new ParseException("Method " + tagClass + "." + tagMethod + " not found");
    } catch (IllegalAccessException e) {
      throw new ParseException(
        "IllegalAccessException when calling " + tagClass + "." + tagMethod);
    } catch (InvocationTargetException e) {
      if (DEBUG_INFO) {
        CommonUtil.debug(e.getTargetException());
      }
      // Handler exceptions become TagHandlerException, which callers distinguish from parse
      // failures.
      throw new TagHandlerException(tagClass + "." + tagMethod);
    } catch (Exception e) {
      throw new ParseException("Unexpected exception when invoking a tag handler: " + e.toString());
    }
  }
}
