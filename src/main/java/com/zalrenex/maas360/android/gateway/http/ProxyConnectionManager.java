/*
 * Keeps idle backend connections in a first-in, first-out queue per route, so later requests to
 * the same host, port and SSL mode can reuse them. releaseConnection appends to a route's queue
 * and takeConnection removes the first live one; all pool access goes through myLock. A daemon
 * thread created by start sweeps the pool every two seconds, closing connections that are shut or
 * timed out, and waits on myLock while the pool is empty until a release wakes it. stop ends the
 * thread and closes everything still pooled.
 */
package com.zalrenex.maas360.android.gateway.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.zalrenex.maas360.android.nio.channel.responder.socket.SocketChannelResponder;
import com.zalrenex.maas360.logging.AppLogger;

/**
 * ProxyConnectionManager takes case of backend connection reusing and performs housekeeping of the
 * stale connections in the pool.
 */
public class ProxyConnectionManager {

    private static final String LOG_TAG = "ProxyConnectionManager";

    /**
     * Cap on idle connections kept per route; the oldest is closed when a release goes past it.
     */
    private static final int MAX_CONN_PER_ROUTE = 6; 

    private static ProxyConnectionManager INSTANCE = new ProxyConnectionManager();

    private Object myLock = new Object();
    private Thread thread = null;
    private volatile boolean started = false;
    private volatile boolean shouldContinue = false;

    private final List<RouteKey> routesToRemove = new ArrayList<RouteKey>(10);
    private final List<SocketChannelResponder> channelsToRemove = new ArrayList<SocketChannelResponder>(10);

    /**
     * Map of Route key vs connection pool (LinkedList)
     * Route key is made up of host, port, ssl
     * LinkedList is used as a queue
     */
    private Map<RouteKey, LinkedList<SocketChannelResponder>> connPool = new HashMap<RouteKey,
        LinkedList<SocketChannelResponder>>();

    private ProxyConnectionManager() {
    }

