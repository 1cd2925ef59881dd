// Stand-in for the servlet API's ServletOutputStream (Acme copy): a small working replacement with only the members this project calls.
package Acme.Serve.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Response stream with text output: one byte per char (ISO-8859-1), lines end with CRLF.
 */
public abstract class ServletOutputStream extends OutputStream {

	public void print(String s) throws IOException {
		write(String.valueOf(s).getBytes(StandardCharsets.ISO_8859_1));
	}

	public void println(String s) throws IOException {
		print(s + "\r\n");
	}
}
