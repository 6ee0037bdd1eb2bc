/*
 * Turns a certificate location into a KeyChain install intent on a background thread.
 * doInBackground delegates to buildInstallIntent, which picks a reader by URI scheme: content and
 * file URIs are read through the app's ContentResolver, and http and https URLs are downloaded
 * with an HttpManager GET. The bytes are attached as PKCS#12 data to the installer intent. Any
 * failure along the way yields a null intent, which the caller treats as a failed import.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.security.KeyChain;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.pelrara.android.common.StreamUtils;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;

public class CertIntentBuilder extends AsyncTask<Uri, Void, Intent> {

	@Override
	protected Intent doInBackground(Uri... params) {
		return buildInstallIntent(params);
	}

	/**
	 * Creates certificate install intent if certificate is accessable.
	 * 
	 * @param params
	 *            certificate path with protocol scheme
	 * @return Intent for install certificate.
	 */
	protected Intent buildInstallIntent(Uri... params) {
		AppLogger.logEntry();
		Intent intent = null;
		byte[] certBytes;
		String scheme = params[0].getScheme();
		if (scheme.equalsIgnoreCase("content") || scheme.equalsIgnoreCase("file")) {
			certBytes = readCertBytesFromUri(params[0]);
		} else if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
			certBytes = fetchCertBytesFromUrl(params[0]);
		} else {
			certBytes = null;
		}

		if (certBytes == null) {
			AppLogger.logExitValue("Problem retrieving certificate's bytes, returning null");
			// intent has not been assigned yet, so the caller receives null.
			return intent;
		}

		intent = KeyChain.createInstallIntent();
		// The bytes are passed as PKCS#12 content whatever the source actually held.
		intent.putExtra(KeyChain.EXTRA_PKCS12, certBytes);
		AppLogger.logExit();
		return intent;
	}

	private byte[] fetchCertBytesFromUrl(Uri certUri) {
		byte[] certBytes = null;
		SharedPreferences _prefs = PreferenceManager.getDefaultSharedPreferences(ConnectionsApplication.getAppContext());
		HttpManager httpManager = HttpManager.create(ConnectionsApplication.getAppContext(), _prefs, 4);
		HttpGet request = new HttpGet(certUri.toString());
		BasicHttpContext localContext = new BasicHttpContext();
		HttpEntity entity = null;
		try {
			AppLogger.logFine("Getting certificate from url %s", certUri.toString());
			HttpResponse response = httpManager.execute(request, localContext);
			int status = response.getStatusLine().getStatusCode();
			// Any status other than 200 returns null without reading the body.
			if (status != HttpURLConnection.HTTP_OK)
				return certBytes;

			// Pull content stream from response
			entity = response.getEntity();
			if (entity == null) {
				AppLogger.logFine("Null entity");
				return certBytes;
			}

			// Buffer response into bytes
			certBytes = StreamUtils.readAllBytes(entity.getContent());
		}
		catch (ClientProtocolException e) {
			AppLogger.logFineThrowable(e);
		}
		catch (IOException e) {
			// Protocol and I/O failures are only logged; certBytes is assigned only after a full
			// read, so it stays null here.
			AppLogger.logFineThrowable(e);
		} finally {
			if (entity != null) {
				try {
					// Consuming the entity releases the connection whether reading succeeded or
					// failed; an error while doing so is ignored.
					entity.consumeContent();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
		return certBytes;
	}

	private byte[] readCertBytesFromUri(Uri certUri) {
		byte[] certBytes = null;
		InputStream certContentStream = null;
		try {
			AppLogger.logFine("Opening inputstream for uri %s", certUri.toString());
			ContentResolver contentResolver = ConnectionsApplication.getAppContext().getContentResolver();
			// openInputStream accepts both content and file URIs, so one path serves both schemes.
			certContentStream = contentResolver.openInputStream(certUri);

			// Any failure to open or read is logged and null is returned; the stream is closed in
			// finally either way.
			certBytes = StreamUtils.readAllBytes(certContentStream);
		}
		catch (FileNotFoundException fnfe) {
			AppLogger.logFineThrowable(fnfe);
		} catch (IOException ioe) {
			AppLogger.logFineThrowable(ioe);
		} finally {
			if (certContentStream != null) {
				try {
					certContentStream.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
		return certBytes;
	}

}
