package com.ibm.lotus.connections.mobile.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.security.KeyChain;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.widget.LotusWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * WebView for content that may display Press documents. It adds the hybrid
 * headers and User-Agent, disables long clicks (copy/paste) when the server
 * configuration does not allow them, and injects the client certificate on
 * older platforms before loading content.
 */
public class PressRestrictedWebView extends LotusWebView {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private Map<String, String> extraHeaders = new HashMap<String, String>();

	private long lastCertCheckTime = 0;

	public PressRestrictedWebView(Context context) {
		super(context);
		configureWebView();
	}

	public PressRestrictedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureWebView();
	}

	public PressRestrictedWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureWebView();
	}

	/**
	 * Called from every constructor, after the superclass is built.
	 */
	@SuppressLint("NewApi")
    @VisibleForTesting
 	protected void configureWebView() {
		
		// Skip WebView configuration at design time.
		if (!isInEditMode()) {

			// Add the Common Hybrid-Content UserAgent if there is not already one

			// Get the current User-Agent
			String userAgent = getSettings().getUserAgentString();

			// Check to see if a string was returned.
			if (userAgent == null) {

				// Just make a new User-Agent
				getSettings().setUserAgentString(HttpManager.userAgent);
			}
			// Check to see if our first section already exists
			else if (!userAgent.startsWith(HttpManager.userAgent)) {

				// The first section is not there, so add it
				userAgent = HttpManager.userAgent + " " + userAgent;

				// Put in the new User-Agent
				getSettings().setUserAgentString(userAgent);
			}

			// Put in the custom hybrid headers
			extraHeaders.put("Hybrid-Agent", "1.0.0");
			extraHeaders.put("Accept-Language", getHttpAcceptLanguage());
			extraHeaders.put("X-IBMCONM", AppSettings.getInstance().getUserAgent());		
			
			// Mixed content and third-party cookies are set only on API 21 and later. They are set
			// only when a ServerConfig exists at construction time, and are not re-read later.
			if (Build.VERSION.SDK_INT >= 21) {
				if (ServerConfig.getCurrentInstance() != null) {
					getSettings().setMixedContentMode(
							ServerConfig.getCurrentInstance()
									.getMixedContentMode());
					CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
				}
			}
		}
	}
	
	/**
	 * With default locale fr_FR the result is "fr-FR, en-US". With nb_NO it is "no, nb-NO, en-US".
	 * With en_US it is just "en-US".
	 */
	private String getHttpAcceptLanguage() {

        // get the best lang
        Locale best = Locale.getDefault();

        // prepare the language string
        StringBuilder acceptLanguage = new StringBuilder();

        // build up the string
        appendLocale(acceptLanguage, best);

        if (!best.equals(Locale.US)) {

            // fall back to the US locale
            if (acceptLanguage.length() > 0) {

                acceptLanguage.append(", ");
            }

            // build up the locale
            appendLocale(acceptLanguage, Locale.US);
        }
        return acceptLanguage.toString();
    }
	
	private void appendLocale(final StringBuilder acceptLanguage, final Locale aLocale) {

        // get the lang & country
        String lang = aLocale.getLanguage();

        if (lang == null) {

            // lang is null - skip
            return;
        }

        String country = aLocale.getCountry();

        if ("nb".equalsIgnoreCase(lang) && "NO".equalsIgnoreCase(country)) {

            // for Norwegian 'nb', also offer 'no'
            acceptLanguage.append("no, ");
        }

        acceptLanguage.append(lang);

        if (!TextUtils.isEmpty(country)) {

            acceptLanguage.append("-").append(country);
        }
    }

	/**
	 * Returning true consumes the long click, so text selection and the copy menu never start.
	 */
	@Override
	public boolean performLongClick() {
		ServerConfig serverConfig = ServerConfig.getCurrentInstance();
		// Disable copy/paste if not allowed
		if (serverConfig != null && !serverConfig.isCopyPasteAllowed()) {

			// Copy/Paste is not allowed. We just pretend we processed it.
			return true;
		}
		
		return super.performLongClick();
	}
	
    @Override
    public void loadUrl(final String url, Map<String, String> additionalHttpHeaders) {

		// Merges the hybrid headers into a caller's map, so that map is changed and keeps them.
		// With no map, the shared field map itself is passed on.
		if (additionalHttpHeaders == null) {
			additionalHttpHeaders = extraHeaders;
		} else {
			additionalHttpHeaders.putAll(extraHeaders);
		}

		final Map<String, String> headers = additionalHttpHeaders;

		if (needsCertInjection()) {
			// The callback runs on the looper of the calling thread, because the Handler is
			// created there. It reloads only when it gets what 12, the value injectClientCert
			// sends from its finally block. The load is retried even when injection failed or quit
			// early.
			injectCertThen(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					if (msg.what != 12)
						return false;
					loadUrl(url, headers);
					return true;
				}
			});
		} else {
			super.loadUrl(url, additionalHttpHeaders);
		}
	}

    @Override
    public void loadUrl(String url) {

		loadUrl(url, null);
	}

	@Override
	public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType,
			final String encoding, final String historyUrl) {
		if (needsCertInjection()) {
			injectCertThen(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					if (msg.what != 12)
						return false;
					loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
					return true;
				}
			});
		} else {
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		}
	}

	private static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < 21;
    }

	/**
	 * Runs the full check at most once every 1800000 ms (30 minutes). The timestamp is reset
	 * before any check is made, so a call inside that window always returns false, even if the
	 * check that opened it ended early. This is also what stops the reload from the injection
	 * callback from injecting again.
	 */
	private boolean needsCertInjection() {
		boolean val = false;
		if (isPreLollipop()) {
			if (System.currentTimeMillis() >= this.lastCertCheckTime + 1800000) {
				lastCertCheckTime = System.currentTimeMillis();

				Account account = AccountManager2.getActiveAccount();
				if (null != account) {

					// get the cert alias used, can be null (this is ok...)
					final String alias = getCertAlias(account);

					if (TextUtils.isEmpty(alias)) {
						// no alias, nothing to do..
						return false;
					}

					try {

						if (isCertAllowed(getCertTableInstance(), toHostPort(account.getUrl())))
							return false;

					} catch (Exception e) {
						AppLogger.logFineThrowable(e);
						return false;
					}
					AppLogger.logFine("CertTable: Cert injection is required for alias %s", alias);
					val = true;
				}
			}
		}
		return val;
	}

	private void injectCertThen(Handler.Callback onFinished) {
		Handler onFinishedHandler = new Handler(onFinished);
		Account account = AccountManager2.getActiveAccount();
		if (null != account) {
			injectClientCert(account, onFinishedHandler);
		}
	}
	
    /**
     * Does nothing from API 21 on. The work runs on a TaskExecutor thread. A non-null onFinished
     * always gets message 12 once, whether the work completes, quits early or throws.
     */
    public static void injectClientCert(final Account account, final Handler onFinished) {
    	if (!isPreLollipop())
    		return;
        TaskExecutor.execute(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {

            	try {                    
            		
                    if (null == account) {

                        AppLogger.logFine("CertTable: null account passed in, quitting");
                        return;
                    }

                    // get the cert alias used, can be null (this is ok...)
                    final String alias = getCertAlias(account);

                    if (TextUtils.isEmpty(alias)) {
                        AppLogger.logFine("CertTable: empty alias, quitting");
                        return;
                    }

                    AppLogger.logFine("CertTable: Injecting cert that matches alias %s", alias);

                    // setup up associated vars
                    Object instance = getCertTableInstance();
                    Method method;
                    // try the variant that takes the encoded key first
                    boolean isAPI19 = true;
                    // Both Allow variants are looked up by name on the table class. The one taking
                    // an encoded key is tried first, and the PrivateKey one is used only if it is
                    // missing.
                    try {
                        method = instance.getClass().getMethod("Allow", String.class, byte[].class, byte[][].class);
                    }
                    catch (NoSuchMethodException e) {
                        // .. otherwise, use the variant that takes the PrivateKey
                        isAPI19 = false;
                        method = instance.getClass().getMethod("Allow", String.class, PrivateKey.class, byte[][].class);
                    }

                    // get the "host:port" of the account
                    final String hostPort = toHostPort(account.getUrl());
                    AppLogger.logFine("CertTable: hostPort to map this cert for is %s", hostPort);

                    // get the certs & key
                    final X509Certificate[] certs = KeyChain.getCertificateChain(ConnectionsApplication.getAppContext(), alias);
                    final PrivateKey key = KeyChain.getPrivateKey(ConnectionsApplication.getAppContext(), alias);

                    // make sure we have the data we need
                    if (null == certs || null == key) {
                        AppLogger.logFine("CertTable: chain or key is null, quitting");
                        return;
                    }
                    // convert and pass to SslClientCertLookupTable
                    final byte[][] chain = new byte[certs.length][];
                    for (int i = 0; i < certs.length; i++)
                        chain[i] = certs[i].getEncoded();

                    AppLogger.logFine("CertTable: Injecting cert chain and key for hostPort: %s", hostPort);
                    if (isAPI19) {
                        method.invoke(instance, hostPort, key.getEncoded(), chain);
                    } else {
                        method.invoke(instance, hostPort, key, chain);
                    }

                    // check to make sure we were properly inserted
                    AppLogger.logFine("CertTable: Verifying we were properly inserted");
                    // Logging only. The result does not change the outcome or the message sent to
                    // onFinished.
                    AppLogger.logFine("CertTable: IsAllowed(%s): %s", hostPort, isCertAllowed(instance, hostPort).toString());

                } catch (Exception e) {
                    AppLogger.logFine("CertTable: Exception while injecting");
                    AppLogger.logFineThrowable(e);
                } finally {
					if (onFinished != null)
						onFinished.sendEmptyMessage(12);
				}
            }
        });
       
    }

    /**
     * Runs asynchronously and only before API 21. Failures are logged and otherwise ignored.
     * Nothing happens if the account has no cert alias.
     */
    public static void removeClientCert(final Account account) {
		if (!isPreLollipop() || account == null)
    		return;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
            	try {
					// get the cert alias used, can be null (this is ok...)
					final String alias = getCertAlias(account);
            		if (!TextUtils.isEmpty(alias)) {
            			
	            		Object instance = getCertTableInstance();
	           			Method method = instance.getClass().getMethod("Deny", String.class);
            		
            			final String hostPort = toHostPort(account.getUrl());
            			method.invoke(instance, hostPort);
            		}
           		
				} catch (Exception e) {
					AppLogger.logFineThrowable(e);
				}
            }
        });
    }


	/**
	 * Both the class and getInstance are reached by reflection. Any failure, such as the class
	 * being absent, is thrown to the caller.
	 */
	private static Object getCertTableInstance()
			throws ClassNotFoundException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		
		Class sslClientCertLookupTable = Class.forName("android.webkit.SslClientCertLookupTable");
		Method getInstanceMethod = sslClientCertLookupTable.getMethod("getInstance");
		return getInstanceMethod.invoke(null);
	}
    
    
    private static String toHostPort(final String url) throws MalformedURLException {
        // construct and populate the url object
        final URL urlObj = new URL(url);
        // get authority & port
        String hostPort = urlObj.getAuthority();
        int port = urlObj.getPort();
        // build up the host:port
        if (port == -1) {
            if ("http".equals(urlObj.getProtocol())) {
                port = 80;
            } else if ("https".equals(urlObj.getProtocol())) {
                port = 443;
            }
        }
        // support both "example.com" and "example.com:443"
        if (!hostPort.endsWith(":" + Integer.toString(port)))
            hostPort += ":" + Integer.toString(port);
        return hostPort;
    }

    // private helper to consolidate code to retrieve Account cert alias
    private static String getCertAlias(final Account account) {

        final Context ctx = ConnectionsApplication.getAppContext();
        // first try account-specific alias
        final String accountPrefsName = AccountManager2.getAccountPrefsName(account);
        SharedPreferences authPrefs = ctx.getSharedPreferences(accountPrefsName, Context.MODE_PRIVATE);
        String alias = authPrefs.getString("CERT_ALIAS", null);
        // if not found, fall back to the default preferences
        if (TextUtils.isEmpty(alias)) {
            alias = PreferenceManager.getDefaultSharedPreferences(ctx).getString("CERT_ALIAS", null);
        }

        return alias;
    }

    // private helper that calls CertTable.IsAllowed() via reflection; false on any error
    private static Boolean isCertAllowed(Object certTableInstance, String hostPort) {
        Boolean res = Boolean.FALSE;
        try {
            Method m = certTableInstance.getClass().getMethod("IsAllowed", String.class);
            res = (Boolean) m.invoke(certTableInstance, hostPort);
        } catch (Exception e) {
            AppLogger.logFineThrowable(e);
        }
        return res;
    }

    // goBack and canGoBack skip history entries that share the current original URL
    private int getBackSteps() {
        int steps = 0;
        final WebBackForwardList bfList = copyBackForwardList();
        int size = bfList.getCurrentIndex();
        final String origUrl = this.getOriginalUrl();
        for (int i = size - 1; i >= 0; i--) {
            if (!TextUtils.equals(origUrl, bfList.getItemAtIndex(i).getOriginalUrl())) {
                steps = i - bfList.getCurrentIndex();
                break;
            }
        }
        return steps;
    }

    @Override
    public void goBack() {
        int steps = getBackSteps();
        goBackOrForward(steps);
    }

    @Override
    public boolean canGoBack() {
        // False when every earlier entry shares the current original URL, as goBack would then
        // move 0 steps.
        return getBackSteps() < 0;
    }

}