    public static ProxyConnectionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call starts a thread, until stop resets started. A shutdown hook calls stop
     * when the JVM exits.
     */
    public void start() {
        if (started == false) {
            shouldContinue = true;
            started = true;
            thread = new Thread() {
                @Override
                public void run() {
                    while (shouldContinue) {
                        try {
                            evictExpired();
                            boolean waited = false;
                            synchronized (myLock) {
                                if (connPool.isEmpty()) {
                                    AppLogger.info(LOG_TAG, LOG_TAG + ":I see no work. Sleeping.");
                                    // Waits only while the pool is empty; releaseConnection
                                    // notifies on the first entry into an empty pool, and stop
                                    // notifies to end the wait.
                                    myLock.wait();
                                    waited = true;
                                    AppLogger.info(LOG_TAG, LOG_TAG + ":Woken up.");
                                }
                            }
                            if (false == waited) {
                                Thread.sleep(2 * 1000);
                            }
                        } catch (InterruptedException ie) {
                            // The loop condition decides whether to stop.
                        } catch (Exception e) {
                            AppLogger.error(LOG_TAG, e, LOG_TAG + ":Received exception in background thread.");
                        }
                    }
                }
            };
            thread.setDaemon(true);
            thread.setName(this.getClass().getSimpleName() + " thread");
            thread.start();
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            }));
        }
    }

    public void stop() {
        started = false;
        shouldContinue = false;
        if (thread != null) {
            // Wakes the thread if it is waiting on an empty pool, then interrupts it in case it is
            // sleeping, and waits up to one second for it to end.
            synchronized (myLock) {
                myLock.notify();
            }
            thread.interrupt();
            try {
                thread.join(1000);
            } catch (InterruptedException ie) {
                // Silently swallow it.
            }
            thread = null;
        }
        List<SocketChannelResponder> toClose = new ArrayList<SocketChannelResponder>();
        // Connections are collected under the lock but closed after it is released, so closing
        // never holds myLock.
        synchronized (myLock) {
            for (LinkedList<SocketChannelResponder> chans : connPool.values()) {
                toClose.addAll(chans);
            }
            connPool.clear();
        }
        for (SocketChannelResponder chan : toClose) {
            closeChannelQuietly(chan);
        }
    }

    public SocketChannelResponder takeConnection(RouteKey routeKey) {
        long now = System.currentTimeMillis();
        SocketChannelResponder responder = null;
        synchronized (myLock) {
            LinkedList<SocketChannelResponder> chans = connPool.get(routeKey);
            if (chans != null) {
                // Scans from the oldest entry and takes the first connection whose service runs
                // and which is open and not timed out. Skipped ones stay in the queue for the
                // sweep to close.
                for (Iterator<SocketChannelResponder> it = chans.iterator(); it.hasNext();) {
                    SocketChannelResponder currChan = it.next();
                    if (currChan.getService().isRunning() && isReusable(currChan, now)) {
                        responder = currChan;
                        it.remove();
                        break;
                    }
                }
                // An empty queue is removed so that connPool.isEmpty reflects whether any
                // connection is pooled, which the sweep thread relies on to decide whether to
                // wait.
                if (chans.isEmpty()) {
                    connPool.remove(routeKey);
                }
            }
        }
        return responder;
    }

    private boolean isReusable(SocketChannelResponder channel, long now) {
        return channel.isOpen() && !channel.isTimedOut(now);
    }

    private void closeChannelQuietly(SocketChannelResponder sl) {
        if (sl != null) {
            try {
                // Closing is done through flushObserver; any exception is logged and not passed
                // on.
                sl.flushObserver();
            } catch (Exception e) {
                AppLogger.error(LOG_TAG, e, "Exception in closing channel in ProxyConnectionManager"); 
            }
        }
    }

    public void releaseConnection(RouteKey routeKey, SocketChannelResponder sl) {
        SocketChannelResponder chanToBeClosed = null;
        synchronized (myLock) {
            // Checked before the add, so only the transition from empty to non-empty wakes the
            // waiting sweep thread.
            boolean emptyBefore = connPool.isEmpty();
            LinkedList<SocketChannelResponder> chans = connPool.get(routeKey);
            if (chans == null) {
                chans = new LinkedList<SocketChannelResponder>();
                connPool.put(routeKey, chans);
            }
            chans.addLast(sl);
            // With six already queued, a seventh release removes and closes the head, the
            // connection that has been idle the longest.
            if (chans.size() > MAX_CONN_PER_ROUTE) {
                chanToBeClosed = chans.removeFirst();
            }
            if (emptyBefore) {
                // There is work now. So we notify.
                myLock.notify();
            }
        }
        closeChannelQuietly(chanToBeClosed);
    }

    /**
     * Called only by the sweep thread, so the shared routesToRemove and channelsToRemove lists
     * have a single user; channels are closed after the lock is released.
     */
    private void evictExpired() {
        long now = System.currentTimeMillis();
        SocketChannelResponder sl;
        synchronized (myLock) {
            for (Map.Entry<RouteKey, LinkedList<SocketChannelResponder>> entry : connPool.entrySet()) {
                LinkedList<SocketChannelResponder> chans = entry.getValue();
                for (Iterator<SocketChannelResponder> it = chans.iterator(); it.hasNext();) {
                    SocketChannelResponder currChan = it.next();
                    if (!isReusable(currChan, now)) {
                        it.remove();
                        channelsToRemove.add(currChan);
                    }
                }
                if (chans.isEmpty()) {
                    // Empty routes are gathered and removed after the loop, because removing
                    // during the entry iteration would break the iterator.
                    routesToRemove.add(entry.getKey());
                }
            }
            for (RouteKey key : routesToRemove) {
                connPool.remove(key);
            }
            routesToRemove.clear();
        }
        for (Iterator<SocketChannelResponder> it = channelsToRemove.iterator(); it.hasNext();) {
            sl = it.next();
            closeChannelQuietly(sl);
        }
        channelsToRemove.clear();
    }

    /**
     * RouteKey defines a connection pool by a key made up of host+port and SSL.
     * Even if hostname is different but resolves to same IP, this class will treat them as 2 different routes.
     * 
     */
    static final class RouteKey {

        private final String hostAndPort;
        private final boolean isSsl;

        public RouteKey(String hostAndPort, boolean isSsl) {
            this.hostAndPort = hostAndPort;
            this.isSsl = isSsl;
        }

        @Override
        public int hashCode() {
            // Hashes only host and port; equals also compares isSsl, so SSL and plain routes to
            // one host land in the same bucket but stay separate keys.
            return hostAndPort.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof RouteKey)) {
                return false;
            }
            RouteKey rhs = (RouteKey)o;
            return this.isSsl == rhs.isSsl && hostAndPort.equals(rhs.hostAndPort) ;
        }

    }
}
