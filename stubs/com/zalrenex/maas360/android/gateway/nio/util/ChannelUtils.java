// Stand-in for the enterprise gateway SDK's NIO helpers (ChannelUtils), a library not in this
// tree: closing keys and channels quietly, and the per-request AES-CTR counter block.
package com.zalrenex.maas360.android.gateway.nio.util;

import java.io.Closeable;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

public final class ChannelUtils {

    private ChannelUtils() {
    }

    public static void cancelKey(SelectionKey key) {
        if (key != null) {
            key.cancel();
        }
    }

    public static void closeKeyAndChannel(SelectionKey key, SelectableChannel channel) {
        cancelKey(key);
        closeQuietly(channel);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // closing anyway
            }
        }
    }

    /**
     * The 16-byte counter block for a request: the gateway's initialisation vector with the
     * request's counter added to its low 64 bits (big-endian, carry dropped).
     */
    public static byte[] buildCounterIv(byte[] initVector, long counter) {
        byte[] iv = new byte[16];
        System.arraycopy(initVector, 0, iv, 0, Math.min(16, initVector.length));
        long carry = counter;
        for (int i = 15; i >= 8 && carry != 0; i--) {
            long sum = (iv[i] & 0xFF) + (carry & 0xFF);
            iv[i] = (byte) sum;
            carry = (carry >>> 8) + (sum >>> 8);
        }
        return iv;
    }
}
