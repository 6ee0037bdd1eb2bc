// Stand-in for the enterprise gateway SDK's socket reader (SocketReader), a library not in this
// tree: reads from a channel into one buffer that the packet reader then drains.
package com.zalrenex.maas360.android.gateway.nio.channel.reader;

import com.zalrenex.maas360.android.gateway.nio.service.NioService;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class SocketReader {
    private static final int BUFFER_SIZE = 64 * 1024;

    private final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);

    public SocketReader(NioService service) {
    }

    /**
     * Reads what the channel has. When bytes arrived, the buffer is left ready for draining
     * (until {@link #compact()}).
     *
     * @return the number of bytes read
     * @throws EOFException when the peer closed the connection
     */
    public int readFrom(SocketChannel channel) throws IOException {
        int count = channel.read(buffer);
        if (count < 0) {
            throw new EOFException("Connection closed by peer");
        }
        if (count > 0) {
            buffer.flip();
        }
        return count;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    /** Keeps the undrained bytes and makes room for the next read. */
    public void compact() {
        buffer.compact();
    }
}
