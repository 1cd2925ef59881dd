package Acme.Serve;

import Acme.Serve.servlet.Servlet;
import Acme.Serve.servlet.ServletException;
import Acme.Serve.servlet.ServletInputStream;
import Acme.Serve.servlet.ServletOutputStream;
import Acme.Serve.servlet.http.HttpServlet;
import Acme.Serve.servlet.http.HttpServletRequest;
import Acme.Serve.servlet.http.HttpServletResponse;
import Acme.Utils;

import App.Application;
import App.UnavailableInterface;

import UIMessages.UIMessages_2;

import com.dortedex.CommonUtil;
import com.dortedex.HTTPUtil;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/// Class to handle a single HTTP connection
// 

class ServeConnection implements Runnable, HttpServletRequest, HttpServletResponse
{
    // The socket we're handling

    private Socket socket;

    // The main server object

    private Serve serve;
    protected Application myApp;
    protected UIMessages_2 myUIMessages;
    
    // Input and output streams

    private ServletInputStream in;
    private ServletOutputStream out;

    // Constructor

    public ServeConnection(Socket socket, Serve serve, Application myApp) throws IOException
    {
        this.socket = socket;
        this.serve = serve;
        this.myApp = myApp;
        try
        {
        	myUIMessages = (UIMessages_2) myApp.getInterfaceImplementer("UIMessages");
        }
        catch (UnavailableInterface e)
        {
        	CommonUtil.log(e);
        	throw new IOException("ServeConnection could not be created");
        }
        // The thread starts last, so run() sees every field set. If the UIMessages lookup fails,
        // no thread is started.
        new Thread(this).start();
    }

    // Main methods

    public void run()
    {
        // Get input and output streams
        try
        {
            in = new ServeInputStream(socket.getInputStream());
            out = new ServeOutputStream(socket.getOutputStream(), this);
        }
        catch (IOException e)
        {
            problem("Getting streams: " + e.getMessage(), 400);
        }
        // Read in the request and headers.

        parseRequest();
        // The socket is closed after every outcome, so each connection serves exactly one request.
        try
        {
            socket.close();
        }
        catch (IOException ignore)
        { }
    }

    // Request fields

    private String reqMethod = null;
    private String reqUriPath = null;
    private String reqProtocol = null;
    private boolean oneOne;
    private boolean reqMime;
    String reqQuery = null;
    
