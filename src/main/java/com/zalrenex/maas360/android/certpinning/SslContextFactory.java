/*
 * Builds TLS SSLContext objects that pair key managers from a keystore with trust managers.
 * createSslContext uses a single PinningTrustManager, while createSslContextFromTrustStore uses
 * the default-algorithm trust managers built from a given store. Either path hands its trust
 * managers to wrapTrustManagers, which swaps each X509 manager for a StrategyTrustManager when a
 * TrustStrategy is supplied. createSslContextFromEncoded ties these together: it first decodes a
 * Base64 keystore with loadKeyStore, then picks the path by its forTrustManager flag.
 */
package com.zalrenex.maas360.android.certpinning;

import android.text.TextUtils;
import android.util.Base64;

import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.ssl.SSLInitializationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslContextFactory {

	/**
	 * Evaluates to 300000; the socket and connection-manager timeouts below use the same
	 * expression.
	 */
	public static final int DEF_CONNECTION_TIMEOUT = 120000 * 2 + 60000;

	public static final int DEF_SOCKET_TIMEOUT = 120000 * 2 + 60000;

	public static final int DEF_MAX_CONN_PER_ROUTE_BEAN = 5;

	public static final int DEF_CONN_MGR_TIMEOUT = 120000 * 2 + 60000;
	private static final String SYSTEM_PROPERTY_PROXY_HOST = "http.proxyHost",
			SYSTEM_PROPERTY_PROXY_PORT = "http.proxyPort";
	public static final int DEF_SOCKET_BUFFER_SIZE = 8192;
	private static final String LOG_TAG = SslContextFactory.class
			.getSimpleName();


	/**
	 * Create SSLContext based on keystore,key password,trust manager
	 */
	public static SSLContext createSslContext(KeyStore keystore,
			String keyPassword, TrustStrategy trustStrategy, boolean enablePinning) {
		try {
			// No always-trust certificate is given, so hosts that are not pinned fall through to
			// the default platform validation; enablePinning becomes the manager's pin-all-hosts
			// flag.
			TrustManager[] trustManagers = { new PinningTrustManager(null, enablePinning) };
			trustManagers = wrapTrustManagers(trustManagers, trustStrategy);
			SSLContext result = SSLContext.getInstance("TLS");
			// A null SecureRandom lets the SSLContext choose its default source of randomness.
			result.init(createKeyManagers(keystore, keyPassword),
					trustManagers, null);
			return result;
		} catch (Exception e) {
			// Any failure, checked or unchecked, is rethrown as the unchecked
			// SSLInitializationException with the original exception as its cause.
			throw new SSLInitializationException(
					"Failure initializing default SSL context", e);
		}
	}

	private static SSLContext createSslContextFromTrustStore(KeyStore keystore,
			String keyPassword, KeyStore truststore, TrustStrategy trustStrategy) {
		try {
			SSLContext result;
			TrustManagerFactory tmf = null;
			tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Under JSSE, a null truststore makes the factory fall back to the platform's default
			// trust store.
			tmf.init(truststore);
			TrustManager[] trustManagers = tmf.getTrustManagers();
			trustManagers = wrapTrustManagers(trustManagers, trustStrategy);
			result = SSLContext.getInstance("TLS");
			result.init(createKeyManagers(keystore, keyPassword),
					trustManagers, null);
			return result;
		} catch (Exception e) {
			throw new SSLInitializationException(
					"Failure initializing default SSL context", e);
		}
	}

	private static KeyManager[] createKeyManagers(KeyStore keystore,
			String password) throws NoSuchAlgorithmException, KeyStoreException,
			UnrecoverableKeyException {
		KeyManagerFactory keyManagerFactory = KeyManagerFactory
				.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// A null password is passed through as a null char array rather than being converted.
		keyManagerFactory.init(keystore,
				password != null ? password.toCharArray() : null);
		return keyManagerFactory.getKeyManagers();
	}

	public static TrustManager[] wrapTrustManagers(TrustManager[] trustManagers,
			TrustStrategy trustStrategy) throws KeyStoreException,
			NoSuchAlgorithmException {
        /*
         * Wraps each X509 trust manager so that the trust strategy is consulted before the usual chain validation.
         */
        if (trustManagers != null && trustStrategy != null) {
            for (int i = 0; i < trustManagers.length; i++) {
                TrustManager tm = trustManagers[i];
                // Trust managers that are not X509 stay as they are; the array is changed in place
                // and the same array is returned.
                if ((tm instanceof X509TrustManager)) {
                    trustManagers[i] = new StrategyTrustManager(
                            (X509TrustManager) tm, trustStrategy);
                }
            }
        }

        return trustManagers;
    }

	public static SSLContext createSslContextFromEncoded(String keyAlgo, String encodedKeystore,
			String keyPassword, boolean forTrustManager, boolean enablePinning) throws NoSuchAlgorithmException,
			KeyStoreException, IOException, CertificateException,
			UnrecoverableKeyException, KeyManagementException {
		KeyStore keyStore = loadKeyStore(keyAlgo, encodedKeystore, keyPassword);
		final SSLContext sslcontext;
		if (forTrustManager) {
			// The strategy is null here, so wrapTrustManagers leaves the pinning manager
			// unwrapped; the trust-store path below also passes a null strategy.
			sslcontext = createSslContext(keyStore, keyPassword, null, enablePinning);
		} else {
			sslcontext = createSslContextFromTrustStore(keyStore,
					keyPassword, null, null);
		}
		return sslcontext;
	}

	public static KeyStore loadKeyStore(String keyAlgo, String encodedKeyStore,
			String keyPassword) throws KeyStoreException, IOException,
			NoSuchAlgorithmException, CertificateException {
		KeyStore keyStore = null;
		// Both the encoded store and the password must be non-empty; otherwise nothing is loaded
		// and null is returned to the caller.
		if (!TextUtils.isEmpty(encodedKeyStore) && !TextUtils.isEmpty(keyPassword)) {
			keyStore = KeyStore.getInstance(keyAlgo);
			byte[] decodedBytes = Base64.decode(encodedKeyStore, Base64.DEFAULT);
			ByteArrayInputStream inputStream = new ByteArrayInputStream(decodedBytes);
			keyStore.load(inputStream, keyPassword.toCharArray());
		}
		return keyStore;
	}

}
