/*
 * Parses HTTP requests from a local client over a socket that the NIO service wraps in an SSL
 * channel, and relays them to a paired RelayChannel. The message handler is a state machine: it
 * skips control characters, reads the request line, reads the headers, then pairs with the
 * RelayChannel and forwards the body. A CONNECT gets an immediate 200 reply. If the host has no
 * gateway config, the tunnel is relayed raw; if it does, a TLS handshake starts and parsing
 * restarts on the inner request. Bytes that arrive while pairing are buffered and replayed when
 * the pair connects. Response bytes from the pair come back through onBodyData and are deciphered,
 * optionally inflated, then written to the client by onRawData.
 */
package com.zalrenex.maas360.android.gateway.http;

import android.text.TextUtils;

import com.zalrenex.maas360.android.gateway.config.ProxyConfigStore;
import com.zalrenex.maas360.android.gateway.config.impl.ProxyConfigStoreImpl;
import com.zalrenex.maas360.android.nio.channel.ChannelWriter;
import com.zalrenex.maas360.android.nio.channel.responder.socket.SslSocketChannelResponder;
import com.zalrenex.maas360.android.gateway.nio.service.NioService;
import com.zalrenex.maas360.android.gateway.net.util.ByteReader;
import com.zalrenex.maas360.android.gateway.util.ByteArrays;
import com.zalrenex.maas360.android.gateway.util.http.HttpHeaderWriter;

import org.apache.http.client.utils.URIBuilder;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.net.ssl.SSLException;