    private Vector reqHeaderNames = new Vector();
    private Vector reqHeaderValues = new Vector();
    
    
    // Read in the request message and headers
    private void parseRequest()
    {
        try
        {
            // One 32768-byte buffer is reused for the request line, every header line and a plain
            // body. A longer line comes back in pieces from successive reads, and a body is cut to
            // this size.
            byte[] rawHeaders = new byte[32768];
            String postData = "";
            
            // Read the request line
            int nrOfBytesRead = in.readLine(rawHeaders, 0, rawHeaders.length);
            
            // The buffer starts zero-filled, so the first zero byte marks the end of the request
            // line unless the line itself holds a zero byte.
            if (this.serve.isDebugActive())
            {
            	// only log the first set of read bytes (first line)
            	int i = 0;
            	while (i < rawHeaders.length && rawHeaders[i] != 0x00)
            	{
            		i++;
            	}
	            this.serve.debug(new String(rawHeaders, 0, i));
            }
            
            // -1 means the stream ended before any byte arrived, and 0 means a blank first line;
            // both are rejected.
            if ((nrOfBytesRead == -1) || (nrOfBytesRead == 0))
            {
    	  		problem("Empty request", 400);
    	  		return;
            }
            
            // This String constructor maps each byte to one char with a zero high byte. No charset
            // decoding takes place.
            String requestLine = new String(rawHeaders, 0, 0, nrOfBytesRead); 
            String[] parts = Utils.splitStr(requestLine);
            switch (parts.length)
            {
                // Two tokens (method and path, no version) are treated as HTTP/0.9. Such a request
                // has no headers or body, and writeHeaders sends it no status line.
                case 2: // HTTP/0.9
                    reqProtocol = "HTTP/0.9";
                    oneOne = false;
                    reqMime = false;
                    break;
                case 3: // HTTP/1.0, others
                    reqProtocol = parts[2];
                    // Any version other than HTTP/1.0, in any case, counts as 1.1-style and must
                    // carry a Host header.
                    oneOne = !reqProtocol.toUpperCase().equals("HTTP/1.0");
                    reqMime = true;
                    break;
                default: // bad request
                    problem("Malformed request line", 400);
                    return;
            }
            // Only requests with a protocol version carry headers and a body
            if (reqMime)
            {
                // Header reading stops at the first blank line or at end of stream.
                while (true)
                {
                    nrOfBytesRead = in.readLine(rawHeaders, 0, rawHeaders.length);
                    if ((nrOfBytesRead == -1) || (nrOfBytesRead == 0))
                    {
                        break;
                    }
                    String line = new String(rawHeaders,0,0,nrOfBytesRead);
                    // Only ": " with a space splits a header; a line like "Name:value" is dropped.
                    // Names are stored lowercased, and repeated names are all kept in arrival
                    // order.
                    int colonPos = line.indexOf(": ");
                    if (colonPos != -1)
                    {
                        String name = line.substring(0, colonPos);
                        String value = line.substring(colonPos + 2);
    	                reqHeaderNames.addElement(name.toLowerCase());
    	                reqHeaderValues.addElement(value);
    	                if (name.toLowerCase().equals("host"))
    	                {
    	                	// Each Host value is written into the shared server object, so the
    	                	// last Host header read wins.
    	                	serve.mySocket = value;
    	                }
                    }
                }
                String contentType = getHeader("content-type");
                
                if (contentType != null
                        && contentType.startsWith("multipart/form-data")) // parse multipart
                {
                    try
                    {
                        // HTTPUtil consumes the multipart body here. Any exception ends the
                        // request without a response.
                        postData = HTTPUtil.parseMultipart(myApp, contentType, in);
                    }
                    catch (Exception e)
                    {
                        return;
                    }
                }
                else if (getContentLength() > 0)
                {
    	            // Example: Content-Length 40000 reads at most 32768 bytes into the buffer.
    	            int ml = Math.min(getContentLength(), rawHeaders.length);
    	            
    	            nrOfBytesRead = in.readNBytes(rawHeaders, 0, ml);
    	            
    	            postData = new String(rawHeaders, 0, 0, nrOfBytesRead);
                }
            }
            
            // Parse the first line of the request.

            reqMethod = parts[0];
            reqUriPath = parts[1];
            if (oneOne)
            {
                if (getHeader("host") == null)
                {
                    problem("Host header missing on HTTP/1.1 request", 400);
                    return;
                }
            }

            // Split off query string, if any.
            int i = reqUriPath.indexOf('?');
            if (i != -1)
            {
                // The URL query and the body are merged into one parameter string; "/a?x=1" with
                // body "y=2" gives "x=1&y=2". StringTokenizer skips the empty token an empty body
                // leaves.
                reqQuery = reqUriPath.substring(i+1) + "&" + postData;
                reqUriPath = reqUriPath.substring(0, i);
            }
            else
                reqQuery = postData;
            // Decoding happens after the query is split off, so "%3F" stays part of the path. The
            // query remains encoded until getParameters unquotes each key and value.
            reqUriPath = decode(reqUriPath);
            // Check the servlet registry for a hit.

            Servlet servlet = (Servlet) this.serve.registry.get(reqUriPath);
            if (servlet != null)
            {
                runServlet((HttpServlet) servlet);
                return;
            }
            problem("No servlet for " + reqUriPath, 404);
        
        }
        catch (IOException e)
        {
            problem("Reading request: " + e.getMessage(), 400);
            return;
        }
    }

    // Run a servlet
    
    private void runServlet(HttpServlet servlet)
    {
        // These defaults are set before service() runs. A servlet can change the status, but
        // setHeader appends, so setting one of these names again adds a second copy.
        setStatus(200);
        setDateHeader("Date", System.currentTimeMillis());
        setHeader("Server", ServeUtils.getServerInfo(myApp));
        setHeader("MIME-version", "1.0");
        try
        {
            servlet.service(this, this);
        }
        catch (IOException e)
        {
            // IOException and ServletException map to 400, and anything else to 500.
            problem("IO problem running servlet: " + e.toString(), 400);
        }
        catch (ServletException e)
        {
            problem("problem running servlet: " + e.toString(), 400);
        }
        catch (Exception e)
        {
            problem("unexpected problem running servlet: " + e.toString(), 500);
        }
        
    }

    // Utility methods

    // Log a debug message and send an error response
    
