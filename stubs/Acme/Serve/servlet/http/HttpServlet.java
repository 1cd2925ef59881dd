// Stand-in for the servlet API's HttpServlet (Acme copy): a small working replacement with only the members this project calls.
package Acme.Serve.servlet.http;

import Acme.Serve.servlet.Servlet;
import Acme.Serve.servlet.ServletException;

import java.io.IOException;

/**
 * Base of the servlets registered with Acme.Serve.Serve; the server calls service for each request.
 */
public abstract class HttpServlet implements Servlet {

	public abstract void service(HttpServletRequest aRequest, HttpServletResponse aResponse)
			throws ServletException, IOException;
}
