// Stand-in for the enterprise gateway SDK's TLS framing (SslPacketHandler), a library not in this
// tree, built on javax.net.ssl.SSLEngine: unwraps received records into packets, wraps outgoing
// packets into records, and drives the handshake (sending an empty packet when the engine needs
// to wrap).
package com.zalrenex.maas360.android.gateway.nio.packet.handler;

import com.zalrenex.maas360.android.gateway.nio.packet.PacketReader;
import com.zalrenex.maas360.android.gateway.nio.packet.PacketWriter;
import com.zalrenex.maas360.android.nio.channel.ChannelWriter;
import com.zalrenex.maas360.android.nio.channel.responder.socket.SslSocketChannelResponder;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

public class SslPacketHandler implements PacketReader, PacketWriter {
    private static final byte[] HANDSHAKE_PACKET = new byte[0];

    private final SSLEngine engine;
    private final SslSocketChannelResponder responder;
    private final ChannelWriter writer;
    private ByteBuffer appIn;
    private boolean handshakeNotified;

    public SslPacketHandler(SSLEngine engine, SslSocketChannelResponder responder, ChannelWriter writer) {
        this.engine = engine;
        this.responder = responder;
        this.writer = writer;
        this.appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
    }

    public SSLEngine getEngine() {
        return engine;
    }

    public void beginHandshake() throws SSLException {
        engine.beginHandshake();
        runTasks();
        if (engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
            writer.write(HANDSHAKE_PACKET);
        }
    }

    @Override
    public byte[] read(ByteBuffer buffer) throws SSLException, EOFException {
        if (!buffer.hasRemaining()) {
            return null;
        }
        appIn.clear();
        SSLEngineResult result = engine.unwrap(buffer, appIn);
        switch (result.getStatus()) {
        case BUFFER_UNDERFLOW:
            return null;
        case BUFFER_OVERFLOW:
            appIn = ByteBuffer.allocate(appIn.capacity() * 2);
            return SKIP_PACKET;
        case CLOSED:
            throw new EOFException("TLS session closed by peer");
        default:
            break;
        }
        runTasks();
        checkFinished(result);
        if (engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
            writer.write(HANDSHAKE_PACKET);
        }
        if (appIn.position() > 0) {
            return Arrays.copyOf(appIn.array(), appIn.position());
        }
        return result.bytesConsumed() > 0 ? SKIP_PACKET : null;
    }

    @Override
    public byte[] write(byte[] packet) throws SSLException {
        ByteBuffer source = ByteBuffer.wrap(packet);
        ByteBuffer net = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            net.clear();
            SSLEngineResult result = engine.wrap(source, net);
            if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                net = ByteBuffer.allocate(net.capacity() * 2);
                continue;
            }
            out.write(net.array(), 0, net.position());
            runTasks();
            checkFinished(result);
            boolean progressed = result.bytesConsumed() > 0 || result.bytesProduced() > 0;
            if (result.getStatus() == SSLEngineResult.Status.CLOSED || !progressed) {
                break;
            }
            if (!source.hasRemaining()
                    && engine.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                break;
            }
        }
        return out.toByteArray();
    }

    public void close() {
        engine.closeOutbound();
    }

    public void abortHandshake() {
        engine.closeOutbound();
        try {
            engine.closeInbound();
        } catch (SSLException ignored) {
            // the handshake is being abandoned anyway
        }
    }

    private void runTasks() {
        Runnable task;
        while ((task = engine.getDelegatedTask()) != null) {
            task.run();
        }
    }

    /** Tells the responder once, from its event loop, that the handshake has finished. */
    private void checkFinished(SSLEngineResult result) {
        if (!handshakeNotified && result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.FINISHED) {
            handshakeNotified = true;
            responder.getService().submit(new Runnable() {
                @Override
                public void run() {
                    responder.notifyHandshakeComplete();
                }
            });
        }
    }
}
