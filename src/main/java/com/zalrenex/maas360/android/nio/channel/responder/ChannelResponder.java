/*
 * Base state machine for channels driven by an NIO event loop: the service calls the on* handlers,
 * which throw unless a subclass supports that event. Each responder keeps its desired interest set
 * in m_interestOps and pushes it to its selection key through syncInterestOps, so callers change
 * interest only through the add/remove methods. There are three ways to close. close acts at once.
 * requestClose and requestCloseWithError hand a CloseTask to the service. lingerClose keeps
 * reading for a few seconds and then requests a close. All paths end in notifyObserverClosed,
 * which detaches the observer, the key and the channel.
 */
package com.zalrenex.maas360.android.nio.channel.responder;

import com.zalrenex.maas360.android.proxy.channel.ProxyHandler;
import com.zalrenex.maas360.android.gateway.nio.service.NioService;
import com.zalrenex.maas360.android.gateway.nio.util.ChannelUtils;
import com.zalrenex.maas360.logging.AppLogger;

import java.net.InetSocketAddress;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * Abstract class for channel responders.  Responders actually implement the state machines that 
 * behave differently during events from different channel types.
 * 
 * 
 */
public abstract class ChannelResponder {
    /**
     * Seconds that a lingering close waits for the peer before the channel is closed through
     * requestClose.
     */
    private static final int LINGER_TIME_OUT_SECS = 5;
    /**
     * One scheduler thread is shared by every responder and only times the linger deadline; the
     * close it triggers still runs on the service through requestClose.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    /**
     * Every close path clears m_writable before or together with m_open, so isWritable turns false
     * as soon as a close is requested, while isOpen stays true until close actually runs.
     */
    protected volatile boolean m_open = true;
    protected volatile boolean m_writable = true;
    protected volatile SelectionKey m_key = null;
    /**
     * Desired interest set, which can differ from what the key holds: while OP_CONNECT is set,
     * only OP_CONNECT is registered (see syncInterestOps).
     */
    protected volatile int m_interestOps = 0;

    protected final NioService m_service;
    protected SelectableChannel m_channel;
    protected final InetSocketAddress m_address;

    protected ProxyHandler m_Observer;

    protected ChannelResponder(NioService mainService, SelectableChannel channel, InetSocketAddress address,
            ProxyHandler observer) {
        m_service = mainService;
        m_channel = channel;
        m_address = address;
        m_Observer = observer;
    }

    public NioService getService() {
        return m_service;
    }

    public InetSocketAddress getAddress() {
        return m_address;
    }

    public SelectableChannel getChannel() {
        return m_channel;
    }

    public void setObserver(ProxyHandler observer) {
        this.m_Observer = observer;
    }

    public void onAcceptable() {
        throw new UnsupportedOperationException(getClass() + " does not support accept.");
    }

    public void onConnectable() {
        throw new UnsupportedOperationException(getClass() + " does not support connect.");
    }

    public void onReadable() {
        throw new UnsupportedOperationException(getClass() + " does not support read.");
    }

    public void onWritable() {
        throw new UnsupportedOperationException(getClass() + " does not support write.");
    }

    /**
     * May be called only once; a second call throws. If close already ran before the key arrived,
     * m_open is false and the new key goes straight to ChannelUtils.cancelKey.
     */
    public final void attachKey(SelectionKey key) {
        if (m_key != null) {
            throw new IllegalStateException("Tried to set selection key twice");
        }

        m_key = key;
        
        // In case the channel was closed before attaching the key, cancel the key.
        if (!isOpen()) {
        	ChannelUtils.cancelKey(m_key);
        }
    }

    public final SelectionKey getKey() {
        return m_key;
    }

    public boolean isOpen() {
        return m_open;
    }
    
    public boolean isWritable() {
        return m_open && m_writable;
    }
    
    /**
     * The isOpen guard makes repeated calls no-ops, so only the first close reaches the observer;
     * a null e marks an ordinary close rather than an error.
     */
    protected void close(Exception e) {
        if (isOpen()) {
            m_writable = false;
            m_open = false;
            ChannelUtils.closeKeyAndChannel(getKey(), getChannel());
            notifyObserverClosed(e);
        }
    }
    
