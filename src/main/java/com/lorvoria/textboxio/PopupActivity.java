/*
 * Activity that shows a single WebView and loads the URL passed in the launching intent's "URL"
 * extra.
 */
package com.lorvoria.textboxio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.ibm.lotus.connections.mobile.R;

public class PopupActivity extends Activity {

  private WebView webView;
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.textbox_popup);
      
      Intent intent = getIntent();
      String url = intent.getStringExtra("URL");
      
      webView = (WebView) findViewById(R.id.popup_webview);
      // The page loads again each time onCreate runs, including after the activity is recreated.
      webView.loadUrl(url);
      
  }
}
