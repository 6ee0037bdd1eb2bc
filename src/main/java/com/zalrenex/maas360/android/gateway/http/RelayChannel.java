/*
 * Relays one proxied HTTP request from a client-side channel to either the target server or an
 * enterprise gateway, then parses the reply and passes it back. The constructor opens a socket or
 * takes one from ProxyConnectionManager's cache, and builds the outgoing request. flush runs when
 * the connection completes, and flushHeader writes that request (for TLS, onPaired does this).
 * From then on, onMessage drives a state machine over currentState that reads the status line, the
 * headers and a fixed-length, chunked or close-delimited body. On the gateway route, outgoing
 * bytes go through doCipher and are sent as chunks of a POST body, and gateway error statuses or
 * headers become local HTML error pages. finishResponse either releases the socket back to the
 * cache or waits for disconnect, and then detaches the paired channel.
 */
package com.zalrenex.maas360.android.gateway.http;

import android.text.TextUtils;

import com.zalrenex.maas360.android.dlpsdk.localization.LocalizedStrings;
import com.zalrenex.maas360.android.nio.channel.responder.socket.SslSocketChannelResponder;
import com.zalrenex.maas360.android.gateway.util.ByteArrays;
import com.zalrenex.maas360.android.gateway.net.util.ByteReader;
import com.zalrenex.maas360.android.gateway.util.http.HttpHeaderWriter;
import com.zalrenex.maas360.android.gateway.config.ProxyConfigStore;
import com.zalrenex.maas360.android.gateway.config.impl.ProxyConfigStoreImpl;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The server-facing side of a proxy channel pair; m_pairedChannel is the client side, and mSeq and
 * mHttpHeaders are shared scratch state reused by nearly every step below.
 */
