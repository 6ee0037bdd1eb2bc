/*
 * Socket responder that frames inbound bytes into packets for its observer and writes outbound
 * packets in order. Callers queue byte arrays through write and Runnables through submit on one
 * shared queue. loadNextPacket runs queued Runnables until it reaches the next packet and gives
 * that packet to the SocketWriter. When the socket cannot take more data, flushPackets registers
 * OP_WRITE and signals the observer to back off (onStart). onWritable resumes flushing and reports
 * onComplete once the backlog clears. m_lastActivityTime, adjusted by the set*TimeoutActivity
 * methods, drives isTimedOut.
 */
package com.zalrenex.maas360.android.nio.channel.responder.socket;

import com.zalrenex.maas360.android.nio.channel.ChannelWriter;
import com.zalrenex.maas360.android.proxy.channel.ProxyHandler;
import com.zalrenex.maas360.android.gateway.nio.channel.reader.SocketReader;
import com.zalrenex.maas360.android.nio.channel.responder.ChannelResponder;
import com.zalrenex.maas360.android.gateway.nio.channel.writer.SocketWriter;
import com.zalrenex.maas360.android.gateway.nio.packet.PacketReader;
import com.zalrenex.maas360.android.gateway.nio.packet.handler.NullPacketReader;
import com.zalrenex.maas360.android.gateway.nio.service.NioService;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class SocketChannelResponder extends ChannelResponder implements ChannelWriter {
    private static final int MAX_LOOPS = 8; 
    
    /**
     * Byte threshold above which write reports SATURATED; packets are still queued beyond it.
     */
    protected final int MAX_QUEUE_SIZE = 64*1024;
    
    protected volatile boolean saturated = false; 
    private volatile long m_lastActivityTime;

    /**
     * Base idle timeout; the shorter connect and keep-alive limits are made by backdating
     * m_lastActivityTime against it.
     */
    protected final long TIME_OUT_DURATION_MILLIS = 90 * 1000; // 1.5 minute
    
    protected final long CONNECT_TIME_OUT_DURATION_MILLIS = 15 * 1000; // 15 seconds
    protected final long CLIENT_CONNECT_TIME_OUT_DURATION_MILLIS = 30 * 1000; // 30 seconds
    protected final long KEEP_ALIVE_TIME_OUT_DURATION_MILLIS =  13 * 1000; // 13 seconds
    
    
    protected PacketReader m_packetReader = NullPacketReader.INSTANCE;

    protected final SocketReader m_socketReader;
    protected final SocketWriter m_socketWriter;

    /**
     * Counts bytes of packets still in the queue; a packet's length is subtracted once it is
     * handed to the writer, not when it reaches the socket.
     */
    private final AtomicLong m_bytesInQueue = new AtomicLong(0);
    private Queue<Object> m_packetQueue = new ConcurrentLinkedQueue<Object>();

    public SocketChannelResponder(NioService mainService, SocketChannel socketChannel, InetSocketAddress address,
                                  ProxyHandler observer, boolean pairing) {
        super(mainService, socketChannel, address, observer);
        m_socketReader = new SocketReader(mainService);
        m_socketWriter = new SocketWriter();
        
        // For an outgoing connection both bits are set, but syncInterestOps registers only
        // OP_CONNECT until onConnectable removes it, and then OP_READ takes effect.
        m_interestOps = pairing ? SelectionKey.OP_CONNECT | SelectionKey.OP_READ : SelectionKey.OP_READ;
        updateActivityTime();
    }
    
    /**
     * @return SocketChannel
     */
    @Override
    public SelectableChannel getChannel(){
        return getSocketChannel();
    }
    

    
    @Override
    public int getDefaultInterestOps() {
        return m_interestOps;
    }
    
    public boolean isConnected() {
        return getSocketChannel().isConnected();
    }
    
    @Override
    public void onReadable() {
        if (isOpen()) {
            try {
                if (!isConnected()) {
                    throw new IOException("Channel not connected.");
                }
                
                // Multiple read attempts to avoid saturating
                for (int i=0; i < MAX_LOOPS && isReadInterested(); i++) {
                    if (m_socketReader.readFrom(getSocketChannel()) > 0) {
                        // Some bytes were read; the first delivered packet refreshes
                        // the activity time.
                        boolean updateActivityTime = false;
                        
                        ByteBuffer buffer = m_socketReader.getBuffer();
                        while(isReadInterested() && buffer.remaining() > 0) {
                            byte[] packet = m_packetReader.read(buffer);
                            
                            // null means the buffer holds no complete packet yet; SKIP_PACKET
                            // consumes bytes without delivering anything.
                            if (packet == null) {
                                // Break when we don't have any more packets
                                break;
                            } else if (packet != PacketReader.SKIP_PACKET) {
                                if (!updateActivityTime) {
                                    updateActivityTime();
                                    updateActivityTime = true;
                                }
                                
                                m_Observer.write(packet);
                            }
                        } 
                        // Keeps any partial packet left in the buffer for the next read.
                        m_socketReader.compact();
                    } else {
                        // No reads taking place.
                        break;
                    }
                }
            } catch (EOFException e) {
                // Reached the end of the stream: stop reading, notify the observer and close.
                AppLogger.debug("SocketChannelResponder", "Reached EOF");
                // End of stream closes at once on this thread, after telling the observer; other
                // errors go through the deferred requestCloseWithError.
                removeInterestOps(SelectionKey.OP_READ);
                m_Observer.disconnect();
                close(null);
            } catch (Exception e) {
                // Logs only while writable, so errors raised on a channel that is already closing
                // are not logged.
                if (isWritable()) {
                    AppLogger.error("SocketChannelResponder", e,
                            "Exception in socketReadyForRead with endpoint: " + m_address);
                }
                requestCloseWithError(e);
            }
        }
    }

    public void closeQueued() {
        if (isOpen()) {
            // Runs through the queue, so it executes only after every earlier packet has been
            // fully written; the clear then drops anything queued after it.
            submit(new Runnable() {
                public void run() {
                    m_packetQueue.clear();
                    close(null);
                }
            });
        }
    }
    public void lingerCloseQueued() {
        if (isWritable()) {
            submit(new Runnable() {
                public void run() {
                    m_packetQueue.clear();
                    lingerClose();
                }
            });
        }
    }
    
    /**
     * The Runnable keeps its place among queued packets and runs on whatever thread next calls
     * loadNextPacket.
     */
    public void submit(Runnable runnable) {
        m_packetQueue.offer(runnable);
        
        requestWrite();
    }
    
    public WriteResult write(byte[] packet) {
        if (packet != null) {
            m_bytesInQueue.addAndGet(packet.length);
            m_packetQueue.offer(packet);
          
            requestWrite();
        } 
        
        // Example: with 60000 bytes queued, writing 10000 more gives 70000, which is above 65536,
        // so the result is SATURATED; a null packet only reports the current state.
        if (m_bytesInQueue.get() == 0) {
            return WriteResult.FLUSHED;
        } else if (m_bytesInQueue.get() <= MAX_QUEUE_SIZE) { 
            return WriteResult.QUEUED;
        } else {
            return WriteResult.SATURATED; 
        }
    }

    /**
     * Asks the event loop to read from this channel again.
     */
    public void requestRead() {
        getService().submit(new InterestUpdater(SelectionKey.OP_READ));
    }

    /**
     * Resumes reading, e.g. to see the peer close a connection that is being let go.
     */
    public void resume() {
        requestRead();
    }

    /**
     * With a flush already waiting on OP_WRITE, or on a closed channel, writing is deferred to the
     * event loop. Otherwise the queue is flushed directly on the calling thread.
     */
    public void requestWrite() {
        if (!isWriteReady()) {
            // Write interest is pending (or the channel is closed): defer to the event loop
            getService().submit(new InterestUpdater(SelectionKey.OP_WRITE));
        } else {
            flushPackets();
        }
        
    }
    
    private class InterestUpdater implements Runnable {
        private final int m_interest;

        private InterestUpdater(int interest) {
            m_interest = interest;
        }
        
        public void run() {
            addInterestOps(m_interest);
        }
        
    }
    
    // Runs queued runnables and hands the next packet to the idle writer
    private void loadNextPacket() throws IOException {
        // Nothing is taken while the writer still holds an unfinished packet, which keeps packets
        // from interleaving.
        if (m_socketWriter.isIdle()) {
            Object obj = m_packetQueue.poll();
            
            while (obj != null && obj instanceof Runnable) {
                ((Runnable) obj).run();
                obj = m_packetQueue.poll();
            }
            
            if (obj != null) {
                byte[] packet = (byte[]) obj;
                m_socketWriter.write(packet);
                m_bytesInQueue.addAndGet(-packet.length);
            }
        }
    }
    
    protected boolean flushPackets() {
        try {
            loadNextPacket();
            while (!m_socketWriter.isIdle()) {
                // false means the socket took only part of the data; OP_WRITE brings the loop back
                // through onWritable when space frees up.
                if (!m_socketWriter.writeTo(getSocketChannel())) {
                    // Socket action set to writable so that it will
                    // be woken up when saturated.
                    addInterestOps(SelectionKey.OP_WRITE);
                    m_Observer.onStart(); // indicate application needs to backoff
                    saturated = true;
                    return false;
                }
                loadNextPacket();
            }
            // Reached only when the writer is idle and the queue has no more packets.
            saturated = false;
            return true;
        } catch (Exception e) {
            requestCloseWithError(e);
        }
        return false;
    }

    @Override
    public void onWritable() {        
        try {
            // Removed first so the key does not keep firing; flushPackets adds it back if the
            // socket fills again.
            removeInterestOps(SelectionKey.OP_WRITE);

            if (isOpen()) {
                // If we were saturated before, once all packets get flushed
                // we should pass control to the observer
                boolean wasSaturated = saturated; //saved in case packet is flushed when saturated is set!
                if (flushPackets()) {
                    if (wasSaturated && isOpen()) {
                        // Transitioned from saturated to flushed
                        m_Observer.onComplete();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.error("SocketChannelResponder", e, "Exception in socketReadyForWrite.");
            requestCloseWithError(e);
        }
    }
    
    @Override
    public void onConnectable() {
        try {
            // finishConnect returns false while the connect is still in progress, in which case
            // OP_CONNECT stays registered and this runs again.
            if (isOpen() && getSocketChannel().finishConnect()) {
                removeInterestOps(SelectionKey.OP_CONNECT);
                updateActivityTime();
                m_Observer.flush();
            }
        } catch (Exception e) {
            AppLogger.error("SocketChannelResponder", e, "Exception in socketReadyForConnect.");
            requestCloseWithError(e);
        }
    }

    public void updateActivityTime() {
        m_lastActivityTime = System.currentTimeMillis();
    }
    
    public boolean isTimedOut(long currentTime) {
        // Example: with activity at t and a 90000 ms window, the channel counts as timed out from
        // t + 90001 ms.
        return (m_lastActivityTime + TIME_OUT_DURATION_MILLIS) < currentTime;
    }

    public void setConnectTimeoutActivity() {
        // Backdates activity so isTimedOut fires 15 s from now: last = now - 90000 + 15000, so the
        // check passes once 15 s have elapsed. The client-connect and keep-alive variants do the
        // same with 30 s and 13 s.
        m_lastActivityTime = System.currentTimeMillis() - TIME_OUT_DURATION_MILLIS
            + CONNECT_TIME_OUT_DURATION_MILLIS;
    }
    
    public void setClientConnectTimeoutActivity() {
        m_lastActivityTime = System.currentTimeMillis() - TIME_OUT_DURATION_MILLIS
                + CLIENT_CONNECT_TIME_OUT_DURATION_MILLIS;
    }

    public void setKeepAliveTimeoutActivity() {
        m_lastActivityTime = System.currentTimeMillis() - TIME_OUT_DURATION_MILLIS
            + KEEP_ALIVE_TIME_OUT_DURATION_MILLIS;
    }
    
    public SocketChannel getSocketChannel() {
        return (SocketChannel) super.getChannel();
    }

    @Override
    public void notifyObserverClosed(Exception e) {
        // There might be references to runnables that need to be cleaned up
        m_packetQueue.clear();
        // Zeroing the counter makes any later write report FLUSHED instead of counting stale
        // bytes.
        m_bytesInQueue.set(0);
        super.notifyObserverClosed(e);
    }
}