    private void problem(String logMessage, int resCode)
    {
        this.serve.debug(logMessage);
    	sendError(resCode);
    }

    // Decode a URL-encoded string
    
    private String decode(String str)
    {
        StringBuffer result = new StringBuffer();
        int l = str.length();
        for (int i = 0; i < l; ++i)
        {
            char c = str.charAt(i);
            // "i + 2 < l" ensures both hex digits exist. A '%' without two hex digits after it is
            // copied literally.
            if (c == '%' && i + 2 < l)
            {
                char c1 = str.charAt(i + 1);
                char c2 = str.charAt(i + 2);
                if (isHexit(c1) && isHexit(c2))
                {
                    // Each escape becomes one char in 0-255; "a%20b" gives "a b", while "%C3%A9"
                    // gives two chars, not one.
                    result.append((char) (hexit(c1) * 16 + hexit(c2)));
                    i += 2;
                }
                else
                    result.append(c);
            }
            else
                result.append(c);
        }
        return result.toString();
    }

    // Is a character a hexidecimal digit?
    
    private boolean isHexit(char c)
    {
        String legalChars = "0123456789abcdefABCDEF";
        return (legalChars.indexOf(c) != -1);
    }

    // Returns the decimal value of an ascii hex character
    
    private int hexit(char c)
    {
        if (c >= '0' && c <= '9')
            return c - '0';
        if (c >= 'a' && c <= 'f')
            return c - 'a' + 10;
        if (c >= 'A' && c <= 'F')
            return c - 'A' + 10;
        // Only reached for non-hex input, which decode rules out with isHexit first.
        return 0;
    }
    
    // HttpServletRequest methods

    // Returns the method with which the request was made

    public String getMethod()
    {
        return reqMethod;
    }
    
    // Returns the length of the request entity data, or -1 if not known
    
    public int getContentLength()
    {
        // Returns -1 when the header is missing or is not a valid int.
        return getIntHeader("content-length", -1);
    }

    // Returns the MIME type of the request entity data
    
    public String getContentType()
    {
    	return getHeader("content-type");
    }
    
    // Returns the full URL of the request, built from the Host header
    
    public String getRequestURI()
    {
        String queryString = "";
        String q = getQueryString();
        if (q != null && q.length() > 0)
            queryString = "?" + q;
        // The URL is built from the Host header and the merged query, which includes any body
        // parameters.
        return "http://" + getHeader("host") + this.reqUriPath + queryString;
    }

    // Returns the portion of the request URI, which gives path information
    // to the servlet
    
    public String getRequestPath()
    {
        return this.reqUriPath;
    }
    
    // Returns any extra path information associated with the URL the client sent
    // when it made the request
    
    public String getPathInfo()
    {
        return null;
    }

    // Returns the extra path information, translated to a real path
    
    public String getPathTranslated()
    {
        return null;
    }

    // Returns the portion of the request URI that gives path information
    // to the servlet
    
    public String getServletPath()
    {
        return reqUriPath;
    }

    // Returns the query string
    
    public String getQueryString()
    {
        return reqQuery;
    }

    // Returns the value of the parameter with the given name
    
    public String getParameter(String key)
    {
        return (String) getParameters().get(key);
    }

    Hashtable queryHash = null;
    
    // Returns a Hashtable containing the parameters received
    
    public Hashtable getParameters()
    {
        // The table is built on the first call and cached, so later calls see the same map.
        if (queryHash == null)
        {
            queryHash = new Hashtable();
            String queryString = getQueryString();
            if (queryString != null)
            {
                Enumeration e = new StringTokenizer(queryString, "&");
                while (e.hasMoreElements())
                {
                    String t = (String) e.nextElement();
                    int pos = t.indexOf('=');
                    String key;
                    String value;
                    if (pos == -1)
                    {
                        key = t;
                        value = "";
                    }
                    else
                    {
                        key = t.substring(0, pos);
                        value = t.substring(pos + 1);
                    }
                    if (queryHash.containsKey(key))
                        value = queryHash.get(key) + "," + value;
                    queryHash.put(HTTPUtil.unquoteURL(key), HTTPUtil.unquoteURL(value));
                }
            }
        }
        return queryHash;
    }
    
    // Returns the name and version of the protocol the request uses
    
    public String getProtocol()
    {
        return reqProtocol;
    }
    
    // Returns the name of the server
    
