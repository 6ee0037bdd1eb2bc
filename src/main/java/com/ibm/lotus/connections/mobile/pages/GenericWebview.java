/*
 * Shows a web page in the app's web view layout unless MDM routes it to a secure browser.
 * setContentView passes the intent's data URL to MDM's secure browser when the app is MDM-managed
 * and the secure browser is enabled by MDM or by app settings, and finishes when that succeeds.
 * Back steps through the WebView history, except while the error view is visible.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.views.NavigationFragment;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

@SuppressLint("SetJavaScriptEnabled")
public class GenericWebview extends BaseWebViewActivity {

	@Override
	public void setContentView(int resLayoutId) {
		boolean secureBrowserLaunched = false;
		
		if(AppSettings.isMdmManaged() && (MDM.instance().isMdmIsSecureBrowserEnabled() || AppSettings.getInstance().isSecureBrowserEnabled())) {
			String urlToOpen = getIntent().getData().toString();
			secureBrowserLaunched = MDM.instance().openURLInSecureBrowser(asActivity(), urlToOpen);
			
			if(secureBrowserLaunched) {
				finish();
			} else {
				AppLogger.logFine("Could not launch secure browser for url " + urlToOpen);
			}
		} 
		
		// If the secure browser could not open, the in-app layout is set instead, so the page
		// still loads here.
		if(!secureBrowserLaunched)	{
			super.setContentView(resLayoutId);		
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.generic_web_view_menus, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		View errviewLayout = findViewById(R.id.main_webview_err_view);
		// While the error view shows, back leaves the activity instead of going back through the
		// WebView history.
		if (errviewLayout != null && (errviewLayout.getVisibility() == View.VISIBLE)) {
			super.onBackPressed();
		} else {
			WebView v = (WebView) findViewById(getWebViewId());
			if (v.canGoBack()) {
				v.goBack();
				this.supportInvalidateOptionsMenu();
			} else {
				super.onBackPressed();
			}
		}

	}

	@Override
	protected int getLayoutId() {
		// the page is loaded by the GenericWebviewFragment that this layout holds
		return R.layout.generic_web_view;
	}

	/**
	 * Sends the navigation fragment's back request through the same WebView history handling as
	 * the hardware back button.
	 */
	public static class BackNavigationFragment extends NavigationFragment {
		@Override
		public void onBackRequested(Fragment f) {
			if (getActivity() instanceof GenericWebview) {
				((GenericWebview) getActivity()).onBackPressed();
			} else if (getActivity() instanceof BaseWebViewActivity) {
				((BaseWebViewActivity) getActivity()).onBackPressed();
			}
		}
	}

}
