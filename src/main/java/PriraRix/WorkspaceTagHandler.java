/*
 * Creates, edits and deletes workspaces from form parameters, and renders one workspace's subnets,
 * server types or email address into a format string taken from the tag's params. The create, edit
 * and remove handlers redirect to the successPage or errorPage given in params, and the three
 * getters print their result to the output stream. Server types travel as a pipe-separated list of
 * the codes R1 to R5: create and edit fold it into a bit mask and getServerTypes unfolds it.
 * Subnets travel as pipe-separated text that becomes a Vector of IPAddressRange objects. Every
 * handler reaches the WorkSpaceRepository and Config through the Application, and on any exception
 * it logs it and answers HTTP 500.
 */
package PriraRix;

import Acme.Serve.servlet.http.HttpServletRequest;
import Acme.Serve.servlet.http.HttpServletResponse;

import App.Application;

import ObveLix.IPAddressRange.IPAddressRange;
import ObveLix.IPAddressRange.IPRangeHandler;

import ProgramSettings.Config;

import TagParser.ParseContext;

import WorkSpace.WorkSpaceNotFound;
import WorkSpace.WorkSpaceRepository;
import WorkSpace.WorkSpace_2;

import com.dortedex.CommonUtil;

import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds only static handlers, each taking the ParseContext for the current request and the
 * Dictionary of tag attributes.
 */
public class WorkspaceTagHandler {

  /**
   * Returns null for null input, so optional form fields can go into the error redirect without a
   * check. For example, "a b" becomes "a+b".
   */
  private static String urlEncode(String s) {
    return (s == null) ? null : URLEncoder.encode(s);
  }

