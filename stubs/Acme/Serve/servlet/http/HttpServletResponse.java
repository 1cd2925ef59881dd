// Stand-in for the servlet API's HttpServletResponse (Acme copy): a small working replacement with only the members this project calls.
package Acme.Serve.servlet.http;

import Acme.Serve.servlet.ServletOutputStream;

import java.io.IOException;

/**
 * The response side of Acme.Serve.ServeConnection. The status line and headers go out
 * before the first byte of the body.
 */
public interface HttpServletResponse {

	public static final int SC_INTERNAL_SERVER_ERROR = 500;

	public void setStatus(int code);

	public void setContentType(String type);

	public void setContentLength(int length);

	public void setHeader(String name, String value);

	/** Sends an error page; never throws. */
	public void sendError(int code);

	/** Sends an error page naming the exception; never throws. */
	public void sendError(int code, Exception e);

	/** Sends a page that sends the browser on to location. */
	public void sendRedirect(String location) throws IOException;

	/** The stream for the body; no checked exception. */
	public ServletOutputStream getOutputStream();
}
