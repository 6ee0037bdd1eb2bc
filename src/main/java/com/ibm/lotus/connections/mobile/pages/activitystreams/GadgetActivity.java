/*
 * Shows an activity stream entry's embedded gadget in a web view. createIntent packs the entry's
 * embed JSON and its title into extras, and onCreate reads them back. If the JSON has a gadget
 * value, a local HTML template is rendered and reads the embed through a JavaScript bridge. If it
 * has a url value, that URL is loaded instead. When the JSON has neither or fails to parse, the
 * activity finishes.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamEntry;
import com.ibm.lotus.connections.mobile.pages.BaseWebViewActivity;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to display gadgets in the UI
 */
public class GadgetActivity extends BaseWebViewActivity {

  /**
   * Returns null when the entry has no embed, so callers must check the result before starting the
   * activity.
   */
  public static Intent createIntent(Context context, ActivityStreamEntry entry) {
    String embedString =  entry.getEmbed();
    Intent intent = null;

    if (!TextUtils.isEmpty(embedString)) {
      intent = new Intent(context, GadgetActivity.class);
      intent.putExtra(Intent.EXTRA_TEXT, embedString);
      intent.putExtra(Intent.EXTRA_TITLE, entry.getTitle());
    }

    return intent;
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.main_web_view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
    if (!TextUtils.isEmpty(title)) {
      // The title is run through the HTML formatter before it is shown.
      title = HtmlTextFormatter.getInstance().formatText(title, title, false);
      setTitle(title);
    }

    final String gadgetEmbed = getIntent().getStringExtra(Intent.EXTRA_TEXT);
    try {
      JSONObject json = new JSONObject(gadgetEmbed);

      // The "gadget" key wins over "url". optString returns an empty string for a missing key,
      // which is why length decides the branch. For inline gadgets the whole embed string is
      // passed on, not just this value.
      String gadgetSource = json.optString("gadget");
      if (gadgetSource.length() > 0) {
        loadGadgetHtml(gadgetEmbed);
        return;
      }

      gadgetSource = json.optString("url");
      if (gadgetSource.length() > 0) {
        loadGadgetUrl(gadgetSource);
        return;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Reached when neither key has content or when parsing threw.
    finish();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Only the stored intent is replaced; the gadget already loaded is not reloaded.
    setIntent(intent);
  }

  private void loadGadgetUrl(String url) {
    webView.loadUrl(url);
  }

  private void loadGadgetHtml(final String embed) {
    // load the template from an asset string
    final String template = MobileFileUtils.readAssetAsString(this, "ee.html");
    // The asset is a format string filled with the language, the lowercased country and the
    // debug-log flag, in that order, so it needs three matching specifiers.
    String index = String.format(template,
        Locale.getDefault().getLanguage(),
        Locale.getDefault().getCountry().toLowerCase(Locale.getDefault()),
        Boolean.toString(AppSettings.getInstance().isDebugLogEnabled()));
    // The opensocial service URL is used as the base, so relative references in the template
    // resolve against the server.
    final String baseUrl = ServerConfig.getCurrentInstance().getServiceUrl("opensocial");

    // The scale is captured once at load time. getHeight and getWidth divide the current pixel
    // size by it; for example, 1080 px at scale 2.0 reports 540.
    final float scale = webView.getScale();
    // Page script sees these methods under the name "gadgetInfo". Each one needs the
    // JavascriptInterface annotation to be callable.
    webView.addJavascriptInterface(new Object() {
      @JavascriptInterface
      public String getUserName() {
        return AccountManager2.getActivePerson().getName();
      }

      @JavascriptInterface
      public String getUserId() {
        return AccountManager2.getActivePerson().getUserId();
      }

      @JavascriptInterface
      public String getEmbed() {
        return embed;
      }

      @JavascriptInterface
      public int getHeight() {
        return (int)(webView.getHeight() / scale);
      }

      @JavascriptInterface
      public int getWidth() {
        return (int)(webView.getWidth() / scale);
      }
    }, "gadgetInfo");

    // The page is loaded only after the bridge is registered, so its scripts can reach gadgetInfo.
    webView.loadDataWithBaseURL(baseUrl, index, "text/html", "UTF-8", null);
  }
}
