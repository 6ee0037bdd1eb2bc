/*
 * Wraps entry content in a complete HTML page for a WebView, and answers HTTP authentication
 * challenges raised inside it. buildPageHtml joins a margin script, styles, a viewport tag, the
 * content and an optional footer. handleHttpAuthRequest tries three sources of credentials in
 * order: credentials the WebView has saved, then the active account's remembered ones, then a
 * login dialog from createAuthDialog. Credentials typed into that dialog can be saved back into
 * the WebView, so later challenges can take the first path.
 */
package com.ibm.lotus.connections.mobile.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.logging.AppLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * <p>WebViewHelper: Builds the HTML as a String to display for an entry and handles web view authentication.  </p> 
 *
 */
public class WebViewHelper {

	/**
	 * Arguments fill the placeholders by index, so the margins land in the body style. For
	 * example, top 10 and bottom 20 give margin-top:10px;margin-bottom:20px. The content is
	 * inserted as-is, so it must already be HTML markup. Page script can call setMargins later to
	 * change the margins without rebuilding the page.
	 */
	@SuppressLint("DefaultLocale")
	public static String buildPageHtml(int topMargin, int bottomMargin, String content, String footer){

		// Page HTML
		final String pageHtmlFormat = "<html>" +
				"<head>" +
				"%1$s" +  // script
				"%2$s" +  // style
				"%3$s" +// meta tags
				"</head>" +
				"<body onload='load()' style='margin-top:%4$dpx;margin-bottom:%5$dpx;'>" +  
				"%6$s" +// content
				"%7$s" +// footer
				"</body>" +
				"<footer style='clear:both;'/>" +
				"</html>";


		// Margin formatting
		final String marginScript =
				"<script type='text/javascript'>" +
						"function setMargins(top, bottom) {" +
						"document.body.style.marginTop=top + 'px'; " +
						"document.body.style.marginBottom=bottom + 'px';" +
						"}" +
						"</script>";

		// Loads Roboto Light from the app's assets and scales images and embedded media down to
		// the page width, keeping their proportions.
		final String styleFormat = "<style type=\"text/css\"> " +
				"@font-face { " +
				"font-family: roboto; " +
				"src: url('file:///android_asset/fonts/Roboto-Light.ttf');" +
				"} "+
				"body, html, p, span, ul, li, tr, ol, td, tbody, body, h1, h2, h3, h4, h5, h6 { " +
				"font-family: roboto; " +
				"word-wrap:break-word; " +
				"line-height: 1.5;} " +
				"img, video, iframe, object, embed { max-width: 100% !important; height:auto !important; }"+
				// don't show elements that have the special x-lconn-userid class
				"span.x-lconn-userid { display:none; } " +
				"</style> ";

		// Makes the page lay out at the device's screen width instead of a wide desktop width.
		final String metaFormat = "<meta name=\"viewport\" content=\"width=device-width\" />";

		String meta = metaFormat;
		String style = styleFormat;
		
		// A null footer must become an empty string, because String.format would otherwise print
		// the word "null".
		if(TextUtils.isEmpty(footer)){
			footer = "";	
		}else{
			footer = "<br/>" + footer + "<br/>";//Surrounds the footer with line breaks
		}

		return String.format(pageHtmlFormat, marginScript, style, meta, topMargin, bottomMargin, content, footer);

	}

	/**
	 * Shows the restricted-access title and message in a dialog attached to the webview_container
	 * view.
	 */
	public static void showRestrictedAccessError(FragmentManager fragMgr, Context context) {
		ConfirmDialogBuilder<?> errorDialog;
		errorDialog = new ConfirmDialogBuilder<>();
		errorDialog.show(fragMgr, R.id.webview_container, 
				context.getString(R.string.err_restricted_access), 
				context.getString(R.string.err_webview_url_restricted), 
				false, false, false);
	}


