// Stand-in for the enterprise gateway SDK's packet framing interface (PacketReader), a library not
// in this tree: cuts received bytes into packets.
package com.zalrenex.maas360.android.gateway.nio.packet;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface PacketReader {

    /** Returned when input was consumed without producing a packet (e.g. TLS handshake data). */
    byte[] SKIP_PACKET = new byte[0];

    /**
     * @return the next packet, {@link #SKIP_PACKET}, or null when more input is needed
     */
    byte[] read(ByteBuffer buffer) throws IOException;
}
