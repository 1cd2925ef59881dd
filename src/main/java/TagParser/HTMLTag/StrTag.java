package TagParser.HTMLTag;

import TagParser.ParseContext;
import TagParser.ParseException;

import UIMessages.UIMessages_2;

import com.dortedex.CommonUtil;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Pattern;

/**
 * 
 * This parses out verbose tags as a part of the HTML parse. The HTML parser is made of multiple
 * tag parsers. This implementation of the protected classes parser interface builds the 
 * actual output line accroding to an identifier forwarded from the pattern list.<BR>
 * Depends on: {@link TagParser.TagParser TagParser.TagParser}, {@link WebServer.ServletRequestContext WebServer.ServletRequestContext}.
 *
 */
public class StrTag {

  /**
   * This parser is invoked when the pattern matches a verbose tag.
   * 
   * @param pattern regular expression compiled
   * @param pc parse context for scope of parsing
   */
  public static void parse(Perl5Pattern pattern, ParseContext pc) throws ParseException {
    UIMessages_2 holderService;
    try {
      holderService = (UIMessages_2) pc.getApp().getInterfaceImplementer("UIMessages");
    } catch (Exception e) {
      CommonUtil.log("Unable to obtain resource identifiers for parsing of Str tags");
      CommonUtil.log(e);
      throw new ParseException("StrTag.parse");
    }

    PatternMatcher matcher = pc.getPatternMatcher();
    String oldLineRemainder = pc.getParsedLine();
    PatternMatcherInput prepInput = new PatternMatcherInput(oldLineRemainder);
    MatchResult m = null;
    // Each tag's text is replaced by the message found under its identifier; the surrounding text
    // is kept in place.
    StringBuffer prependLine = new StringBuffer(""); // collects the line with all Str tags replaced
    int oldLineEnd = 0;
    while (matcher.contains(prepInput, pattern)) { // loop to add all Str tags
      m = matcher.getMatch();
      // Example: "a<T>b" with a match at 1..4 appends "a", then the message, and the next copy
      // starts at 4.
      prependLine.append(oldLineRemainder.substring(oldLineEnd, m.beginOffset(0))); // add the span before this match
      // Group 2 is the message identifier.
      prependLine.append(holderService.get(m.group(2)));
      oldLineEnd = m.endOffset(0);
    }
    prependLine.append(oldLineRemainder.substring(oldLineEnd)); //add anything remaining to the prepended line
    // The rewritten line is what later pattern items see, so inserted messages can themselves be
    // matched.
    pc.setParsedLine(new String(prependLine));
  }
  
}