	/**
	 * Returns false for a null or empty list instead of throwing; otherwise matching uses equals.
	 */
	public static boolean containsString(List<String> list, String toFind) {
		if (list == null || list.size() <= 0) return false;
		return list.contains(toFind);
	}

	public static void handleHttpAuthRequest(Activity activity, WebView view, HttpAuthHandler handler, String hostHeader, String realm) {
		// Use stored credentials if allowed, otherwise the active account's or bring up the authentication dialog

		String[] up = view.getHttpAuthUsernamePassword(hostHeader, realm);
		// The first element is the username and the second the password. The saved pair is used
		// only when the handler allows it.
		if (up != null && handler.useHttpAuthUsernamePassword()) {
			handler.proceed(up[0], up[1]);
			return;
		}
		Account activeAccount = AccountManager2.getActiveAccount();
		if (activeAccount != null) {
			// A malformed account URL leaves accountUrl null, which forces the dialog below.
			URL accountUrl = null;
			try {
				accountUrl = new URL(activeAccount.getUrl());
			} catch (MalformedURLException e) {
				AppLogger.logFine("handleReceivedHttpAuthRequest malformed url");
			}
			// The account's credentials go only to the account's own host. The comparison ignores
			// letter case, and the dialog is used if passwords are not remembered or either
			// credential is empty.
			boolean showDialog = accountUrl == null || !accountUrl.getHost().equalsIgnoreCase(hostHeader);
			showDialog  = showDialog || !AccountManager2.isRememberPassword(activeAccount);
			showDialog  = showDialog || TextUtils.isEmpty(activeAccount.getUsername()) || TextUtils.isEmpty(activeAccount.getPassword());
			if (showDialog) {
				Dialog dlg = createAuthDialog(activity, view, handler, hostHeader, realm);
				dlg.show();
			} else {
				handler.proceed(activeAccount.getUsername(), activeAccount.getPassword());
			}
		} else {
			Dialog dlg = createAuthDialog(activity, view, handler, hostHeader, realm);
			dlg.show();
		}
	}

	/**
	 * Returns the dialog without showing it. Every way out of it answers the handler: Login calls
	 * proceed, and both Cancel and dismissing with back reach handler.cancel through the cancel
	 * listener.
	 */
	public static Dialog createAuthDialog(Activity activity, final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// Get the layout inflater
		LayoutInflater inflater = activity.getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View dialogView = inflater.inflate(R.layout.webview_auth_dialog, null);
		builder.setView(dialogView);
		builder.setTitle(R.string.login);
		TextView tv = (TextView)dialogView.findViewById(R.id.webauth_server_title);
		if (tv != null) {
			String msg = activity.getString(R.string.webview_auth_prompt, host);
			tv.setText(msg);
		}
		Account activeAct = AccountManager2.getActiveAccount();		
		// Hides the remember checkbox when the active account does not remember passwords.
		if (activeAct != null && !AccountManager2.isRememberPassword(activeAct)) {
			dialogView.findViewById(R.id.webauth_remember_password).setVisibility(View.GONE);
		}
		// Add action buttons
		builder.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				AlertDialog ad = (AlertDialog) dialog;
				EditText et = (EditText)ad.findViewById(R.id.username_edit);
				String user = et.getText().toString();
				et = (EditText)ad.findViewById(R.id.password_edit);
				String password = et.getText().toString();
				CheckBox cb = (CheckBox)ad.findViewById(R.id.webauth_remember_password);
				// Saved credentials are picked up by handleHttpAuthRequest on the next challenge
				// for this host and realm.
				if (cb.isChecked()) {
					view.setHttpAuthUsernamePassword(host, realm, user, password);
				}				
				handler.proceed(user, password);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Calling cancel rather than dismiss is what triggers the OnCancelListener, so the
				// handler is not left waiting.
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Tells the WebView that authentication was abandoned for this request.
				handler.cancel();				
			}
		});
		return builder.create();
	}
}
