package com.zalrenex.maas360.android.dlpsdk.security;

import java.io.ByteArrayOutputStream;

/**
 * Extends ByteArrayOutputStream and exposes the internal buffer and methods to trim
 * it.
 */
public class TrimmableByteStream extends ByteArrayOutputStream {

    /**
     * @return the byte array containing the output stream.
     */
    public synchronized byte[] getBuffer() {
        return buf;
    }

    /**
     * Remove first n bytes from the buffer.
     */
    public synchronized void dropFirst(int n) {
        if (n != 0) {
            int after = n;
            int remaining = count;
            while (after < remaining) {
                buf[after - n] = buf[after];
                after++;
            }
            count -= n;
        }
    }
}
