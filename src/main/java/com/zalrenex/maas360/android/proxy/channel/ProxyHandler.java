/*
 * Callbacks a proxy channel handler implements: it receives a responder, gets start, error,
 * completion and pairing events, and writes, flushes, disconnects or closes data.
 */
package com.zalrenex.maas360.android.proxy.channel;

import com.zalrenex.maas360.android.nio.channel.responder.ChannelResponder;

import java.io.IOException;

public interface ProxyHandler {
	public void setResponder(ChannelResponder responder);

	public void onStart();

	public void onError(Exception e);

	public void onComplete();

	public void write(byte[] dataToSend) throws IOException;

	public void flush() throws IOException;

	public void closeAll();

	public void disconnect();

	public void onPaired();

}
