/*
 * Reads a config file into a ParamList of ParamGroups, each holding ParamItems keyed by name. The
 * public two-argument entry scans for the first line starting with "(" or ";" to choose the
 * print-server or storage-server layout. It then reopens the file and parses it line by line with
 * the matching pair of case-insensitive Perl5 patterns compiled in the constructor. A group header
 * opens a group, and later param lines go into it. Values are kept only when the caller asks for
 * them.
 */
package MultiConfig;

import com.dortedex.CommonUtil;
import com.dortedex.StartupException;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Pattern;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Dictionary;

/**
 * 	Used by Multiconfig for parsing config files in the PS or SS format and adding them to the data object.
 * 
 * 
 */  

class ConfigFileParser
{	
/****************************************************************************************/
// Debug area - debug mode is set per class by CommonUtil.isDebugActive.
	private boolean DEBUG_INFO = false;

/****************************************************************************************/
//  The Pattern Matcher
  
  protected Perl5Compiler    myCompiler = null;
  /**
   * Holds the last match, which is read back through getMatch right after each successful contains
   * call.
   */
  protected PatternMatcher   myPatternMatcher = null;

//  Regular expression used in parsing config file.

  protected final String myPS_PG_RegEx = "-{3,}(.+)";
  /**
   * Matches lines such as "Speed. : 100" or "Speed:100": a word, an optional dot, optional spaces,
   * a colon, then the value. That example gives name "Speed" and value " 100" before trimming.
   */
  protected final String myPS_P_RegEx  = "\\A(\\w+)[\\.]?[\\s]*:(.*)";
  
  /**
   * Captures everything between the first "[" and the last "]" on the line, so "[Network]" gives
   * Network.
   */
  protected final String mySS_PG_RegEx = "\\A\\[(.+)\\]";
  /**
   * The name group stops at the first equals sign and is trimmed later; the value stops at the
   * first semicolon, so values cannot contain one.
   */
  protected final String mySS_P_RegEx  = "\\A(.+?)\\s*=([^;]*);?.*";


// Compiled Regular expressions.
// ------- !!!!  These must match with the previously declared regexprs.!!!  --------------
  
  Perl5Pattern myPS_PG_Pattern;
  Perl5Pattern myPS_P_Pattern;
  Perl5Pattern mySS_PG_Pattern;
  Perl5Pattern mySS_P_Pattern;

//-------------------------------------------------------------------------

// Indexes of relevant regular expression groups.

  protected final static int RELEVANT_GROUP_PS_PG_NAME = 1;
  /**
   * Group numbers passed to MatchResult.group for each pattern. They must follow the capturing
   * parentheses in the expressions above.
   */
  protected final static int RELEVANT_GROUP_PS_P_NAME  = 1;
  protected final static int RELEVANT_GROUP_PS_P_VALUE = 2;
  
  protected final static int RELEVANT_GROUP_SS_PG_NAME = 1;
  protected final static int RELEVANT_GROUP_SS_P_NAME  = 1;
  protected final static int RELEVANT_GROUP_SS_P_VALUE = 2;


// The two printer formats.
  
  protected final static int USE_PS  = 0;
  /**
   * Selects which pattern pair the three-argument parseConfigFile applies.
   */
  protected final static int USE_SS  = 1;


/****************************************************************************************/

	public ConfigFileParser() throws StartupException {

		DEBUG_INFO = CommonUtil.isDebugActive(getClass());
    
		myCompiler = new Perl5Compiler();
		myPatternMatcher = new Perl5Matcher();

		try {
			// Any compilation error becomes StartupException, so a constructed parser holds all
			// four patterns.
			myPS_PG_Pattern = (Perl5Pattern)myCompiler.compile(myPS_PG_RegEx, Perl5Compiler.CASE_INSENSITIVE_MASK);
			myPS_P_Pattern  = (Perl5Pattern)myCompiler.compile(myPS_P_RegEx, Perl5Compiler.CASE_INSENSITIVE_MASK);
			mySS_PG_Pattern = (Perl5Pattern)myCompiler.compile(mySS_PG_RegEx, Perl5Compiler.CASE_INSENSITIVE_MASK);
			mySS_P_Pattern  = (Perl5Pattern)myCompiler.compile(mySS_P_RegEx, Perl5Compiler.CASE_INSENSITIVE_MASK);
		} catch (MalformedPatternException e) {
			if (DEBUG_INFO) CommonUtil.debug(e.toString());
			throw new StartupException();
		}

	}

//---------------------------------------------------------------------------------/