public class RelayChannel
  extends ProxyChannel<ProxyChannel.ChannelState, ProxyChannel.ParseState>
{
  private static final String LOG_TAG = "MaaS360GatewaySDK";
  private static final String REQUIRED_USER_AUTH_TYPE = "REQUIRED_USER_AUTH_TYPE";
  private static final String REQUIRED_USER_REALM = "REQUIRED_USER_REALM";
  private String sslHost;
  /**
   * Stays -1 until readStatusLine parses a status code; isBodyless and the gateway branches of
   * parseHeaders read it afterwards.
   */
  private int responseCode = -1;
  private static final String HTTP_1_1_STRING = "HTTP/1.1";
  /**
   * Built once in the constructor; flushHeader writes it and sets it back to null.
   */
  private byte[] initialPacket;
  /**
   * Set only by connectTunnel; it makes flushHeader skip response parsing so every reply byte is
   * passed through raw.
   */
  private boolean isTunneling = false;
  /**
   * Assigned only on the gateway route and used to tag log lines for this request.
   */
  private String requestId;
  /**
   * Suppresses the auth listener calls for gateway codes 3001 and 3002; it does not affect the 401
   * status path or the error pages sent to the client.
   */
  private boolean ignoreAuthFailure;
  private static final String HEADER_GATEWAY_ERROR_CODE = "MEG-GW-ERROR-CODE";
  private static final String HEADER_GATEWAY_ERROR_MSG = "MEG-GW-ERROR-MSG";
  private static final String HEADER_MEG_GW_CERT_ERROR_CODE = "MEG-GW-CERT-ERROR-CODE";
  private static final String HEADER_MEG_GW_HANDLE_UNTRUSTED_CERT = "MEG-GW-HANDLE-UNTRUSTED-CERT";
  private static final String HEADER_GATEWAY_SERVICED_BY = "MEG-GW-SERVICED-BY";
  private static final String HEADER_RELAY_SERVICED_BY = "MEG-RL-SERVICED-BY";
  private static final String HEADER_MEG_COMPRESSED = "MEG-COMPRESSED";
  private static final String UNAUTHORIZED_GATEWAY_RESPONSE_BODY_HEADER = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><title>Authentication Timed Out</title></head><body><h2>Webpage not available</h2><p>The webpage could not be loaded because:</p><p>";
  private static final String SSL_RESPONSE_BODY_HEADER_UNTRUSTED = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><title>SSL Error</title></head><body><h2>Website Certificate Not Trusted</h2><p>The webpage could not be loaded because:</p><p>";
  private static final String SSL_RESPONSE_BODY_HEADER = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><title>SSL Error</title></head><body><h2>Webpage not available</h2><p>The webpage could not be loaded because:</p><p>";
  private static final String responseBodyFooter = "</p></body></html>";
  /**
   * A zero-length chunk followed by the empty trailer, which closes a chunked body.
   */
  private static final byte[] EmptyLastHttpContent = "0\r\n\r\n".getBytes();
  private static final List<String> STRIP_TRAILING_HEADERS = Arrays.asList(new String[] { "Content-Length", "Transfer-Encoding", "Trailer" });
  /**
   * Values compared against the MEG-GW-ERROR-CODE response header in parseHeaders: 3001 and 3002
   * are checked on 200 replies, the rest on 502 replies.
   */
  private static final int ERR_INBOUND_PROXY_ERROR = 2000;
  private static final int ERR_UNKNOWN_ERROR = 1000;
  private static final int ERR_INTERNAL_ERROR = 1001;
  private static final int ERR_UNKNOWN_HOST = 1002;
  private static final int ERR_SSL_ERROR = 1003;
  private static final int ERR_TIME_OUT = 1004;
  private static final int ERR_FAILED_AUTH = 3001;
  private static final int ERR_FAILED_AUTH_NTLM = 3002;
  /**
   * Cache key for this socket. It is set to null when the reply cannot be reused (a status line
   * that is not HTTP/1.1, or Connection: close), and finishResponse then closes the socket instead
   * of releasing it.
   */
  ProxyConnectionManager.RouteKey route;
  /**
   * True when takeConnection returned an already open responder, so no connect callback will
   * follow.
   */
  private boolean isCachedConn = false;
  private String requestHost;
  private static final byte[] LAST_OUTER_PACKET = new byte[0];
  
  /**
   * A null serverUri means a CONNECT-style tunnel to sslHost; otherwise the request is relayed to
   * serverUri, or to the current gateway, with initialLine rewritten and shunt appended.
   */
  RelayChannel(ClientToProxyChannel ch, String[] initialLine, String sslHost, URI serverUri, byte[] shunt, boolean isChunked, boolean ignoreAuthFailure)
    throws NumberFormatException, IOException
  {
    super(ch);
    this.ignoreAuthFailure = ignoreAuthFailure;
    if (serverUri == null)
    {
      connectTunnel(sslHost);
    }
    else
    {
      connectToTarget(serverUri, sslHost);
      buildInitialPacket(initialLine, sslHost, shunt, isChunked);
      // sslHost loses its port only after buildInitialPacket has run, because that method still
      // needs the port for requestHost.
      this.sslHost = sslHost;
      if ((this.sslHost != null) && (this.sslHost.contains(":"))) {
        this.sslHost = this.sslHost.substring(0, this.sslHost.indexOf(":"));
      }
    }
    // A cached responder is already connected, so flush will not be called for it. This branch
    // does flush's work itself and writes the request at once, without starting a TLS handshake.
    if (this.isCachedConn)
    {
      // Points the reused responder's events at this channel before anything is written on it.
      this.m_responder.setObserver(this);
      setState(ProxyChannel.ChannelState.CONNECTED);
      this.m_pairedChannel.m_responder.updateActivityTime();
      flushHeader();
      AppLogger.info("MaaS360GatewaySDK", new Object[] { "Found a connection from cache." });
    }
    else
    {
      AppLogger.info("MaaS360GatewaySDK", new Object[] { "Connection cache miss. Creating a new connection." });
    }
  }
  
  private InetAddress resolveHost(String host)
    throws UnknownHostException
  {
    return InetAddress.getByName(host);
  }
  
  /**
   * The default port depends on m_isSsl, so connectToTarget must set m_isSsl first. For example, a
   * URI with no port gives 443 when m_isSsl is true and 80 otherwise.
   */
  private InetSocketAddress uriToSocketAddress(URI serverUri)
    throws UnknownHostException
  {
    int port = serverUri.getPort();
    if (-1 == port) {
      if (this.m_isSsl) {
        port = 443;
      } else {
        port = 80;
      }
    }
    return new InetSocketAddress(resolveHost(serverUri.getHost()), port);
  }
  
  /**
   * "intranet:8443" resolves "intranet" and uses port 8443, while a bare "intranet" gets 443 or 80
   * from isSslHost. A port that is not numeric throws NumberFormatException from Integer.parseInt.
   */
  private InetSocketAddress hostToSocketAddress(String host, boolean isSslHost)
    throws UnknownHostException
  {
    int pos = host.indexOf(':');
    if (-1 != pos) {
      return new InetSocketAddress(resolveHost(host.substring(0, pos)), Integer.parseInt(host.substring(++pos)));
    }
    if (isSslHost) {
      return new InetSocketAddress(host, 443);
    }
    return new InetSocketAddress(host, 80);
  }
  
  private String addressKey(InetSocketAddress address)
  {
    this.mSeq.clear();
    this.mSeq.append(address.getAddress().getHostAddress()).append(":").append(Integer.toString(address.getPort()));
    String addressKey = this.mSeq.toString();
    this.mSeq.clear();
    return addressKey;
  }
  
  /**
   * Via a gateway, TLS follows the gateway URI scheme and the socket goes to the gateway. When
   * direct, TLS is used exactly when sslHost is present, and the address comes from sslHost, or
   * from serverUri for plain requests. The route key combines that address with the TLS flag.
   */
  private void connectToTarget(URI serverUri, String sslHost)
    throws IOException
  {
    this.m_isSsl = (this.viaGateway ? "https".equalsIgnoreCase(this.currGateway.uri.getScheme()) : sslHost != null);
    if ((this.viaGateway) || (sslHost == null)) {
      this.m_address = uriToSocketAddress(this.viaGateway ? this.currGateway.uri : serverUri);
    } else {
      this.m_address = hostToSocketAddress(sslHost, this.m_isSsl);
    }
    this.route = new ProxyConnectionManager.RouteKey(addressKey(this.m_address), this.m_isSsl);
    // A cache hit skips the connect entirely; the constructor then finishes the setup.
    this.m_responder = ProxyConnectionManager.getInstance().takeConnection(this.route);
    if (this.m_responder != null)
    {
      this.isCachedConn = true;
    }
    else
    {
      if (!this.m_isSsl) {
        // For a plain connect, no responder is assigned here; the connect result arrives through
        // this observer, and flush runs when it completes.
        this.m_nioService.connect(this.m_address, this);
      } else {
        this.m_responder = this.m_nioService.connectSsl(this.m_nioService.getSslContext().createSSLEngine(), this.m_address, this);
      }
      // Arms the connect timeout on the client side; flush replaces it with updateActivityTime
      // once the socket is up.
      this.m_pairedChannel.m_responder.setClientConnectTimeoutActivity();
      setState(ProxyChannel.ChannelState.WAITING_CONNECTION);
    }
  }
  
  /**
   * Defaults the port to 443 and uses a plain connect. The route key uses whatever m_isSsl already
   * holds, because this method never sets it.
   */
  private void connectTunnel(String requestHost)
    throws IOException
  {
    AppLogger.info("MaaS360GatewaySDK", new Object[] { "Request route: TUNNELING" });
    AppLogger.info("MaaS360GatewaySDK", new Object[] { "Request host: ", requestHost });
    this.isTunneling = true;
    this.m_address = hostToSocketAddress(requestHost, true);
    this.route = new ProxyConnectionManager.RouteKey(addressKey(this.m_address), this.m_isSsl);
    this.m_responder = ProxyConnectionManager.getInstance().takeConnection(this.route);
    if (this.m_responder != null)
    {
      this.isCachedConn = true;
    }
    else
    {
      this.m_nioService.connect(this.m_address, this);
      this.m_pairedChannel.m_responder.setClientConnectTimeoutActivity();
      setState(ProxyChannel.ChannelState.WAITING_CONNECTION);
    }
  }
  
  private static String hostPort(String uri, String hostHeader)
  {
    if (hostHeader != null) {
      return hostHeader;
    }
    try
    {
      URI u = new URI(uri);
      String host = u.getHost();
      int port = u.getPort();
      if (port != -1) {
        return host + ":" + u.getPort();
      }
      hostHeader = host;
      return hostHeader;
    }
    catch (URISyntaxException e)
    {
      throw new RuntimeException("Error in parsing URI " + uri, e);
    }
  }
  
  // Strips scheme, host and port from an absolute URI, leaving the path part.
  private static String pathOf(String uri)
  {
    try
    {
      URI u = new URI(uri);
      if (u.getScheme() != null)
      {
        int len = 0;
        
        len += u.getScheme().length() + 3;
        
        len += u.getHost().length();
        if (u.getPort() != -1) {
          len += String.valueOf(u.getPort()).length() + 1;
        }
        uri = uri.substring(len);
        if (TextUtils.isEmpty(uri)) {
          uri = "/";
        }
      }
      return uri;
    }
    catch (URISyntaxException e)
    {
      throw new RuntimeException("Error in parsing URI " + uri, e);
    }
  }
  
  private static URI pathOnlyUri(URI u)
  {
    try
    {
      String path = u.getPath();
      if ((path == null) || (path.isEmpty())) {
        path = "/";
      }
      URI u1 = new URI(null, u.getUserInfo(), null, -1, path, u
        .getQuery(), u.getFragment());
      
      return u1;
    }
    catch (URISyntaxException e)
    {
      throw new RuntimeException("Error in parsing URI " + u, e);
    }
  }
  
  /**
   * Direct: the request line with only the path, followed by shunt as is. Via a gateway: a plain
   * outer POST header block to the gateway, then a chunk holding the ciphered inner request line
   * plus shunt. When isChunked is true, that chunk also holds the cipher's final block, and the
   * outer body is closed right away.
   */
  private void buildInitialPacket(String[] initialLine, String sslHost, byte[] shunt, boolean isChunked)
  {
    AppLogger.info("MaaS360GatewaySDK", new Object[] { "Request route: ", this.viaGateway ? "PROXY" : "DIRECT" });
    List<byte[]> packets = new ArrayList(10);
    if (this.viaGateway)
    {
      this.mSeq.append("POST ").append(pathOnlyUri(this.currGateway.uri).toString()).append(" HTTP/1.1\r\n");
      
      this.mSeq.append("Host: ").append(this.currGateway.uri.getHost()).append("\r\n");
      this.mSeq.append("Transfer-Encoding: Chunked\r\n");
      this.mSeq.append("Content-Type: application/octet-stream\r\n");
      this.mSeq.append("Accept: */*\r\n");
      this.mSeq.append("User-Agent: MaaS36Gateway/1.0\r\n");
      this.mSeq.append("MEG-REQUESTOR-TYPE: ").append(ProxyConfigStoreImpl.INSTANCE.getRequestorApp().name()).append("\r\n");
      this.mSeq.append("Connection").append(": ").append("keep-alive").append("\r\n");
      if (this.currGateway.isGatewayFileShare) {
        this.mSeq.append("MEG-GATEWAY-WEBDAV-REQ: 1\r\n");
      }
      this.mSeq.append("MEG-REQUEST-TYPE: PROXY\r\n");
      if (sslHost != null) {
        this.mSeq.append("MEG-USE-SSL: 1\r\n");
      }
      // The clock is taken modulo 10,000,000 and printed without leading zeros; a clock whose last
      // seven digits are 0012345 gives deviceId-12345.
      this.requestId = (this.currGateway.deviceId + "-" + System.currentTimeMillis() % 10000000L);
      this.mSeq.append("MEG-REQ-ID: ").append(this.requestId).append("\r\n");
      this.mSeq.append("MEG-DEVICE-ID: ").append(this.currGateway.deviceId).append("\r\n");
      if (this.currGateway.accessMethod == ProxyConfigStore.GatewayConfig.AccessMethod.RELAY) {
        this.mSeq.append("MEG-RL-AUTH-TOKEN: ").append(this.currGateway.rlAuthToken).append("\r\n");
      }
      this.mSeq.append("MEG-GW-AUTH-TOKEN: ").append(this.currGateway.gwAuthToken).append("\r\n");
      
      // Sends ivCounter as it stands before this method's doCipher calls on the inner request.
      this.mSeq.append("MEG-GW-IV-OFFSET: ").append(Long.toString(this.ivCounter)).append("\r\n");
      this.mSeq.append("MEG-PROTOCOL-VERSION: ").append("2").append("\r\n");
      // The trusted-sites match uses the host without its port.
      if ((this.currGateway.sslTrustedSites != null) && (this.currGateway.sslTrustedSites.size() != 0))
      {
        String host = sslHost;
        if ((sslHost != null) && (sslHost.contains(":"))) {
          host = sslHost.substring(0, sslHost.indexOf(":"));
        }
        if (this.currGateway.sslTrustedSites.contains(host)) {
          this.mSeq.append("MEG-GW-UNTRUST-CERT: ACCEPT").append("\r\n");
        }
      }
      if (this.currGateway.isGatewayAuthCert) {
        this.mSeq.append("MEG-GW-AUTH-METHOD: CERTIFICATE").append("\r\n");
      }
      // The blank line ends the outer header block, which is stored as its own unciphered packet
      // ahead of the body chunk.
      this.mSeq.append("\r\n");
      packets.add(this.mSeq.toByteArray());
      this.mSeq.clear();
      AppLogger.info("MaaS360GatewaySDK", new Object[] { "Request Gateway: ", this.currGateway.uri.toString() });
      AppLogger.info("MaaS360GatewaySDK", new Object[] { "Request Id: ", this.requestId });
    }
    String uri = pathOf(initialLine[1]);
    AppLogger.info("MaaS360GatewaySDK", new Object[] { "Request: ", initialLine[0], " ", uri });
    // requestHost keeps any port and is later reported to the website auth listener on gateway
    // error 3002.
    this.requestHost = hostPort(initialLine[1], sslHost);
    AppLogger.info("MaaS360GatewaySDK", new Object[] { "Request host: ", this.requestHost });
    
    this.mSeq.append(initialLine[0]).append(" ").append(uri).append(" ").append(initialLine[2]).append("\r\n");
    byte[] initialLineBytes = this.mSeq.toByteArray();
    this.mSeq.clear();
    if (this.viaGateway)
    {
      byte[] serviceHttpPacket = ByteArrays.concat(initialLineBytes, shunt);
      serviceHttpPacket = doCipher(serviceHttpPacket);
      // With isChunked the cipher is finalised now and the terminating chunk follows. Otherwise
      // the outer body stays open for later onBodyData calls, and onHeadersDone finalises and
      // closes it.
      if (isChunked)
      {
        byte[] final16 = doCipherFinal();
        serviceHttpPacket = ByteArrays.concat(serviceHttpPacket, final16);
      }
      if ((serviceHttpPacket != null) && (serviceHttpPacket.length > 0))
      {
        // The chunk size line is the ciphered length in lowercase hex; a 300-byte payload gives
        // "12c".
        packets.add(Integer.toHexString(serviceHttpPacket.length).getBytes(US_ASCII));
        packets.add(NEW_LINE);
        packets.add(serviceHttpPacket);
        packets.add(NEW_LINE);
      }
      if (isChunked) {
        packets.add(EmptyLastHttpContent);
      }
    }
    else
    {
      packets.add(initialLineBytes);
      if (shunt != null) {
        packets.add(shunt);
      }
    }
    this.initialPacket = ByteArrays.concatAll(packets);
  }
  
  /**
   * Writes the prepared request once and picks the first read state: a tunnel goes straight to raw
   * passthrough, while a relayed request first skips leading CR and LF bytes before the status
   * line. The paired channel is then told through onMessage(this).
   */
  private void flushHeader()
  {
    this.m_responder.write(this.initialPacket);
    this.initialPacket = null;
    setState(this.isTunneling ? ProxyChannel.ChannelState.READ_VARIABLE_LENGTH_CONTENT : ProxyChannel.ChannelState.SKIP_CONTROL_CHARS);
    this.m_pairedChannel.onMessage(this);
  }
  
  /**
   * Runs when a new connection completes; any state other than WAITING_CONNECTION throws.
   */
  @Override
  public void flush()
    throws IOException
  {
    switch (this.currentState)
    {
    case WAITING_CONNECTION: 
      setState(ProxyChannel.ChannelState.CONNECTED);
      this.m_pairedChannel.m_responder.updateActivityTime();
      // For TLS, the header is not written here; the handshake is started, and flushHeader
      // runs from onPaired.
      if (this.m_isSsl) {
        ((SslSocketChannelResponder)this.m_responder).startHandshake();
      } else {
        flushHeader();
      }
      break;
    default: 
      throw new RuntimeException("Invalid state for connectionOpened: " + this.currentState);
    }
  }
  
  @Override
  public void onPaired()
  {
    flushHeader();
  }
  
  /**
   * Hands each received buffer to the handler for the current state. A handler that lacks a full
   * line or header block leaves currentState unchanged, so the next buffer goes to the same
   * handler.
   */
  @Override
  protected void onMessage(ByteReader buffer)
    throws IOException
  {
    switch (this.currentState)
    {
    case SKIP_CONTROL_CHARS: 
      skipControlChars(buffer, ProxyChannel.ChannelState.READ_INITIAL);
      break;
    case READ_INITIAL: 
      readStatusLine(buffer);
      break;
    case READ_HEADERS: 
      parseHeaders(buffer);
      break;
    case READ_VARIABLE_LENGTH_CONTENT: 
      this.m_pairedChannel.onBodyData(buffer.readRemaining());
      break;
    case READ_FIXED_LENGTH_CONTENT: 
      // Counts bytes against contentLength; with Content-Length 1000 and buffers of 600 and 400
      // bytes, the second buffer brings contentServed to 1000 and ends the response.
      byte[] data = buffer.readRemaining();
      this.contentServed += data.length;
      this.m_pairedChannel.onBodyData(data);
      if (this.contentServed >= this.contentLength) {
        finishResponse(true);
      }
      break;
    case READ_CHUNK_SIZE: 
      readChunkSize(buffer);
      break;
    case READ_CHUNKED_CONTENT: 
      readChunkedContent(buffer);
      break;
    case READ_CHUNK_DELIMITER: 
      readChunkDelimiter(buffer);
      break;
    case READ_CHUNK_FOOTER: 
      readChunkFooter(buffer);
      break;
    case WAITING_DISCONNECT: 
      // After a response has ended, or on a socket that will not be reused, any further bytes are
      // discarded.
      buffer.skipRemaining();
      break;
    default: 
      throw new RuntimeException("Invalid state for packetReceived: " + this.currentState);
    }
  }
  
  /**
   * Reads a status line of up to 8000 bytes, such as "HTTP/1.1 200 OK", whose second field 200
   * becomes responseCode; a code that is not numeric throws NumberFormatException. The state moves
   * to READ_HEADERS before the gateway switch, so the error branches can override it through
   * finishResponse.
   */
  private boolean readStatusLine(ByteReader buffer)
    throws NumberFormatException, IOException
  {
    if (!readLine(this.mSeq, buffer, 8000)) {
      return false;
    }
    String title = LocalizedStrings.getString("webpageNotAvailable", "Webpage not available");
    
    String gatewayResponseBodyHeader1 = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><title>" + title + "</title></head><body><h2>" + title + "</h2><p>" + LocalizedStrings.getString("webpageLoadFailed", "The webpage could not be loaded because:") + "</p><p>";
    
    String initialLine = this.mSeq.toString();
    String[] split = parseRequestLine(initialLine);
    if (split.length < 3) {
      throw new RuntimeException("Invalid initialLine: " + split);
    }
    this.responseCode = Integer.valueOf(split[1]).intValue();
    // Any other protocol version drops route, so the socket is closed rather than cached once the
    // reply ends.
    if (!"HTTP/1.1".equalsIgnoreCase(split[0])) {
      this.route = null;
    }
    setState(ProxyChannel.ChannelState.READ_HEADERS);
    if (!this.viaGateway)
    {
      // On the direct route the status line is forwarded as is, with its CRLF restored.
      this.mSeq.append("\r\n");
      this.m_pairedChannel.onBodyData(this.mSeq.toByteArray());
    }
    else
    {
      // The default label sits before 504 and 401, but Java matches by value, so those codes still
      // reach their own cases. Only 200 and 502 go on to header parsing, where gateway headers are
      // checked.
      switch (this.responseCode)
      {
      case 200: 
      case 502: 
        break;
      default: 
        AppLogger.warn("MaaS360GatewaySDK", new Object[] { "Request Id: " + this.requestId, " received error: " + this.responseCode });
        
        sendErrorPage("HTTP/1.1 " + this.responseCode + " Failed", gatewayResponseBodyHeader1 + 
          LocalizedStrings.getString("unknownErrorBody", "Unknown Gateway Error. Try again. If the problem persists, contact your IT Administration for assistance.") + "</p></body></html>");
        
        finishResponse(false);
        break;
      case 504: 
        AppLogger.warn("MaaS360GatewaySDK", new Object[] { "Request Id: " + this.requestId, " received error: " + this.responseCode });
        sendErrorPage("HTTP/1.1 504 Gateway Timeout", gatewayResponseBodyHeader1 + 
          LocalizedStrings.getString("gatewayTimeoutBody", "Unable to reach Enterprise Gateway. Try again. If the problem persists, contact your IT Administration for assistance.") + 
          "</p></body></html>");
        finishResponse(false);
        break;
      case 401: 
        AppLogger.warn("MaaS360GatewaySDK", new Object[] { "Request Id: " + this.requestId, " received error: " + this.responseCode });
        sendErrorPage("HTTP/1.1 401 Unauthorized Gateway", "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><title>Authentication Timed Out</title></head><body><h2>Webpage not available</h2><p>The webpage could not be loaded because:</p><p>" + 
        
          LocalizedStrings.getString("gatewayUnauthErrorBody", "Authentication Timed Out. Enter your Corporate credentials to authenticate again.") + "</p></body></html>");
        

        finishResponse(false);
        // This listener call does not check ignoreAuthFailure, unlike the 3001 and 3002 paths in
        // parseHeaders.
        ProxyConfigStore.AuthFailureListener authFailureListener = ProxyConfigStoreImpl.INSTANCE.getAuthFailureListener();
        if (authFailureListener != null) {
          authFailureListener.onAuthFailure(this.currGateway.identifier, 401);
        }
        break;
      }
    }
    // Clears the status line, and any error page the switch left in mSeq, before headers are read
    // into it.
    this.mSeq.clear();
    return true;
  }
  
  /**
   * Content-Length counts the UTF-8 bytes, not the characters, so localized text stays correct;
   * "é" counts as 2. The page goes to the paired channel through onRawData, bypassing its body
   * path. mSeq holds the header afterwards, so callers clear it.
   */
  private void sendErrorPage(String header, String errorPage)
  {
    this.mSeq.clear();
    this.mSeq.append(header);
    this.mSeq.append("\r\n");
    this.mSeq.append("Content-Type: text/html; charset=UTF-8");
    this.mSeq.append("\r\n");
    byte[] body = errorPage.getBytes(StandardCharsets.UTF_8);
    this.mSeq.append("Content-Length: ");
    this.mSeq.append(String.valueOf(body.length));
    this.mSeq.append("\r\n");
    this.mSeq.append("\r\n");
    this.m_pairedChannel.onRawData(ByteArrays.concat(this.mSeq.toByteArray(), body));
  }
  

  /**
   * Removes every header named in a Connection value: "Connection: keep-alive, X-Foo" removes
   * headers called keep-alive and X-Foo. Then it removes the hop-by-hop headers and adds a Date
   * header when none is present, before the block is forwarded on the direct route.
   */
  private void fixConnectionHeaders()
  {
    if (this.mHttpHeaders.contains("Connection")) {
      for (String connection : this.mHttpHeaders.getAll("Connection")) {
        for (String token : connection.split(",")) {
          this.mHttpHeaders.remove(token.trim());
        }
      }
    }
    for (String name : this.mHttpHeaders.names()) {
      if (isHopByHopHeader(name)) {
        this.mHttpHeaders.remove(name);
      }
    }
    if (!this.mHttpHeaders.contains("Date")) {
      this.mHttpHeaders.setDate(new Date());
    }
    this.mHttpHeaders.applyConnectionHeaders(true, false);
  }
  
  /**
   * 1xx, 204, 205 and 304 replies have no body whatever their headers say.
   */
  private boolean isBodyless()
  {
    return ((this.responseCode >= 100) && (this.responseCode < 200)) || 
      (this.responseCode == 204) || 
      (this.responseCode == 205) || 
      (this.responseCode == 304);
  }
  
  /**
   * Checks run in order: no body, then chunked, then Content-Length. A length of 0 means the
   * response is already done, a positive length reads exactly that much, and a missing length (-1)
   * reads until the socket closes, because READ_VARIABLE_LENGTH_CONTENT never ends the response by
   * itself.
   */
  private ProxyChannel.ChannelState chooseBodyState()
  {
    if (isBodyless()) {
      return ProxyChannel.ChannelState.WAITING_DISCONNECT;
    }
    if (this.mHttpHeaders.isChunked()) {
      return ProxyChannel.ChannelState.READ_CHUNK_SIZE;
    }
    this.contentLength = this.mHttpHeaders.getContentLength(-1L);
    if (this.contentLength >= 0L)
    {
      if (this.contentLength > 0L) {
        return ProxyChannel.ChannelState.READ_FIXED_LENGTH_CONTENT;
      }
      return ProxyChannel.ChannelState.WAITING_DISCONNECT;
    }
    return ProxyChannel.ChannelState.READ_VARIABLE_LENGTH_CONTENT;
  }
  
  /**
   * super.parseHeaders fills mHttpHeaders and returns false until the blank line arrives. Direct
   * replies are cleaned and forwarded. Gateway replies are checked for compression and error
   * codes; 200 with code 3002, and every 502, end in an error page. Everything else falls through
   * to body handling.
   */
  @Override
  protected boolean parseHeaders(ByteReader buffer)
    throws NumberFormatException, IOException
  {
    if (!super.parseHeaders(buffer)) {
      return false;
    }
    String title = LocalizedStrings.getString("webpageNotAvailable", "Webpage not available");
    
    String gatewayResponseBodyHeader1 = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><title>" + title + "</title></head><body><h2>" + title + "</h2><p>" + LocalizedStrings.getString("webpageLoadFailed", "The webpage could not be loaded because:") + "</p><p>";
    
    String ntlmAuthFailure = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><title>NTLM Failure</title></head><body><p>" + LocalizedStrings.getString("ntlmAuthFailure", "Authentication in progress. Please wait...") + "</p></body></html>";
    if (this.route != null)
    {
      String connection = this.mHttpHeaders.get("Connection");
      // Only a value that equals "close", ignoring case, stops the socket being reused.
      if ((connection != null) && ("close".equalsIgnoreCase(connection))) {
        this.route = null;
      }
    }
    if (!this.viaGateway)
    {
      fixConnectionHeaders();
      this.mSeq.clear();
      HttpHeaderWriter.write(this.mHttpHeaders, this.mSeq);
      this.mSeq.append("\r\n");
      this.m_pairedChannel.onBodyData(this.mSeq.toByteArray());
    }
    else
    {
      String gtwServicedBy = this.mHttpHeaders.get("MEG-GW-SERVICED-BY");
      if (this.currGateway.accessMethod == ProxyConfigStore.GatewayConfig.AccessMethod.RELAY)
      {
        String relayServicedBy = this.mHttpHeaders.get("MEG-RL-SERVICED-BY");
        AppLogger.info("MaaS360GatewaySDK", new Object[] { "Request Id: " + this.requestId + " Serviced by Gateway node: " + gtwServicedBy + " Relay node: " + relayServicedBy });
      }
      else
      {
        AppLogger.info("MaaS360GatewaySDK", new Object[] { "Request Id: " + this.requestId + " Serviced by Gateway node: " + gtwServicedBy });
      }
      if (this.responseCode == 200)
      {
        try
        {
          String compressed = this.mHttpHeaders.get("MEG-COMPRESSED");
          // Integer.valueOf(null) throws NumberFormatException, so when the header is missing,
          // isResponseCompressed keeps its earlier value.
          if (Integer.valueOf(compressed).intValue() == 1) {
            this.isResponseCompressed = true;
          } else {
            this.isResponseCompressed = false;
          }
          AppLogger.info("MaaS360GatewaySDK", new Object[] { "Request Id: " + this.requestId + " Response compressed: " + String.valueOf(this.isResponseCompressed) });
        }
        catch (NumberFormatException e) {}
        // A missing or non-numeric header leaves -1, which matches neither auth code.
        int messageType = -1;
        try
        {
          messageType = Integer.valueOf(this.mHttpHeaders.get("MEG-GW-ERROR-CODE")).intValue();
        }
        catch (NumberFormatException e) {}
        // Code 3001 only notifies the listener; the body is still relayed through chooseBodyState.
        if (messageType == ERR_FAILED_AUTH)
        {
          AppLogger.warn("MaaS360GatewaySDK", new Object[] { "Request Id: " + this.requestId, " received error: 3001" });
          ProxyConfigStore.AuthFailureListener authFailureListener = ProxyConfigStoreImpl.INSTANCE.getAuthFailureListener();
          if ((authFailureListener != null) && (!this.ignoreAuthFailure)) {
            authFailureListener.onAuthFailure(this.currGateway.identifier, 200);
          }
        }
        if (messageType == ERR_FAILED_AUTH_NTLM)
        {
          String authType = this.mHttpHeaders.get("REQUIRED_USER_AUTH_TYPE");
          String realm = this.mHttpHeaders.get("REQUIRED_USER_REALM");
          AppLogger.debug("MaaS360GatewaySDK", new Object[] { "Request Id: " + this.requestId, " WWW-Authenticate Value : " + this.mHttpHeaders.get("REQUIRED_WWW_AUTH_HEADER") });
          AppLogger.debug("MaaS360GatewaySDK", new Object[] { "Request Id: " + this.requestId, " Auth type : " + authType });
          AppLogger.debug("MaaS360GatewaySDK", new Object[] { "Request Id: " + this.requestId, " Realm Value : " + realm });
          AppLogger.warn("MaaS360GatewaySDK", new Object[] { "Request Id: " + this.requestId, " received error: 3002" });
          ProxyConfigStore.WebsiteAuthFailureListener websiteAuthFailureListener = ProxyConfigStoreImpl.INSTANCE.getWebsiteAuthFailureListener();
          if ((websiteAuthFailureListener != null) && (!this.ignoreAuthFailure)) {
            websiteAuthFailureListener.onWebsiteAuthFailure(this.currGateway.guid, 200, this.requestHost, authType, realm);
          }
          // Code 3002 replaces the reply with a 401 page and ends the exchange without reading the
          // gateway body.
          sendErrorPage("HTTP/1.1 401 Gateway website auth error", ntlmAuthFailure);
          finishResponse(false);
          this.mSeq.clear();
          return true;
        }
      }
      else if (this.responseCode == 502)
      {
        // A missing or non-numeric code stays -1 and gets the Unknown Error page.
        int errorCode = -1;
        try
        {
          errorCode = Integer.valueOf(this.mHttpHeaders.get("MEG-GW-ERROR-CODE")).intValue();
        }
        catch (NumberFormatException e) {}
        // Holds the host with its port already removed by the constructor, so it can match entries
        // in sslTrustedSites.
        String sslHost = this.sslHost;
        String messageString = this.mHttpHeaders.get("MEG-GW-ERROR-MSG");
        AppLogger.warn("MaaS360GatewaySDK", new Object[] { "Request Id: " + this.requestId + " received error: " + errorCode + ", message: " + messageString });
        String sslResponse1 = null;
        // Every case below overwrites this default page.
        String gatewayResponse = gatewayResponseBodyHeader1 + responseBodyFooter;
        switch (errorCode)
        {
        case ERR_UNKNOWN_HOST: 
          sslResponse1 = "HTTP/1.1 502 " + "Unknown Host";
          gatewayResponse = gatewayResponseBodyHeader1 + LocalizedStrings.getString("unknownHostErrorBody", "Unable to reach the Intranet website. Check if the specified URL is valid and try again. If the problem persists, contact your IT Administration for assistance.") + "</p></body></html>";
          break;
        case ERR_SSL_ERROR: 
          boolean untrustedCertHandling = false;
          try
          {
            // From here errorCode is the certificate error code. If that header is missing,
            // errorCode stays 1003, outside 1 to 5, so the generic SSL page is chosen.
            errorCode = Integer.valueOf(this.mHttpHeaders.get("MEG-GW-CERT-ERROR-CODE")).intValue();
          }
          catch (NumberFormatException e) {}
          try
          {
            // Boolean.valueOf(null) is false, so a missing header turns off untrusted certificate
            // handling.
            untrustedCertHandling = Boolean.valueOf(this.mHttpHeaders.get("MEG-GW-HANDLE-UNTRUSTED-CERT")).booleanValue();
          }
          catch (Exception e) {}
          if ((errorCode >= 1) && (errorCode <= 5))
          {
            sslResponse1 = "HTTP/1.1 502 " + "SSL Error";
            gatewayResponse = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><title>SSL Error</title></head><body><h2>Website Certificate Not Trusted</h2><p>The webpage could not be loaded because:</p><p>" + 
            
              LocalizedStrings.getString("sslUntrustedBody", "This webpage has been blocked as per corporate policy. The security certificate presented by the website is not valid. Please contact your IT administration for further assistance.") + "</p></body></html>";
          }
          else
          {
            sslResponse1 = "HTTP/1.1 502 " + "SSL Error";
            
            gatewayResponse = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><title>SSL Error</title></head><body><h2>Webpage not available</h2><p>The webpage could not be loaded because:</p><p>" + 
            
              LocalizedStrings.getString("sslErrorBody", "The certificate presented by the server is not valid. MaaS360 cannot guarantee that you are indeed communicating with ") + this.sslHost + ".</p></body></html>";
          }
          if ((errorCode >= 1) && (errorCode <= 5) && 
            (!TextUtils.isEmpty(sslHost)) && (untrustedCertHandling))
          {
            AppLogger.warn("MaaS360GatewaySDK", new Object[] { "Request Id: " + this.requestId, " received error: 1003", " gateway error code: " + errorCode });
            // The listener runs only when the host is missing from a non-null trusted list; break
            // then skips the error log. A host already in the list, or a null list, logs an error
            // instead. Either way the SSL page below is still sent.
            if ((this.currGateway.sslTrustedSites != null) && (!this.currGateway.sslTrustedSites.contains(sslHost)))
            {
              ProxyConfigStore.SslFailureListener sslFailureListener = ProxyConfigStoreImpl.INSTANCE.getSslFailureListener();
              if (sslFailureListener != null) {
                sslFailureListener.onSslFailure(sslHost, errorCode);
              }
              break;
            }
            AppLogger.error("MaaS360GatewaySDK", new Object[] { "Getting ssl untrusted error for trusted site: ", sslHost, " for Request Id: " + this.requestId, " failed with SSL error: " + errorCode });
          }
          break;
        case ERR_INBOUND_PROXY_ERROR: 
          sslResponse1 = "HTTP/1.1 502 " + "Proxy Error";
          gatewayResponse = gatewayResponseBodyHeader1 + LocalizedStrings.getString("proxyErrorBody", "Proxy error occurred. Try again. If the problem persists, contact your IT Administration for assistance.") + "</p></body></html>";
          break;
        case ERR_TIME_OUT: 
          sslResponse1 = "HTTP/1.1 502 " + "Resource Timeout";
          gatewayResponse = gatewayResponseBodyHeader1 + LocalizedStrings.getString("resourceTimeoutBody", "Unable to reach the Intranet website. Try again. If the problem persists, contact your IT Administration for assistance.") + "</p></body></html>";
          break;
        case ERR_INTERNAL_ERROR: 
          sslResponse1 = "HTTP/1.1 502 " + "Internal Error";
          gatewayResponse = gatewayResponseBodyHeader1 + LocalizedStrings.getString("internalErrorBody", "Internal Gateway Error. Try again. If the problem persists, contact your IT Administration for assistance.") + 
            "</p></body></html>";
          break;
        default: 
          sslResponse1 = "HTTP/1.1 502 " + "Unknown Error";
          gatewayResponse = gatewayResponseBodyHeader1 + LocalizedStrings.getString("unknownErrorBody", "Unknown Gateway Error. Try again. If the problem persists, contact your IT Administration for assistance.") + 
            "</p></body></html>";
          break;
        }
        // Every 502 reply ends here with a local page, and the socket is not reused.
        sendErrorPage(sslResponse1, gatewayResponse);
        finishResponse(false);
        this.mSeq.clear();
        return true;
      }
    }
    // chooseBodyState must run before mHttpHeaders is cleared, because it reads Content-Length and
    // the chunked flag. A reply with no body finishes at once and may return the socket to the
    // cache.
    ProxyChannel.ChannelState nextState = chooseBodyState();
    this.mSeq.clear();
    this.mHttpHeaders = null;
    setState(nextState);
    if (nextState == ProxyChannel.ChannelState.WAITING_DISCONNECT) {
      finishResponse(true);
    }
    return true;
  }
  
  /**
   * Size lines are limited to 20 bytes; "1a" gives 26. On the direct route the size line is
   * forwarded with its CRLF restored, and on the gateway route only chunk data reaches the client.
   * A size of 0 moves on to the trailer.
   */
  private boolean readChunkSize(ByteReader buffer)
  {
    if (!readLine(this.mSeq, buffer, 20)) {
      return false;
    }
    String chunkSizeString = this.mSeq.toString();
    this.chunkSize = parseHexChunkSize(chunkSizeString);
    if (!this.viaGateway)
    {
      this.mSeq.append("\r\n");
      this.m_pairedChannel.onBodyData(this.mSeq.toByteArray());
    }
    this.mSeq.clear();
    if (this.chunkSize == 0) {
      setState(ProxyChannel.ChannelState.READ_CHUNK_FOOTER);
    } else {
      setState(ProxyChannel.ChannelState.READ_CHUNKED_CONTENT);
    }
    return true;
  }
  
  /**
   * Forwards at most what the chunk still owes; with 26 bytes left and a 10-byte buffer, 10 go
   * through, 16 remain and the state is kept for the next buffer.
   */
  private boolean readChunkedContent(ByteReader buffer)
  {
    int amt = Math.min(this.chunkSize, buffer.remaining());
    if (amt > 0) {
      this.m_pairedChannel.onBodyData(buffer.read(amt));
    }
    this.chunkSize -= amt;
    if (this.chunkSize == 0) {
      setState(ProxyChannel.ChannelState.READ_CHUNK_DELIMITER);
    }
    return true;
  }
  
  /**
   * Discards bytes up to and including the first LF, so both CRLF and a bare LF are accepted. On
   * the direct route NEW_LINE is forwarded in place of the bytes consumed. Without an LF yet, it
   * returns false and the state is kept.
   */
  private boolean readChunkDelimiter(ByteReader buffer)
  {
    while (buffer.hasRemaining()) {
      if (buffer.readByte() == 10)
      {
        if (!this.viaGateway) {
          this.m_pairedChannel.onBodyData(NEW_LINE);
        }
        setState(ProxyChannel.ChannelState.READ_CHUNK_SIZE);
        return true;
      }
    }
    return false;
  }
  
  /**
   * The match ignores case, so "content-length" is stripped as well.
   */
  protected static final boolean isStrippedTrailerHeader(String name)
  {
    for (int i = 0; i < STRIP_TRAILING_HEADERS.size(); i++) {
      if (STRIP_TRAILING_HEADERS.get(i).equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }
  
  private void stripTrailingHeaders()
  {
    for (String name : this.mHttpHeaders.names()) {
      if (isStrippedTrailerHeader(name)) {
        this.mHttpHeaders.remove(name);
      }
    }
  }
  
  /**
   * Reads the trailer block after the zero-size chunk. On the direct route, Content-Length,
   * Transfer-Encoding and Trailer are stripped, and the rest plus a blank line completes the body.
   * mSeq is then set to null, so this channel must not parse again.
   */
  private boolean readChunkFooter(ByteReader buffer)
    throws NumberFormatException, IOException
  {
    if (!super.parseHeaders(buffer)) {
      return false;
    }
    if (!this.viaGateway)
    {
      stripTrailingHeaders();
      this.mSeq.clear();
      HttpHeaderWriter.write(this.mHttpHeaders, this.mSeq);
      this.mSeq.append("\r\n");
      this.m_pairedChannel.onBodyData(this.mSeq.toByteArray());
    }
    this.mSeq = null;
    this.mHttpHeaders = null;
    finishResponse(true);
    return true;
  }
  
  /**
   * The server socket has closed; the client side is told once, and the link is dropped so it is
   * not told again.
   */
  @Override
  public void disconnect()
  {
    resumeInState(ProxyChannel.ChannelState.WAITING_DISCONNECT);
    if (this.m_pairedChannel != null)
    {
      this.m_pairedChannel.onConnectionClosed();
      this.m_pairedChannel = null;
    }
  }
  
  /**
   * Called from the client side; it only stops parsing and does not notify back.
   */
  @Override
  void onConnectionClosed()
  {
    resumeInState(ProxyChannel.ChannelState.WAITING_DISCONNECT);
  }
  
  /**
   * Reuse needs both success and a non-null route. In that case the socket gets a keep-alive
   * timeout, is released to the cache and is forgotten here, so this channel no longer writes to
   * it or closes it. Either way the paired channel gets onHeadersDone and is detached.
   */
  private void finishResponse(boolean success)
  {
    if ((!success) || (this.route == null))
    {
      resumeInState(ProxyChannel.ChannelState.WAITING_DISCONNECT);
    }
    else
    {
      setState(ProxyChannel.ChannelState.KEPT_ALIVE);
      this.m_responder.setKeepAliveTimeoutActivity();
      ProxyConnectionManager.getInstance().releaseConnection(this.route, this.m_responder);
      this.m_responder = null;
    }
    if (this.m_pairedChannel != null)
    {
      this.m_pairedChannel.onHeadersDone();
      this.m_pairedChannel = null;
    }
  }
  
  /**
   * Called from the paired channel. Any final cipher block goes out first, then LAST_OUTER_PACKET
   * ends the outer chunked body on the gateway route; on the direct route that empty array is
   * written as is.
   */
  @Override
  public void onHeadersDone()
  {
    byte[] final16 = doCipherFinal();
    if ((final16 != null) && (final16.length > 0)) {
      onRawData(final16);
    }
    onRawData(LAST_OUTER_PACKET);
  }
  
  @Override
  public void closeAll()
  {
    this.m_pairedChannel = null;
    if (this.m_responder != null) {
      this.m_responder.requestClose();
    }
  }
  
  /**
   * An empty cipher result is not sent, because onRawData would frame it as a zero-length chunk
   * and end the outer body early.
   */
  @Override
  void onBodyData(byte[] data)
  {
    byte[] serviceHttpPacket = doCipher(data);
    if ((serviceHttpPacket != null) && (serviceHttpPacket.length > 0)) {
      onRawData(serviceHttpPacket);
    }
  }
  
  /**
   * Data is silently dropped once the responder is gone, for example after release to the cache,
   * or while it is not writable. States where no request may be sent throw. On the gateway route
   * each call becomes one chunk: 255 bytes are framed as "ff", NEW_LINE, the data, NEW_LINE.
   */
  @Override
  public void onRawData(byte[] data)
  {
    if ((this.m_responder == null) || (!this.m_responder.isWritable())) {
      return;
    }
    switch (this.currentState)
    {
    case WAITING_CONNECTION: 
    case DISCONNECTED: 
    case WAITING_DISCONNECT: 
    case KEPT_ALIVE: 
      throw new RuntimeException("Invalid state for respond: " + this.currentState);
    default: 
      break;
    }
    if (this.viaGateway)
    {
      byte[] serviceHttpPacket = ByteArrays.concat(new byte[][] { Integer.toHexString(data.length).getBytes(US_ASCII), NEW_LINE, data, NEW_LINE });
      this.m_responder.write(serviceHttpPacket);
    }
    else
    {
      this.m_responder.write(data);
    }
  }
}
