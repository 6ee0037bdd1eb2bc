package com.ibm.lotus.connections.mobile.auth;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.auth.CertificateHolder;
import com.pelrara.android.common.auth.CommonSSLSocketFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.security.Principal;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

import net.openid.appauth.Preconditions;
import net.openid.appauth.connectivity.ConnectionBuilder;

/**
 * SecureConnectionFactory ensures that https calls are properly handled with certificate checking
 * and error processing.
 */
public class SecureConnectionFactory implements CommonSSLSocketFactory.SslCallbacks, ConnectionBuilder {
  private static final int CONNECT_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(15);
  private static final int READ_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(10);
  private static final AtomicReference<WeakReference<SecureConnectionFactory>> INSTANCE_REF = new AtomicReference<>
      (new WeakReference<>((SecureConnectionFactory) null));
  private Context context;

  /**
   * Returns the factory for the given context, creating a new one when the context differs from
   * the one of the previous factory.
   * @param context the context
   * @return the factory for the context.
   */
  public static final SecureConnectionFactory getInstance(@NonNull Context context) {
    final SecureConnectionFactory previous = INSTANCE_REF.get().get();
    final SecureConnectionFactory current;

    if (null == previous || !previous.context.equals(context)) {
      current = new SecureConnectionFactory();
      current.context = context;

      INSTANCE_REF.set(new WeakReference<>(current));
    } else {
      current = previous;
    }

    return current;
  }

  /**
   * Hides the standard constructor because application code should use the static methods above.
   */
  private SecureConnectionFactory() {
    // no-op
  }


  @NonNull
  @Override
  public HttpURLConnection openConnection(@NonNull Uri url) throws IOException {
    Preconditions.checkNotNull(url, "url must not be null");
    Preconditions.checkArgument("https".equals(url.getScheme()),
        "only https connections are permitted");

    HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();

    conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
    conn.setReadTimeout(READ_TIMEOUT_MS);
    conn.setInstanceFollowRedirects(false);

    if (conn instanceof HttpsURLConnection) {
      HttpsURLConnection sslConnection = (HttpsURLConnection) conn;
      sslConnection.setSSLSocketFactory(new VerifyingSslSocketFactory(this));
    }

    return conn;
  }

  @Override
  public Context getContext() {
    return this.context;
  }

  @Override
  public String chooseAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
    String certAlias = AppSettings.getInstance().getCertAlias();

    if (TextUtils.isEmpty(certAlias)) {
      // fall back to the login hint of the OAuth authentication
      OauthAuthentication auth = OauthAuthentication.getInstance(this.context, null, null);
      certAlias = auth.getLoginHint();
    }

    return certAlias;
  }

  @Override
  public boolean acceptCertificate(CertificateHolder holder) {
    return false;
  }
}
