/*
 * WebViewClient that routes page navigation, TLS certificate errors, client-certificate prompts
 * and resource loads for the app's embedded web pages. Link clicks are first checked against the
 * MDM.instance() dialer and texting permissions. They are then offered to IntentUtils so another
 * screen or app can take them, and anything left unresolved loads in the WebView. Certificate
 * errors are accepted or refused from a per-certificate preference in AppSettings.
 * Client-certificate requests use either the saved alias or the system chooser. On Lollipop and
 * later, GET requests for the configured server are fetched through HttpManager and handed back to
 * the WebView as WebResourceResponse objects.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.auth.CertificateDescriber;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * WebViewClient that can handle authenticated content.
 */

public class BaseWebViewClient extends WebViewClient {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015 "
            + "   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or "
            + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Passed unchanged to IntentUtils.resolveUrlIntent on every navigation; the no-argument
     * constructor leaves it false.
     */
    protected boolean handleExternally = false;

    public BaseWebViewClient(boolean handleExternally) {
        this.handleExternally = handleExternally;
    }

    public BaseWebViewClient() {
        this(false);
    }

    /**
     * Returning true means the URL was consumed here and the WebView must not load it; returning
     * false lets the WebView navigate itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLogger.logFine("Loading URL %s", url);
        if (url != null) {
            // A blocked tel or smsto link shows a toast and returns true, so the WebView neither
            // opens it nor tries to load it as a page. A null URL skips these checks and goes
            // straight to intent resolution.
            if (url.startsWith("tel") && !MDM.instance().isMdmDialerAllowed()) {
                // Action is not allowed by the EMM.
                Toast.makeText(view.getContext(), view.getResources().getString(R.string.err_telephone_not_supported),
                        Toast.LENGTH_LONG).show();
                return true;
            } else if (url.startsWith("smsto") && !MDM.instance().isMdmTextingAllowed()) {
                Toast.makeText(view.getContext(), view.getResources().getString(R.string.err_action_not_supported),
                        Toast.LENGTH_LONG).show();
                return true;
            }
        }

        try {
            Context ctx = view.getContext();
            // A non-null intent means something other than this WebView should handle the URL, so
            // it is started and the load is consumed.
            Intent listenFor = IntentUtils.resolveUrlIntent(ctx, url, null, handleExternally);
            if (listenFor != null) {
                LotusUtils.startActivitySafely(ctx, listenFor);
                return true;
            }
        } catch (Exception e) {
            // A failure while resolving or launching is only logged, and control falls through to
            // false so the WebView still attempts the load.
            AppLogger.logFineThrowable(e);
        }
        return false;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The saved decision is keyed by the String hashCode of the certificate description, so
        // each distinct description has its own stored choice.
        String hash = CertificateDescriber.describeCertificate(error);

        // A saved value of 1 accepts this certificate every time and 2 accepts it once. Any other
        // value cancels the load, including the 0 written back after a one-time accept.
        switch (AppSettings.getInstance().getIntPref(hash.hashCode())) {
        case 1:
            handler.proceed();
            break;
        case 2:
            // use once: reset the saved preference
            AppSettings.getInstance().setIntPref(hash.hashCode(), 0);
            handler.proceed();
            break;
        default: {
            handler.cancel();
            break;
        }
        }
    }

    /**
     * Chooses a client key for a TLS handshake. The saved alias is used silently only when the
     * request's host and port both equal those of the current server URL. Otherwise, or when no
     * alias is saved, the system chooser lets the user pick one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(final WebView view, final ClientCertRequest request) {
        // Stays false when no ServerConfig is current, which forces the chooser path.
        boolean isServer = false;
        if (ServerConfig.getCurrentInstance() != null) {
            Uri serverUri = ServerConfig.getCurrentInstance().getServerUrlAsUri();

            isServer = serverUri.getHost().equals(request.getHost()) && serverUri.getPort() == request.getPort();

        }
        final String alias = AppSettings.getInstance().getCertAlias();
        if (isServer && !TextUtils.isEmpty(alias)) {
            // The KeyChain lookups can block, so they run through TaskExecutor instead of on the
            // thread that delivered the callback. Either lookup failure shows its message and then
            // cancels the request.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PrivateKey key = KeyChain.getPrivateKey(view.getContext(), alias);
                        X509Certificate[] certs = KeyChain.getCertificateChain(view.getContext(), alias);
                        request.proceed(key, certs);
                    } catch (InterruptedException e) {
                        showError(view, e.getLocalizedMessage());
                        request.cancel();
                    } catch (KeyChainException e) {
                        showError(view, e.getLocalizedMessage());
                        request.cancel();
                    }
                }
            });
        } else {
            // The view's context must be an Activity for this cast. The chooser is given the
            // request's key types, host and port.
            KeyChain.choosePrivateKeyAlias((Activity) view.getContext(), new KeyChainAliasCallback() {
                @Override
                public void alias(String alias) {
                    // A null or empty alias means no key was picked. That case and both lookup
                    // failures reach request.cancel, while a successful proceed returns before it.
                    if (!TextUtils.isEmpty(alias)) {
                        try {
                            PrivateKey key = KeyChain.getPrivateKey(view.getContext(), alias);
                            X509Certificate[] certs = KeyChain.getCertificateChain(view.getContext(), alias);
                            request.proceed(key, certs);
                            return;
                        } catch (InterruptedException e) {
                            showError(view, e.getLocalizedMessage());
                        } catch (KeyChainException e) {
                            showError(view, e.getLocalizedMessage());
                        }
                    }
                    request.cancel();
                }
            }, request.getKeyTypes(), null, request.getHost(), request.getPort(), null);
        }
    }

    /**
     * Intercepts only when a server configuration exists and either the URL belongs to that server
     * or AppSettings.isGoodProviderPresent() is true. Every other request goes to super, which
     * leaves the load to the WebView.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();

        if (ServerConfig.getCurrentInstance() != null
                && (ServerConfig.getCurrentInstance().isServerUri(request.getUrl())
                        || AppSettings.isGoodProviderPresent())) {
            Uri absUri = ServerConfig.getCurrentInstance().toAbsoluteUri(url);
            // Only GET is replayed through HttpManager; any other method falls through to super,
            // so the WebView loads it itself.
            if ("GET".equals(request.getMethod())) {
                try {
                    HttpGet get = new HttpGet(absUri.toString());
                    HttpResponse response = HttpManager.getInstance().execute(get);
                    if (response != null && response.getEntity() != null) {
                        // Response headers are copied into a map for WebResourceResponse; when a
                        // header name repeats, the later value overwrites the earlier one.
                        Map<String, String> headers = new HashMap<String, String>();
                        Header[] respHeaders = response.getAllHeaders();
                        if (respHeaders != null) {
                            for (Header header : respHeaders) {
                                headers.put(header.getName(), header.getValue());
                            }
                        }

                        // strip any parameters such as the charset from the content type
                        String contentType = response.getEntity().getContentType() != null && response.getEntity().getContentType().getValue() != null ? response.getEntity().getContentType().getValue() : "";
                        // For example, "text/html; charset=UTF-8" becomes "text/html"; a missing
                        // content type yields an empty media type.
                        int firstSemicolon = contentType.indexOf(';');
                        String mediaType = contentType;
                        if (firstSemicolon >= 0) {
                            mediaType = mediaType.substring(0, firstSemicolon);
                        }
                        // The entity's content stream is handed to the WebView to read. The
                        // encoding argument is the entity's Content-Encoding value, or an empty
                        // string when there is none.
                        return new WebResourceResponse(
                                mediaType, 
                                response.getEntity().getContentEncoding() != null && response.getEntity().getContentEncoding().getValue() != null ? response.getEntity().getContentEncoding().getValue() : "", 
                                response.getStatusLine().getStatusCode(), 
                                response.getStatusLine().getReasonPhrase(), 
                                headers, 
                                response.getEntity().getContent());
                    }
                    // Without a response or entity, fall through to super.shouldInterceptRequest(...)
                } catch (IOException ioe) {
                    // Network and other errors are logged and end in super.shouldInterceptRequest,
                    // so a failed fetch becomes an ordinary WebView load.
                    AppLogger.logFine("Error loading resource in BaseWebViewClient - IOException: " + ioe.getLocalizedMessage());
                } catch (Exception e) {
                    AppLogger.logFine("Problem loading resource in BaseWebViewClient - General Exception: " + e.getLocalizedMessage());
                }
            }
            return super.shouldInterceptRequest(view, request);
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Reports key-store failures: a dialog without title when the view belongs to a
     * FragmentActivity, otherwise a long toast.
     */
    private void showError(View view, String error) {
        if (view.getContext() instanceof FragmentActivity) {
            new ConfirmDialogBuilder<>().show(
                    ((FragmentActivity) view.getContext()).getSupportFragmentManager(), 
                    null, 
                    error, 
                    false, 
                    false, 
                    false);
        } else {
            Toast.makeText(view.getContext(), error, Toast.LENGTH_LONG).show();
        }
    }

}
