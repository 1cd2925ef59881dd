// Stand-in for Acme.Serve.ServeOutputStream: a small working replacement with only the members this project calls.
package Acme.Serve;

import Acme.Serve.servlet.ServletOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The response stream of a ServeConnection: the connection's status line and headers go out
 * before the first byte of the body, or on flush() when there is no body.
 */
class ServeOutputStream extends ServletOutputStream {

	protected OutputStream myOut;
	protected ServeConnection myConnection;

	public ServeOutputStream(OutputStream anOut, ServeConnection aConnection) {
		myOut = anOut;
		myConnection = aConnection;
	}

	public void write(int b) throws IOException {
		myConnection.writeHeaders();
		myOut.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		myConnection.writeHeaders();
		myOut.write(b, off, len);
	}

	public void flush() throws IOException {
		myConnection.writeHeaders();
		myOut.flush();
	}
}