	public Dictionary parseConfigFile(String configFilePath,  boolean withValues) throws ParseException {
		// Style markers: the first line starting with "(" means print-server layout, and ";" means
		// storage-server layout. Lines before it are skipped.
		String style1 = new String("(");
		String style2 = new String(";");
		
		BufferedReader istream = null;
		
		try {
			istream = new BufferedReader(new InputStreamReader(new FileInputStream(configFilePath)));
			String buffer = null;
			
			int style = 0;
			
			boolean found = false;
			// Stops at the first marker line. A file with neither marker ends the loop at end of
			// file and fails below with offset 0.
			while ((!found) && ((buffer=istream.readLine())!=null)){
				if (buffer.startsWith(style1)) {
					found = true;
					style = 1;
				} else if (buffer.startsWith(style2)) {
					found = true;
					style = 2;
				}
			}
			
			if (!found) {
				throw new ParseException("parseConfigFile: start mark was not found",0);	
			}
			
			switch (style) {
				case 1:
					// The chosen parser opens the file again from the start, so the marker line is
					// also offered to the patterns. This first stream stays open until the finally
					// block, after that parse returns.
					return parseConfigFilePrintStyle(configFilePath, withValues);
				case 2:
					return parseConfigFileStorageStyle(configFilePath, withValues);
				default:
					throw new ParseException(new StringBuffer().append("unknown config file style: ").append(String.valueOf(style)).toString(),0);
			}
		} catch (IOException e) {
			// I/O errors, including a missing file, are reported as ParseException with the
			// exception text and offset 0.
			throw new ParseException(e.toString(),0);
		} finally {
			if (istream!=null) {
				try {
					istream.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	protected Dictionary parseConfigFilePrintStyle(String configFilePath, boolean withValues) throws ParseException {
		return parseConfigFile(configFilePath, withValues, USE_PS);
	}

	protected Dictionary parseConfigFileStorageStyle(String configFilePath, boolean withValues) throws ParseException {
		return parseConfigFile(configFilePath, withValues, USE_SS);
	}


	/**
	 * Single pass over the file. Each line is tried first as a group header, then, once a group
	 * has been seen, as a param line. Lines matching neither are ignored.
	 */
	protected Dictionary parseConfigFile(String configFilePath, boolean withValues, int printerStyle) throws ParseException {
    
		BufferedReader istream = null;
		
		ParamList pl = new ParamList();
		
		try {
			istream = new BufferedReader(new InputStreamReader(new FileInputStream(configFilePath)));
			String buffer = null;
			// An empty name means no group header has been seen yet. Param lines before the first
			// header are skipped by the check below.
			String currPgName = new String("");
			ParamGroup currPg = null;
			MatchResult matchRes = null;
			PatternMatcherInput input = null;
			String currPName = null;
			
			while ( (buffer = istream.readLine()) != null) 
			{
				// contains searches anywhere in the line unless the pattern anchors with \A. The
				// print-server header pattern is unanchored, so it also matches three dashes in
				// the middle of a line.
				input = new PatternMatcherInput(buffer);
				//				Try matching with PG regexpr.
				
        if (myPatternMatcher.contains(input, (printerStyle==USE_PS) ? myPS_PG_Pattern : mySS_PG_Pattern))
				{
					matchRes = myPatternMatcher.getMatch();
          // For example, "--- Network" captures " Network", which is trimmed to Network.
          currPgName = matchRes.group((printerStyle==USE_PS) ? RELEVANT_GROUP_PS_PG_NAME : RELEVANT_GROUP_SS_PG_NAME).trim();
          currPName = null;
					// A repeated group header reuses the existing group, so the params from both
					// sections merge into one group.
					if (!pl.containsKey(currPgName))
					{
            currPg = new ParamGroup(currPgName);
				  	pl.put(currPgName, currPg);
					} else {
			    	currPg = (ParamGroup)pl.get(currPgName);
					}
					continue;
				}
        
				if (currPgName.equals("")) {
					continue;
				}
				
//				Try matching with param regexpr.
        
				input = new PatternMatcherInput(buffer);
				if (myPatternMatcher.contains(input, (printerStyle==USE_PS) ? myPS_P_Pattern : mySS_P_Pattern))
				{
          matchRes = myPatternMatcher.getMatch();
					// In storage layout, "Port = 9100 ; note" gives name Port and value " 9100 "
					// before trimming. Everything after the semicolon is dropped.
					currPName = matchRes.group((printerStyle==USE_PS) ? RELEVANT_GROUP_PS_P_NAME : RELEVANT_GROUP_SS_P_NAME).trim();
					if (currPgName.equals("")) {
						throw new ParseException(new StringBuffer().append("param found outside a param group : ").append(currPName).toString(), 0);
					}
					// A later line with the same param name in the same group replaces the earlier
					// item.
					if (withValues) {
						currPg.put(currPName, new ParamItem(currPName, 
															matchRes.group((printerStyle==USE_PS) ? RELEVANT_GROUP_PS_P_VALUE : RELEVANT_GROUP_SS_P_VALUE).trim()));
					} else {
						// Without values, each item stores null, so only the names are recorded.
						currPg.put(currPName, new ParamItem(currPName, null));
					}
				}
			} // While there are more lines to parse.
      
		} catch (IOException e) {
			throw new ParseException(e.toString(),0);
		} finally {
			if (istream!=null) {
				try {
					istream.close();
				} catch (IOException ignored) {
				}
			}
		}
		// A readable file with no group headers yields an empty list rather than an error.
		return pl;
	}
}
