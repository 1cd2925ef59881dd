/*
 * Wraps an input stream and counts the bytes consumed through it, so getPos reports the offset
 * reached from the start. Only unsigned single-byte reads, full reads and skips advance the count;
 * the other DataInput reads throw a RuntimeException. mark and reset save and restore the count
 * along with the wrapped stream's own mark, so the position stays in step after rewinding.
 */
package com.dortedex.io;

import java.io.DataInput;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A filter input stream that keeps track of the current read position.
 * Only unsigned byte reads, full reads and skipping are supported.
 */
public class DataInputPosStream extends FilterInputStream implements DataInput {

    protected int currentPos = 0;
    /**
     * Holds the position captured by the latest mark, and is -1 until mark has been called.
     */
    protected int savedMarkPos = -1;

    public DataInputPosStream (InputStream in) {
        super(in);
    }

    public int skipBytes(int bytes) throws IOException {
        int skippedBytes = 0;
        // skip may move fewer bytes than asked, so the loop repeats; for example, asking for 10
        // when skip returns 4 and then 6 advances the position by 10.
        while(skippedBytes < bytes) {
            long skipped = super.skip(bytes - skippedBytes);
            // nothing more can be skipped
            if(skipped <= 0)
                break;
            skippedBytes += skipped;
        }

        // Only bytes actually skipped are counted, so stopping early at end of stream still leaves
        // a matching position.
        currentPos += skippedBytes;

        return skippedBytes;
    }

    public void reset() throws IOException {
        // The wrapped stream rewinds first; if that throws, the position is left unchanged.
        in.reset();
        currentPos = savedMarkPos;
    }

    public boolean readBoolean() throws IOException {
        throw new RuntimeException("Method not implemented: readBoolean");
    }

    public byte readByte() throws IOException {
        throw new RuntimeException("Method not implemented: readByte");
    }

    public int readUnsignedByte() throws IOException {
        int c = super.read();
        // read returns -1 at end of stream, which becomes an EOFException and leaves the position
        // unchanged.
        if (c < 0) {
            throw new EOFException();
        }
        currentPos++;
        return c;
    }

    public short readShort() throws IOException {
        throw new RuntimeException("Method not implemented: readShort");
    }

    public int readUnsignedShort() throws IOException {
        throw new RuntimeException("Method not implemented: readUnsignedShort");
    }

    public char readChar () throws IOException {
        throw new RuntimeException("Method not implemented: readChar");
    }

    public int readInt() throws IOException {
        throw new RuntimeException("Method not implemented: readInt");
    }

    public long readLong() throws IOException {
        throw new RuntimeException("Method not implemented: readLong");
    }

    public float readFloat() throws IOException {
        throw new RuntimeException("Method not implemented: readFloat");
    }

    public double readDouble() throws IOException {
        throw new RuntimeException("Method not implemented: readDouble");
    }

    public void readFully(byte b[], int off, int len) throws IOException {
        int toRead = len;
        int currentOffset = 0;

        while(toRead > 0) {
            // A read may return fewer bytes than requested, so the loop continues at the next
            // offset until len bytes are in the array; a len of zero reads nothing.
            int read = in.read(b, off + currentOffset, toRead);

            // End of stream before len bytes arrive throws, and the bytes already read are not
            // added to the position.
            if(read < 0)
                throw new EOFException();

            currentOffset += read;
            toRead -= read;
        }

        currentPos += currentOffset;
    }

    public void readFully(byte b[]) throws IOException {
        readFully(b, 0, b.length);
    }

    public String readLine() throws IOException {
        throw new RuntimeException("Method not implemented: readLine");
    }

    public String readUTF() throws IOException {
        throw new RuntimeException("Method not implemented: readUTF");
    }

    /**
     * Mark the current position in the stream.
     * @param readlimit the number of bytes that may be read before the mark becomes invalid
     */
    public void mark(int readlimit) {
        in.mark(readlimit);
        savedMarkPos = currentPos;
    }

    public int getPos() {
        return currentPos;
    }
}
