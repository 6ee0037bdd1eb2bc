// Stand-in for the enterprise gateway SDK's outgoing packet transform (PacketWriter), a library
// not in this tree: turns a packet into the bytes sent on the socket (e.g. TLS records).
package com.zalrenex.maas360.android.gateway.nio.packet;

import java.io.IOException;

public interface PacketWriter {

    byte[] write(byte[] packet) throws IOException;
}