    public String getServerName()
    {
        try
        {
            // This is the local machine's name, not the Host header, and it is null when the name
            // cannot be resolved.
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            return null;
        }
    }
    
    // Returns the port number on which this request was received
    
    public int getServerPort()
    {
        return socket.getLocalPort();
    }

    // Returns the name of the authenticated user, or null if the user is not
    // authenticated

    public String getRemoteUser()
    {
        return null;
    }
    
    // Returns the network address of the client that sent the request

    public String getRemoteAddr()
    {
        return socket.getInetAddress().toString();
    }
    
    // Returns the fully qualified name of the client that sent the request

    public String getRemoteHost()
    {
        // May perform a reverse DNS lookup.
        return socket.getInetAddress().getHostName();
    }
    
    // Returns the name of the authentication scheme used 

    public String getAuthType()
    {
        return null;
    }
    
    // Returns the value of the specified request header as a String

    public String getHeader(String name)
    {
        // The lookup ignores case and returns the first header with that name.
        int i =  reqHeaderNames.indexOf(name.toLowerCase());
        if (i == -1)
            return null;
        return (String) reqHeaderValues.elementAt(i);
    }
    
    // Returns the value of the specified request header as a long

    public long getLongHeader(String name, long defaultVal)
    {
        String str = getHeader(name);
        if (str == null)
            return defaultVal;
        try
        {
            return Long.parseLong(str);
        }
        catch (Exception ignore)
        { }
        return defaultVal;
    }

    // Returns the value of the specified request header as an int

    public int getIntHeader(String name, int defaultVal)
    {
        String str = getHeader(name);
        if (str == null)
            return defaultVal;
        try
        {
            return Integer.parseInt(str);
        }
        catch (Exception ignore)
        { }
        return defaultVal;
    }

    // Returns the value of the specified request header as a Date
    
    public long getDateHeader(String name, long defaultVal)
    {
        String str = getHeader(name);
        if (str == null)
            return defaultVal;
        // Unlike the int and long variants, an unparseable value makes Date.parse throw
        // IllegalArgumentException instead of returning the default.
        return Date.parse(str);
    }

    // Returns an enumeration of the header names contained in the request
    
    public Enumeration getHeaders()
    {
        // Names are lowercase, and repeated headers appear once per occurrence.
        return reqHeaderNames.elements();
    }
    
    // Returns the name of the request header at the given index
    
    public String getHeaderName(int index)
    {
        if ((index >= 0) && (index < reqHeaderNames.size()))
            return (String) reqHeaderNames.elementAt(index);
        return null;
    }

    // Returns the value of the request header at the given index

    public String getHeader(int index)
    {
        if ((index >= 0) && (index < reqHeaderValues.size()))
            return (String) reqHeaderValues.elementAt(index);
        return null;
    }

    // Returns an input stream for reading request data
    
    public ServletInputStream getInputStream()
    {
        return in;
    }

    // Response fields

    // Status and header values
    
    private int resCode = -1;
    private String resMessage = null;
    private Vector resHeaderNames = new Vector();
    private Vector resHeaderValues = new Vector();

    // HttpServletResponse methods

    // Sets the status code for this response
    
    public void setStatus(int code, String message)
    {
        resCode = code;
        resMessage = message;
    }

    // Sets the status code for this response
    
