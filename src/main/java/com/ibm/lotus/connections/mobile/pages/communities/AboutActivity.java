/*
 * Shows a community's description in a web view. When the entry changes, its content text, or a
 * fallback string when empty, is wrapped in an HTML page whose inline CSS depends on layout
 * direction. That page is loaded with the server URL as base. The web view client blocks tel and
 * smsto links that device management disallows and any link in restrictedUrls. After each page
 * load it injects two scripts that report restricted content and restricted links to a
 * CCHInterface object.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.BaseWebViewClient;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.WebViewHelper;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.PressRestrictedWebView;
import com.pelrara.android.common.mdm.MDM;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.List;
import java.util.Locale;

public class AboutActivity extends BaseCommunityActivity {

	@Override
	protected Fragment createFragment() {
		return new AboutFragment();
	}

	public static class AboutFragment extends EntryPageFragment {
		/**
		 * Static, so every AboutFragment in the process shares this one generated id.
		 */
		public static int webViewId = View.generateViewId();
		/**
		 * Checked by shouldOverrideUrlLoading before any link is followed.
		 */
		protected List<String> restrictedUrls;

		@Override
		public int getTitleResId() {
			return R.string.description;
		}

		@Override
		public int getContainerId() {
			return R.id.community_about_container;
		}

		@Override
		protected void onEntryChanged(StorableModelObject entry) {
			final String content = ((Entry) entry).getContent().getText();
			int layoutDirection = BidiHelper.getLayoutDirection(Locale.getDefault());
			// 1 means right-to-left
			final boolean isRightToLeft = (layoutDirection == 1);
			// TextUtils.isEmpty covers both null and empty content, and either case shows the
			// no_description string.
			final String descriptionStr = (!TextUtils.isEmpty(content)) ? content : getResources().getString(R.string.no_description);
			final StringBuilder data = new StringBuilder();
			data.append("<html>")
					.append("<head>")
					.append("<style type=\"text/css\">")
					.append(isRightToLeft ? "body, div, span, h1, h2, h3, h4, h5, h6, h7, p, ol, ul, li, table, tr, td {font-size: 30px; font-family: helvetica !important; text-align: right !important; color: #444444;} a, a span {color: #1970b0;text-decoration: none;}p {margin:5px 5px 0 0;}"
							: "body, div, span, h1, h2, h3, h4, h5, h6, h7, p, ol, ul, li, table, tr, td {font-size: 14px !important; font-family: helvetica !important; text-align: left !important; color: #444444;} a, a span {color: #1970b0;text-decoration: none;}p {margin:5px 0 0 0;}")
					.append("</style>").append("</head>").append("<body>").append(descriptionStr).append("</body>").append("</html>");
			((PressRestrictedWebView) contentView).loadDataWithBaseURL(ServerConfig.getCurrentInstance()
					.getServerUrlAsUri().toString(), data.toString(), "text/html", "UTF-8", null);
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected ViewGroup createContentView(
				LayoutInflater inflater,
				ViewGroup container,
				Bundle args) {
			final PressRestrictedWebView wv = new PressRestrictedWebView(getActivity());
			wv.setId(webViewId);
			wv.setWebViewClient(new BaseWebViewClient(true) {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true consumes the URL, so the web view does not open it and a
					// toast explains why instead.
					if (url != null && url.startsWith("tel") && !MDM.instance().isMdmDialerAllowed()) {
						Toast.makeText(view.getContext(), view.getResources().getString(R.string.err_telephone_not_supported),
								Toast.LENGTH_LONG).show();
						return true;

					}
					if (url != null && url.startsWith("smsto") && !MDM.instance().isMdmTextingAllowed()) {
						Toast.makeText(view.getContext(), view.getResources().getString(R.string.err_action_not_supported),
								Toast.LENGTH_LONG).show();
						return true;
					}
					// A link listed as restricted shows the restricted-access error and is not
					// followed.
					if (WebViewHelper.containsString(restrictedUrls, url)) {
						WebViewHelper.showRestrictedAccessError(getFragmentManager(), getActivity());
						return true;
					}
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// This script stops at the first div carrying mobile-restricted-content, so
					// the alert is raised at most once per page.
					String jsRestrictedContent = "javascript:(function() { var nodeList = document.getElementsByTagName('div'); " +
							"for (j=0; j<nodeList.length; j++) { " +
							"if (nodeList[j].getAttributeNode('mobile-restricted-content')) { CCHInterface.showRestrictedContentAlert(); return; }}})();";
					view.loadUrl(jsRestrictedContent);
					// This script collects the hrefs of links marked mobile-restricted-link and
					// always hands the array to processRestrictedURLs, even when it is empty.
					String jsRestrictedURLs = "javascript:(function() { var hrefsArray = new Array(); " +
							"linksList = document.links; " +
							"for(var i=0; i<linksList.length; i++) { " +
							"if (linksList[i].getAttributeNode('mobile-restricted-link'))" +
							" { hrefsArray.push(linksList[i].href) }} CCHInterface.processRestrictedURLs(hrefsArray)})();";
					view.loadUrl(jsRestrictedURLs);
				}
			});
			final WebSettings settings = wv.getSettings();
			// JavaScript has to be on for the javascript: URLs injected in onPageFinished to run.
			settings.setJavaScriptEnabled(true);
			settings.setBuiltInZoomControls(true);
			settings.setSupportZoom(true);
			settings.setUseWideViewPort(true);
			settings.setPluginState(WebSettings.PluginState.ON);
			// In right-to-left layouts, overview mode and RTL view direction go with the
			// right-aligned CSS built in onEntryChanged.
			if (BidiHelper.getLayoutDirection(Locale.getDefault()) == 1) {
				wv.getSettings().setLoadWithOverviewMode(true);
				wv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			}
			return wv;
		}

		@Override
		protected StorableModelObject createModel() {
			return new Community();
		}

		@Override
		public Uri getPageUri() {
			// The page URI is communitiesUri with the entry id appended as its last segment.
			return Uri.withAppendedPath(CommunitiesProvider.communitiesUri, getEntryId());
		}
	}

}
