/*
 * Output stream that forwards every byte to a wrapped stream while echoing printable ones to
 * standard output. Only the single-byte write is overridden.
 */
package Acme.Serve;

import java.io.IOException;
import java.io.OutputStream;

class TeeOutputStream extends OutputStream
{
    OutputStream myOS;
    public TeeOutputStream(OutputStream myOutputStream)
    {
        myOS = myOutputStream;
    }
    
    public void write(int b) throws IOException
    {
        try
        {
            // Echo only printable characters, tabs, line feeds and form feeds
            if ((b < 0x7F && b > 0x1F)
                || (b == 9) || (b == 10) || (b == 12))
            {
                System.out.write(b);
            }
            // Every byte, printable or not, reaches the wrapped stream.
            myOS.write(b);
        }
        catch (IOException ioe)
        {
            throw ioe;
        }
    }
}
