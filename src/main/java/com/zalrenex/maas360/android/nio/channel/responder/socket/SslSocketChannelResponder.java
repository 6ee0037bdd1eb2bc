/*
 * TLS variant of the socket responder: a single SslPacketHandler is installed both as the packet
 * reader for inbound bytes and as the socket writer's packet writer for outbound ones. The engine
 * runs in client mode for outgoing (pairing) connections. The handler reports handshake completion
 * back through notifyHandshakeComplete, which tells the observer the channel is paired.
 */
package com.zalrenex.maas360.android.nio.channel.responder.socket;

import com.zalrenex.maas360.android.proxy.channel.ProxyHandler;
import com.zalrenex.maas360.android.gateway.nio.packet.handler.SslPacketHandler;
import com.zalrenex.maas360.android.gateway.nio.service.NioService;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

public class SslSocketChannelResponder extends SocketChannelResponder {
    private final SslPacketHandler m_packetHandler;
    
    public SslSocketChannelResponder(NioService mainService, SocketChannel socketChannel, 
                                     InetSocketAddress address, SSLEngine sslEngine, 
                                     ProxyHandler observer, boolean pairing) throws SSLException 
    {
        super(mainService, socketChannel, address, observer, pairing);
        
        // Receives this responder twice, as both the channel writer and the responder it reports
        // back to.
        m_packetHandler = new SslPacketHandler(sslEngine, this, this);
        m_packetReader = m_packetHandler;
        m_socketWriter.setPacketWriter(m_packetHandler);
        // Outgoing connections (pairing true) act as the TLS client, and accepted ones act as the
        // server.
        sslEngine.setUseClientMode(pairing);
    }
    
    public void startHandshake() throws SSLException {
        // The engine status is anything but NOT_HANDSHAKING while a handshake is already under
        // way, so a second start is refused.
        if (getSslEngine().getHandshakeStatus() != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {
            throw new IllegalStateException("Tried to start handshake during handshake.");
        }
        
        m_packetHandler.beginHandshake();
    }
    
    public SSLEngine getSslEngine() {
        return m_packetHandler.getEngine();
    }

    public void notifyHandshakeComplete() {
        m_Observer.onPaired();
    }

    @Override
    public void notifyObserverClosed(Exception e) {
        // Closes the handler before the base class clears the queue and drops the observer.
        m_packetHandler.close();
        super.notifyObserverClosed(e);
    }

    public void handleHandshakeError(SSLException e) {
        // Aborts the handshake first, then closes through the service so the close runs on the
        // event loop.
        m_packetHandler.abortHandshake();
        requestCloseWithError(e);
    }
}
