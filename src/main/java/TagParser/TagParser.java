package TagParser;

import WebServer.ServletRequestContext;

import java.io.FileNotFoundException;

/**
 *
 * This is the interface of the tag parser service
 *
*/
public interface TagParser {

  /**
   * Tells the parser to parse the file provided as parameter.
   *
   * @param filePath filesystem path to the file to parse
   * @param servletContext this is where output goes
   */
  public void parseFile(String filePath, ServletRequestContext servletContext) throws ParseException, FileNotFoundException;
}
