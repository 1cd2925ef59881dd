/*
 * Collects written bytes in an in-memory array that grows as needed. They reach the wrapped stream
 * only when flush or commit runs, which writes them, flushes the wrapped stream and then starts
 * over with a fresh, smaller array.
 */
package com.dortedex.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class BufferedPrintStream extends PrintStream {
    static final
    int BUFFER_SIZE = 16384;
    protected OutputStream myOutput;
    byte myBuffer[] = new byte[BUFFER_SIZE];
    int myPointer=0;

    public BufferedPrintStream(OutputStream anOutstream) {
        super(anOutstream);
        myOutput = anOutstream;
    }

    /**
     * Grows by aBufferSize bytes and keeps the contents; for example, a full 16384-byte array
     * grown by its own length becomes 32768 bytes.
     */
    protected void increaseBuffer(int aBufferSize) {
        byte theTmp[] = new byte[myBuffer.length + aBufferSize];
        System.arraycopy(myBuffer, 0, theTmp, 0, myBuffer.length);
        myBuffer = theTmp;
    }

    public void close() {
        try {
            myOutput.close();
        } catch(IOException anException) {
        }
    }

    public void flush() {
        commit();
    }

/* Write a byte (the low eight bits of the int) to the buffer, as an OutputStream does. */
    public void write(int aData) {
        if(myPointer + 1 > myBuffer.length) {
            increaseBuffer(myBuffer.length);
        }
        myBuffer[myPointer++] = (byte)(aData & 0x000000ff);
    }

/* Write a byte array to the stream. */
    public void write(byte[] aData) throws IOException {
        if(myPointer + aData.length > myBuffer.length) {
            increaseBuffer(myBuffer.length + aData.length);
        }
        write(aData, 0, aData.length);
    }

/* Write an array of bytes to the stream. */
    public void write(byte[] aData, int anOffset, int aLen) {
        if(myPointer + aData.length > myBuffer.length) {
            increaseBuffer(myBuffer.length + aData.length);
        }
        for(int i = anOffset; i < anOffset+aLen; i++)
            myBuffer[myPointer++] = aData[i];
    }

    public void commit() {
        try {
            // Only the first myPointer bytes hold data; the rest of the array is spare capacity.
            myOutput.write(myBuffer, 0, myPointer);
            myOutput.flush();
        } catch(IOException anException) {
            System.err.println(anException);
        }
        // Runs even after a write failure, so the buffered bytes are dropped either way.
        clear();
    }

    public void clear() {
        myPointer = 0;
        // Restarts at a quarter of the initial size, 4096 bytes, and grows again on demand.
        myBuffer = new byte[BUFFER_SIZE/4];
    }

    public void finalize() {
        myBuffer = null;
        myOutput = null;
    }

}
