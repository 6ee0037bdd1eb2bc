/*
 * Hosts the OAuth login WebView under a tinted toolbar whose home button ends the flow, and clears
 * all WebView cookies on creation. OauthWebViewClient answers two kinds of TLS events. A
 * client-certificate request is answered with the key and chain of the alias stored in
 * AppSettings, loaded on a background executor. When no alias is stored, it uses one the user
 * picks from the system KeyChain. A server certificate error goes through a trust choice stored
 * per certificate hash; without one, the load is cancelled and dialog 701 asks the user, stores
 * the answer and reloads.
 */
package com.ibm.lotus.connections.mobile.auth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.OAuth.ExternalLinkWebViewClient;
import com.pelrara.android.common.OAuth.OAuthActivity;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.logging.AppLogger;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class ConnectionsOauthActivity extends OAuthActivity {

  @Override
  protected int getLayoutId() {
    return R.layout.connections_oauth_activity;
  }

  @Override
  protected int getWebViewId() {
    return R.id.OauthWebView;
  }

  /**
   * Empty body; in this screen the toolbar home button, handled in onOptionsItemSelected, ends the
   * login.
   */
  @Override
  protected void setUpCancelButton() {
    // no-op
  }

  @Override
  protected ExternalLinkWebViewClient createWebViewClient() {
    return new OauthWebViewClient();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    Toolbar toolbar = (Toolbar) findViewById(R.id.oauthToolbar);
    setSupportActionBar(toolbar);
    ActionBar toolbarAction =getSupportActionBar();
    toolbarAction.setDisplayHomeAsUpEnabled(true);
    toolbarAction.setHomeButtonEnabled(true);

    toolbarAction.setTitle(R.string.login);
    ViewTinter.tintStatusBar(getWindow());
    ViewTinter.tintActionBar(toolbarAction);

    // Drops every WebView cookie, so the OAuth flow does not reuse an earlier session's cookies.
    CookieManager.getInstance().removeAllCookie();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        // Ends the flow through the base class; the event is still passed to super afterwards.
        super.finishWithMessage("User tapped back");
        break;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  protected class OauthWebViewClient extends ExternalLinkWebViewClient {
    /**
     * WebView calls this only on Lollipop or later, where ClientCertRequest exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(final WebView view, final ClientCertRequest request) {
      // Alias of a KeyChain certificate; a null or empty value means none is stored, and the user
      // is prompted instead.
      final String certAlias = AppSettings.getInstance().getCertAlias();

      if (!TextUtils.isEmpty(certAlias)) {
        // KeyChain.getPrivateKey and getCertificateChain block and must not run on the main
        // thread, so they run on the executor, and the request is answered from there.
        TaskExecutor.execute(new Runnable() {
          @Override
          public void run() {
            try {
              PrivateKey privateKey = KeyChain.getPrivateKey(view.getContext(), certAlias);
              X509Certificate[] certs = KeyChain.getCertificateChain(view.getContext(), certAlias);
              request.proceed(privateKey, certs);
            } catch (InterruptedException ioe) {
              showErrorMessage(view, ioe.getLocalizedMessage());
              request.cancel();
            } catch (KeyChainException ke) {
              showErrorMessage(view, ke.getLocalizedMessage());
              request.cancel();
            }
          }
        });
      } else {
        // prompt for a new cert alias
        KeyChain.choosePrivateKeyAlias((Activity) view.getContext(),
                                       new KeyChainAliasCallback() {
                                         @Override
                                         public void alias(String alias) {
                                           // A null or empty alias means nothing was chosen, so
                                           // control falls through to the cancel below.
                                           if (!TextUtils.isEmpty(alias)) {
                                             try {
                                               PrivateKey privateKey = KeyChain
                                                                               .getPrivateKey(view
                                                                                                         .getContext(),
                                                                                              alias);
                                               X509Certificate[] certs = KeyChain
                                                                                 .getCertificateChain(view
                                                                                                            .getContext(),
                                                                                                      alias);
                                               request.proceed(privateKey, certs);
                                               // Returns after proceeding, so the cancel below runs
                                               // only when no alias was chosen or loading failed.
                                               return;
                                             } catch (InterruptedException ioe) {
                                               showErrorMessage(view, ioe.getLocalizedMessage());
                                             } catch (KeyChainException ke) {
                                               showErrorMessage(view, ke.getLocalizedMessage());
                                             }
                                           }

                                           request.cancel();
                                         }
                                       }, request.getKeyTypes(), null, request.getHost(),
                                     request.getPort(), null);
      }
    }

    @SuppressLint("NewApi")
    // for calling onReceivedSslError
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // Hash of the certificate's description, used as the AppSettings key for the user's trust
      // choice.
      final int sysHash = CertificateDescriber.describeCertificate(error).hashCode();

      switch (AppSettings.getInstance().getIntPref(sysHash)) {
        case 1: // trusted always
          handler.proceed();
          return;

        // A trust-once value is reset to 0 before proceeding, so the next error for this
        // certificate asks again.
        case 2: // trusted once
          AppSettings.getInstance().setIntPref(sysHash, 0);
          handler.proceed();
          return;

        default:
          // not trusted or unset
          if (isFinishing()) {
            handler.cancel();
            return;
          }

          // The load is refused before asking; once the user trusts the certificate, the dialog
          // reloads the WebView and this method runs again with the stored choice.
          handler.cancel();
          Bundle args = new Bundle();
          args.putInt("certHash", sysHash);
          // Takes the first non-empty of the error URL, the WebView's current and original URLs
          // and the base class's target URL, used only to name the host in the warning.
          String url = error.getUrl();
          if(TextUtils.isEmpty(url)) {
            url = view.getUrl();
            if (TextUtils.isEmpty(url)) {
              url = view.getOriginalUrl();
              if(TextUtils.isEmpty(url) && !TextUtils.isEmpty(getTargetUrl())) {
                url = getTargetUrl();
              }
            }
          }
          args.putString("certUrl", url);
          // showDialog calls onCreateDialog only the first time for an id and reuses the result,
          // so the cached dialog is removed to build one from these args.
          ConnectionsOauthActivity.this.removeDialog(701);
          ConnectionsOauthActivity.this.showDialog(701, args);

          break;
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id, Bundle args) {
    Dialog dialog;

    switch (id) {
      case 701:
        // Values put into args by onReceivedSslError; the warning names only the host of certUrl.
        final int certHash = args.getInt("certHash");
        final String certUrl = args.getString("certUrl");
        Uri certUri = Uri.parse(certUrl);
        String url = certUri.getHost();

        String appName;
        // Prefers the current server configuration's app name, otherwise the app's own name
        // resource.
        if (ServerConfig.getCurrentInstance() == null) {
          appName = this.getString(R.string.app_name);
        } else {
          appName = ServerConfig.getCurrentInstance().getAppName();
        }

        String message = this.getString(R.string.ssl_warn_text, appName, url);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.ssl_warn_title);
        dialogBuilder.setTitle(R.string.ssl_warn_title);
        dialogBuilder.setMessage(message);
        // Not cancellable, so the dialog closes only through a button that stores a choice.
        dialogBuilder.setCancelable(false);
        // Trust once: stores 2 and reloads, so the repeated error proceeds once and consumes it.
        dialogBuilder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // trust once
            AppSettings.getInstance().setIntPref(certHash, 2);

            WebView wv = (WebView) ConnectionsOauthActivity.this.findViewById(getWebViewId());
            if (null != wv) {
              AppLogger.logFine("Reloading webview");
              wv.reload();
            }
          }
        });

        // Trust always: stores 1, which every later error for this certificate accepts.
        dialogBuilder.setNeutralButton(R.string.btn_continue_always, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // trust always
            AppSettings.getInstance().setIntPref(certHash, 1);

            WebView wv = (WebView) ConnectionsOauthActivity.this.findViewById(getWebViewId());
            if (null != wv) {
              AppLogger.logFine("Reloading webview");
              wv.reload();
            }
          }
        });

        // No trust: stores 0 without reloading, so the cancelled load stays cancelled.
        dialogBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // do not trust
            AppSettings.getInstance().setIntPref(certHash, 0);
          }
        });

        dialog = dialogBuilder.create();
        break;

      // Only dialog 701 is built here; other ids give null.
      default:
        dialog = null;
        break;
    }

    return dialog;
  }

  /**
   * Reports a KeyChain failure as a confirm dialog through the support fragment manager when the
   * WebView's context is a FragmentActivity, otherwise as a long Toast.
   */
  private void showErrorMessage(View view, String message) {
    if (view.getContext() instanceof FragmentActivity) {
      new ConfirmDialogBuilder<>().show(((FragmentActivity) view.getContext())
                                          .getSupportFragmentManager(),
                                      null, message, false, false, false);
    } else {
      Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
    }
  }
}
