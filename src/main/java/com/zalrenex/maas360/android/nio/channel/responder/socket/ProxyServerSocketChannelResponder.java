package com.zalrenex.maas360.android.nio.channel.responder.socket;

import com.zalrenex.maas360.android.nio.channel.ChannelWriter;
import com.zalrenex.maas360.android.gateway.http.ClientToProxyChannel;
import com.zalrenex.maas360.android.gateway.http.ProxyConnectionManager;
import com.zalrenex.maas360.android.gateway.http.ProxyTimeoutHandler;
import com.zalrenex.maas360.android.gateway.nio.service.NioService;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 
 * Server responder that wraps each accepted socket in a ClientToProxyChannel.
 * 
 * Child channels are assigned round-robin to worker NioServices, or to the main
 * NioService when there are no workers.
 */
public class ProxyServerSocketChannelResponder extends ServerSocketChannelResponder {
    private static final AtomicLong idGen = new AtomicLong(0);

    /**
     * With 0, the worker array is empty, no worker services start, and every child runs on the
     * main service.
     */
    private int MAX_THREADS = 0;
    private final NioService[] m_Threads;

    /**
     * @param mainService  The NioService actually selecting for io on this class. 
     * @param channel      The server channel belonging to this class
     * @param address      The address of the server channel
     * @throws IOException 
     */
    public ProxyServerSocketChannelResponder(NioService mainService, ServerSocketChannel channel, 
            InetSocketAddress address) throws IOException {
        super(mainService, channel, address, null);

        m_Threads = new NioService[MAX_THREADS];
        
        for (int i=0; i < MAX_THREADS; i++) {
        	m_Threads[i] = new NioService(m_service);
        	m_Threads[i].start();
        }

        // The proxy timeout handler and connection manager are started here, together with the
        // listener.
        ProxyTimeoutHandler.getInstance().start();
        ProxyConnectionManager.getInstance().start();
    }

    @Override
    protected ChannelWriter createChild(SocketChannel child, InetSocketAddress childAddress) throws IOException {
        return new ClientToProxyChannel(selectChildService(), child, childAddress).getResponder();
    }
    
    private NioService selectChildService() {
    	if (MAX_THREADS == 0) {
    		return m_service;
    	} else {
    		// This is round-robin over the workers. With 4 workers, ids 1,2,3,4,5 map to indexes
    		// 1,2,3,0,1. Math.abs keeps the index non-negative.
    		return m_Threads[(int) Math.abs(idGen.incrementAndGet() % MAX_THREADS)];
    	} 	
    }
  
    /**
     * A failing shutdown is logged and the remaining workers are still shut down. With no workers
     * this does nothing.
     */
    public void shutdownThreads() {
        for (int i=0; i< m_Threads.length; i++) {
            try {
                m_Threads[i].shutdown();
            }
            catch (Exception e) {
                AppLogger.error("MaaS360GatewaySDK", e,
                        "ProxyServerSocketChannelResponder:" + "  Exception during NIOService shutdown");
            }
        }
    }
}
