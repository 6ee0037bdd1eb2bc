/*
 * Opens the URL from the TARGET_URL extra, then always finishes without showing any UI. It tries
 * the MDM secure browser first when that is enabled. If the secure browser is not enabled or did
 * not open the URL, it falls back to any app that handles a VIEW intent for the URL, and logs when
 * there is none.
 */
package com.pelrara.android.common.mdm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

public class SecureBrowserLauncherActivity extends Activity
{
  public static final String TARGET_URL = "TARGET_URL";
  public static final String MDM_LAUNCHER_URL = "MDMSecureBrowser://blank";

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null) {
      String url = intent.getStringExtra("TARGET_URL");
      if (url != null)
      {
        boolean openedInSB = false;
        if (MDM.instance().isMdmIsSecureBrowserEnabled()) {
          openedInSB = MDM.instance().openURLInSecureBrowser(this, url);
        }
        if (!openedInSB) {
          Intent secureBrowserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
          // A null from resolveActivity means no installed app can view the URL, so no activity is
          // started.
          if (secureBrowserIntent.resolveActivity(getPackageManager()) != null)
            LotusUtils.startActivitySafely(this, secureBrowserIntent);
          else
            AppLogger.logFine("No viewer available to view url: %s", new Object[] { url });
        }
      }
    }
    finish();
  }
}
