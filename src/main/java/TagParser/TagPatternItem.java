package TagParser;

import com.dortedex.CommonUtil;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Pattern;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 
 * This is a wrapper for a tag pattern list item, it consists of a compiled regular
 * expression and the name of a method to execute as a parse of that pattern.
 * @see TagParser.TagPatternList
 *
 */
class TagPatternItem {
  public boolean DEBUG_INFO = CommonUtil.isDebugActive(getClass());

  protected Perl5Pattern myCompiledPattern;
  protected String myPatternClass;
  protected String myParseMethod;
  
  /**
   * Standard constructor.
   *
   * @param tpiRegEx Perl5 regular expression for a tag pattern object
   * @param tpiPatternClass class where the parse method is defined
   * @param tpiParseMethod method to run for parsing of this pattern
   */
  public TagPatternItem(String tpiRegEx, String tpiPatternClass, String tpiParseMethod) throws MalformedPatternException {
    // Every pattern is compiled case-insensitive.
    myCompiledPattern = (Perl5Pattern) ((new Perl5Compiler()).compile(tpiRegEx, Perl5Compiler.CASE_INSENSITIVE_MASK));
    // Copies guard against nothing beyond identity, since strings are immutable; equality
    // comparisons still hold.
    myPatternClass = new String(tpiPatternClass);
    myParseMethod = new String(tpiParseMethod);
  }
  
  /**
   * Finalizer, clears references
   */
  public void finalize() {
    if (DEBUG_INFO)
      CommonUtil.debug("finalizing TagPatternItem: " + myCompiledPattern.toString());
    myCompiledPattern = null;
    myPatternClass = null;
    myParseMethod = null;
  }
  
  /**
   * Returns the Perl5 regular expression that is compiled in this list item
   *
   * @return getRegEx the regex in this object
   */
  public String getRegEx() {
    return new String(myCompiledPattern.getPattern());
  } 
  
  /**
   * Returns the pattern class 
   *
   * @return patternClass pattern class
   */
  public String getPatternClass() {
    return new String(myPatternClass);
  }
  
  /**
   * Returns the parse method to be called for this pattern
   *
   * @return parseMethod parse method
   */
  public String getParseMethod() {
    return new String(myParseMethod);
  }
  
  /**
   * Returns the compiled pattern
   *
   * @return compiledPattern compiled pattern
   */
  public Perl5Pattern getCompiledPattern() {
    return myCompiledPattern;
  }
  
  /**
   * This is a dispatcher function. If the pattern of this item matches the current line,
   * the static parse method of the pattern class is invoked with the pattern and the context.
   *
   * @param pc parse context handed over to the selected parser
   */
  public void invokeParse(ParseContext pc) throws ParseException {
    // No match means nothing is done, so non-matching lines pass through untouched.
    if (!(pc.getPatternMatcher().contains(pc.getParsedLine(), getCompiledPattern())))
      return;
    Class paramClasses[] = null;
    Method m = null;
    // Lookup uses the runtime classes, so the target must declare exactly (Perl5Pattern,
    // ParseContext) as public parameters.
    paramClasses = new Class[] {myCompiledPattern.getClass(), pc.getClass()};
    Object params[] = null;
    params = new Object[] {getCompiledPattern(), pc};
    try {
      // Class and method are resolved again on every matching line rather than cached.
      Class patternClass = Class.forName(myPatternClass);
      m = patternClass.getMethod(myParseMethod, paramClasses);
      // A null receiver means the parse method must be static; an instance method raises an
      // exception that becomes a ParseException.
      m.invoke(null, params);
    } catch (ClassNotFoundException e) {
      throw new ParseException("Class " + myPatternClass + " not found");
    } catch (NoSuchMethodException e) {
      throw new ParseException("Method " + myPatternClass + "." + myParseMethod + " not found");
    } catch (IllegalAccessException e) {
      throw new ParseException("IllegalAccessException when calling " + myPatternClass + "." + myParseMethod);
    } catch (InvocationTargetException e) {
      if (DEBUG_INFO) {
        CommonUtil.debug(e.getTargetException());
      }
      // The handler's own exception is only debug-logged; the thrown ParseException has an empty
      // message.
      throw new ParseException("");
    } catch (Exception e) {
      throw new ParseException("Unexpected exception when parsing a tag: " + e.toString());
    }
  }
  
}
