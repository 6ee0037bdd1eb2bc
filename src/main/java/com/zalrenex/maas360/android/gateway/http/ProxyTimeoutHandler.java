/*
 * Closes client proxy channels whose responders have timed out, using one daemon sweep thread.
 * Callers never touch clientRequests directly: registerClient and unregisterClient queue changes
 * in two pending maps under myLock, and the thread merges them at the start of each pass. Each
 * pass drops channels that have lost their responder, closes timed-out ones, then sleeps three
 * seconds, or waits on myLock when nothing is tracked or queued.
 */
package com.zalrenex.maas360.android.gateway.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import com.zalrenex.maas360.android.gateway.http.ProxyChannel.ChannelState;
import com.zalrenex.maas360.android.gateway.http.ProxyChannel.ParseState;
import com.zalrenex.maas360.android.nio.channel.responder.socket.SocketChannelResponder;
import com.zalrenex.maas360.logging.AppLogger;

public class ProxyTimeoutHandler {

    private static final String LOG_TAG = "ProxyTimeoutHandler";

    private static ProxyTimeoutHandler INSTANCE = new ProxyTimeoutHandler();

    private Object myLock = new Object();
    private Thread thread = null;
    private volatile boolean started = false;
    private volatile boolean shouldContinue = false;

    /**
     * Read and changed by the sweep thread outside the lock, and by stop only after that thread
     * has ended.
     */
    private Map<Long, ProxyChannel<ParseState, ChannelState>> clientRequests =
        new HashMap<Long, ProxyChannel<ParseState, ChannelState>>(100);
    private Map<Long, ProxyChannel<ParseState, ChannelState>> pendingAddClientRequests =
        new HashMap<Long, ProxyChannel<ParseState, ChannelState>>(100);
    private Map<Long, ProxyChannel<ParseState, ChannelState>> pendingRemoveClientRequests =
        new HashMap<Long, ProxyChannel<ParseState, ChannelState>>(100);

    private ProxyTimeoutHandler() {
    }

    public static ProxyTimeoutHandler getInstance() {
        return INSTANCE;
    }

    public void start() {
        if (started == false) {
            shouldContinue = true;
            started = true;
            thread = new Thread() {
                @Override
                public void run() {
                    while (shouldContinue) {
                        try {
                            synchronized (myLock) {
                                // Adds are applied before removals, so a channel queued for both
                                // during one interval ends up removed.
                                Iterator<Entry<Long, ProxyChannel<ParseState, ChannelState>>> iterator = pendingAddClientRequests.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<Long, ProxyChannel<ParseState, ChannelState>> entry =
                                        iterator.next();
                                    ProxyChannel<ParseState, ChannelState> clientChannel = entry.getValue();
                                    clientRequests.put(clientChannel.getConnectionId(), clientChannel);
                                }
                                pendingAddClientRequests.clear();
                                iterator = pendingRemoveClientRequests.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<Long, ProxyChannel<ParseState, ChannelState>> entry =
                                        iterator.next();
                                    ProxyChannel<ParseState, ChannelState> clientChannel = entry.getValue();
                                    clientRequests.remove(clientChannel.getConnectionId());
                                }
                                pendingRemoveClientRequests.clear();
                            }
                            int countTimedOut = 0;
                            long now = System.currentTimeMillis();
                            Iterator<Entry<Long, ProxyChannel<ParseState, ChannelState>>> iterator = clientRequests.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<Long, ProxyChannel<ParseState, ChannelState>> entry =
                                    iterator.next();
                                ProxyChannel<ParseState, ChannelState> clientChannel = entry.getValue();
                                SocketChannelResponder sl = clientChannel.getResponder();
                                // A channel whose responder was cleared, as onError does, is
                                // dropped without being closed again.
                                if (sl == null) {
                                    iterator.remove();
                                } else if (sl.isTimedOut(now)) {
                                    ++countTimedOut;
                                    iterator.remove();
                                    try {
                                        sl.flushObserver();
                                    } catch (Exception e) {
                                        AppLogger.error(LOG_TAG, e);
                                    }
                                }
                            }
                            if (countTimedOut > 0) {
                                AppLogger.info(LOG_TAG, "Closed connections due to idle timeout: " +
                                		countTimedOut);
                            }
                            boolean waited = false;
                            synchronized (myLock) {
                                // Sleeps only when both the live and the pending maps are empty;
                                // each register or unregister call notifies and ends the wait.
                                if (clientRequests.isEmpty() && pendingAddClientRequests.isEmpty()
                                    && pendingRemoveClientRequests.isEmpty()) {
                                    AppLogger.info(LOG_TAG, "I see no work. Sleeping.");
                                    myLock.wait();
                                    waited = true;
                                    AppLogger.info(LOG_TAG, "Woken up.");
                                }
                            }
                            if (false == waited) {
                                Thread.sleep(3 * 1000);
                            }
                        } catch (InterruptedException ie) {
                            AppLogger.error(LOG_TAG, ie, "Received InterruptedException in background thread.");
                        } catch (Exception e) {
                            AppLogger.error(LOG_TAG, e, "Received exception in background thread.");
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
        // Stays true when no thread was started, so the live map is cleared in that case too.
        boolean sweepEnded = true;
        if (thread != null) {
            synchronized (myLock) {
                myLock.notify();
            }
            thread.interrupt();
            try {
                thread.join(1000);
            } catch (InterruptedException ie) {
                // Silently swallow it.
            }
            // If the thread outlives the one-second join it may still be iterating clientRequests,
            // so the map is left alone.
            sweepEnded = !thread.isAlive();
            thread = null;
        }
        synchronized (myLock) {
            if (sweepEnded) {
                clientRequests.clear();
            }
            pendingAddClientRequests.clear();
            pendingRemoveClientRequests.clear();
        }
    }

    public void registerClient(ProxyChannel<ParseState, ChannelState> clientChannel) {
        synchronized(myLock) {
            // Cancels a pending removal for the same id so that re-registering before the next
            // pass keeps the channel tracked.
            pendingRemoveClientRequests.remove(clientChannel.getConnectionId());
            pendingAddClientRequests.put(clientChannel.getConnectionId(), clientChannel);
            myLock.notify();
        }
    }

    public void unregisterClient(ProxyChannel<ParseState, ChannelState> clientChannel) {
        synchronized(myLock) {
            // Cancels a pending add for the same id; the removal entry then clears any live entry
            // on the next pass.
            pendingAddClientRequests.remove(clientChannel.getConnectionId());
            pendingRemoveClientRequests.put(clientChannel.getConnectionId(), clientChannel);
            myLock.notify();
        }
    }
}
