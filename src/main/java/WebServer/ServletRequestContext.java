/*
 * Carries one HTTP request, its response and the session cookie value through page parsing, and
 * creates a single buffered output stream over the response on first use.
 */
package WebServer;

import Acme.Serve.servlet.http.HttpServletRequest;
import Acme.Serve.servlet.http.HttpServletResponse;

import com.dortedex.io.BufferedPrintStream;

import java.io.PrintStream;

public class ServletRequestContext {

	protected HttpServletRequest myRequest;
	protected HttpServletResponse myResponse;
	protected String myCookie;
	protected BufferedPrintStream myOutstream;

	public ServletRequestContext(HttpServletRequest aRequest,
			HttpServletResponse aResponse, String aCookie) {
		myRequest = aRequest;
		myResponse = aResponse;
		myCookie = aCookie;
		myOutstream = null;
	}

	public HttpServletRequest getRequest() {
		// A missing request or response fails here with a descriptive message instead of later at
		// the point of use.
		if (myRequest == null) {
			throw new NullPointerException(
					"The request object was not specified for this ServletRequestContext");
		}
		return myRequest;
	}

	public HttpServletResponse getResponse() {
		if (myResponse == null) {
			throw new NullPointerException(
					"The response object was not specified for this ServletRequestContext");
		}
		return myResponse;
	}

	public PrintStream getOutstream() {
		// Lazy creation of the output stream
		if (myOutstream == null) {
			// Created on the first call and reused, so all output for the request goes through one
			// buffer, which the caller must flush.
			myOutstream = new BufferedPrintStream(getResponse()
					.getOutputStream());
		}
		return myOutstream;
	}

	public String getCookie() {
		return myCookie;
	}

}
