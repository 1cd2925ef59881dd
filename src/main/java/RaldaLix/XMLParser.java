/*
 * Builds an in-memory model of a site description XML file through SAX callbacks. parseDocument
 * registers this object as both document and error handler, startDocument resets the result
 * tables, and startElement dispatches on each element name. With no end-element handler, nesting
 * is tracked only through the active-* fields, which point at the most recently opened list, box
 * type, model or group; each child element attaches to them. Every warning or error aborts the
 * parse. Callers read the results afterwards through the protected getters and orderBoxTypes.
 */
package RaldaLix;

import MultiConfig.ParamGroup;
import MultiConfig.ParamItem;
import MultiConfig.ParamList;

import com.dortedex.OrderedListEnumerator;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.ParserFactory;

class XMLParser extends HandlerBase
{
  /**
   * When true, each error callback prints the exception to standard error before rethrowing it.
   */
  public static boolean DEBUG_INFO = false;
  /**
   * Driver class name handed to ParserFactory; if it cannot be loaded, parseDocument reports the
   * failure as an IOException.
   */
  public static final String SAX_DRIVER="com.ibm.xml.parser.SAXDriver";

  //
  // Class that implements BoxType
  //
  protected static class BoxType
  {
    String myName = null;
    Vector myBoxModels = new Vector();
    /**
     * Parameter groups that appear after this box type in the document, keyed by group name.
     */
    ParamList myParameterGroups = new ParamList();
    String myConfigFileLocation = null;

    /**
     * Set only by the (String, boolean) constructor, whatever boolean is passed.
     */
    boolean iAmNonAxisType = false;

    public BoxType(String pName, String pConfigFileLocation)
    {
      this.myName               = pName;
      this.myConfigFileLocation = pConfigFileLocation;
    }

    /**
     * The null cast to String selects the first constructor, so special box types keep a null
     * config location.
     */
    public BoxType(String pName, boolean pIsSpecial)
    {
      this(pName, (String)null);
      this.iAmNonAxisType = true;
    }

    public void addBoxModel(BoxModel pBoxModel)
    {
      myBoxModels.addElement(pBoxModel);
    }

    public void addParamGroup(ParamGroup pParamGroup)
    {
      myParameterGroups.put(pParamGroup.getName(),pParamGroup);
    }

    public Vector getBoxModels()
    {
      return myBoxModels;
    }

    public ParamList getParamGroups()
    {
      return myParameterGroups;
    }

    public String getName()
    {
      return myName;
    }

    /**
     * Returns an empty string in place of null, so special box types always yield "".
     */
    public String getConfigFileLocation()
    {
      return (myConfigFileLocation==null)
        ? new String("")
        : myConfigFileLocation;
    }

    public boolean isNonAxis()
    {
        return iAmNonAxisType;
    }

    public String toString()
    {
      return "(BoxType: "+myName+")";
    }
  }


  //
  // Class that implements BoxModel
  //
  protected static class BoxModel
  {
    /**
     * Firmware records in the order their software elements were parsed.
     */
    Vector myFirmware = new Vector();
    String myName;
    boolean myNoHTTP;
    boolean myNoFlashload;
    String myDetectionString;
    String myHTMLDetectionString;
    String myDetectionString2;
    boolean iSupportConfig;

    public BoxModel( String pName
                   , boolean pNoHTTP
                   , boolean pNoFlashload
                   , String pDetectionString
                   , String pHTMLDetectionString
                   , String pDetectionString2
                   , boolean pSupportsConfig )
    {
        this.myName                = pName;
        this.myNoHTTP              = pNoHTTP;
        this.myNoFlashload         = pNoFlashload;
        this.myDetectionString     = pDetectionString;
        this.myHTMLDetectionString = pHTMLDetectionString;
        this.myDetectionString2    = pDetectionString2;
        this.iSupportConfig        = pSupportsConfig;
    }

    public String getName()
    {
      return myName;
    }

    public boolean getNoHTTP()
    {
      return myNoHTTP;
    }

    public boolean getNoFlashload()
    {
      return myNoFlashload;
    }

    public String getDetectionString()
    {
      return myDetectionString;
    }

    public String getDetectionString2()
    {
      return myDetectionString2;
    }

    public String getHTMLDetectionString()
    {
      return myHTMLDetectionString;
    }

    public void addFirmware(Firmware pFirmware)
    {
      myFirmware.addElement(pFirmware);
    }

    public Vector getFirmware()
    {
      return myFirmware;
    }

    public boolean supportsConfig()
    {
      return iSupportConfig;
    }

    public String toString()
    {
      return "(BoxModel: "+myName+")";
    }
  }


  private Hashtable myRegularExpressionCache = new Hashtable();

