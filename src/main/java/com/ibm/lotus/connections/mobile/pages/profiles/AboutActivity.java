/*
 * Displays a web view whose content comes from the launching intent. The activity hosts one
 * fragment, which sets the action bar title from the intent's title extra and loads a page built
 * from the HTML-text extra when its view is created. If the HTML extra is missing or renders to
 * nothing but whitespace, the localized no_information string replaces it. That fallback paragraph
 * is marked dir="rtl" when the default locale lays out right to left. The profiles search scope is
 * inherited from BasePeopleActivity.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.BaseWebViewClient;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragment;
import com.ibm.lotus.connections.mobile.views.PressRestrictedWebView;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.Locale;

/**
 * Shows the HTML text and title passed in the launching intent.
 */
public class AboutActivity extends BasePeopleActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

	@Override
	protected Fragment createFragment() {
		return new AboutFragment();
	}

	public static class AboutFragment extends ActionBarFragment {
		private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			PressRestrictedWebView v = new PressRestrictedWebView(getActivity());
			v.setWebViewClient(new BaseWebViewClient());

			// The title is set before the page loads, and an absent or empty title extra leaves
			// the current title unchanged.
			loadTitle();

			String html = buildHtml();
			// With a null base URL the page comes from the string alone, so any relative links in
			// the HTML have no real base to resolve against.
			v.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			return v;
		}

		private void loadTitle() {
			String aboutTitle = getExtra(Intent.EXTRA_TITLE);
			if (!TextUtils.isEmpty(aboutTitle)) {
				setTitle3(aboutTitle);
			}
		}

		private String buildHtml() {
			StringBuilder htmlBuilder = new StringBuilder();
			htmlBuilder.append("<html><body>");

			// The result is null when the intent has no extras or lacks this key; both cases take
			// the fallback branch.
			String aboutText = getExtra(Intent.EXTRA_HTML_TEXT);

			// Use a generic message for blank info
			if ((aboutText == null) || isBlankHtml(aboutText)) {
				htmlBuilder.append((BidiHelper.getLayoutDirection(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) ? "<p dir = \"rtl\">"
						: "<p>");
				htmlBuilder.append(getActivity().getString(R.string.no_information));
				htmlBuilder.append("</p>");

			} else {
				// Non-blank text is inserted as-is between the body tags. It should be a body
				// fragment, because a full document would end up nested inside the added html and
				// body tags.
				htmlBuilder.append(aboutText);
			}

			htmlBuilder.append("</body></html>");
			return htmlBuilder.toString();
		}

		/**
		 * Checks whether the input HTML is an empty HTML string.
		 * 
		 */
		private boolean isBlankHtml(String html) {
			if (TextUtils.isEmpty(html)) {
				return true;
			}
			// fromHtml strips the tags, so markup with no visible text becomes empty after trim.
			// For example, "<p></p><br/>" reduces to "" and counts as blank.
			String s = Html.fromHtml(html).toString().trim();
			if (s.matches("[\\s]*")) {
				return true;
			}
			return false;
		}

		/**
		 * Returns value of input extra parameter contained in intent if
		 * available, returns null if not available
		 * 
		 */
		private String getExtra(String extraName) {
			Bundle bundle = getActivity().getIntent().getExtras();
			// Bundle.getString returns null for a key that is not present.
			return (bundle == null) ? null : bundle.getString(extraName);
		}
	}

}
