// Stand-in for the servlet API's HttpServletRequest (Acme copy): a small working replacement with only the members this project calls.
package Acme.Serve.servlet.http;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The request side of Acme.Serve.ServeConnection.
 */
public interface HttpServletRequest {

	/** Decoded value of a query or form parameter (repeated names joined with ","), or null. */
	public String getParameter(String name);

	/** All parameters, name to decoded value. */
	public Hashtable getParameters();

	/** The raw query string with the form data appended. */
	public String getQueryString();

	/** The decoded path of the request, starting with "/". */
	public String getRequestPath();

	/** Value of a request header (name in any case), or null. */
	public String getHeader(String name);

	/** The (lower-case) names of the request headers. */
	public Enumeration getHeaders();
}
