package TagParser.HTMLTag;

import TagParser.ParseContext;
import TagParser.ParseException;
import TagParser.TagParser;

import com.dortedex.CommonUtil;
import com.dortedex.thinwizard.Util;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Pattern;

/**
 * 
 * This parses out Include tags as a part of the HTML parse. The HTML parser is made of multiple
 * tag parsers and a pattern list. The pattern list defines the Include tag does indeed have
 * a regular expression that was compiled with this parser.<BR>
 * Depends on: {@link TagParser.TagParser TagParser.TagParser}, {@link WebServer.ServletRequestContext WebServer.ServletRequestContext}.
 *
 */
public class IncludeTag {

  /**
   * This parser is invoked when the pattern matches. <BR>
   * Each included file is parsed and written out to the stream, then the Output flag
   * is set to false so the line itself is not output. <BR>
   * In case of failure, the output is not produced and an exception is thrown.<BR>
   * 
   * @param pattern regular expression compiled
   * @param pc parse context for scope of parsing
   */
  public static void parse(Perl5Pattern pattern, ParseContext pc) throws ParseException {
    TagParser tagParser;
    try {
      // The tag parser service is looked up on every include so the included file goes through the
      // full parse again.
      tagParser = (TagParser) pc.getApp().getInterfaceImplementer("TagParser");
    } catch (Exception e) {
      CommonUtil.log("Unable to obtain the tag parser to parse an included file");
      CommonUtil.log(e);
      throw new ParseException("IncludeTag.parse");
    }
    PatternMatcher matcher = pc.getPatternMatcher();
    String oldLineRemainder = pc.getParsedLine();
    PatternMatcherInput prepInput = new PatternMatcherInput(oldLineRemainder);
    MatchResult m;
    String fullPathname;
    // Every match on the line is included in order; the line is read once from the start.
    while (matcher.contains(prepInput, pattern)) { //if a path name found
      m = matcher.getMatch(); // 2-relative path
      try {
        // Group 2 of the pattern is the path, taken relative to the UI pages directory.
        fullPathname = CommonUtil.toPath(Util.getUIPagesPath(pc.getApp()) + m.group(2));
      } catch (Exception e) { 
        CommonUtil.log("Could not obtain pathname to an included file: " + prepInput);
        CommonUtil.log(e);
        throw new ParseException("IncludeTag.parse");
      }
      try {
        // Included content is written straight to the stream, ahead of any text still pending on
        // this line.
        tagParser.parseFile(fullPathname, pc.getServletContext());
      } catch (Exception e) {
        CommonUtil.log("Exception when including: " + fullPathname);
        CommonUtil.log(e);
        throw new ParseException("IncludeTag.parse");
      }
    } // end while
    // the includes are written out directly, so any text that accompanies 
    // the include in the line is rejected because it could not go 
    // out before the include did
    pc.setOutputLineFlag(false); 
  }
  
}