    protected void lingerClose() {
        try {
        	// While still writable, it keeps read interest so the peer's remaining data and end of
        	// stream are still handled, blocks further writes, and schedules requestClose after 5
        	// seconds. That call does nothing if the channel closed earlier. A channel that is
        	// already unwritable is closed at once.
        	if (isWritable()) {
                addReadInterest();
                m_writable = false;

                EXECUTOR.schedule(new Runnable() {
                	public void run() {
                		requestClose();
                	}
                }, LINGER_TIME_OUT_SECS, TimeUnit.SECONDS);
        	} else {
        		close(null);
        	}
        } catch (Exception e) {
            AppLogger.error("MaaS360GatewaySDK", e,
                            "ChannelResponder:" + "Exception in lingerCloseInEventLoop");
            close(e);
        }
    }
    
    public void requestClose() {
    	requestCloseWithError(null);
    }
    
    /**
     * Clears m_writable immediately and defers the real close to the service thread. Several calls
     * before it runs queue several CloseTasks, but only the first close acts.
     */
    public void requestCloseWithError(Exception e) {
    	if (isOpen()) {
    		m_writable = false;
    		getService().submit(new CloseTask(this, e));
    	}
    }
    
    /**
     * If the observer of this channel is still active, flush it and potentially close 
     * this channel.  The observer might need to flush itself and make network calls. 
     * The channel might close or remain open.
     */
    public void flushObserver() {
    	if (isWritable()) {
            getService().submit(new Runnable() {
                public void run() {
                    // Checked again on the event loop because a close may have started after
                    // submission; the second check leaves the channel alone if closeAll already
                    // closed it.
                    if (isWritable()) {
                        m_Observer.closeAll();
                        if (isWritable()) {
                            close(null);
                        }
                    }
                }
            });
    	}
    }
    
    /**
     * Example: m_interestOps = OP_CONNECT|OP_READ (8|1) registers only 8. After
     * removeInterestOps(OP_CONNECT) it registers 1. The service is woken only when the registered
     * set really changed.
     */
    private void syncInterestOps() {
    	if (m_key != null && m_key.isValid()) {
	        try {         	
	        	int lastOps = m_key.interestOps();
	        	// A pending connect is registered alone
	        	if ((m_interestOps & SelectionKey.OP_CONNECT) != 0) {
	                m_key.interestOps(SelectionKey.OP_CONNECT);
	        	} else {
	                m_key.interestOps(m_interestOps);
	        	}
	        	int newOps = m_key.interestOps();
	        	
	        	if (newOps != lastOps) {
	        		m_service.wakeup();
	        	}
	        } catch (CancelledKeyException cke) {
	            AppLogger.info("ChannelResponder", "CancelledKeyException in synchronizeKeyInterestOps ignored.");
	        }
    	}
    }
    
    /**
     * Remove interest ops
     * @param ops         The ops to remove.
     */
    public void removeInterestOps(int ops) {
        m_interestOps = m_interestOps & ~ops;
        syncInterestOps();    
    }

    public void addInterestOps(int ops) {
        m_interestOps = m_interestOps | ops;
        syncInterestOps();
    }

    public void removeReadInterest() {
        removeInterestOps(SelectionKey.OP_READ);
    }

    public void addReadInterest() {
        addInterestOps(SelectionKey.OP_READ);
    }
    
    protected boolean isReadInterested() {
        return isOpen() && (m_interestOps & SelectionKey.OP_READ) != 0;        
    }
    
    /**
     * True when no OP_WRITE is pending, meaning no earlier flush was left waiting for socket
     * space.
     */
    protected boolean isWriteReady() {
        return isOpen() && (m_interestOps & SelectionKey.OP_WRITE) == 0;        
    }

    abstract public int getDefaultInterestOps();
    
    /**
     * onError is called even when e is null. Clearing the observer means it hears of the close at
     * most once, and afterwards getKey and getChannel return null.
     */
    protected void notifyObserverClosed(Exception e) {
        if (m_Observer != null) {
            m_Observer.onError(e);
            m_Observer = null;
        }
        
        // Release resources
        m_key = null;
        m_channel = null;
    }
    
    /**
     * Carries the responder and its error so that close runs with that error on the service
     * thread.
     */
    private static class CloseTask implements Runnable {
    	private final ChannelResponder m_responder;
    	private final Exception m_exception;
    	
    	private CloseTask(ChannelResponder responder, Exception exception) {
    		m_responder = responder;
    		m_exception = exception;
    	}
    	
		public void run() {
			if (m_responder != null) {
		    	m_responder.close(m_exception);
			}
		}
    }
}
