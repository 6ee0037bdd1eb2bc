/*
 * Produces TLS sockets from an SSLContext whose key manager and pinning trust manager both consult
 * the given SslCallbacks. Each createSocket overload lets the delegate make the socket and then
 * prepares it for the host: it enables all supported protocols, sets SNI when the runtime allows
 * it, runs the handshake and checks the peer. A leaf certificate already trusted by
 * CertificatePinner skips hostname verification. Otherwise a hostname mismatch goes to the
 * pinner's handleUntrusted, and a CertificateException from it fails the socket. An IOException
 * during preparation closes the socket before it is rethrown.
 */
package com.ibm.lotus.connections.mobile.auth;

import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.auth.BaseKeyManager;
import com.pelrara.android.common.auth.CertificatePinner;
import com.pelrara.android.common.auth.CommonSSLSocketFactory;
import com.pelrara.android.common.auth.PinningTrustManager;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * An {@link SSLSocketFactory} that enables all supported protocols, enables Server Name
 * Indication (SNI) when possible and verifies the peer after the handshake.
 */
public class VerifyingSslSocketFactory extends SSLSocketFactory {

  /**
   * Consulted only when CertificatePinner does not already trust the leaf certificate.
   */
  X509HostnameVerifier hostnameVerifier =
      org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
  /**
   * Makes the raw sockets; cipher suite queries and every createSocket call are forwarded to it.
   */
  SSLSocketFactory delegate;
  CommonSSLSocketFactory.SslCallbacks callback;

  /**
   * Creates a factory whose key and trust managers use the given callbacks.
   */
  public VerifyingSslSocketFactory(CommonSSLSocketFactory.SslCallbacks callback) {
    try {
      // TLSv1.2 on Jelly Bean or later, otherwise "TLS"; enableProtocols later widens each socket
      // to all its supported protocols.
      SSLContext context = SSLContext.getInstance(getProtocol());
      X509KeyManager km = BaseKeyManager.create(context, callback);
      X509TrustManager tm = new PinningTrustManager(callback);
      context.init(new X509KeyManager[]{km}, new X509TrustManager[]{tm}, null);
      delegate = context.getSocketFactory();
      this.callback = callback;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(final Socket s,
                             final String host,
                             final int port,
                             final boolean autoClose) throws IOException {
    SSLSocket result = (SSLSocket) delegate.createSocket(s, host, port, autoClose);
    prepareSocket(result, host);
    return result;
  }

  @Override
  public Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
    SSLSocket result = (SSLSocket) delegate.createSocket(host, port);
    prepareSocket(result, host);
    return result;
  }

  @Override
  public Socket createSocket(final String host, final int port, final InetAddress localHost,
                             final int localPort) throws IOException, UnknownHostException {
    SSLSocket result = (SSLSocket) delegate.createSocket(host, port, localHost, localPort);
    prepareSocket(result, host);
    return result;
  }

  /**
   * The name for SNI and verification comes from getHostName, which needs a reverse lookup for an
   * address created without a name.
   */
  @Override
  public Socket createSocket(final InetAddress host, final int port) throws IOException {
    SSLSocket result = (SSLSocket) delegate.createSocket(host, port);
    prepareSocket(result, host.getHostName());
    return result;
  }

  @Override
  public Socket createSocket(final InetAddress address, final int port,
                             final InetAddress localAddress, final int localPort) throws IOException {
    SSLSocket result = (SSLSocket) delegate.createSocket(address, port, localAddress, localPort);
    prepareSocket(result, address.getHostName());
    return result;
  }

  /**
   * Order matters: protocols and SNI must be set before verifyPeer starts the handshake. A failed
   * close is ignored, so the original exception reaches the caller.
   */
  private void prepareSocket(SSLSocket result, String host) throws IOException {
    try {
      enableProtocols(result);
      enableSni(result, host);
      verifyPeer(result, host);
    } catch (IOException e) {
      try {
        result.close();
      } catch (IOException ignored) {
      }
      throw e;
    }
  }

  private String getProtocol() {
    return (LotusUtils.isJellyBeanOrLater()) ? "TLSv1.2" : "TLS";
  }

  /**
   * If the socket rejects its own supported list, the failure is logged and the socket keeps its
   * previous protocols; the enabled list is logged either way.
   */
  private void enableProtocols(SSLSocket socket) {
    try {
      socket.setEnabledProtocols(socket.getSupportedProtocols());
    } catch (IllegalArgumentException e) {
      AppLogger.logFineThrowableMessage(e,
                                        "Unable to enable the supported SSL protocols: ",
                                        Arrays.toString(socket.getSupportedProtocols()));
    }

    AppLogger.logFine("Enabled SSL protocols: %s",
                      Arrays.toString(socket.getEnabledProtocols()));
  }

  /**
   * setHostname is looked up reflectively on the runtime class because SSLSocket declares no such
   * method; when it is absent or fails, the socket goes on without SNI and only logs.
   */
  private void enableSni(SSLSocket socket, String host) {
    try {
      Method setHostname = socket.getClass().getMethod("setHostname", String.class);
      setHostname.invoke(socket, host);
    } catch (Exception e) {
      AppLogger.logFineThrowableMessage(e, "Unable to enable Server Name Indication (SNI)");
    }
  }

  private void verifyPeer(SSLSocket socket, String host) throws IOException {
    // The handshake runs here, so a failure surfaces from createSocket rather than on the first
    // read or write.
    socket.startHandshake();

    SSLSession session = socket.getSession();
    if (null == session) {
      throw new SSLException("Cannot verify SSL socket without session. Host: " + host);
    }

    // getPeerCertificates throws SSLPeerUnverifiedException itself when the peer is unverified;
    // entry 0 is the server's own certificate.
    Certificate[] serverCertificates = session.getPeerCertificates();
    if (null != serverCertificates && serverCertificates.length != 0
        && serverCertificates[0] instanceof X509Certificate) {
      if (!CertificatePinner.getInstance()
                            .isTrusted(callback, (X509Certificate) serverCertificates[0])) {
        // Perform host name verification
        try {
          // Checks the host against the certificate in the socket's session and throws on a
          // mismatch.
          hostnameVerifier.verify(host, socket);
        } catch (Exception e) {
          try {
            // If handleUntrusted returns normally, the socket is kept. A CertificateException is
            // wrapped as an SSLException, which prepareSocket catches as an IOException, closing
            // the socket.
            CertificatePinner.getInstance().handleUntrusted(callback,
                                                            (X509Certificate) serverCertificates[0],
                                                            e);
          } catch (CertificateException ce) {
            throw new SSLException(ce);
          }
        }
      }
    } else {
      // An empty chain or a non-X.509 leaf cannot be checked, so the socket is rejected.
      throw new SSLPeerUnverifiedException("Missing server certificates. Host: " + host);
    }
  }
}
