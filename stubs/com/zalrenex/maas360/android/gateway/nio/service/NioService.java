// Stand-in for the enterprise gateway SDK's event loop (NioService), a library not in this tree:
// one selector thread that owns the proxy's channels, runs submitted tasks and hands readiness
// events to each channel's ChannelResponder.
package com.zalrenex.maas360.android.gateway.nio.service;

import com.zalrenex.maas360.android.nio.channel.responder.ChannelResponder;
import com.zalrenex.maas360.android.nio.channel.responder.socket.ProxyServerSocketChannelResponder;
import com.zalrenex.maas360.android.nio.channel.responder.socket.SocketChannelResponder;
import com.zalrenex.maas360.android.nio.channel.responder.socket.SslSocketChannelResponder;
import com.zalrenex.maas360.android.proxy.channel.ProxyHandler;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class NioService implements Runnable {
    private static final String TAG = "NioService";

    private final Selector selector;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();
    private volatile boolean running;
    private volatile SSLContext serverSslContext;
    private volatile SSLContext clientSslContext;
    private Thread thread;

    public NioService(SSLContext serverSslContext, SSLContext clientSslContext) throws IOException {
        this.selector = Selector.open();
        this.serverSslContext = serverSslContext;
        this.clientSslContext = clientSslContext;
    }

    /** A further event loop sharing the parent's TLS contexts. */
    public NioService(NioService parent) throws IOException {
        this(parent.serverSslContext, parent.clientSslContext);
    }

    public void setSslContexts(SSLContext serverSslContext, SSLContext clientSslContext) {
        this.serverSslContext = serverSslContext;
        this.clientSslContext = clientSslContext;
    }

    /** Context for connections the proxy opens (to the gateway or a site). */
    public SSLContext getSslContext() {
        return clientSslContext;
    }

    /** Context for the local side of CONNECT tunnels the proxy terminates. */
    public SSLContext getServerSslContext() {
        return serverSslContext;
    }

    public synchronized void start() {
        if (!running) {
            running = true;
            thread = new Thread(this, "MaaS360GatewayNio");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void shutdown() {
        running = false;
        selector.wakeup();
    }

    public void submit(Runnable task) {
        tasks.offer(task);
        selector.wakeup();
    }

    public void wakeup() {
        selector.wakeup();
    }

    /**
     * Listens on the address (any free loopback port when null) for the proxy's clients.
     */
    public ChannelResponder startServer(InetSocketAddress address) throws IOException {
        ServerSocketChannel server = ServerSocketChannel.open();
        server.socket().setReuseAddress(true);
        server.bind(address != null ? address : new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        ProxyServerSocketChannelResponder responder = new ProxyServerSocketChannelResponder(this, server,
                (InetSocketAddress) server.getLocalAddress());
        register(responder);
        return responder;
    }

    public SocketChannelResponder createChannel(SocketChannel channel, InetSocketAddress address,
            ProxyHandler handler, boolean pairing) throws IOException {
        SocketChannelResponder responder = new SocketChannelResponder(this, channel, address, handler, pairing);
        attach(handler, responder);
        return responder;
    }

    public SslSocketChannelResponder createSslChannel(SocketChannel channel, InetSocketAddress address,
            SSLEngine engine, ProxyHandler handler, boolean pairing) throws IOException {
        SslSocketChannelResponder responder = new SslSocketChannelResponder(this, channel, address, engine,
                handler, pairing);
        attach(handler, responder);
        return responder;
    }

    public SocketChannelResponder connect(InetSocketAddress address, ProxyHandler handler) throws IOException {
        return createChannel(open(address), address, handler, true);
    }

    public SslSocketChannelResponder connectSsl(SSLEngine engine, InetSocketAddress address, ProxyHandler handler)
            throws IOException {
        return createSslChannel(open(address), address, engine, handler, true);
    }

    private static SocketChannel open(InetSocketAddress address) throws IOException {
        SocketChannel channel = SocketChannel.open();
        channel.configureBlocking(false);
        channel.connect(address);
        return channel;
    }

    private void attach(ProxyHandler handler, ChannelResponder responder) throws IOException {
        if (handler != null) {
            handler.setResponder(responder);
        }
        responder.getChannel().configureBlocking(false);
        register(responder);
    }

    private void register(final ChannelResponder responder) {
        submit(new Runnable() {
            @Override
            public void run() {
                try {
                    SelectionKey key = responder.getChannel().register(selector,
                            responder.getDefaultInterestOps(), responder);
                    responder.attachKey(key);
                } catch (Exception e) {
                    AppLogger.error(TAG, e, "Could not register channel");
                    responder.requestCloseWithError(e);
                }
            }
        });
    }

    @Override
    public void run() {
        while (running) {
            try {
                selector.select(1000);
                Runnable task;
                while ((task = tasks.poll()) != null) {
                    task.run();
                }
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    keys.remove();
                    dispatch(key);
                }
            } catch (Exception e) {
                AppLogger.error(TAG, e, "Error in event loop");
            }
        }
        for (SelectionKey key : selector.keys()) {
            try {
                key.channel().close();
            } catch (IOException ignored) {
                // shutting down
            }
        }
        try {
            selector.close();
        } catch (IOException ignored) {
            // shutting down
        }
    }

    private static void dispatch(SelectionKey key) {
        ChannelResponder responder = (ChannelResponder) key.attachment();
        if (!key.isValid()) {
            return;
        }
        if (key.isAcceptable()) {
            responder.onAcceptable();
        }
        if (key.isValid() && key.isConnectable()) {
            responder.onConnectable();
        }
        if (key.isValid() && key.isReadable()) {
            responder.onReadable();
        }
        if (key.isValid() && key.isWritable()) {
            responder.onWritable();
        }
    }
}
