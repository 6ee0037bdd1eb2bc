package com.ibm.lotus.connections.mobile.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.PackageNames;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.AppPreferences;
import com.pelrara.android.common.auth.AuthenticationException;
import com.pelrara.android.common.auth.AuthenticationModePrefs;
import com.pelrara.android.common.auth.CertificateChecker;
import com.pelrara.android.common.auth.CertificateHolder;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.d.auth.request.ApiMappingType;
import com.pelrara.android.common.d.auth.request.UriMappingInterceptor;
import com.pelrara.android.common.logging.AppLogger;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ServerAuthenticator extends AuthHandlerBase implements CertificateChecker {

	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	/**
	 * Stays -1 when no certificate is checked during a run; it is not reset between runs.
	 */
	private int certHash = -1; // init to invalid value
	private String authUrl;
	private String errorMessage;
	private int responseType;
	private byte[] responseBody;
	/**
	 * holds the final url of the requests
	 */
	private String finalUrl;

	public void authenticate(Context context, String url, Handler handler, AuthCallback callback) {
		authenticateAsync(context, url, handler, callback, false);
	}

	/**
	 * This version can skip the URL permutation for convenience
	 * 
	 * @param doParallel
	 *            when true, don't step through auth paths, just start here
	 */
	public void authenticateAsync(final Context context, final String url, Handler handler, final AuthCallback callback,
			final boolean doParallel) {

		setHandler(handler);
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				runAuthentication(context, url, callback, doParallel);
			}
		});
	}

	/**
	 * Runs on a TaskExecutor thread. Result fields are reset first because the same instance may
	 * be reused.
	 */
	private void runAuthentication(Context context, String url, AuthCallback callback, boolean doParallel) {
		boolean success = false;
		boolean authAttempted = false;
		authUrl = url;
		errorMessage = null;
		responseBody = null;
		responseType = 0; // no response yet

		HttpManager httpManager = HttpManager.getInstance();
		// The previous verifier is restored in the finally block, so this instance checks
		// certificates only while the probe runs, even when it throws.
		CertificateChecker oldCertVerifier = httpManager.getCertVerifier();

		try {
			httpManager.setCertVerifier(this);
			HttpContext httpContext = new BasicHttpContext();

			HttpGet httpGet;

			Uri.Builder uriB = new Uri.Builder();
			uriB.appendEncodedPath("homepage/Configuration"); //$NON-NLS-1$
			uriB.appendQueryParameter("screenDensity", String.valueOf(LotusUtils.getScreenDensity(context))); //$NON-NLS-1$
			uriB.appendQueryParameter("lang", Locale.getDefault().toString()); //$NON-NLS-1$
			uriB.appendQueryParameter("ps", Integer.toString(20)); //$NON-NLS-1$
			String requestSubPath = uriB.build().toString();

			List<String> urlsToTry = new ArrayList<String>();
			// In parallel mode the given url is requested as is, with no sub-path appended and no
			// other candidates.
			if (doParallel) {
				// Just hit the base URL for quicker auth
				urlsToTry.add(url);
			} else {
				String usePath;

				// Candidate order for each base URL: the known path segments under the origin
				// (only when the base has no path, duplicates skipped), then the /oauth variant
				// when auth-type bit 0x40 is set, then the base itself.
				for (String baseUrlWant : buildHttpUrls(url)) {
					String baseUrl = baseUrlWant;
					// Drop one trailing slash so appending requestSubPath does not give a double
					// slash.
					if (baseUrl.endsWith("/")) //$NON-NLS-1$
						baseUrl = baseUrl.substring(0, baseUrl.length() - 1);

					Uri baseUri = Uri.parse(baseUrl);
					if (TextUtils.isEmpty(baseUri.getPath())) {
						String scheme = baseUri.getScheme();
						String origin = scheme + "://" + baseUri.getAuthority(); //$NON-NLS-1$
						// try each of the known path segments against the host
						for (int index = 0; index < PackageNames.pathSegments.length; index++) {
							usePath = origin + "/" + PackageNames.pathSegments[index] + requestSubPath; //$NON-NLS-1$
							if (!urlsToTry.contains(usePath))
								urlsToTry.add(usePath);
						}
					}

					// 0x40: OAuth is supported
					if ((AppPreferences.getInstance(ConnectionsApplication.getAppContext()).getAuthType() & 0x40) != 0)
						urlsToTry.add(baseUrl + "/oauth" + requestSubPath); //$NON-NLS-1$

					urlsToTry.add(baseUrl + requestSubPath);
				}
			}

			// Clear any API mapping left from an earlier run. It is set again only when a
			// candidate succeeds, to OAUTH_APIS if that URL contains "/oauth".
			UriMappingInterceptor.setMappingType(null);

			// Read once before the loop so a 401 on an /oauth candidate can restore it before the
			// next URL is tried.
			int origAuthMode = AuthenticationModePrefs.getAuthenticationMode(httpManager.getPrefs());

			for (int urlIdx = 0; urlIdx < urlsToTry.size(); ++urlIdx) {
				String loopUrlStr = urlsToTry.get(urlIdx);

				// reset the state when loop again to a new URL
				authAttempted = false;

				httpGet = new HttpGet(loopUrlStr);

				AppLogger.logFine("Connecting to %s for authentication", loopUrlStr); //$NON-NLS-1$

				HttpResponse loopResponse = httpManager.execute(httpGet, httpContext);

				StatusLine loopStatus = loopResponse.getStatusLine();
				int statusCode = loopStatus.getStatusCode();
				AppLogger.logFine("Status from connection: %s", loopStatus.toString()); //$NON-NLS-1$

				// get the final request url 
				finalUrl = LotusUtils.getRequestUrl(httpContext, false);
				AppLogger.logFine("final request url: %s", finalUrl); //$NON-NLS-1$

				// check authAttempted and authSuccessful flags stored in context
				authAttempted = (httpContext.getAttribute("authAttempted") == null) ? false : (Boolean) httpContext //$NON-NLS-1$
						.getAttribute("authAttempted"); //$NON-NLS-1$
				boolean authSuccessful = (httpContext.getAttribute("authSuccessful") == null) ? false : (Boolean) httpContext //$NON-NLS-1$
						.getAttribute("authSuccessful"); //$NON-NLS-1$

				if (statusCode == 200) // Success
				{
					//Determine response type
					Header responseContentHeader = loopResponse.getFirstHeader("Content-Type"); //$NON-NLS-1$
					if (responseContentHeader != null) {
						//store url to use for authentication for later use.
						if (loopUrlStr.indexOf(requestSubPath) > -1) {
							authUrl = loopUrlStr.substring(0, loopUrlStr.indexOf(requestSubPath));
							AppLogger.logFine("url used for authentication: %s", authUrl); //$NON-NLS-1$
						}
						HttpEntity entity = loopResponse.getEntity();

						//Save away the response body for later use
						responseBody = EntityUtils.toByteArray(entity);
						entity.consumeContent();

						String contentHeaderValue = responseContentHeader.getValue();
						if (contentHeaderValue != null && contentHeaderValue.contains("text/json")) //$NON-NLS-1$
						{
							AppLogger.logFine("response type is JSON"); //$NON-NLS-1$

							success = true;
							responseType = 2; // JSON

							// URL stripping code
							finalUrl = stripFormUrl(context, finalUrl);
							String pathOnly = Uri.parse(requestSubPath).getPath();
							if (finalUrl.contains(requestSubPath) || finalUrl.contains(pathOnly)) {
								finalUrl = finalUrl.substring(0, finalUrl.indexOf(pathOnly));

							}

							ApiMappingType urlMappingType = loopUrlStr.contains("/oauth") ? ApiMappingType.OAUTH_APIS //$NON-NLS-1$ 
									: null;
							UriMappingInterceptor.setMappingType(urlMappingType);

							break; // again, we are all done when we get this good response
						} else if (contentHeaderValue != null && contentHeaderValue.contains("text/html")) { //$NON-NLS-1$
							AppLogger.logFine("response type is HTML"); //$NON-NLS-1$

							if (authAttempted && authSuccessful) // to cover the case where
							// authentication is attempted and is
							// successful
							{
								AppLogger.logFine("authentication was attempted and was successful"); //$NON-NLS-1$
								// success is never reset inside the loop, so a later candidate
								// cannot clear it, even one that breaks with an error message.
								success = true; // run through login and even though we are given HTML, if we are logged in it can be considered a success
								ApiMappingType urlMappingType = loopUrlStr.contains("/oauth") ? ApiMappingType.OAUTH_APIS //$NON-NLS-1$
										: null;
								UriMappingInterceptor.setMappingType(urlMappingType);
							} else if (authAttempted && (authSuccessful == false)) {
								// use the error message sent by the server
								errorMessage = (String) httpContext.getAttribute("authErrorMessage");
								if (TextUtils.isEmpty(errorMessage)) { // initialize error to cant_login
									errorMessage = context.getString(R.string.err_cant_login);
								}
								AppLogger.logFine("authentication was attempted and failed with error %s", errorMessage); //$NON-NLS-1$
							}

							responseType = 1; // HTML
							// In sequential mode an HTML reply moves on to the next candidate and
							// skips the failure check below. In parallel mode it falls through to
							// that check.
							if (!doParallel)
								continue;
						}
					}
				} else if (statusCode == 401) // Unauthorized
				{
					// A 401 on an /oauth candidate only moves on. A 401 anywhere else ends the
					// loop as a login failure.
					if (loopUrlStr.contains("/oauth")) { // restore auth mode before testing another URL. 
						AuthenticationModePrefs.setAuthenticationMode(httpManager.getPrefs(), origAuthMode);
						HttpManager.consumeEntity(loopResponse.getEntity());
						continue;
					} else {
						AppLogger.logFine("Server returned a 401, auth failed"); //$NON-NLS-1$
						errorMessage = context.getString(R.string.err_cant_login);
						break; // we are all done when we get this bad response
					}
				} else if (statusCode == 403) // Forbidden
				{
					AppLogger.logFine("Server returned a 403, auth failed"); //$NON-NLS-1$
					// A 403 does not end the loop by itself; the body text only selects which
					// error message is shown.
					String body = EntityUtils.toString(loopResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
					if (body.contains("Your Location is Not Allowed")) { //$NON-NLS-1$
						errorMessage = context.getString(R.string.err_cant_login_ip_restriction);
					} else {
						errorMessage = context.getString(R.string.err_cant_login);
					}
				} else if (statusCode == 500) // Internal Server Error
				{
					AppLogger.logFine("Server returned a 500, internal server error, auth failed"); //$NON-NLS-1$
					errorMessage = context.getString(R.string.IDS_CONFIG_STATUS_INTERNAL_ERROR);
					break; // we are all done when we get this bad response
				} else if (statusCode == 502) // Bad Gateway
				{
					AppLogger.logFine("Server returned a 502, bad gateway, auth failed"); //$NON-NLS-1$
					errorMessage = context.getString(R.string.error_connecting_message);
					break; // we are all done when we get this bad response
				} else if (statusCode == 503) // Service Unavailable
				{
					AppLogger.logFine("Server returned a 503, service unavailable, auth failed"); //$NON-NLS-1$
					errorMessage = context.getString(R.string.IDS_CONFIG_STATUS_SERVICE_UNAVAILABLE);
					break; // we are all done when we get this bad response
				}

				HttpManager.consumeEntity(loopResponse.getEntity());

				// If we attempted a form authentication, and the credentials failed, then do not continue processing at this point. 
				// Since a user wouldn't want to attempt to authenticate against other endpoints that are not in the url.
				if (authAttempted && (authSuccessful == false)) {
					// We can get this error either when running the sequential scenario, or the parallel scenario
					// Both conditions indicate failure
					errorMessage = (String) httpContext.getAttribute("authErrorMessage");
					if (TextUtils.isEmpty(errorMessage)) { // initialize error to cant_login
						errorMessage = context.getString(R.string.err_cant_login);
					}
					AppLogger.logFine("Auth was attempted and it failed with error %s", errorMessage); //$NON-NLS-1$
					break;
				}
			}
		} catch (MalformedURLException mue) {
			// No errorMessage is set here, so the callback gets failure with a null message.
			AppLogger.logFine("Caught a MalformedURLException"); //$NON-NLS-1$
			if (AppLogger.isLoggable(AppLogger.finerLevel))
				AppLogger.logWarningWithCause(mue, R.string.err_invalid_url, mue.getLocalizedMessage());
			else
				AppLogger.logWarningResource(R.string.err_invalid_url, mue.getLocalizedMessage());
		} catch (ClientProtocolException cpe) {
			AppLogger.logFine("Caught a ClientProtocolException"); //$NON-NLS-1$
			if (AppLogger.isLoggable(AppLogger.finerLevel))
				AppLogger.logWarningWithCause(cpe, R.string.err_invoking_url, (Object[]) null);
			else
				AppLogger.logWarningResource(R.string.err_invoking_url, (Object[]) null);

			// Only an AuthenticationException somewhere in the chain gives a login message; other
			// causes leave errorMessage null.
			Throwable cause = cpe.getCause();
			while (cause != null) {
				AppLogger.logFine("Cause instanceof %s", cause.getClass().getCanonicalName()); //$NON-NLS-1$

				if (cause instanceof AuthenticationException) {
					// so if the cause is AuthenticationException, we know we had a problem authenticating
					errorMessage = context.getString(R.string.err_cant_login);
					break;
				}

				cause = cause.getCause();
			}
		} catch (UnknownHostException uhe) {
			AppLogger.logFine("Caught an UnknownHostException"); //$NON-NLS-1$
			if (AppLogger.isLoggable(AppLogger.finerLevel)) {
				AppLogger.logWarningWithCause(uhe, R.string.err_generic_error, uhe.getClass().getCanonicalName(),
						uhe.getLocalizedMessage());
			}

			errorMessage = context.getString(R.string.err_cant_connect);
		} catch (Exception e) {
			AppLogger.logFine("Caught an Exception"); //$NON-NLS-1$
			if (AppLogger.isLoggable(AppLogger.finerLevel)) {
				AppLogger.logWarningWithCause(e, R.string.err_generic_error, e.getClass().getCanonicalName(),
						e.getLocalizedMessage());
			}

			// Walk the whole cause chain. Only ConnectException stops the walk, so a deeper SSL or
			// certificate cause can overwrite a message set by an outer one.
			Throwable cause = e;
			while (cause != null) {
				AppLogger.logFine("Cause instanceof %s", cause.getClass().getCanonicalName()); //$NON-NLS-1$

				if (cause instanceof ConnectException) {
					if (LotusUtils.isNetworkConnected(context)) {
						// we are on a network but couldnt connect to this url
						errorMessage = context.getString(R.string.err_cant_connect);
					} else {
						// we are not connected to a network
						errorMessage = context.getString(R.string.err_no_network);
					}
					break;
				} else if (cause instanceof SSLHandshakeException) {
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
					// the handshake fails when the server's CA is unknown
					if (sharedPrefs.getBoolean("RejectUntrustedCerts", false)) { //$NON-NLS-1$
						/*
						 * default is false, so check for true
						 */
						errorMessage = context.getString(R.string.err_untrusted_server_cert);
					}
				} else if (cause instanceof CertificateException) {
					errorMessage = context.getString(R.string.err_untrusted_server_cert);
				}

				cause = cause.getCause();
			}
		} finally {
			// need to remove our hooks
			if (oldCertVerifier != null)
				httpManager.setCertVerifier(oldCertVerifier);
			else
				httpManager.clearCertVerifier();
		}

		// Now have the handler fire off the callback when running on the other thread
		if (handler != null && callback != null) {
			// get local copies of the needed vars since this will be different thread
			final boolean result = success;
			final boolean didAuthenticate = authAttempted;
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onAuthResult(result, didAuthenticate, errorMessage, certHash, authUrl, responseType, responseBody, finalUrl);
				}
			});
		}
	}

	public static String stripFormUrl(Context context, String url) {
		String formUrlPref = null;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		formUrlPref = sharedPrefs.getString("com.pelrara.android.common.auth_form_urls", null);

		String[] formUrlPrefArray = null;
		if (formUrlPref != null) {
			formUrlPrefArray = formUrlPref.split(";");
		}

		if (formUrlPrefArray != null) {
			for (String formUrl : formUrlPrefArray) {
				String lowerUrl = url.toLowerCase(Locale.getDefault());
				String lowerFormUrl = formUrl.toLowerCase(Locale.getDefault());
				if (lowerUrl.contains(lowerFormUrl)) {
					url = url.substring(0, lowerUrl.indexOf(lowerFormUrl));
					if (url.endsWith("/")) {
						url = url.substring(0, url.length() - 1);
					}
					// Only the first matching entry is applied.
					break;
				}
			}
		}
		return url;
	}

	@Override
	public boolean isTrusted(CertificateHolder cert, Context context) {
		boolean trusted = true;
		String certHashStr = CertificateDescriber.describeCertificate(cert.getCertificate());
		AppLogger.logFine("called for cert with hash %s", certHashStr); //$NON-NLS-1$

		// the acceptance flag is stored per certificate, keyed by the hash of the cert
		certHash = certHashStr.hashCode();

		// 1 accepts every time, 2 accepts once and resets the value to 0, and any other value,
		// including 0, rejects.
		int acceptanceValue = AppSettings.getInstance().getIntPref(certHash);
		switch (acceptanceValue) {
		case 1: // always accept
			AppLogger.logFine("returning always accept"); //$NON-NLS-1$
			trusted = true;
			break;
		case 2: // accept once, then reset the flag
			AppSettings.getInstance().setIntPref(certHash, 0);
			AppLogger.logFine("returning accept once"); //$NON-NLS-1$
			trusted = true;
			break;
		default:
			AppLogger.logFine("returning no acceptance"); //$NON-NLS-1$
			trusted = false;
			break;
		}

		return trusted;

	}

}
