// Stand-in for the servlet API's ServletInputStream (Acme copy): a small working replacement with only the members this project calls.
package Acme.Serve.servlet;

import java.io.IOException;
import java.io.InputStream;

/**
 * Request body stream with line reading (implemented by Acme.Serve.ServeInputStream).
 */
public abstract class ServletInputStream extends InputStream {

	/**
	 * Reads one line into b, without the CR/LF; returns the number of bytes stored, or -1 at
	 * the end of the stream.
	 */
	public abstract int readLine(byte[] b, int off, int len) throws IOException;

	/**
	 * Like readLine, but keeps every byte, the CR/LF included.
	 */
	public abstract int readLineKeepAllChars(byte[] b, int off, int len) throws IOException;
}
