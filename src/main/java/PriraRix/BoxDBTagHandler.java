/*
 * Tag handler whose template method reads the response from the parse context, logs a freshly
 * thrown exception and answers the request with status 500.
 */
package PriraRix;

import Acme.Serve.servlet.http.HttpServletResponse;

import TagParser.ParseContext;

import com.dortedex.CommonUtil;

import java.util.Dictionary;

public class BoxDBTagHandler 
{
	static public void template(ParseContext context, Dictionary tagArgs)
	{
		context.getApp();
		context.getServletContext().getRequest();
		HttpServletResponse resp = context.getServletContext().getResponse();
		context.getServletContext().getOutstream();

		try {
			throw new Exception();
		} catch (Exception e) {
			CommonUtil.log(e);
			resp.sendError(500, e);
		}
	}
}
