/*
 * Static tag handlers that each read arguments from tagArgs and objects from the ParseContext's
 * servlet context, then print a result to the output stream. On any exception they log it through
 * CommonUtil.debug and send status 500 with the exception. Most handlers need a format argument
 * and pass it with a value to CommonUtil.replaceString under the key "value", printing what it
 * returns. A missing format is thrown as an exception and so ends in the same 500 path. Text taken
 * from the request goes through escapeHtml first.
 */
package PriraRix;

import Acme.Serve.servlet.http.HttpServletRequest;
import Acme.Serve.servlet.http.HttpServletResponse;

import TagParser.ParseContext;

import com.dortedex.CommonUtil;

import java.io.PrintStream;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;

public class CommonTagHandler 
{
	/**
	 * Maps the five characters < > & " ' to HTML entities and copies every other char, so a<b
	 * becomes a&lt;b. A null input returns null rather than an empty string.
	 */
	static String escapeHtml(String s)
	{
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	public static void outputHTTPParameter(ParseContext context, Dictionary tagArgs) 
	{
		context.getApp();
		HttpServletRequest req = context.getServletContext().getRequest();
		HttpServletResponse resp = context.getServletContext().getResponse();
		PrintStream out = context.getServletContext().getOutstream();

		try {

			// The parameter dump is built only when debug output is enabled for this class, so the
			// loop costs nothing otherwise.
			if (CommonUtil.isDebugActive(CommonTagHandler.class)) {

				Enumeration par = req.getParameters().keys();
				StringBuffer s = new StringBuffer("HTTP parameters: ");
				while(par.hasMoreElements()) {
					String p = (String) par.nextElement();
					s.append(p);
					s.append(" : ");
					s.append(req.getParameter(p));
					s.append(" | ");
				}
				CommonUtil.debug(s.toString());

			}
	
			String parameter = (String) tagArgs.get("parameter");
			if (parameter == null)
				throw new Exception("outputHTTPParameter: parameter was not specified");
	
			String format = (String) tagArgs.get("format");
			if (format == null)
				throw new Exception("outputHTTPParameter: format was not specified");

			String unescape = (String) tagArgs.get("unescape");

			String value = req.getParameter(parameter);
	
			// Any value of the unescape argument, even an empty one, turns decoding on, because
			// only its presence is checked.
			if (unescape != null) {
				// decode %XX escapes
				StringBuffer sb = new StringBuffer();
				char c;
				for (int i = 0; i < value.length(); i++) {
					c = value.charAt(i);
					switch (c) {
						case '%':
							// Reads the next two chars as a hex byte and advances i past them, so
							// "%41" appends 'A'. A '%' with fewer than two chars after it, or with
							// non-hex digits, throws and ends in the 500 path. '+' is copied
							// unchanged.
							sb.append((char) Integer.parseInt(""  + value.charAt(++i) + value.charAt(++i), 16));
						break;
						default:
							sb.append(value.charAt(i));
					}
				}
				value = sb.toString();
			}

			// Escaping happens after decoding, so a decoded %3C still reaches the page as &lt;.
			out.print(CommonUtil.replaceString(format, "value", escapeHtml(value)));
	
		} catch (Exception e) {
			CommonUtil.debug(e);
			resp.sendError(500, e);
		}
	}

	public static void outputDateAndTime(ParseContext context, Dictionary tagArgs) 
	{
		context.getApp();
		context.getServletContext().getRequest();
		HttpServletResponse resp = context.getServletContext().getResponse();
		PrintStream out = context.getServletContext().getOutstream();

		try {
			// Prints Date.toString() of the current time and uses no format argument.
			out.print(new Date());
	
		} catch (Exception e) {
			CommonUtil.debug(e);
			resp.sendError(500, e);
		}
	}

	public static void outputHTTPQueryString(ParseContext context, Dictionary tagArgs) 
	{
		context.getApp();
		HttpServletRequest req = context.getServletContext().getRequest();
		HttpServletResponse resp = context.getServletContext().getResponse();
		PrintStream out = context.getServletContext().getOutstream();

		try {
			if (CommonUtil.isDebugActive(CommonTagHandler.class)) {
				CommonUtil.debug(req.getQueryString());
			}
	
			String format = (String) tagArgs.get("format");
			if (format == null)
				throw new Exception("outputHTTPQueryString: format was not specified");

			// The whole query string is escaped at once, and a request without one is passed on as
			// null.
			out.print(CommonUtil.replaceString(format, "value", escapeHtml(req.getQueryString())));
	
		} catch (Exception e) {
			CommonUtil.debug(e);
			resp.sendError(500, e);
		}
	}

	public static void getServerName(ParseContext context, Dictionary tagArgs) 
	{
		context.getApp();
		context.getServletContext().getRequest();
		HttpServletResponse resp = context.getServletContext().getResponse();
		PrintStream out = context.getServletContext().getOutstream();

		try {
			String format = (String) tagArgs.get("format");
			if (format == null)
				throw new Exception("getServerName: format was not specified");

			out.print(CommonUtil.replaceString(format, "value", CommonUtil.getServerName()));
	
		} catch (Exception e) {
			CommonUtil.debug(e);
			resp.sendError(500, e);
		}
	}

	public static void isRunningAsStandalone(ParseContext context, Dictionary tagArgs) 
	{
		HttpServletResponse resp = context.getServletContext().getResponse();
		PrintStream out = context.getServletContext().getOutstream();

		try {
			String format = (String) tagArgs.get("format");
			if (format == null)
				throw new Exception("isRunningAsStandalone: format was not specified");

			// The boolean is written as the literal text "true" or "false".
			out.print(CommonUtil.replaceString(format, "value", CommonUtil.isRunningAsStandalone() ? "true" : "false"));
	
		} catch (Exception e) {
			CommonUtil.debug(e);
			resp.sendError(500, e);
		}
	}

	public static void isFenveMexSupported(ParseContext context, Dictionary tagArgs) 
	{
		HttpServletResponse resp = context.getServletContext().getResponse();
		PrintStream out = context.getServletContext().getOutstream();

		try {
			String format = (String) tagArgs.get("format");
			if (format == null)
				throw new Exception("isFenveMexSupported: format was not specified");

			// Yields "true" only when the os.name system property starts with "Windows", and the
			// check is case-sensitive.
			out.print(CommonUtil.replaceString(format, "value", ((String)System.getProperties().get("os.name")).startsWith("Windows") ? "true" : "false"));
	
		} catch (Exception e) {
			CommonUtil.debug(e);
			resp.sendError(500, e);
		}
	}

}
