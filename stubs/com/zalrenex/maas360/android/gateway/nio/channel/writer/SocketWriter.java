// Stand-in for the enterprise gateway SDK's socket writer (SocketWriter), a library not in this
// tree: holds one outgoing packet (after the packet writer's transform) until the channel took it.
package com.zalrenex.maas360.android.gateway.nio.channel.writer;

import com.zalrenex.maas360.android.gateway.nio.packet.PacketWriter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class SocketWriter {
    private PacketWriter packetWriter;
    private ByteBuffer pending;

    public void setPacketWriter(PacketWriter packetWriter) {
        this.packetWriter = packetWriter;
    }

    public boolean isIdle() {
        return pending == null || !pending.hasRemaining();
    }

    public void write(byte[] packet) throws IOException {
        byte[] bytes = packetWriter == null ? packet : packetWriter.write(packet);
        pending = ByteBuffer.wrap(bytes);
    }

    /**
     * @return true when the pending packet went out completely
     */
    public boolean writeTo(SocketChannel channel) throws IOException {
        if (pending != null && pending.hasRemaining()) {
            channel.write(pending);
        }
        return isIdle();
    }
}
