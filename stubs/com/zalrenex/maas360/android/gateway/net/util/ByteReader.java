// Stand-in for the enterprise gateway SDK's packet cursor (ByteReader), a library not in this
// tree: reads one received packet byte by byte or in blocks.
package com.zalrenex.maas360.android.gateway.net.util;

import java.util.Arrays;

public class ByteReader {
    private final byte[] data;
    private int position;

    public ByteReader(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public boolean hasRemaining() {
        return position < data.length;
    }

    public int remaining() {
        return data.length - position;
    }

    public byte readByte() {
        return data[position++];
    }

    /** Steps back over the byte just read. */
    public void unreadByte() {
        if (position > 0) {
            position--;
        }
    }

    /** The next {@code count} bytes (fewer if the packet ends first). */
    public byte[] read(int count) {
        int end = Math.min(data.length, position + Math.max(0, count));
        byte[] block = Arrays.copyOfRange(data, position, end);
        position = end;
        return block;
    }

    public byte[] readRemaining() {
        return read(remaining());
    }

    public void skipRemaining() {
        position = data.length;
    }
}