  /* Collecting the build information.
   */
  private int myLatestBuildNumber = 0;
  /**
   * Like the build number and date, this is not reset by startDocument, so a later parse without a
   * thinwizard element keeps the earlier values.
   */
  private String myLatestVersion = null;
  private String myLatestBuildDate = null;

  /**
   * Null until a biosstate element is parsed; startDocument does not clear it.
   */
  private String myBIOSDetectionString = null;

  // Current, active parameter list (object!) that is presently being filled with content. */
  private ParamList myActiveParamList;
  /**
   * Cursor fields: each holds the element most recently opened of its kind, and later child
   * elements attach to it.
   */
  private BoxType myActiveBoxType;
  private BoxModel myActiveBoxModel;
  private ParamGroup myParamGroup;

  // Remember that *Order variables are vectors while the other ones are hash tables.
  private Hashtable myParamLists;
  /**
   * Box types keyed by name; a repeated name replaces the earlier entry in this table.
   */
  private Hashtable myBoxTypes;
  /**
   * Box type names in encounter order; a repeated name is appended again, so it can list a name
   * twice while the table holds only the last one.
   */
  private Vector    myBoxTypesOrder;

  /**
   * Linear scan for the first attribute whose name matches exactly; e.g. with attributes [name,
   * nohttp], looking up "nohttp" stops at i=1 and returns its value, while an absent name leaves i
   * equal to the length and yields null.
   */
  static protected String getParameter(AttributeList pAttributes, String pName)
  {
      int i;
      for ( i = 0; i < pAttributes.getLength(); i++ )
          {
              if ( pAttributes.getName(i).equals(pName) )
                  break;
          }
      ;

      if ( i < pAttributes.getLength() )
          return pAttributes.getValue(i);
      else
          return null;
  }

  protected String getBIOSDetectionString()
  {
      return myBIOSDetectionString;
  }



  /////////////////////////////////////////
  // ParseHandler interface. Actual parsing.
  /////////////////////////////////////////
  // org.xml.sax.HandlerBase.startDocument.
  public void startDocument()
      throws SAXException
  {
    // Tables are recreated and the active box type cleared on every parse, so a reused parser drops
    // earlier results; the initial capacity of 1 only affects growth.
    myParamLists = new Hashtable(1);
        myBoxTypes = new Hashtable(1);
        myBoxTypesOrder = new Vector();
        myActiveBoxType = null;
  }

  // org.xml.sax.HandlerBase.startElement.
  public void startElement(String pName, AttributeList pAttributes)
  {
      if ( pName.equals("thinwizard") )
      {
          // A missing or non-numeric latest_build_no makes parseInt throw NumberFormatException,
          // which leaves the parse and reaches the caller as an IOException from parseDocument.
          myLatestBuildNumber = Integer.parseInt(getParameter(pAttributes,"latest_build_no"));
          myLatestVersion = getParameter(pAttributes,"latest_version");
          myLatestBuildDate = getParameter(pAttributes,"latest_build_date");
      }
      else if (pName.equals("biosstate"))
      {
          myBIOSDetectionString = getParameter(pAttributes,"detectionstring");
      }
      else if ( pName.equals("paramlist") )
      {
        String id_list = getParameter(pAttributes, "name");
        // This new list becomes the target for every following paramgroup until a box type is
        // opened; a missing name attribute gives a null key, which Hashtable rejects.
        myActiveParamList = new ParamList();
        myParamLists.put(id_list,myActiveParamList);
     }
      else if ( pName.equals("boxtype") )
      {
        String boxtype = getParameter(pAttributes, "name");
        // The new box type becomes the parent of every later boxmodel and paramgroup.
        myActiveBoxType = new BoxType(boxtype, getParameter(pAttributes,"configFileLocation"));
        myBoxTypes.put(boxtype,myActiveBoxType);
        myBoxTypesOrder.addElement(boxtype);
      }
      else if ( pName.equals("specialBoxType") )
      {
        String boxtype = getParameter(pAttributes, "name");
        // Special box types carry no config file location and are marked non-Axis.
        myActiveBoxType = new BoxType(boxtype, true);
        myBoxTypes.put(boxtype,myActiveBoxType);
        myBoxTypesOrder.addElement(boxtype);
      }
      else if ( pName.equals("paramgroup") )
      {
          // The group is also the target of every following param element.
          myParamGroup = new ParamGroup(getParameter(pAttributes, "id"), getParameter(pAttributes, "id_list"));

          // A paramgroup before any boxtype goes to the current paramlist; after the first
          // boxtype, every later group attaches to that box type, because myActiveBoxType is
          // cleared only at the start of a parse.
          if ( myActiveBoxType == null ) {
              // Requires an earlier paramlist element; otherwise the active list may be null or
              // left over from a previous parse.
              myActiveParamList.put(myParamGroup.getName(),myParamGroup);
          }
	  else
          {
              myActiveBoxType.addParamGroup(myParamGroup);
          }
      }
      else if ( pName.equals("param") )
      {
          // The value argument is always null here; the param joins the most recently opened
          // paramgroup.
          ParamItem pi = new ParamItem( getParameter(pAttributes, "id"), null, getParameter(pAttributes, "id_list"), getParameter(pAttributes, "type"));
          myParamGroup.put(pi.getName(),pi);
      }
      else if ( pName.equals("boxmodel") )
      {
        // Each flag attribute must be present, because a null value fails at toUpperCase; the
        // comparison ignores case, so "True" gives true and "yes" gives false.
        myActiveBoxModel =
          new BoxModel(
                       getParameter(pAttributes, "name"),
                       ((getParameter(pAttributes,"nohttp").toUpperCase().equals("TRUE")) ? true : false),
                       ((getParameter(pAttributes,"noflashload").toUpperCase().equals("TRUE")) ? true : false),
                       getParameter(pAttributes, "detectionstring"),
                       getParameter(pAttributes, "htmldetectionstring"),
                       getParameter(pAttributes, "detectionstring2"),
            ((getParameter(pAttributes,"supportsConfig").toUpperCase().equals("TRUE")) ? true : false ));
          // Requires an enclosing boxtype or specialBoxType opened earlier.
          myActiveBoxType.addBoxModel(myActiveBoxModel);
      }
      else if ( pName.equals("specialBoxModel") )
      {
        // Special models get fixed flags: HTTP allowed, flash loading off, no config support and
        // only the primary detection string.
        myActiveBoxModel =
          new BoxModel(
                       getParameter(pAttributes, "name"),
                       false,
                       true,
                       getParameter(pAttributes, "detectionstring"),
                       null,
                       null,
                       false);
        myActiveBoxType.addBoxModel(myActiveBoxModel);
      }
      else if ( pName.equals("software") )
      {
        // The record is stamped with the names of the current box type and model and has an empty
        // description text.
        Firmware f =
          new Firmware(
                       myActiveBoxType.getName(), // Type
                       myActiveBoxModel.getName(), // Model
                       getParameter(pAttributes, "revision"), // Version
                       getParameter(pAttributes, "altrevision"),
                       getParameter(pAttributes, "fileurl"),
                       getParameter(pAttributes, "alternativefileurl"),
                       getParameter(pAttributes, "release"),
                       ""
                       );
        myActiveBoxModel.addFirmware(f);
      }
  }

