/*
 * Loads UI message text from a properties bundle on disk and returns it by id, expanding any ~id~
 * reference inside a message by looking up that id the same way. The constructor opens the bundle
 * file and compiles the reference pattern once, and get reuses that shared matcher and pattern on
 * every call. A lookup failure anywhere in the chain of references yields an empty string instead
 * of an exception.
 */
package UIMessages;

import App.Application;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.StringSubstitution;
import org.apache.oro.text.regex.Util;

import java.io.FileInputStream;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

public class UIMessagesMgr implements UIMessages_2 {

    public boolean DEBUG_INFO = CommonUtil.isDebugActive(getClass());

    protected Application myApp;
    protected PropertyResourceBundle myRB;
    protected PatternMatcher myPatternMatcher;
    protected Pattern myPattern;

    public UIMessagesMgr(Application anApp) throws StartupException {
        FileInputStream fis = null;
        myApp = anApp;
        try {
            // resource bundle
            fis = new FileInputStream(CommonUtil.toPath("./app_data/UIMessages"));
            myRB = new PropertyResourceBundle(fis);

            // matches ~id~ references to other messages
            myPatternMatcher = new Perl5Matcher();
            // Group 1 captures the id between the tildes, which may not contain whitespace; for
            // "Hi ~name~" it captures name.
            myPattern = new Perl5Compiler().compile("~([\\S]*)~");

        } catch (Exception e) {
            if (DEBUG_INFO) {
                CommonUtil.debug(e.toString());
            }
            // A failure to open or parse the bundle, or to compile the pattern, becomes a
            // StartupException with no detail, so the cause shows only in debug output.
            throw new StartupException();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    public void finalize() {
        myRB = null;
        myApp = null;
        if (DEBUG_INFO) {
            CommonUtil.debug("finalizing UIMessagesMgr");
        }
    }

    public String get(String anId) {
        try {
            String message = new String(myRB.getString(anId));
            PatternMatcherInput input = new PatternMatcherInput(message);

            // The matcher scans the text as first loaded, while each substitution edits the
            // working copy and replaces only its first remaining reference, already expanded
            // recursively. Example: "Hello ~user~" with user=Bob becomes "Hello Bob".
            while (myPatternMatcher.contains(input, myPattern)) {
                String pstring = myPatternMatcher.getMatch().group(1);

                String replacement = get(pstring);
                // An empty expansion, which also covers a referenced id that is missing, empties
                // the whole message instead of leaving a gap.
                if (replacement.equals("")) {
                    return new String("");
                }
                message = Util.substitute(myPatternMatcher,
                        myPattern, new StringSubstitution(replacement), message, 1);
            }
            return message;
        } catch (Exception e) {
            if (DEBUG_INFO) {
                if (e instanceof MissingResourceException) {
                    CommonUtil.debug("ID not found in resource file: " + anId);
                } else {
                    CommonUtil.debug(
                            e.toString()
                            + " : unexpected exception when retrieving UIMessage : " + anId);
                }
            }
            return new String("");
        }
    }
}