    public void setStatus(int code)
    {
        // Reasons for 403, 404 and 500 come from UIMessages; any code not listed gets an empty
        // reason.
        switch (code)
        {
            case 100:
                setStatus(code, "Continue");
                break;
            case 101:
                setStatus(code, "Switching protocols");
                break;
            case 200:
                setStatus(code, "Ok");
                break;
            case 201:
                setStatus(code, "Created");
                break;
            case 202:
                setStatus(code, "Accepted");
                break;
            case 203:
                setStatus(code, "Non-authoritative");
                break;
            case 204:
                setStatus(code, "No content");
                break;
            case 205:
                setStatus(code, "Reset content");
                break;
            case 206:
                setStatus(code, "Partial content");
                break;
            case 300:
                setStatus(code, "Multiple choices");
                break;
            case 301:
                setStatus(code, "Moved permanentently");
                break;
            case 302:
                setStatus(code, "Moved temporarily");
                break;
            case 303:
                setStatus(code, "See other");
                break;
            case 304:
                setStatus(code, "Not modified");
                break;
            case 305:
                setStatus(code, "Use proxy");
                break;
            case 400:
                setStatus(code, "Bad request");
                break;
            case 401:
                setStatus(code, "Unauthorized");
                break;
            case 402:
                setStatus(code, "Payment required");
                break;
            case 403:
                setStatus(code, myUIMessages.get("msg_errUnauthorized"));
                break;
            case 404:
                setStatus(code, myUIMessages.get("msg_errFileNotFound"));
                break;
            case 405:
                setStatus(code, "Method not allowed");
                break;
            case 406:
                setStatus(code, "Not acceptable");
                break;
            case 407:
                setStatus(code, "Proxy auth required");
                break;
            case 408:
                setStatus(code, "Request timeout");
                break;
            case 409:
                setStatus(code, "Conflict");
                break;
            case 410:
                setStatus(code, "Gone");
                break;
            case 411:
                setStatus(code, "Length required");
                break;
            case 412:
                setStatus(code, "Precondition failed");
                break;
            case 413:
                setStatus(code, "Request entity too large");
                break;
            case 414:
                setStatus(code, "Request URI too large");
                break;
            case 415:
                setStatus(code, "Unsupported media type");
                break;
            case 500:
                setStatus(code, myUIMessages.get("msg_errInternalServerError"));
                break;
            case 501:
                setStatus(code, "Not implemented");
                break;
            case 502:
                setStatus(code, "Bad gateway");
                break;
            case 503:
                setStatus(code, "Service unavailable");
                break;
            case 504:
                setStatus(code, "Gateway timeout");
                break;
            case 505:
                setStatus(code, "HTTP version not supported");
                break;
            default:
                setStatus(code, "");
                break;
        }
    }

    // Sets the content length for this response
    
    public void setContentLength(int length)
    {
        setIntHeader("Content-length", length);
    }

    // Sets the content type for this response
    
    public void setContentType(String type)
    {
        setHeader("Content-type", type);
    }

    // Sets a response header
    
    public void setHeader(String name, String value)
    {
        // This always appends and never replaces; unsetHeader removes only the first exact-case
        // match.
        resHeaderNames.addElement(name);
        resHeaderValues.addElement(value);
    }

    // Sets a response header with the given name and integer value

    public void setIntHeader(String name, int value)
    {
        setHeader(name, Integer.toString(value));
    }

    // Sets a response header with the given name and long integer value
    
    public void setLongHeader(String name, long value)
    {
        setHeader(name, Long.toString(value));
    }

    // Sets a response header with the given name and date-value
    
    public void setDateHeader(String name, long date)
    {
        setHeader(name, to1123String(new Date(date)));
    }

