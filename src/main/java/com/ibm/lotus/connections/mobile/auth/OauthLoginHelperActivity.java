package com.ibm.lotus.connections.mobile.auth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ibm.lotus.connections.mobile.pages.config.ConfigureConnectionsCredentials;
import com.pelrara.android.common.logging.AppLogger;

/**
 * OauthLoginHelperActivity - Hands the data {@link Intent} it was started with to the OAuth
 * authentication and finishes.
 */
public class OauthLoginHelperActivity extends Activity {
  private static final String DATA_INTENT_KEY = "dataIntentKey";
  private Intent dataIntent = null;

  /**
   * Creates the {@link PendingIntent} to start this activity with the updated data {@link Intent}.
   *
   * @param context the {@link Context} to be used with this {@link PendingIntent}
   *
   * @return the {@link PendingIntent} to start this activity
   */
  public static PendingIntent createPendingIntent(Context context) {
    return PendingIntent.getActivity(context,
                                     0,
                                     new Intent(context, OauthLoginHelperActivity.class),
                                     PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Creates the {@link PendingIntent} to start this activity with the updated data {@link Intent}.
   *
   * @param context the {@link Context} to be used with this {@link PendingIntent}
   *
   * @return the {@link PendingIntent} to start this activity
   */
  public static PendingIntent createLoginPendingIntent(Context context) {
    return PendingIntent.getActivity(context,
                                     0,
                                     new Intent(context, OauthLoginHelperActivity.class),
                                     PendingIntent.FLAG_UPDATE_CURRENT);
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putParcelable(DATA_INTENT_KEY, dataIntent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (null == savedInstanceState) {
      setDataIntent(getIntent());
    } else {
      restoreDataIntent(savedInstanceState);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    boolean failed = false;

    final OauthAuthentication authentication = OauthAuthentication.getInstance(this, null, null);

    if (null == dataIntent) {
      AppLogger.logFiner("OAuth Login Failed - Data intent null in OauthLoginHelperActivity");
      failed = true;
    } else if (null == authentication) {
      AppLogger
                .logFiner("OAuth Login Failed - OauthAuthentication null in OauthLoginHelperActivity, unable to continue");
      failed = true;
    }

    if (!failed) {
      authentication.onRedirect(dataIntent);
    } else {
      // Report the failed OAuth login
      ConfigureConnectionsCredentials.ConnectionCallbacks.getInstance().onAuthComplete(false, null);
    }

    finish();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
  }

  private void setDataIntent(Intent inputIntent) {
    dataIntent = inputIntent;
  }

  private void restoreDataIntent(Bundle savedInstanceState) {
    if (savedInstanceState.containsKey(DATA_INTENT_KEY)) {
      dataIntent = savedInstanceState.getParcelable(DATA_INTENT_KEY);
    }
  }
}
