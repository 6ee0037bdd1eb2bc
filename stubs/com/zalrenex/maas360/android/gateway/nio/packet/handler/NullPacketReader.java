// Stand-in for the enterprise gateway SDK's pass-through framing (NullPacketReader), a library not
// in this tree: every read hands over all bytes received so far.
package com.zalrenex.maas360.android.gateway.nio.packet.handler;

import com.zalrenex.maas360.android.gateway.nio.packet.PacketReader;

import java.nio.ByteBuffer;

public final class NullPacketReader implements PacketReader {

    public static final NullPacketReader INSTANCE = new NullPacketReader();

    private NullPacketReader() {
    }

    @Override
    public byte[] read(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) {
            return null;
        }
        byte[] packet = new byte[buffer.remaining()];
        buffer.get(packet);
        return packet;
    }
}
