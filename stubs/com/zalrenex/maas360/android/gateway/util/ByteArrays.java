// Stand-in for the enterprise gateway SDK's byte array helpers (ByteArrays), a library not in
// this tree.
package com.zalrenex.maas360.android.gateway.util;

import java.util.List;

public final class ByteArrays {

    private ByteArrays() {
    }

    /** Joins the arrays in order; null arrays count as empty. */
    public static byte[] concat(byte[]... arrays) {
        int length = 0;
        for (byte[] array : arrays) {
            length += array == null ? 0 : array.length;
        }
        byte[] joined = new byte[length];
        int offset = 0;
        for (byte[] array : arrays) {
            if (array != null) {
                System.arraycopy(array, 0, joined, offset, array.length);
                offset += array.length;
            }
        }
        return joined;
    }

    public static byte[] concatAll(List<byte[]> arrays) {
        return concat(arrays.toArray(new byte[arrays.size()][]));
    }
}
