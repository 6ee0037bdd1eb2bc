package com.zalrenex.maas360.android.nio.channel;

public interface ChannelWriter {
	/**
	 * SocketChannelResponder returns FLUSHED when no bytes are queued, QUEUED up to MAX_QUEUE_SIZE
	 * bytes, and SATURATED above that.
	 */
	enum WriteResult {
		FLUSHED, QUEUED, SATURATED;
	}
	
	/**
	 * Write a packet to the channel.  
	 * 
	 * This method is intended to be callable outside of the event loop.
	 * 
	 * @return the state of the write queue after the packet was queued
	 */
	WriteResult write(byte[] packet);

	/**
	 * Submit a runnable to be executed at the correct time by the event loop for this channel.
	 * 
	 * Runnables are queued an executed in an order corresponding to the order or other
	 * write calls.
	 *
	 * Implementations may decide to defer writes, but must ultimately execute the runnable.
	 */
	void submit(Runnable submit);
}