  /**
   * Escapes the five HTML-special characters so stored values can be placed inside markup or
   * quoted attributes. "a<b" becomes "a&lt;b". Null stays null.
   */
  private static String htmlEncode(String s) {
    if (s == null) return null;
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '&': buf.append("&amp;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }
  
  /**
   * Reads wsname, realsubnets, realServerTypes and email from the request, builds a WorkSpace_2
   * from them, stores it and makes it the last selected workspace.
   */
  public static void createWorkspace(ParseContext context, Dictionary params) {

    Application app = context.getApp();
    HttpServletRequest request = context.getServletContext().getRequest();
    HttpServletResponse response = context.getServletContext().getResponse();
    PrintStream outst = context.getServletContext().getOutstream();
    
    try {
     
      String name;
      String email;
      String subnets;
      String servertypes;
      
      // get the span tags
      name = request.getParameter("wsname");
      subnets = request.getParameter("realsubnets");
      servertypes = request.getParameter("realServerTypes");
      email = request.getParameter("email");
      
      
      // check if there already is a workspace with the same name
      WorkSpaceRepository ws = (WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository");
     
      
      // The name clash is checked before anything is parsed or stored, so a duplicate returns
      // without changing Config or the repository.
      if (ws.nameExists(name)) {
        
        // Fills the errorPage template so the form can be shown again with the user's input:
        // isDuplicateName becomes "true", and wsname, subnets, serverTypes and email receive the
        // URL-encoded values, in that order.
        response.sendRedirect(
             CommonUtil.replaceString(CommonUtil.replaceString(CommonUtil.replaceString(CommonUtil.replaceString(CommonUtil.replaceString((String)params.get("errorPage"), "isDuplicateName", "true"), "wsname", URLEncoder.encode(name)), "subnets", urlEncode(subnets)), "serverTypes", urlEncode(servertypes)), "email", urlEncode(email)));
        
        return;
      }
                  
      // get the server types
      int serverType = 0;
      // indexOf matches a code anywhere in the string, so order and separators do not matter. For
      // example, "R3|R1" sets SEARCH_PRINT_SERVER and SEARCH_CAMERA_SERVER, and every other bit
      // stays 0.
      serverType = serverType | ((servertypes.indexOf("R1") != -1) ? WorkSpace_2.SEARCH_PRINT_SERVER : 0x0000);
      serverType = serverType | ((servertypes.indexOf("R2") != -1) ? WorkSpace_2.SEARCH_STORAGE_SERVER : 0x0000);
      serverType = serverType | ((servertypes.indexOf("R3") != -1) ? WorkSpace_2.SEARCH_CAMERA_SERVER : 0x0000);
      serverType = serverType | ((servertypes.indexOf("R4") != -1) ? WorkSpace_2.SEARCH_SCANNER_SERVER : 0x0000);
      serverType = serverType | ((servertypes.indexOf("R5") != -1) ? WorkSpace_2.SEARCH_ACCESSPOINT_SERVER : 0x0000);
      
      Config config = (Config)app.getInterfaceImplementer("Config");
      String _isFirstNGMsg = new String("false");
      // Only the first creation that sees shownFirstNGMsg as "false" passes isFirstNGMsg=true to
      // the success page. The setting is flipped here, before the workspace is stored.
      if (config.getSetting("shownFirstNGMsg").equals("false")) {
        
        config.setSetting("shownFirstNGMsg", "true");
        _isFirstNGMsg = new String("true");
      }
      // The success URL is built now, but the redirect happens only after the workspace has been
      // stored.
      String successURL = CommonUtil.replaceString(((String)params.get("successPage")), "isFirstNGMsg", _isFirstNGMsg);

      // create the workspace
      WorkSpace_2 aWS = new WorkSpace_2();
      aWS.setName(name);
      aWS.setProductsToSearch(serverType);
      
      // parse subnets
      StringTokenizer subnetToken = new StringTokenizer(subnets, "|");
      // StringTokenizer skips empty tokens, so "a||b" gives two ranges and an empty string gives
      // an empty Vector. Each token goes through IPRangeHandler.toInternalFormat before an
      // IPAddressRange is built from it.
      Vector tmpSubnets = new Vector();
      while (subnetToken.hasMoreElements())
        tmpSubnets.addElement(new IPAddressRange(IPRangeHandler.toInternalFormat(subnetToken.nextToken())));
          
      aWS.setNetworkSegments(tmpSubnets);

      aWS.setEmailAddress(email);   
                
      // put workspace in repository
      ws.putWorkspace(aWS, null);
            
      // Runs only if putWorkspace returns without throwing. Here putWorkspace gets null as its
      // second argument, while editWorkspace passes the original name.
      config.setSetting("lastSelectedWorkspace", name);
      
      response.sendRedirect(successURL);

    } catch(Exception e) {
      // Missing parameters that cause exceptions in the steps above end up here too, and become
      // HTTP 500.
      CommonUtil.log(e);
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
    }
  }
    
  /**
   * Works like createWorkspace, but also reads origwsname. It passes that name to putWorkspace so
   * the stored entry is addressed by its old name, and it leaves the shownFirstNGMsg setting
   * alone.
   */
  public static void editWorkspace(ParseContext context, Dictionary params) {
  
    Application app = context.getApp();
    HttpServletRequest request = context.getServletContext().getRequest();
    HttpServletResponse response = context.getServletContext().getResponse();
    PrintStream outst = context.getServletContext().getOutstream();
   
    try {
     
      String origWsName;
      String name;
      String subnets;
      String servertypes;      
      String email;
      
      // get the span tags
      origWsName = request.getParameter("origwsname");
      name = request.getParameter("wsname");
      subnets = request.getParameter("realsubnets");
      servertypes = request.getParameter("realServerTypes");
      email = request.getParameter("email");
            
      // check if there already is a workspace with the same name
      WorkSpaceRepository ws = (WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository");
           
      // The clash check runs only when the name changed. Keeping the same name would otherwise
      // always find the workspace being edited.
      if (origWsName.compareTo(name) != 0)
        if (ws.nameExists(name)) {
        
          // origwsname is filled in first, along with the same five markers as in createWorkspace,
          // so the error page can resubmit as an edit.
          response.sendRedirect(
               CommonUtil.replaceString(CommonUtil.replaceString(CommonUtil.replaceString(CommonUtil.replaceString(CommonUtil.replaceString(CommonUtil.replaceString((String)params.get("errorPage"), "origwsname", URLEncoder.encode(origWsName)), "isDuplicateName", "true"), "wsname", URLEncoder.encode(name)), "subnets", urlEncode(subnets)), "serverTypes", urlEncode(servertypes)), "email", urlEncode(email)));
        
          return;
        }
            
        
      // create the workspace
      WorkSpace_2 newWS = new WorkSpace_2();
      newWS.setName(name);
                  
      // get the server types
      int serverType = 0;
      // Builds the same R1 to R5 bit mask as in createWorkspace, so both handlers store the same
      // encoding.
      serverType = serverType | ((servertypes.indexOf("R1") != -1) ? WorkSpace_2.SEARCH_PRINT_SERVER : 0x0000);
      serverType = serverType | ((servertypes.indexOf("R2") != -1) ? WorkSpace_2.SEARCH_STORAGE_SERVER : 0x0000);
      serverType = serverType | ((servertypes.indexOf("R3") != -1) ? WorkSpace_2.SEARCH_CAMERA_SERVER : 0x0000);
      serverType = serverType | ((servertypes.indexOf("R4") != -1) ? WorkSpace_2.SEARCH_SCANNER_SERVER : 0x0000);
      serverType = serverType | ((servertypes.indexOf("R5") != -1) ? WorkSpace_2.SEARCH_ACCESSPOINT_SERVER : 0x0000);
      newWS.setProductsToSearch(serverType);
      
      // parse subnets
      StringTokenizer subnetToken = new StringTokenizer(subnets, "|");
      Vector tmpSubnets = new Vector();
      while (subnetToken.hasMoreElements())
        tmpSubnets.addElement(new IPAddressRange(IPRangeHandler.toInternalFormat(subnetToken.nextToken())));
          
      newWS.setNetworkSegments(tmpSubnets);
      
      newWS.setEmailAddress(email);   
                
      // put workspace in repository
      ws.putWorkspace(newWS, origWsName);
            
      ((Config)app.getInterfaceImplementer("Config")).setSetting("lastSelectedWorkspace", name);

      // The successPage is used as given, with no marker replaced.
      response.sendRedirect((String)params.get("successPage"));
            
    } catch(Exception e) {
      CommonUtil.log(e);
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
    }
    
  }
  
  /**
   * Deletes the workspace named by wsname. If the lastSelectedWorkspace setting named it, that
   * setting is replaced with "|empty|".
   */
  public static void removeWorkspace(ParseContext context, Dictionary params) {
    
    Application app = context.getApp();
    HttpServletRequest request = context.getServletContext().getRequest();
    HttpServletResponse response = context.getServletContext().getResponse();
    PrintStream outst = context.getServletContext().getOutstream();
    
    try {
     
      String name;
      
      name = request.getParameter("wsname");
      
      ((WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository")).deleteWorkspace(name);
      
      Config config = ((Config)app.getInterfaceImplementer("Config"));
      // The comparison happens after the delete. A failed delete throws first and leaves the
      // setting unchanged.
      if (config.getSetting("lastSelectedWorkspace").equals(name))
        config.setSetting("lastSelectedWorkspace", "|empty|");
      
      response.sendRedirect((String)params.get("successPage"));
            
    } catch (Exception e) {
      CommonUtil.log(e);
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
    }
 
  }
  
  /**
   * Prints format with its "value" marker replaced by the workspace's ranges, joined with '|'.
   * This matches the realsubnets format that createWorkspace and editWorkspace tokenize.
   */
  public static void getNetworkSegments(ParseContext context, Dictionary params) {
    
    Application app = context.getApp();
    HttpServletRequest request = context.getServletContext().getRequest();
    HttpServletResponse response = context.getServletContext().getResponse();
    PrintStream outst = context.getServletContext().getOutstream();
    
    try {
      
      String format = (String)params.get("format");
      
      // A missing format is thrown as an exception, so the caller gets HTTP 500 rather than empty
      // output.
      if (format == null) throw new Exception("getNetworkSegments: format was not specified");
      
      String resultStr;
      String wsName = request.getParameter("wsname");
      // With no wsname, as on a new-workspace form, the noSegments tag attribute is inserted as
      // given.
      if (wsName == null)
        resultStr = CommonUtil.replaceString(format, "value", ((String)params.get("noSegments")));
      else {
        
        WorkSpaceRepository ws = (WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository");
        
        // get the network segments
        StringBuffer strBuf = new StringBuffer();
        Vector segments = null;
        
        try {
            
          segments = ws.getWorkspace(wsName).getNetworkSegments();
        } catch (WorkSpaceNotFound wsnf) {
          
          if (CommonUtil.isDebugActive(WorkspaceTagHandler.class)) {
          
            CommonUtil.debug("getNetworkSegments: wsname not found in repository");
            CommonUtil.debug(wsnf);
          }
             
          // An unknown workspace counts as one with no segments, so the value becomes an empty
          // string rather than an error.
          segments = new Vector();
        }
        
        // The separator is added only between items. For example, three ranges give "a|b|c" with
        // no trailing pipe.
        for (Enumeration e = segments.elements(); e.hasMoreElements();) {
          
          IPAddressRange subnet = (IPAddressRange)e.nextElement();
          strBuf.append(subnet.toString());
          
          if (e.hasMoreElements())
            strBuf.append('|');
        }
        
        // The joined text is HTML-escaped because the result goes into markup.
        resultStr = CommonUtil.replaceString(format, "value", htmlEncode(strBuf.toString()));
      }
        
      outst.print(resultStr);
    
    
    } catch (Exception e) {
      CommonUtil.log(e);
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
    }
    
  }
  
  /**
   * Prints format with its "value" marker replaced by the workspace's server-type codes. This is
   * the pipe-separated form that createWorkspace and editWorkspace parse back.
   */
  public static void getServerTypes(ParseContext context, Dictionary params) {
    
    Application app = context.getApp();
    HttpServletRequest request = context.getServletContext().getRequest();
    HttpServletResponse response = context.getServletContext().getResponse();
    PrintStream outst = context.getServletContext().getOutstream();
    
    try {
      
      String format = (String)params.get("format");
      
      if (format == null) throw new Exception("getServerTypes: format was not specified");
      
      // With no wsname, all five codes are used, so every server type starts out selected.
      String initValue = new String("R1|R2|R3|R4|R5");
      
      String resultStr;
      String wsName = request.getParameter("wsname");
      if (wsName == null)
        resultStr = CommonUtil.replaceString(format, "value", initValue);
      else {
        
        WorkSpaceRepository ws = (WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository");
        
        // get the server types
        StringBuffer strBuf = new StringBuffer();
        int productsToSearch = 0;
        
        try {
            
          productsToSearch = ws.getWorkspace(wsName).getProductsToSearch();
        } catch (WorkSpaceNotFound wsnf) {
        
          if (CommonUtil.isDebugActive(WorkspaceTagHandler.class)) {
          
            CommonUtil.debug("getServerTypes: wsname not found in repository");
            CommonUtil.debug(wsnf);
          }
          // An unknown workspace gives mask 0, so no code is appended and the value ends up empty.
          productsToSearch = 0;
        }
        
        // Each set flag appends its code and a pipe. For example, PRINT plus SCANNER gives
        // "R1|R4|", which removeTrailingChars trims to "R1|R4".
        if ((productsToSearch & WorkSpace_2.SEARCH_PRINT_SERVER) != 0x0000)
          strBuf.append("R1|");
        if ((productsToSearch & WorkSpace_2.SEARCH_STORAGE_SERVER) != 0x0000)
          strBuf.append("R2|");
        if ((productsToSearch & WorkSpace_2.SEARCH_CAMERA_SERVER) != 0x0000)
          strBuf.append("R3|");
        if ((productsToSearch & WorkSpace_2.SEARCH_SCANNER_SERVER) != 0x0000)
          strBuf.append("R4|");
        if ((productsToSearch & WorkSpace_2.SEARCH_ACCESSPOINT_SERVER) != 0x0000)
          strBuf.append("R5|");
        
        resultStr = CommonUtil.replaceString(format, "value", CommonUtil.removeTrailingChars(strBuf.toString(), "|").toString());
      }
        
      outst.print(resultStr);
    
    
    } catch (Exception e) {
      CommonUtil.log(e);
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
    }
    
  }
  
  /**
   * Prints format with its "value" marker replaced by an HTML-escaped email address. The address
   * comes from the workspace, or from the defaultMailAddress setting when no wsname is given.
   */
  public static void getEmail(ParseContext context, Dictionary params) {
    
    Application app = context.getApp();
    HttpServletRequest request = context.getServletContext().getRequest();
    HttpServletResponse response = context.getServletContext().getResponse();
    PrintStream outst = context.getServletContext().getOutstream();
    
    try {
      
      String format = (String)params.get("format");
      
      if (format == null) throw new Exception("getEmail: format was not specified");
          
      
      String wsName = request.getParameter("wsname");
      // "" is passed as the second argument to getSetting when reading defaultMailAddress.
      if (wsName == null)
        format = CommonUtil.replaceString(format, "value", htmlEncode(((Config)app.getInterfaceImplementer("Config")).getSetting("defaultMailAddress", "")));
      else {
        
        WorkSpaceRepository ws = (WorkSpaceRepository)app.getInterfaceImplementer("WorkSpaceRepository");
        
        try {
            
          format = CommonUtil.replaceString(format, "value", htmlEncode(ws.getWorkspace(wsName).getEmailAddress()));
        } catch (WorkSpaceNotFound wsnf) {
        
          if (CommonUtil.isDebugActive(WorkspaceTagHandler.class)) {
          
            CommonUtil.debug("getEmail: wsname not found in repository");
            CommonUtil.debug(wsnf);
          }
             
          // An unknown workspace leaves the field empty instead of falling back to the default
          // address.
          format = CommonUtil.replaceString(format, "value", "");
        }
        
      }
        
      outst.print(format);
    
    
    } catch (Exception e) {
      CommonUtil.log(e);
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
    }
    
  }
}