    /**
     * Indexed like Date.getDay(), with 0 as Sunday.
     */
    private static final String[] weekdays =
    { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    
    private static String to1123String(Date date)
    {
        int localDayOfWeek = date.getDay();
        int localDayOfMonth = date.getDate();
        // toGMTString gives "d Mon yyyy hh:mm:ss GMT", with a one- or two-digit day first.
        String gmt = date.toGMTString(); // W3 spec says GMT 
        int gmtDayOfMonth = Integer.parseInt(gmt.substring(0, gmt.indexOf(' ')));

        // Correct the day
        
        int dayOfWeek;
        // getDay() is the local weekday, so it is shifted by one when the GMT date is a day ahead
        // or behind. A GMT day of 1 against a local day of 31 counts as a day ahead.
        if (gmtDayOfMonth > localDayOfMonth
                || (gmtDayOfMonth < localDayOfMonth && gmtDayOfMonth == 1))
            dayOfWeek = (localDayOfWeek + 1) % 7;
        else if (localDayOfMonth > gmtDayOfMonth
                 || (localDayOfMonth < gmtDayOfMonth && localDayOfMonth == 1))
            dayOfWeek = (localDayOfWeek + 6) % 7;
        else
            dayOfWeek = localDayOfWeek;
        
        // Days below 10 get a leading zero, so day 5 becomes "Mon, 05 ...".
        return weekdays[dayOfWeek] + (gmtDayOfMonth < 10 ? ", 0" : ", ")
                + gmt;
    }
    
    // Removes a previously set header from this response
    
    public void unsetHeader(String name)
    {
        int i = resHeaderNames.indexOf(name);
        if (i == -1)
            return;
        resHeaderNames.removeElementAt(i);
        resHeaderValues.removeElementAt(i);
    }
    
    // Returns a servlet output stream suitable for writing binary data in the
    // response
    
    public ServletOutputStream getOutputStream()
    {
        return out;
    }

    // ServeConnection-specific methods

    // Write out our headers

    private boolean headersWritten = false;

    void writeHeaders() throws IOException
    {
        // Headers go out at most once per response.
        if (headersWritten)
            return;
        headersWritten = true;
        // HTTP/0.9 responses carry no status line and no headers.
        if (reqMime)
        {
            out.println(this.reqProtocol + " " + resCode + " " + resMessage);
            for (int i = 0; i < resHeaderNames.size(); ++i)
            {
                String name = (String) resHeaderNames.elementAt(i);
                String value = (String) resHeaderValues.elementAt(i);
                // Headers whose value is null are skipped.
                if (value != null)
                    out.println(name + ": " + value);
            }
            // The blank line ends the header block.
            out.println("");
            out.flush();
        }
    }

    // Sends an error response to the client using the specified status code and
    // a default message
    
    public void sendError(int resCode, Exception e)
    {
        // Any failure while sending the error page is swallowed.
        try
        {
            setStatus (resCode);
            realSendError(resCode, e);
        }
        catch (Exception ignore)
        {
        }
    }

    public void sendError(int resCode)
    {
        try
        {
        	// The exception is thrown only so that its stack trace can be printed in the error
        	// page.
        	throw new Exception();
        }
        catch (Exception e)
        {
            sendError(resCode, e);
        }
    }

    private void realSendError(int resCode, Exception e) throws IOException
    {
        setContentType("text/html");
        out.println("<HTML>");
        out.println("<BODY BGCOLOR=\"#ffffff\">");
        out.print("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\" border=\"1\">");
		out.print("<tr>");
		out.print("<td>");
        out.print("<h3>Error " + resCode + ", " + e + " occurred in a servlet call</h3>");
        out.print("<pre>");
        e.printStackTrace(new PrintStream(out));
        out.print("</pre>");
		out.print("</td>");
		out.print("</tr>");
		out.print("</table>");        
        out.println("<ADDRESS>" + ServeUtils.getServerInfo(myApp) + "</ADDRESS>");
        out.println("</BODY></HTML>");
        out.flush();
    }

    // Encodes a string for use inside a double-quoted HTML attribute value

    private static String htmlAttributeEncode(String str)
    {
        // Escaping these five characters keeps the URL from ending the content="..." attribute;
        // a"b becomes a&quot;b.
        StringBuffer result = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); ++i)
        {
            char c = str.charAt(i);
            switch (c)
            {
                case '&': result.append("&amp;"); break;
                case '<': result.append("&lt;"); break;
                case '>': result.append("&gt;"); break;
                case '"': result.append("&quot;"); break;
                case '\'': result.append("&#39;"); break;
                default: result.append(c); break;
            }
        }
        return result.toString();
    }

    private String getAbsoluteRedirectPath(String location) throws MalformedURLException
    {
        String absLoc = location.trim();
        String requestURI = getRequestURI();
    	
        // A location starting with '/' keeps only the scheme, host and port of the request. Any
        // other location is resolved against the request's last '/'.
        if (absLoc.charAt(0) == '/')
        {
        	URL reqURL = new URL(requestURI);
        	String host = reqURL.getHost();
        	int port = reqURL.getPort();
        	return "http://" + host + ((port != -1) ? ":" + port : "") + absLoc; 
        }
        else
        {
        	int i = -1;
        	for (i = requestURI.length()-1; requestURI.charAt(i) != '/'; --i){}
        	String basePath = requestURI.substring(0, i+1);
        	return basePath + absLoc;
        }
    }
    
    public void sendRedirect(String location) throws IOException
    {
        if (!location.startsWith("http://") && !location.startsWith("https://"))
        {
        	location = getAbsoluteRedirectPath(location);
        }
        this.serve.debug("Redirecting to '" + location + "'");
        // The redirect is a 200 page with an immediate meta refresh; no Location header is sent.
        setStatus(200);
        setHeader("Content-type", "text/html");
        out.println("<HTML>");
        out.println("<HEAD>");
        out.println("<TITLE></TITLE>");
        out.println("<META http-equiv=\"Refresh\" content=\"0; URL="
                            + htmlAttributeEncode(location) + "\">");
        out.println("</HEAD>");
        out.println("<BODY BGCOLOR=\"#FFFFFF\">");
        out.println("</BODY></HTML>");
        out.flush();
    }
}