  ////////////////////////////
  // Implement ErrorHandler.
  ////////////////////////////
  public void error(SAXParseException e)
  throws SAXException
  {
    if ( DEBUG_INFO )
         System.err.println("Error :"+e);
    // Rethrowing stops the parse, and parseDocument passes the exception on unchanged.
    throw e;
  }

  public void fatalError(SAXParseException e)
  throws SAXException
  {
    if ( DEBUG_INFO )
         System.err.println("Fatal error :"+e);
    throw e;
  }

  public void warning(SAXParseException e)
  throws SAXException
  {
    if ( DEBUG_INFO )
         System.err.println("Warning :"+e);
    // Warnings are rethrown too, so even a warning aborts the whole parse.
    throw e;
  }

  ////////////////////////////////
  // End of ErrorHandler methods.
  ////////////////////////////////

  /*
    Parses a specified ASD XML file.
   */
  public void parseDocument( String filename )
    throws IOException, SAXException
  {
    try
    {
      // A SAXException passes through as is; any other exception, including an IOException from
      // parse and runtime exceptions thrown in startElement, is rewrapped as a new IOException
      // holding the original's text.
      Parser p = ParserFactory.makeParser(XMLParser.SAX_DRIVER);
      p.setDocumentHandler(this);
      p.setErrorHandler(this);
      p.parse(filename);
    }
    catch ( SAXException se )
    {
      throw se;
    }
    catch ( Exception e )
    {
      throw new IOException(e.toString());
    }
  }

  // BoxModel param group management.
  protected Dictionary getParamLists()
  {
    // Returns the live table; the next parse creates a new table, so a reference obtained earlier
    // keeps the old results.
    return myParamLists;
  }

  // BoxType top managment.
  protected Dictionary getBoxTypes()
  {
        return myBoxTypes;
  }

  // Latest build numbers.
  protected int getLatestBuildNumber()
  {
    return myLatestBuildNumber;
  }

  protected String getLatestVersion()
  {
      return myLatestVersion;
  }

  protected String getLatestBuildDate()
  {
      return myLatestBuildDate;
  }


  // Different enumerations.
  protected Enumeration orderBoxTypes()
  {
    // Built from the box type table and the encounter-order name vector, both of which
    // startDocument replaces.
    return new OrderedListEnumerator(myBoxTypes, myBoxTypesOrder);
  }

}
