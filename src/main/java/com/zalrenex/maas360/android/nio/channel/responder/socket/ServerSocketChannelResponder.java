/*
 * Listening-socket responder: when the selector reports OP_ACCEPT, onAcceptable drains pending
 * connections in small batches and passes each accepted socket to createChild. By default
 * createChild asks the service to create an ordinary channel, and subclasses override it to wrap
 * children differently.
 */
package com.zalrenex.maas360.android.nio.channel.responder.socket;

import com.zalrenex.maas360.android.nio.channel.ChannelWriter;
import com.zalrenex.maas360.android.proxy.channel.ProxyHandler;
import com.zalrenex.maas360.android.nio.channel.responder.ChannelResponder;
import com.zalrenex.maas360.android.gateway.nio.service.NioService;
import com.zalrenex.maas360.android.gateway.nio.util.ChannelUtils;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * Simple responder for ServerSocketChannels.  Accepts the next available incoming channel
 * and passes each one to the subclass to handle connections.
 */
public class ServerSocketChannelResponder extends ChannelResponder {
    /**
     * Caps accepts per event so one busy listener returns to the event loop; connections still
     * pending keep the key ready for the next select.
     */
    private static final int MAX_LOOPS = 8;

    public ServerSocketChannelResponder(NioService mainService, ServerSocketChannel channel, InetSocketAddress address,
            ProxyHandler observer) throws IOException {
        super(mainService, channel, address, observer);
    }
    
    /**
     * @return ServerSocketChannel
     */
    @Override
    public SelectableChannel getChannel(){
        return getServerChannel();
    }

    /**
     * Also stores OP_ACCEPT in m_interestOps, so later add/remove calls start from the accept
     * interest.
     */
    @Override
    public int getDefaultInterestOps() {
        m_interestOps = SelectionKey.OP_ACCEPT;
        return m_interestOps;
    }

    
    public ServerSocketChannel getServerChannel() {
        return (ServerSocketChannel) super.getChannel();
    }
    
    /**
     * Creates the child with no observer and false for the final flag; the returned writer is not
     * used by onAcceptable.
     */
    protected ChannelWriter createChild(SocketChannel child, InetSocketAddress childAddress) throws IOException {
        return getService().createChannel(child, childAddress, null, false);
    }

    @Override
    /*
     * Accepts up to MAX_LOOPS pending connections and hands each accepted
     * child channel to createChild.
     */
    public void onAcceptable() {
        SocketChannel child = null;

        for (int i = 0; i < MAX_LOOPS; i++) {
            child = null;
            try {
                // Returns null when no connection is pending on a non-blocking server channel,
                // which ends the batch early.
                child = getServerChannel().accept();
                if (child != null) {
                    InetSocketAddress childAddress = (InetSocketAddress) child.socket().getRemoteSocketAddress();
                    createChild(child, childAddress);
                } else {
                    return; // no more connections to accept
                }
            } catch (IOException e) {
                AppLogger.error("ServerSocketChannelResponder", e,
                                "IOException in socketReadyForAccept");
                // child is still null if accept itself threw; if createChild threw, the accepted
                // socket is closed so it does not leak, and the batch stops.
                ChannelUtils.closeQuietly(child);
                return;
            }
        }
    }
}
