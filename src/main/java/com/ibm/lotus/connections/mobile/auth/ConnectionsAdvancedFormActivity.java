/*
 * Hosts the advanced login form in a WebView under a tinted toolbar whose home button cancels the
 * login, and clears all WebView cookies on creation. When the WebView reports a server certificate
 * error, AdvancedFormSslErrorClient looks up a trust choice stored under a hash of the
 * certificate's description. Without one, it cancels the load and shows dialog 701. The dialog's
 * buttons store trust-once, trust-always or no-trust under the same key, and the first two reload
 * the WebView so the client meets the error again with the new choice.
 */
package com.ibm.lotus.connections.mobile.auth;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.AdvancedForm.AdvancedFormActivity;
import com.pelrara.android.common.AdvancedForm.CookieWebViewClient;
import com.pelrara.android.common.logging.AppLogger;

public class ConnectionsAdvancedFormActivity extends AdvancedFormActivity {

  @Override
  protected int getLayoutId() {
    return R.layout.connections_advanced_form_activity;
  }

  /**
   * Empty body; in this screen the toolbar home button, handled in onOptionsItemSelected, cancels
   * the login.
   */
  @Override
  protected void setUpCancelButton() {}

  @Override
  protected CookieWebViewClient createWebViewClient() {
    return new AdvancedFormSslErrorClient();
  }


  /**
   * Login URL from the starting intent; the last fallback for naming the host in the certificate
   * warning.
   */
  private String targetUrl;
  /**
   * WebView the dialog buttons reload after a trust choice.
   */
  private int webViewId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Toolbar toolbar = (Toolbar) findViewById(R.id.advancedFormToolBar);
    setSupportActionBar(toolbar);
    ActionBar toolbarAction =getSupportActionBar();
    toolbarAction.setDisplayHomeAsUpEnabled(true);
    toolbarAction.setHomeButtonEnabled(true);

    toolbarAction.setTitle(R.string.login);
    ViewTinter.tintStatusBar(getWindow());
    ViewTinter.tintActionBar(toolbarAction);


    Intent startingIntent = this.getIntent();
    if (null != startingIntent) {
      targetUrl = startingIntent.getStringExtra("AdvancedFormActivity.TARGET_URL");
    }
    webViewId = R.id.AdvancedFormWebView;
    
    // Drops every cookie the WebView holds, so the form does not start with an earlier session's
    // cookies.
    CookieManager.getInstance().removeAllCookie();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        // Cancels through the base class; the event is still passed to super afterwards.
        super.cancelWithMessage("User tapped back");
        break;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  protected class AdvancedFormSslErrorClient extends CookieWebViewClient {
    @SuppressLint("NewApi")
    // for calling onReceivedSslError
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // Pref key: the hash of the certificate's description, so repeated errors for the same
      // certificate find the same stored choice.
      final int sysHash = CertificateDescriber.describeCertificate(error).hashCode();

      switch (AppSettings.getInstance().getIntPref(sysHash)) {
        case 1: // trusted always
          handler.proceed();
          return;

        // Value 2 is spent here: it is reset to 0 before proceeding, so the next error for this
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
          // reloads the WebView and this method runs again.
          handler.cancel();
          Bundle args = new Bundle();
          args.putInt("certHash", sysHash);
          // Takes the first non-empty of the error URL, the WebView's current URL, its original
          // URL and the intent's target URL, used only to name the host in the warning.
          String url = error.getUrl();
          if(TextUtils.isEmpty(url)) {
            url = view.getUrl();
            if (TextUtils.isEmpty(url)) {
              url = view.getOriginalUrl();
              if(TextUtils.isEmpty(url) && !TextUtils.isEmpty(targetUrl)) {
                url = targetUrl;
              }
            }
          }
          args.putString("certUrl", url);
           // showDialog calls onCreateDialog only the first time for an id and reuses the result,
           // so the cached dialog is removed to get one built from these args.
           ConnectionsAdvancedFormActivity.this.removeDialog(701);
           ConnectionsAdvancedFormActivity.this.showDialog(701, args);

          break;
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id, Bundle args) {
    Dialog dialog;

    switch (id) {
      case 701:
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
        // Trust once: stores 2 and reloads, so the repeated error proceeds and consumes it.
        dialogBuilder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // trust once
            AppSettings.getInstance().setIntPref(certHash, 2);

            WebView wv = (WebView) ConnectionsAdvancedFormActivity.this.findViewById(webViewId);
            if (null != wv) {
              AppLogger.logFine("Reloading webview");
              wv.reload();
            }
          }
        });

        // Trust always: stores 1, which every later error for this certificate accepts without
        // asking.
        dialogBuilder.setNeutralButton(R.string.btn_continue_always, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // trust always
            AppSettings.getInstance().setIntPref(certHash, 1);

            WebView wv = (WebView) ConnectionsAdvancedFormActivity.this.findViewById(webViewId);
            if (null != wv) {
              AppLogger.logFine("Reloading webview");
              wv.reload();
            }
          }
        });

        // No trust: stores 0 without reloading, so the load stays cancelled.
        dialogBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // do not trust
            AppSettings.getInstance().setIntPref(certHash, 0);
          }
        });

        dialog = dialogBuilder.create();
        break;

      // Only dialog 701 is built here; any other id gives null.
      default:
        dialog = null;
        break;
    }

    return dialog;
  }



}