public class ClientToProxyChannel extends
		ProxyChannel< ProxyChannel.ParseState, ProxyChannel.ChannelState> {
		
	private static final String CONNECT = "CONNECT";
	/**
	 * Once more than 32 KiB (32768 bytes) has been buffered during pairing, bufferOverflow calls
	 * requestRead, and the pairing callback later calls requestWrite.
	 */
	private static final int MAX_POST_BUFFER_SIZE = 32 * 1024;
	/**
	 * Packets received in the PAIRING state, kept in arrival order; null when nothing has been
	 * buffered.
	 */
	private List<byte[]> mOverflowPackets;
	String[] mInitialLineParts;
	URI mRemoteUrl;
	String mSslHostPort;
	private int mOverflowPacketSize = 0;
	/**
	 * The state to enter once the paired channel connects; startPairing sets it.
	 */
	ParseState nextStateAfterConnect;
    private boolean ignoreAuthFailure = false;
	
	public ClientToProxyChannel(final NioService nioService,
			final SocketChannel socketChannel, final InetSocketAddress address) throws IOException {
		super(nioService, socketChannel, address);	
		setState(ParseState.SKIP_CONTROL_CHARS);
		m_nioService.createSslChannel(m_socketChannel, m_address, m_nioService.getServerSslContext().createSSLEngine(), this, false);
		// Registered here and unregistered in onError.
		ProxyTimeoutHandler.getInstance().registerClient(this);
	}
	
	@Override
	public void onError(Exception e) {
		setState(ParseState.DISCONNECTED);
		AppLogger.debug("ClientToProxyChannel", "Connection closed.");
		ProxyTimeoutHandler.getInstance().unregisterClient(this);
		super.onError(e);
	}
		
	@Override
	protected void onMessage(
			ProxyChannel< ChannelState, ParseState> pairedChannel) {
		// The deferred state is set before the replay, so buffered packets are parsed as body data
		// instead of being buffered again under PAIRING.
		setState(nextStateAfterConnect);
		m_pairedChannel = pairedChannel;	
		if (mOverflowPackets != null) {
			try {
				for(byte[] packet : mOverflowPackets) {
					onMessage(new ByteReader(packet));
				}
	        	// Cleared only after every packet has replayed; if a replay throws, the connection
	        	// is closed with that error.
	        	mOverflowPackets = null;
			} catch (Exception e) {
				AppLogger.error("ClientToProxyChannel", e, "Exception in pairConnected. " +
						"CLosing connection.");
				m_responder.requestCloseWithError(e);
			}
		}
		
		if (mOverflowPacketSize > MAX_POST_BUFFER_SIZE) {
			super.requestWrite();
		}
	}
	
	// Buffers data received before the paired channel is connected.
	private void bufferOverflow(byte[] overflow) {
		// Null or empty arrays are ignored, so they neither create the list nor add to the size
		// count.
		if(overflow != null && overflow.length != 0) {
	       	if (mOverflowPackets == null) {
		        mOverflowPackets = new ArrayList<byte[]>(4);
	        }
	        mOverflowPackets.add(overflow);
	        mOverflowPacketSize += overflow.length;
	        if (mOverflowPacketSize > MAX_POST_BUFFER_SIZE) {
	        	requestRead();
	        }
		}
	}

	@Override
	protected void onMessage(ByteReader reader) throws IOException {
		// The state is copied first because each handler may change it while it runs.
		final ParseState currentState = this.currentState;
		switch(currentState) {
			case SKIP_CONTROL_CHARS:
				skipControlChars(reader, ParseState.READ_INITIAL);
				break;
			case READ_INITIAL:
				readInitialLine(reader);
				break;
			case READ_HEADERS:
				parseHeaders(reader);
				break;
			case PAIRING:
				bufferOverflow(reader.readRemaining());
				break;
			case READ_VARIABLE_LENGTH_CONTENT:
				m_pairedChannel.onBodyData(reader.readRemaining());
				break;
			case READ_FIXED_LENGTH_CONTENT:
				final byte[] readContent = reader.readRemaining();
				contentServed += readContent.length;
				m_pairedChannel.onBodyData(readContent);
				// Example: with contentLength 100 and packets of 60 and 40 bytes, contentServed
				// reaches 100 on the second packet and finishReading runs.
				if (contentServed >= contentLength) {
					finishReading();	
				}
				break;
			case READ_CHUNK_SIZE:
				readChunkSize(reader);
				break;
			case READ_CHUNKED_CONTENT:
				readChunkedContent(reader);
				break;
			case READ_CHUNK_DELIMITER:
				readChunkDelimiter(reader);
				break;
			case READ_CHUNK_FOOTER:
				readChunkFooter(reader);
				break;
			case READ_COMPLETED:
				// Bytes after the request has completed are dropped.
				reader.skipRemaining();
				break;
			default:
				throw new RuntimeException("Invalid state for packetReceived: " + currentState);
		}
	}

	private void sendConnectEstablished(String sslHostPort) throws IOException {
		mSeq.clear();
		mSeq.append("HTTP/1.1 200 OK\r\nHost: ");
		mSeq.append(sslHostPort);
		mSeq.append("\r\nProxy-agent: MEGAndroidProxy/1.0\r\n");
		mSeq.append("Connection: Keep-Alive\r\n");
		mSeq.append("Proxy-Connection: Keep-Alive\r\n");
		mSeq.append("\r\n");
		final byte[] respData = mSeq.toByteArray();
		mSeq.clear();

		// The write result decides below whether the handshake can start at once.
		final ChannelWriter.WriteResult writeResult = m_responder.write(respData);

        // Looks up the host without its port; mSslHostPort holds the same value as the parameter
        // at the only call site.
        final ProxyConfigStore.GatewayConfig gatewayConfig = ProxyConfigStoreImpl.INSTANCE.findConfigForHost(stripPort(mSslHostPort));
        
        if (gatewayConfig == null) {
            // No gateway for this host: the channel pairs with no initial request, and later
            // client bytes are forwarded untouched as a raw tunnel.
            startPairing(null, ParseState.READ_VARIABLE_LENGTH_CONTENT);
        } else {
            // A gateway applies, so TLS ends here: parsing restarts at SKIP_CONTROL_CHARS so that
            // the decrypted inner request is read as a fresh request.
            m_isSsl = true;
            setState(ParseState.SKIP_CONTROL_CHARS);
            // The handshake starts immediately only if the 200 reply was fully flushed; otherwise
            // it is deferred through the responder's submit.
            if (writeResult == ChannelWriter.WriteResult.FLUSHED) {
		        ((SslSocketChannelResponder) m_responder).startHandshake();
                m_responder.setConnectTimeoutActivity();
	        } else {
	        	m_responder.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((SslSocketChannelResponder) m_responder).startHandshake();
                            m_responder.setConnectTimeoutActivity();
                        } catch (SSLException e) {
                            AppLogger.error("ClientToProxyChannel", e, "Error in beginHandshake. " +
                                    "CLosing connection.");
                            m_responder.requestCloseWithError(e);
                        }
                    }
                });
	        }
        }
	}
	
	/**
	 * Example: "host.example.com:443" becomes "host.example.com"; input without a colon is
	 * returned as is.
	 */
	private static String stripPort(String domainWithPort) {
		String domain = domainWithPort;
		final int sepIndex = domainWithPort.indexOf(':');
		if(-1 != sepIndex) {
			domain = domainWithPort.substring(0, sepIndex);
		}
		return domain;
	}

	/**
	 * Chooses the gateway config for the request host: a single match is used directly; with
	 * several matches, the header's gateway identifier selects one, and an unknown or absent
	 * identifier falls back to the first match.
	 */
	private void flushHeader() {
		final String lookupDomain = 
				mSslHostPort != null ? stripPort(mSslHostPort) : mRemoteUrl.getHost();
		final List<ProxyConfigStore.GatewayConfig> gwConfigForDomain = 
				ProxyConfigStoreImpl.INSTANCE.findAllConfigsForHost(lookupDomain);
		if (gwConfigForDomain.size() == 1) {
			currGateway = gwConfigForDomain.get(0);
			viaGateway = true;
		} else if (gwConfigForDomain.size() > 1) {
			String configId = mHttpHeaders.getGatewayIdentifier();
			if (!TextUtils.isEmpty(configId)) {
				currGateway = ProxyConfigStoreImpl.INSTANCE.getConfigByIdentifier(configId);
				if (null == currGateway) {
					currGateway = gwConfigForDomain.get(0);
				}
			} else {
				currGateway = gwConfigForDomain.get(0);
			}
			viaGateway = true;
		} else {
			currGateway = null;
			viaGateway = false;
		}
		
		// A gateway that is not a file share is used only when proxying requests to the gateway is
		// enabled globally.
		if (viaGateway && !currGateway.isGatewayFileShare && !ProxyConfigStoreImpl.INSTANCE.isProxyRequestsToGateway()) {
			viaGateway = false;
			currGateway = null;
		}
		
		// The cipher is set for decryption after the gateway choice; doCipher applies it to
		// response data in onBodyData.
		initCipher(Cipher.DECRYPT_MODE);
	}

	private URI parseRequestUri() {
		URI remote = null;
		try {
			remote = new URI(mInitialLineParts[1]);
			if (remote.getHost() != null && remote.getHost().startsWith(".")) {
				URIBuilder ubx = new URIBuilder(remote);
				ubx.setHost(remote.getHost().substring(".".length()));
				
				remote = ubx.build();
				mInitialLineParts[1] = remote.toASCIIString();
			}

		} catch (Exception e) {
			// Fall back to building the URI from its parts
			try {
				// Fallback for targets that URI rejects: an absolute URL is reparsed with URL and
				// rebuilt part by part, so the multi-argument URI constructor quotes illegal
				// characters.
				if (mInitialLineParts[1].startsWith("http")) {
					URL getUrl = new URL(mInitialLineParts[1]);

					String remoteHost = getUrl.getHost();

					if (remoteHost != null && remoteHost.startsWith(".")) {
						remoteHost = remoteHost.substring(".".length());
					}
					remote = new URI(getUrl.getProtocol(), getUrl.getUserInfo(), remoteHost,
							getUrl.getPort(), getUrl.getPath(), getUrl.getQuery(), getUrl.getRef());

					mInitialLineParts[1] = remote.toASCIIString();
				} else {
					// For a path-only target, the string is split at the first '?' and both halves
					// are decoded, then re-encoded by URI, e.g. "/a b?x=1" becomes "/a%20b?x=1".
					String remote_path;
					String query = null;

					if (mInitialLineParts[1].contains("?")) {
						remote_path = mInitialLineParts[1].substring(0,
								mInitialLineParts[1].indexOf("?"));
						query = mInitialLineParts[1].substring(mInitialLineParts[1].indexOf("?") + 1);
					} else {
						remote_path = mInitialLineParts[1];
					}
					remote_path = URLDecoder.decode(remote_path, "UTF-8");
					if (query != null) {
						query = URLDecoder.decode(query, "UTF-8");
					}
					remote = new URI(null, null, null, -1, remote_path, query, null);

					mInitialLineParts[1] = remote.toASCIIString();
				}
			} catch (Exception e1) {
				throw new RuntimeException("Error in parsing URI " +
						mInitialLineParts[1], e1);
			}
		}
		return remote;
	}
	
	private boolean readInitialLine(ByteReader reader) throws NumberFormatException, IOException {
		// Lines are capped at 8000 bytes; when no full line is available yet, the state stays
		// READ_INITIAL so the next packet resumes here.
		if (!readLine(mSeq, reader, 8000)) {
			return false;
		}
        final String initialLine = mSeq.toString();
		mSeq.clear();
		mInitialLineParts = parseRequestLine(initialLine);
		// A request line needs at least three tokens: method, target and version.
		if (mInitialLineParts.length < 3) {
			throw new RuntimeException("Invalid initialLine: " + initialLine);
		}
		if (CONNECT.equals(mInitialLineParts[0])) {
			// m_isSsl is set once TLS is terminated for a gateway host, so a CONNECT inside that
			// tunnel is rejected.
			if (m_isSsl) {
				//We are already establishing a secure tunnel. No new tunnels allowed. Bail out.
				throw new RuntimeException("Recursive CONNECT received.");
			}
			reader.skipRemaining();
			mSslHostPort = mInitialLineParts[1];
			// Cleared so that the RelayChannel gets no request-line parts for a tunnel.
			mInitialLineParts = null;
			sendConnectEstablished(mSslHostPort);
		} else {
			mRemoteUrl = parseRequestUri();
			setState(ParseState.READ_HEADERS);
		}
        return true;
	}

    private void sanitizeHeaders() {
        String acceptEncoding = mHttpHeaders.get("Accept-Encoding");
		if (acceptEncoding != null && !acceptEncoding.isEmpty()) {
			// Removes the sdch coding, e.g. "gzip,sdch" becomes "gzip".
			String newAcceptEncoding = acceptEncoding.replace(",sdch","").replace("sdch", "");
			mHttpHeaders.set("Accept-Encoding", newAcceptEncoding);
		}
		//Clean up any proxy related headers before forwarding the request.
		if (mHttpHeaders.contains("Proxy-Connection")) {
			mHttpHeaders.remove("Proxy-Connection");
		}
		if (mHttpHeaders.contains("Connection")) {
			// Each comma-separated Connection token names a header to drop, e.g. "close, X-Foo"
			// removes the headers "close" and "X-Foo".
			Iterator<String> connOptItr = mHttpHeaders.getAll("Connection").iterator();
			while (connOptItr.hasNext()) {
				String opt = connOptItr.next();
				String[] connOpts = opt.split(",");
				for (int i = 0; i < connOpts.length; i++) {
					mHttpHeaders.remove(connOpts[i].trim());
				}
			}
		}
		String host = mHttpHeaders.getHost();
		if (host != null && host.startsWith(".")) {
			mHttpHeaders.setHost(host.substring(".".length()));
		}
		for (String name : mHttpHeaders.names()) {
			if(isHopByHopHeader(name)) {
				mHttpHeaders.remove(name);
			}
		}
		// Whatever the client sent, the forwarded request always asks for keep-alive.
		mHttpHeaders.set("Connection", "keep-alive");
    }

    @Override
    protected boolean parseHeaders(ByteReader reader) throws NumberFormatException, IOException {
        if (!super.parseHeaders(reader)) {
            return false;
        }
        sanitizeHeaders();

        flushHeader();

        try {
            String gatewayIgnoreAuthFailure = mHttpHeaders.getIgnoreAuthFailure();
            // Set only when the header parses to 1; a missing or non-numeric value leaves it
            // false.
            ignoreAuthFailure = Integer.valueOf(gatewayIgnoreAuthFailure) == 1;

        } catch (Exception e) {
            //Ignore this exception
        }

        ParseState nextState = null;
		if (!viaGateway) {
			nextState = ParseState.READ_VARIABLE_LENGTH_CONTENT;
		} else if (mHttpHeaders.isChunked()) {
			// On gateway paths, body bytes from this packet go to the overflow buffer and are
			// replayed through the body states after pairing, so the readRemaining below yields
			// nothing more.
			bufferOverflow(reader.readRemaining());
			nextState = ParseState.READ_CHUNK_SIZE;	
		} else {
			contentLength = mHttpHeaders.getContentLength(0L);
			final byte[] data = reader.readRemaining();
			if (contentLength > 0) {
				bufferOverflow(data);
				nextState = ParseState.READ_FIXED_LENGTH_CONTENT;
			} else {
				nextState = ParseState.READ_COMPLETED;
			}
		}
		mSeq.clear();
		HttpHeaderWriter.write(mHttpHeaders, mSeq);
		mSeq.append("\r\n");
		// Without a gateway, any body bytes already read travel with the rewritten headers as the
		// initial request.
		startPairing(ByteArrays.concat(mSeq.toByteArray(), reader.readRemaining()), nextState);
		return true;
    }

    /**
     * Hands the parsed request to a new RelayChannel, then clears the per-request fields it now
     * holds. The flag is true when no body follows.
     */
    private void startPairing(byte[] initReq, ParseState stateAfterConnect) throws NumberFormatException, IOException {
		setState(ParseState.PAIRING);
    	nextStateAfterConnect = stateAfterConnect;
		m_pairedChannel = new RelayChannel(this, mInitialLineParts, mSslHostPort, mRemoteUrl,
                initReq, stateAfterConnect == ParseState.READ_COMPLETED, ignoreAuthFailure);
		mSeq.clear();
		mRemoteUrl = null;
		mSslHostPort = null;
		mHttpHeaders = null;
		mInitialLineParts = null;
	}
	
	private boolean readChunkSize(ByteReader reader) {
		// A chunk-size line is at most 20 bytes and is parsed as hex, e.g. "1a" gives 26; the line
		// is re-sent with its CRLF.
		if(!readLine(mSeq, reader, 20)) {
			return false;
		}
		chunkSize = parseHexChunkSize(mSeq.toString());
		mSeq.append("\r\n");
		m_pairedChannel.onBodyData(mSeq.toByteArray());
		mSeq.clear();
		// A zero-size chunk ends the body, so the trailers follow.
		setState(chunkSize == 0 ? ParseState.READ_CHUNK_FOOTER : ParseState.READ_CHUNKED_CONTENT);
		return true;
	}
	
	private boolean readChunkedContent(ByteReader reader) {
		// Example: with 26 bytes of chunk left and 10 available, 10 are forwarded and 16 remain
		// for the next packet.
		final int readSize = Math.min(chunkSize, reader.remaining());
		if (readSize > 0) {
			m_pairedChannel.onBodyData(reader.read(readSize));
			chunkSize -= readSize;
			if (0 == chunkSize) {
				setState(ParseState.READ_CHUNK_DELIMITER);
			}
		}
		return true;
	}
	
	/**
	 * Skips everything up to the line feed after a chunk and forwards a single NEW_LINE in its
	 * place.
	 */
	private boolean readChunkDelimiter(ByteReader reader) {
		boolean done = false;
		while (reader.hasRemaining()) {
			final byte cv = reader.readByte();
			if (cv == (byte) '\n') {
				done = true;
				break;
			}
		}
		if (!done) {
			return false; //awaiting more data
		}
		m_pairedChannel.onBodyData(NEW_LINE);
		setState(ParseState.READ_CHUNK_SIZE);
		return true;
	}
	
	/**
	 * Trailers are parsed with the base header parser and forwarded as one block before reading
	 * finishes.
	 */
	private boolean readChunkFooter(ByteReader reader) throws NumberFormatException, IOException {
		if (!super.parseHeaders(reader)) {
			return false;
		}
		mSeq.clear();
		HttpHeaderWriter.write(mHttpHeaders, mSeq);
		mSeq.append("\r\n");
		m_pairedChannel.onBodyData(mSeq.toByteArray());
		mSeq = null;
		mHttpHeaders = null;
		setState(ParseState.READ_COMPLETED);
		finishReading();
		return true;
	}
	
	@Override
	public void onBodyData(byte[] data) {
		if (m_pairedChannel.isResponseCompressed) {
			onRawData(inflate(doCipher(data), false));
		} else {
			onRawData(doCipher(data));
		}
	}
	
	@Override
	public void disconnect() {
		if (null != m_pairedChannel) {
			m_pairedChannel.onConnectionClosed();
			m_pairedChannel = null;
		}
		m_responder.requestClose();
	}
	
	/**
	 * While pairing is still in progress only the state is recorded; otherwise the pair is told
	 * the request is done.
	 */
	private void finishReading() {
		final ParseState currentState = this.currentState;
		if (currentState == ParseState.PAIRING) {
			setState(ParseState.READ_COMPLETED);
		} else if (null != m_pairedChannel){
			m_pairedChannel.onHeadersDone();
		}
	}
	
	@Override
	void onConnectionClosed() {
		if (null != m_responder) {
			m_responder.lingerCloseQueued();
		}
	}
	
	@Override
	public void onHeadersDone() {
		if (null != m_responder) {
			if (m_pairedChannel.isResponseCompressed) {
				onRawData(inflate(doCipherFinal(), true));
			} else {
				onRawData(doCipherFinal());
			}
			m_responder.lingerCloseQueued();
		}
		m_pairedChannel = null;
	}
	
	@Override
	public void closeAll() {
		if (null != m_responder) {
			m_responder.requestClose();
			if (m_pairedChannel != null) {
				m_pairedChannel.closeAll();
				m_pairedChannel = null;
			}
		}
	}
	
	@Override
	public void onRawData(byte[] data) {
		// Null or empty data, or a responder that is missing or not writable, is silently dropped.
		if (null == data || 0 == data.length || null == m_responder || !m_responder.isWritable() ) {
			return;
		}
		switch(currentState) {
			// Writing back before pairing finishes or after a disconnect is an error.
			case PAIRING:
			case DISCONNECTED:
				throw new RuntimeException("Invalid state for respond: " + currentState);
		}

		m_responder.updateActivityTime();
		m_responder.write(data);
	}
	
}
