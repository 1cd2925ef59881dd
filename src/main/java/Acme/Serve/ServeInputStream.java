package Acme.Serve;

import Acme.Serve.servlet.ServletInputStream;

import java.io.IOException;
import java.io.InputStream;

/// Servlet InputStream.
// 

class ServeInputStream extends ServletInputStream
{

    // Constructor.

    public ServeInputStream(InputStream in)
    {
        this.in = in;
    }
    
    // Methods
    
    // Read next line
    
    public int readLine(byte b[], int off, int len) throws IOException
    {
        // Every '\r' is dropped wherever it occurs. The '\n' ends the line and is not stored.
        int pos = off;
        while (pos - off < len)
        {
            int c = read();
            if (c == -1)
            {
                // -1 is returned only when the stream ends before any byte. A blank line returns
                // 0, and a full buffer leaves the rest of the line for the next call.
                if (pos == off)
                    return -1;
                break;
            }
            // Returns the number of bytes read, or -1 if the end of the stream
            // has been reached.
            if (c == '\r')
                continue;
            if (c == '\n')
                break;
            b[pos] = (byte)c;
            ++pos;
        }
        return pos - off;
    }
    
    /**
     * Reads only what available() reports, with no line boundary, always filling from index 0; it
     * may return 0.
     */
    public int readLineNoCheck(byte b[], int len) throws IOException
    {
        int pos = 0;
        while (in.available() > 0 && pos < len)
        {
            int c = read();
            b[pos++] = (byte)c;
        }
        return pos;	
    }
    
    
    /**
     * Unlike readLine, this keeps '\r' and the closing '\n' in the buffer.
     */
    public int readLineKeepAllChars(byte b[], int off, int len) throws IOException
    {
        int pos = off;
        while (pos - off < len)
        {
            int c = read();
            if (c == -1)
            {
                if (pos == off)
                    return -1;
                break;
            }
            b[pos] = (byte)c;
            ++pos;
            if (c == '\n')
            	break;
        }
        return pos - off;	
    }

    // Read a single byte

    public int read() throws IOException
    {
        return in.read();
    }

    // Read data into a byte buffer, returning the number of bytes read, or -1
    // if the end of stream has been reached

    public int read(byte b[], int off, int len) throws IOException
    {
        return in.read(b, off, len);
    }
    
    // Finds out how many bytes are available for reading
    
    public int available() throws IOException
    {
        return in.available();
    }
    
    // Close the stream
    
    public void close() throws IOException
    {
        in.close();
    }
    
    // Fields
    
    private InputStream in;
}
