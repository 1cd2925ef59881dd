package com.dortedex.io;

import java.io.IOException;
import java.io.OutputStream;

/**
Basically this is a class that will write the data into an already
existing array of bytes
*/

public class InPlaceByteArrayOutputStream extends OutputStream {
    protected byte[] myByteBuffer;
    protected int myBufferPos;

    public InPlaceByteArrayOutputStream(byte[] byteBuffer) {
        this.myByteBuffer = byteBuffer;
        this.myBufferPos = 0;
    }

    /**
     * Writes go directly into the caller's array at the current position.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            // Writing past the end of the target array makes arraycopy throw, which surfaces as an
            // IOException.
            System.arraycopy(b, off, myByteBuffer, myBufferPos, len);
            myBufferPos += len;
        } catch (Exception aException) {
            throw new IOException("write error");
        }
    }

    public void write(int b) throws IOException {
// THINK What's right thing to do on overflow? throw exception, fill with '!'?
        if (myBufferPos >= myByteBuffer.length) {
            throw new IOException("Byte buffer overflow");
        }
        myByteBuffer[myBufferPos++] = (byte)b;
    }
}
