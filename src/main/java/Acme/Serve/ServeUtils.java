/*
 * Static helpers for servlets. One builds a server identification string from the application's UI
 * messages and a version. One reads a named value out of the request's Cookie header, and one adds
 * a Set-Cookie header to a response. No state is shared; each method works only on its arguments.
 */
package Acme.Serve;

import Acme.Serve.servlet.http.HttpServletRequest;
import Acme.Serve.servlet.http.HttpServletResponse;

import App.Application;
import App.UnavailableInterface;

import ProgramSettings.ThinWizardInformation;

import UIMessages.UIMessages_2;

import com.dortedex.CommonUtil;

import java.util.Enumeration;
import java.util.StringTokenizer;

/** Servlet utilities.
*/

public class ServeUtils
{

    // Returns an informative string for the server name.
    public static String getServerInfo(Application myApp)
    {
        UIMessages_2 myUIMessages;
        try
        {
            myUIMessages = (UIMessages_2) myApp.getInterfaceImplementer("UIMessages");
        }
        catch (UnavailableInterface ui)
        {
            // If the UI messages interface can't be obtained, an HTML fragment is returned instead
            // of the product name and version.
            return new String("<address>Unknown</address>");
        }
        return new String(myUIMessages.get("productName") 
                        + "/v" 
                        + ThinWizardInformation.getInstance().getVersion()
        );
    }
    
    // Returns cookie value after searching for cookie name.
    public static String getCookie(HttpServletRequest req, String searchStr)
    {
        String cookie = req.getHeader("Cookie");
        if (cookie == null)
        {
        	// With no Cookie header, every header name is logged for debugging, any exception
        	// while logging is swallowed, and the result is null.
        	Enumeration en = req.getHeaders();
        	while (en.hasMoreElements())
        	try
        	{
        		String s =  en.nextElement().toString();
                CommonUtil.debug("Searhing for cookie: " + s + req.getHeader(s));
        	}
        	catch (Exception e)
        	{
        		
        	}
        	return null;
        }
    
        // Tokens are split on ';' and space, then each is cut at its first '='. For example, "a=1;
        // sid=x=y" searched for "sid" yields "x=y". A token with no '=' has the value "", and the
        // first match wins.
        StringTokenizer st = new StringTokenizer(cookie, "; ");
        while (st.hasMoreTokens())
        {
            String t = st.nextToken();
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
            if (searchStr.equals(key))
                return value;
        }
    
        return null;
    }
    
    public static void setCookie(HttpServletResponse resp, String cookieName, String cookieValue)
    {
        // The cookie is scoped to the whole site by path=/. Name and value are inserted as given.
        resp.setHeader("Set-Cookie", cookieName + "=" + cookieValue + "; path=/");
    }
}
