/*
 * Fetches a server's security configuration as JSON over HTTPS, stores its login, certificate and
 * OAuth settings in the default SharedPreferences, and reports the outcome to a callback on a
 * caller-supplied Handler. fetchSecurityConfig runs the work on a TaskExecutor thread: it applies
 * defaults, builds candidate URLs, tries them in order, parses the first JSON answer and saves it
 * with saveSettings. While requests run, the loader installs itself as the shared HttpManager's
 * certificate checker and client alias chooser, and it restores the previous ones afterwards.
 * isTrusted and chooseAlias record certificate and client-auth details in fields that notifyResult
 * later passes to the callback.
 */
package com.ibm.lotus.connections.mobile.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.PackageNames;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.account.MigrationChecker;
import com.ibm.lotus.connections.mobile.account.AccountMigrationException;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.auth.AuthStateException;
import com.pelrara.android.common.auth.BaseKeyManager;
import com.pelrara.android.common.auth.CertificateChecker;
import com.pelrara.android.common.auth.CertificateHolder;
import com.pelrara.android.common.auth.CertificatePinner;
import com.pelrara.android.common.auth.ClientAliasChooser;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MalformedChunkCodingException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the security configuration settings for a given server.
 */
 public class SecurityConfigLoader extends AuthHandlerBase implements ClientAliasChooser, CertificateChecker {
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme Inc., 5724-S68, Copyright Acme Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Inc.";
	/**
	 * Login paths used when defaults apply and the account is not of the type that
	 * ServerConfig.isLotusLiveAccountType reports; saveSettings joins them with ";" into one
	 * preference string.
	 */
	private static final String[] DEFAULT_LOGIN_URLS = new String[] {"admin/Login.action", "admin/Login", "login.fcc", "/Login", "/login", "login.jsp" };
	private static final String[] LOGIN_ERROR_URLS = new String[] { "LoginError" };
	private static final String[] USERNAME_FIELDS = new String[] {"username", "j_username", "user" };
	private static final String[] PASSWORD_FIELDS = new String[] { "password", "j_password" };
	/**
	 * Like the other default arrays, this replaces the matching field only in applyDefaults; a
	 * JSON key overrides it only when that key is present.
	 */
	private static final String[] LOGIN_HEADERS = new String[] { "X-LConn-Login" };
	/**
	 * These array fields start as the defaults or null, and a JSON response replaces each one with
	 * a one-element array, except loginHeaders, which is split on ";".
	 */
	private String[] loginUrlContexts;
	private String[] loginErrorUrlContexts;
	private String[] loginHeaders;
	private String[] usernameFieldNames;
	private String[] passwordFieldNames;
	private String authType;
	/**
	 * Set to true before the JSON is parsed, so it stays true unless the server sends
	 * RejectUntrustedCertificates as a string that Boolean.parseBoolean reads as false.
	 */
	private boolean rejectUntrustedCerts;
	private String idHost;
	private String[] loginFormNames;
	private String infoPagePathPattern;
	private String infoPagePositivePathPattern;
	private String infoPageNegativePathPattern;
	/**
	 * The candidate base URL that answered 200 or 204; it is compared for migration and passed to
	 * the callback.
	 */
	private String serverUrl;
	private String termsOfUsageUrl;
	/**
	 * Should we always prompt the user for the "Terms of Usage" text.
	 */
	private String termsOfUsagePromptAlways;

	/**
	 * OAuth values are copied from the JSON only when their keys are present; otherwise they keep
	 * whatever value they already had.
	 */
	private String oauthAuthorizationUrl;
	private String oauthTokenUrl;
	private String oauthClientId;
	private String oauthScopes;
	private boolean oauthAllowDeviceSso;
	private String accountServerUrl; // The Server URL stored in the JSON data

	private SecurityConfigCallback callback;
	private Account account;
	/**
	 * When true, applyDefaults fills in form-login defaults and saveSettings writes an authType of
	 * 0 before any server value replaces it.
	 */
	private boolean useDefaults = true;
	/**
	 * Description hash of the last certificate that isTrusted saw; -1 means no certificate is
	 * pending, because an accepted certificate resets it.
	 */
	private int certHash = -1;
	/**
	 * Set once a certificate is accepted through a stored preference; combined with
	 * rejectUntrustedCerts, it decides the final result.
	 */
	private boolean certAccepted = false;
	/**
	 * Defaults to true and is overwritten by chooseAlias from the SSL socket, or set to true when
	 * the socket is not an SSLSocket.
	 */
	private boolean needClientAuth = true;
	/**
	 * Filled by chooseAlias and, together with remoteHost and remotePort, sent to the callback so
	 * it can ask for a client certificate.
	 */
	private String[] keyTypes = null;
	private String remoteHost = null;
	private int remotePort = -1;
	/**
	 * The error that is reported with the result; a migration replaces any earlier error.
	 */
	private Exception lastError = null;

	/**
	 * Loads the Security Configuration from the remote server and configures the client for form based authorization.
	 * @param ctx The context
	 * @param acct The account object
	 * @param handler The callback handler
	 * @param callback The callback
	 * @param useDefaults If true, default settings are applied if none are provided by the server.
	 */
	public void fetchSecurityConfig(final Context ctx, final Account acct, final Handler handler, final SecurityConfigCallback callback,
        final boolean useDefaults) {
		// With a null account, this runs before the handler and callback are stored, so a result
		// is posted only if an earlier call left them set.
		if (acct == null) {
			notifyResult(false);
			return;
		}

		// These fields are shared with the background task and with notifyResult, so they must be
		// set before TaskExecutor runs the task.
		account = acct;
		this.callback = callback;
		this.useDefaults = useDefaults;
		setHandler(handler);

		TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Defaults are applied and saved before any request, so they remain stored even if
                // every URL fails.
                applyDefaults(ctx);

                String url = account.getUrl();
                if (TextUtils.isEmpty(url)) {
                    AppLogger.logFine("account url is empty, exiting");
                    notifyResult(false);
                    return;
                }

                String[] urls = buildHttpUrls(url);

                HttpManager hm = HttpManager.getInstance();
                // The current verifier and chooser of the process-wide HttpManager are captured so
                // that the finally block can put them back.
                CertificateChecker certVerifier = hm.getCertVerifier();
                ClientAliasChooser clientCertChooser = hm.getClientCertChooser();

                JSONObject json = null;
                boolean result = false;
                boolean statusError = false;

                try {
                    // From here until the finally block, every request through HttpManager is
                    // checked by this loader's isTrusted and chooseAlias, not only the requests
                    // below.
                    hm.setCertVerifier(SecurityConfigLoader.this);
                    hm.setClientCertChooser(SecurityConfigLoader.this);
                    // A single context is shared by all attempts so that the basicAuthUsed
                    // attribute and the final request URL can be read after execute.
                    HttpContext httpCtx = new BasicHttpContext();
                    List<String> urlsToTry = new ArrayList<String>();
                    for (int i = 0; i < urls.length; i++) {
                        Uri uriToCheck = Uri.parse(urls[i]);
                        // If no context was specified, just retrieve the security config from the
                        // different context paths in turn
                        if (TextUtils.isEmpty(uriToCheck.getPath())) {
                            String prefix = uriToCheck.getScheme() + "://" + uriToCheck.getAuthority();
                            for (int j = 0; j < PackageNames.pathSegments.length; j++) {
                                String nextUrl = prefix + "/" + PackageNames.pathSegments[j];
                                if (!urlsToTry.contains(nextUrl)) {
                                    urlsToTry.add(nextUrl);
                                }
                            }
                        } else {
                            urlsToTry.add(urls[i]);
                        }
                    }

                    // URLs are tried in order, and the labelled breaks end the whole search. A 200
                    // or 204 response, or a fatal exception, ends it; any other status moves on to
                    // the next URL.
                    retryUrls: for (int i = 0; i < urlsToTry.size(); i++) {
                        String nextUrl = urlsToTry.get(i) + "/homepage/SecurityConfiguration";

                        AppLogger.logFine("Attempting to retrieve security configuration from url %s", nextUrl);
                        HttpGet get = new HttpGet(nextUrl);
                        HttpEntity entity = null;
                        try {
                            try {
                                // Throwing on a missing alias lets a client-certificate request
                                // end in AuthStateException, which the catch below treats as a
                                // reason to abort the search.
                                BaseKeyManager.setThrowOnMissingAlias(true);
                                // Bypass certificate pinning while the request runs
                                CertificatePinner.getInstance().setBypassEnabled(true);

                                HttpResponse response = hm.execute(get, httpCtx);

                                // Bypass is turned off as soon as the request returns, and again
                                // in the finally block, so that an exception from execute cannot
                                // leave pinning bypassed.
                                CertificatePinner.getInstance().setBypassEnabled(false);

                                // Remember when the server answered with BASIC auth
                                if (!account.getUseBasicAuthAsBoolean()) {
                                    // The account is marked and saved only once, because the check
                                    // is skipped after useBasicAuth is already true.
                                    Object attr = httpCtx.getAttribute("basicAuthUsed");
                                    if (attr != null) {
                                        account.setUseBasicAuth(true);
                                        AccountManager2.updateAccount(account);
                                    }
                                }

                                StatusLine statusLine = response.getStatusLine();
                                int code = statusLine.getStatusCode();

                                AppLogger.logFine("Status from grabbing security configuration: %s", statusLine.toString());
                                // This is recomputed for each response, so after the loop it
                                // reflects the last status received; for example, 404 sets it and
                                // a later 500 clears it.
                                statusError = (code >= 400 && code < 500);
                                if (code == HttpStatus.SC_OK || code == HttpStatus.SC_NO_CONTENT) {
                                    serverUrl = urlsToTry.get(i);
                                    String actualUrl = LotusUtils.getRequestUrl(httpCtx, false);
                                    // Only the host is compared, not the scheme or port. A
                                    // redirect to another host makes run return with result still
                                    // false, and the outer finally still restores the handlers and
                                    // reports failure.
                                    if (!sameHost(serverUrl, actualUrl)) {
                                        AppLogger.logFine("Not processing response from server %s", actualUrl);
                                        return;
                                    }
                                    if (code == HttpStatus.SC_OK) {
                                        entity = response.getEntity();
                                        String json_text = EntityUtils.toString(entity, HTTP.UTF_8);
                                        Header contentType = entity.getContentType();
                                        String content = contentType == null ? "" : contentType.getValue();
                                        // The response counts as configuration only when its
                                        // Content-Type contains text/json. Otherwise it is treated
                                        // as a status error, so the no-credentials rule below can
                                        // still report success.
                                        if (!TextUtils.isEmpty(content) && content.contains("text/json")) {
                                            json = new JSONObject(json_text);
                                            result = true;
                                            break retryUrls;
                                        } else {
                                            result = false;
                                            json = null;
                                            statusError = true;
                                            break retryUrls;
                                        }
                                    } else {
                                        // No content: stop without a configuration
                                        break retryUrls;
                                    }
                                }
                            } finally {
                                BaseKeyManager.setThrowOnMissingAlias(false);
                                CertificatePinner.getInstance().setBypassEnabled(false);
                                MobileFileUtils.consumeEntity(entity);
                            }
                        } catch (AuthStateException e) {
                            AppLogger.logFine("request aborted due to certificate alias not being found. " + e);
                            // The request is aborted instead of trying other URLs, because a
                            // missing client certificate would fail the same way on each of them.
                            get.abort();
                            break retryUrls;
                        } catch (JSONException e) {
                            // Only keep the error from the last URL
                            if (i == urlsToTry.size() - 1) {
                                lastError = e;
                            }
                            continue;
                        } catch (SSLHandshakeException e) {
                            lastError = e;
                            // A certificate rejection ends the search, while other handshake
                            // failures record the error and fall through to the next URL.
                            if (e.getCause() instanceof CertificateException) {
                                AppLogger.logFine("Exception due to CertificateException");
                                if (AppLogger.isLoggable(AppLogger.finerLevel)) {
                                    AppLogger.logFineThrowable(e);
                                }
                                result = false;
                                json = null;
                                break retryUrls;
                            } else {
                                if (AppLogger.isLoggable(AppLogger.finerLevel)) {
                                    AppLogger.logWarningWithCause(e, R.string.err_generic_error, e.getClass()
                                        .getCanonicalName(), e.getLocalizedMessage());
                                }
                            }
                        } catch (MalformedChunkCodingException e) {
                            // This exception skips the URL without recording it in lastError.
                            AppLogger.logFine("Security Settings could not be loaded. Server version "
                                + " does not support app mgmt feature");
                            continue;
                        } catch (Exception e) {
                            lastError = e;
                            if (AppLogger.isLoggable(AppLogger.finerLevel)) {
                                AppLogger.logWarningWithCause(e, R.string.err_generic_error, e.getClass().getCanonicalName(), e
                                    .getLocalizedMessage());
                            }
                            // A ClientProtocolException counts as a status error for the
                            // no-credentials rule applied after the loop.
                            if (e instanceof ClientProtocolException) {
                                statusError = true;
                            }
                            // Stop on SSL protocol errors
                            if (e instanceof SSLProtocolException) {
                                break retryUrls;
                            }

                            continue;
                        }
                    }

                    try {
                        // Untrusted certificates are rejected unless the JSON disables it, and
                        // even without JSON this true value is saved below.
                        rejectUntrustedCerts = true;

                        // Save the properties from the JSON object
                        if (json != null) {
                            AppLogger.logFine("Have a JSON feed that describes form-based auth support, retrieving values");
                            // Each key is optional; a value of the wrong type makes getString or
                            // getBoolean throw a JSONException, which is handled at the bottom and
                            // makes the result false.
                            if (json.has("LoginFormName"))
                                loginFormNames = new String[] { json.getString("LoginFormName") };
                            if (json.has("AuthType"))
                                authType = json.getString("AuthType");
                            if (json.has("OAuthAuthorizationURL"))
                                oauthAuthorizationUrl = json.getString("OAuthAuthorizationURL");
                            if (json.has("OAuthTokenURL"))
                                oauthTokenUrl = json.getString("OAuthTokenURL");
                            if (json.has("OAuthClientId"))
                                oauthClientId = json.getString("OAuthClientId");
                            if (json.has("OAuthScopes"))
                                oauthScopes = json.getString("OAuthScopes");
                            if (json.has("OAuthAllowDeviceSSO"))
                                oauthAllowDeviceSso = json.getBoolean("OAuthAllowDeviceSSO");
                            if (json.has("AccountServerURL"))
                                accountServerUrl = json.getString("AccountServerURL");
                            if (json.has("Idhost"))
                                idHost = json.getString("Idhost");
                            if (json.has("LoginUrlContext"))
                                loginUrlContexts = new String[] { json.getString("LoginUrlContext") };
                            if (json.has("LoginErrorUrlContext"))
                                loginErrorUrlContexts = new String[] { json.getString("LoginErrorUrlContext") };
                            if (json.has("UseridFieldName"))
                                usernameFieldNames = new String[] { json.getString("UseridFieldName") };
                            // The one multi-valued key: for example, "A;B" becomes {"A","B"},
                            // which putIfChanged later joins back into "A;B".
                            if (json.has("LoginHeaders")) {
                                String val = json.getString("LoginHeaders");
                                loginHeaders = val.split(";");
                            }
                            if (json.has("PasswordFieldName"))
                                passwordFieldNames = new String[] { json.getString("PasswordFieldName") };
                            if (json.has("InfoPagePathPattern"))
                                infoPagePathPattern = json.getString("InfoPagePathPattern");
                            if (json.has("InfoPagePositivePathPattern"))
                                infoPagePositivePathPattern = json.getString("InfoPagePositivePathPattern");
                            if (json.has("InfoPageNegativePathPattern"))
                                infoPageNegativePathPattern = json.getString("InfoPageNegativePathPattern");
                            if (json.has("RejectUntrustedCertificates")) {
                                String val = json.getString("RejectUntrustedCertificates");
                                rejectUntrustedCerts = Boolean.parseBoolean(val);
                            }
                            if (json.has("TermsOfUsageURL"))
                                termsOfUsageUrl = json.getString("TermsOfUsageURL");
                            if (json.has("TermsOfUsagePromptAlways"))
                                termsOfUsagePromptAlways = json.getString("TermsOfUsagePromptAlways");

                            // OAuth servers always reject untrusted certificates
                            if (!TextUtils.isEmpty(authType)) {
                                // For example, AuthType "OAuth" with RejectUntrustedCertificates
                                // "false" still leaves this true.
                                rejectUntrustedCerts |= authType.toLowerCase().equals("oauth");
                            }

                            // Idle pooled connections may have been opened under the looser checks
                            // of this loader, so they are closed and the HTTPS scheme is rebuilt.
                            if (rejectUntrustedCerts) {
                                // Close pooled connections and reset the HTTPS scheme
                                hm.closeIdleConnections(0L, TimeUnit.MILLISECONDS);
                                hm.resetHttpsScheme();
                            }

                            AppLogger.logFine("Storing form-based auth settings now");
                            saveSettings(ctx);
                            AppLogger.logFine("Done storing form-based auth settings");

                            // Fails only when a certificate was accepted through a stored
                            // preference and the server demands rejection. For example,
                            // certAccepted true and rejectUntrustedCerts true give false; if
                            // either is false, the result is true.
                            result = !certAccepted || !rejectUntrustedCerts;
                        } else {
                            // A 4xx response without stored credentials still counts as success
                            if (((TextUtils.isEmpty(hm.getUserId()) || TextUtils.isEmpty(hm.getPassword())) && statusError)) {
                                result = true;
                            }
                        }

                        // This runs whether or not JSON arrived, so a run without configuration,
                        // where rejectUntrustedCerts stays true, also drops idle connections.
                        if (rejectUntrustedCerts) {
                            // Close pooled connections and reset the HTTPS scheme
                            hm.closeIdleConnections(0L, TimeUnit.MILLISECONDS);
                            hm.resetHttpsScheme();
                        }

                        // Report a migration when the server names another account server
                        if (!TextUtils.isEmpty(accountServerUrl)
                            && MigrationChecker.needsMigration(accountServerUrl, serverUrl)) {
                            // The migration error replaces any earlier lastError and forces
                            // failure even after a successful load.
                            lastError = new AccountMigrationException(accountServerUrl);
                            result = false;
                        }

                        AppLogger.logFine("Storing form-based auth settings now");
                        // Saving here also covers runs without JSON, persisting
                        // RejectUntrustedCerts as true along with the unchanged fields.
                        saveSettings(ctx);
                        AppLogger.logFine("Done storing form-based auth settings");
                    } catch (JSONException e) {
                        // Only JSON errors raised after the loop land here; other exceptions would
                        // skip to the finally block with result still false.
                        lastError = e;
                        result = false;
                        if (AppLogger.isLoggable(AppLogger.finerLevel)) {
                            AppLogger.logWarningWithCause(e, R.string.err_generic_error, e.getClass().getCanonicalName(), e
                                .getLocalizedMessage());
                        }
                    }
                } finally {
                    // Restore the previous cert verifier and client cert chooser
                    if (certVerifier != null) {
                        // A null previous value is cleared rather than set, so the manager never
                        // keeps this loader as its checker after the run.
                        hm.setCertVerifier(certVerifier);
                    } else {
                        hm.clearCertVerifier();
                    }
                    if (clientCertChooser != null) {
                        hm.setClientCertChooser(clientCertChooser);
                    } else {
                        hm.clearClientCertChooser();
                    }
                    // Every path through run after the executor starts, including the early
                    // return, reports here exactly once.
                    notifyResult(result);
                }
            }
        });
	}

	private boolean sameHost(String url1, String url2) {
		Uri uri1 = Uri.parse(url1);
		Uri uri2 = Uri.parse(url2);
		return uri1.getHost().equals(uri2.getHost());
	}

	/**
	 * Applies default values for the optional JSON fields.
	 * @param ctx Context
	 */
	public void applyDefaults(Context ctx) {
		// When defaults are off, nothing is reset, so fields keep values left by earlier fetches
		// on this instance.
		if (useDefaults) {
			AppLogger.logFine("setting default values");
			// Don't apply these for Lotus Live
			if (ServerConfig.isLotusLiveAccountType(account)) {
                // For this account type, the form fields are cleared, and saveSettings then
                // removes their preference keys.
                loginUrlContexts = null;
                loginErrorUrlContexts = null;
                loginHeaders = null;
                usernameFieldNames = null;
                passwordFieldNames = null;
            } else {
                loginUrlContexts = DEFAULT_LOGIN_URLS;
                loginErrorUrlContexts = LOGIN_ERROR_URLS;
                loginHeaders = LOGIN_HEADERS;
                usernameFieldNames = USERNAME_FIELDS;
                passwordFieldNames = PASSWORD_FIELDS;
            }

			// An authType of "form" makes saveSettings store 1, which replaces the 0 written for
			// defaults.
			authType = "form";

			// The defaults are saved immediately, on the background thread, before any server
			// response.
			saveSettings(ctx);
		}
	}

    /**
     * Writes every setting only when it differs from the stored value, then commits once if
     * anything changed. The authType and TAM flag below are also written, and they always count as
     * a change when present.
     */
    private void saveSettings(Context ctx) {

		boolean edited = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = prefs.edit();

		edited |= putIfChanged(prefs, edit, "com.pelrara.android.common.auth_form_urls", loginUrlContexts);
		edited |= putIfChanged(prefs, edit, "com.pelrara.android.common.auth_form_error_urls", loginErrorUrlContexts);
		edited |= putIfChanged(prefs, edit, "com.pelrara.android.common.auth_form_headers", loginHeaders);
		edited |= putIfChanged(prefs, edit, "com.pelrara.android.common.auth_form_username_fields", usernameFieldNames);
		edited |= putIfChanged(prefs, edit, "com.pelrara.android.common.auth_form_password_fields", passwordFieldNames);
		edited |= putIfChanged(prefs, edit, "com.pelrara.android.common.auth_form_hostname", idHost);
		edited |= putIfChanged(prefs, edit, "com.pelrara.android.common.auth_form_name", loginFormNames);
		edited |= putIfChanged(prefs, edit, "com.pelrara.android.common.info_page_pattern", infoPagePathPattern);
		// Unlike the others, these keys have no package prefix; clearSettings removes them under
		// the same names.
		edited |= putIfChanged(prefs, edit, "InfoPagePositivePathPattern", infoPagePositivePathPattern);
		edited |= putIfChanged(prefs, edit, "InfoPageNegativePathPattern", infoPageNegativePathPattern);

		edited |= putIfChanged(prefs, edit, "TermsOfUsageURL", termsOfUsageUrl);
		edited |= putIfChanged(prefs, edit, "TermsOfUsagePromptAlways", termsOfUsagePromptAlways);

		edited |= putBooleanIfChanged(prefs, edit, "RejectUntrustedCerts", rejectUntrustedCerts);

		edited |= putIfChanged(prefs, edit, "com.pelrara.android.common.oauth_auth_endpoint", oauthAuthorizationUrl);
		edited |= putIfChanged(prefs, edit, "com.pelrara.android.common.oauth_token_endpoint", oauthTokenUrl);
		edited |= putIfChanged(prefs, edit, "com.pelrara.android.common.oauth_client_id", oauthClientId);
		edited |= putIfChanged(prefs, edit, "com.pelrara.android.common.oauth_scope", oauthScopes);
		edited |= putBooleanIfChanged(prefs, edit, "com.pelrara.android.common.oauth_allow_device_sso", oauthAllowDeviceSso);

		// An authType of 0 is written first, so an empty or unknown authType still leaves 0 stored
		// when defaults apply.
		if (useDefaults) {
			edit.putInt("com.pelrara.android.common.authType", 0);
			edited = true;
		}

		// Mapping is case-insensitive: "SPNEGO" stores 2 and "basic" stores 16, while an
		// unrecognised name stores no number but still marks the editor as changed.
		if (!TextUtils.isEmpty(authType)) {
		    String authType2 = authType.toLowerCase();
		    int authTypeVal;
		    switch (authType2) {
		    case "form":
		        authTypeVal = 1;
		        break;
		    case "basic":
		        authTypeVal = 16;
		        break;
		    case "spnego":
		        authTypeVal = 2;
		        break;
		    case "tam":
		        authTypeVal = 4;
		        break;
		    case "siteminder":
		        authTypeVal = 8;
		        break;
		    case "oauth":
		        authTypeVal = 64;
		        break;
		    default:
		        authTypeVal = -1;
                break;
		    }

			if (authTypeVal != -1) {
				edit.putInt("com.pelrara.android.common.authType", authTypeVal);
			}
			// The TAM flag is only ever set to true here; clearSettings is the only place in the
			// class that removes it.
			if (authTypeVal == 4) {
			    // "tam" also sets the TAM form flag
			    edit.putBoolean("com.pelrara.android.common.auth_form_tam", true);
			}
			edited = true;
		}

		// commit writes synchronously, which is acceptable here because saveSettings runs on the
		// background task and in applyDefaults called from it.
		if (edited) {
			edit.commit();
		}
	}

    /**
     * Get rid of all the SharedPrefs settings related to auth.
     */
    public static void clearSettings(Context ctx) {
        // Static, so it needs no loader instance; it also removes TermsOfUsageLastURL and
        // CERT_ALIAS, which saveSettings never writes.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        prefs.remove("com.pelrara.android.common.auth_form_urls");
        prefs.remove("com.pelrara.android.common.auth_form_error_urls");
        prefs.remove("com.pelrara.android.common.auth_form_username_fields");
        prefs.remove("com.pelrara.android.common.auth_form_password_fields");
        prefs.remove("com.pelrara.android.common.auth_form_headers");
        prefs.remove("com.pelrara.android.common.auth_form_hostname");
        prefs.remove("com.pelrara.android.common.auth_form_name");
        prefs.remove("com.pelrara.android.common.info_page_pattern");
        prefs.remove("InfoPagePositivePathPattern");
        prefs.remove("InfoPageNegativePathPattern");
        prefs.remove("RejectUntrustedCerts");
        prefs.remove("com.pelrara.android.common.auth_form_tam");
        prefs.remove("com.pelrara.android.common.authType");
        prefs.remove("com.pelrara.android.common.oauth_auth_endpoint");
        prefs.remove("com.pelrara.android.common.oauth_token_endpoint");
        prefs.remove("com.pelrara.android.common.oauth_client_id");
        prefs.remove("com.pelrara.android.common.oauth_scope");
        prefs.remove("com.pelrara.android.common.oauth_allow_device_sso");
        prefs.remove("TermsOfUsageURL");
        prefs.remove("TermsOfUsageLastURL");
        prefs.remove("TermsOfUsagePromptAlways");
        prefs.remove("CERT_ALIAS");
        prefs.commit();
    }

	/**
	 * Stores a String or a String array joined with ";", for example
	 * {"username","j_username","user"} becomes "username;j_username;user", unless it equals the
	 * stored value.
	 */
	private boolean putIfChanged(SharedPreferences prefs, SharedPreferences.Editor edit, String key, Object arrObj) {
		boolean edited = false;
		// A missing key reads as "", so an empty string is not written. A null value never equals
		// "", so it always counts as a change, and SharedPreferences.Editor treats putString with
		// null as removing the key.
		String orig = prefs.getString(key, "");
		String arr;
		if (arrObj instanceof String[])
			arr = TextUtils.join(";", (String[]) arrObj);
		else
			arr = (String) arrObj;
		if (!orig.equals(arr)) {
			edited = true;
			AppLogger.logFine("[%s] = %s", key, arr);
			edit.putString(key, arr);
		}
		return edited;
	}

	/**
	 * A missing key reads as false, so storing false for an absent key is not counted as a change.
	 */
	private boolean putBooleanIfChanged(SharedPreferences prefs, SharedPreferences.Editor edit, String key, boolean val) {
		boolean edited = false;
		boolean orig = prefs.getBoolean(key, false);
		if (val != orig) {
			edited = true;
			AppLogger.logFine("[%s] = %s", key, Boolean.toString(val));
			edit.putBoolean(key, val);
		}
		return edited;
	}

	/**
	 * Looks up a user decision stored under the hash of the certificate description. A status of 1
	 * accepts every time, 2 accepts once and resets the stored status to 0, and any other status
	 * rejects while leaving certHash set for the callback.
	 */
	@Override
	public boolean isTrusted(CertificateHolder holder, android.content.Context context) {
		boolean result = true;
		String data = CertificateDescriber.describeCertificate(holder.getCertificate());
		AppLogger.logFine("called for cert with hash %s", data);
		// String.hashCode can collide, so two different certificate descriptions could share one
		// stored decision.
		certHash = data.hashCode();

		int hashStatus = AppSettings.getInstance().getIntPref(certHash);
		switch (hashStatus) {
		case 1:
			AppLogger.logFine("returning always accept");
			certAccepted = true;
			certHash = -1;
			break;
		case 2:
			AppSettings.getInstance().setIntPref(certHash, 0);
			certAccepted = true;
			certHash = -1;
			AppLogger.logFine("returning accept once");
			break;
		default:
			AppLogger.logFine("returning no acceptance");
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Never supplies a client certificate. It records the requested key types, whether the server
	 * requires client authentication, and the remote host and port, so the callback can ask the
	 * user for a certificate and retry.
	 */
	@Override
	public String chooseAlias(String[] keyType, Principal[] issuers, Socket socket) {
		// Save off info so it can be retrieved by callback
		keyTypes = keyType;
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			needClientAuth = sslSocket.getNeedClientAuth();
		} else {
			needClientAuth = true;
		}

		// The socket is assumed to be connected; its remote address supplies the host name and
		// port reported by notifyResult.
		InetSocketAddress sockAddr = (InetSocketAddress) socket.getRemoteSocketAddress();
		remoteHost = sockAddr.getHostName();
		remotePort = sockAddr.getPort();

		// Return no alias and reset the HTTPS scheme
		HttpManager hm = HttpManager.getInstance();
		// The HTTPS scheme is rebuilt so that a later attempt can set up a new connection once a
		// certificate is chosen.
		hm.resetHttpsScheme();

		return null;
	}

	/**
	 * Posts the result to the caller's Handler, so the callback runs on that Handler's thread with
	 * the field values read when the posted Runnable executes.
	 */
	private void notifyResult(final boolean success) {
		// Without both a handler and a callback, the result is silently dropped.
		if (handler == null || callback == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onAuthResult(success, certHash, serverUrl, keyTypes, needClientAuth, remoteHost, remotePort, lastError);
			}
		});

	}
}
