/*
 * Shows an upgrade prompt whose HTML message, cancel permission and soft- or hard-block mode come
 * from intent extras, read on create and again on each new intent. When cancelling is allowed a
 * spinner offers postpone intervals; choosing one stores the interval and the current time in
 * shared preferences, broadcasts a cancel action within the app's package and closes the screen.
 * When cancelling is not allowed the spinner is hidden and Back does nothing, leaving the Play
 * Store button, which opens the market page for this package.
 */
package com.zalrenex.maas360.android.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelrara.android.common.R;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

/**
 * Upgrades required prompt.
 *
 */
public class ForceUpgradeActivity extends Activity {
    /**
     * Allows to set whether the dialog can be cancelable.
     */
    public static final String ALLOW_CANCEL = "ALLOW_CANCEL";

    /**
     * Message to display in the dialog.
     */
    public static final String UPGRADE_MSG = "UPGRADE_MSG";

    /**
     * Key for preferences in the force upgrade dialog
     */
    public static final String FORCE_UPGRADE_SHARED_PREF = "com.zalrenex.maas360.android.FORCE_UPGRADE_SHARED_PREF";

    /**
     * Key for getting last time the forceUpgradeActivity was viewed.
     */
    public static final String LAST_VIEWED_FORCED_UPGRADE_ACTIVITY = "LAST_VIEWED_FORCED_UPGRADE_ACTIVITY";

    /**
     * Key for getting next prompt interval value.
     */
    public static final String NEXT_PROMPT_INTERVAL = "NEXT_PROMPT_INTERVAL";

    /**
     * Action which BroadcastReceiver will use for cancel interception
     */
    public static final String FORCE_UPGRADE_DIALOG_CANCEL_ACTION = "FORCE_UPGRADE_DIALOG_CANCEL_ACTION";

    /**
     * Allows to check whether the force upgrade dialog is in pure soft block mode
     */
    public static final String PURE_SOFT_BLOCK_MODE = "PURE_SOFT_BLOCK_MODE";

    /**
     * Default value for the next prompt interval initially.
     */
    public static final int DEFAULT_NEXT_INTERVAL_VALUE = -1;

    /**
     * Read from ALLOW_CANCEL, defaulting to true; gates Back and spinner visibility, and is forced
     * to true if the Play Store cannot be opened.
     */
    private boolean allowCancel = true;

    /**
     * Chooses which interval table and which option labels the spinner uses, and is stored
     * alongside each saved interval.
     */
    private boolean isPureSoftBlock = false;

    /**
     * Saved in onSaveInstanceState and read back in restoreSpinnerState.
     */
    private boolean showSpinner = false;

    private static final String SHOW_SPINNER = "SHOW_SPINNER";

    private WebView upgradeMsg;

    private static String TAG = ForceUpgradeActivity.class
            .getSimpleName();

    private Button googlePlayLinkButton;

    /**
     * Postpone intervals in milliseconds for soft-block mode, indexed by spinner position; slot 0
     * is -1, meaning no postponement, and slot 1 is one day, 86,400,000 ms.
     */
    private static long promptAfterSpinnerValues[] = {
        DEFAULT_NEXT_INTERVAL_VALUE, TimeUnit.DAYS.toMillis(1),
            TimeUnit.DAYS.toMillis(3), TimeUnit.DAYS.toMillis(7)
    };

    /**
     * Hard-block counterpart in hours: slot 1 is 3 hours, 10,800,000 ms. The spinner's string
     * array must line up with these slots index for index.
     */
    private static long promptAfterSpinnerValuesForHardBlock[] = {
            DEFAULT_NEXT_INTERVAL_VALUE, TimeUnit.HOURS.toMillis(3),
            TimeUnit.HOURS.toMillis(6), TimeUnit.HOURS.toMillis(12)
    };

    /** Spinner for selecting prompt wait periods. */
    private Spinner promptAfterDaysSpinner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.force_upgrade_activity_layout);
        setTitle(R.string.force_upgrade_heading);
        upgradeMsg = (WebView)findViewById(R.id.upgrade_msg_webview);
        // Touches outside the window do not finish the activity.
        setFinishOnTouchOutside(false);
        googlePlayLinkButton = (Button)findViewById(R.id.go_to_playstore_link);
        googlePlayLinkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                openPlayStore();
            }
        });
        promptAfterDaysSpinner = (Spinner)findViewById(R.id.prompt_after_days_spinner);
        promptAfterDaysSpinner
                .setOnItemSelectedListener(new PromptSpinnerItemListener());

        // Restoring runs before readIntentExtras, which sets the spinner visibility again from
        // allowCancel, so the intent's value wins.
        if (savedInstanceState != null) {
            restoreSpinnerState(savedInstanceState);
        }
        readIntentExtras(getIntent());
    }

    /**
     * restoring the spinner visibility with the help of showSpinner variable value
     * @param savedInstanceState  Bundle object from which we will get the value
     */
    private void restoreSpinnerState(final Bundle savedInstanceState) {
        showSpinner = savedInstanceState.getBoolean(SHOW_SPINNER);
        if(showSpinner) {
            promptAfterDaysSpinner.setVisibility(View.VISIBLE);
        } else {
            promptAfterDaysSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * SpinnerItem Listener
     */
    private class PromptSpinnerItemListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(final AdapterView<?> adapterView, final View arg1,
                final int position, final long arg3) {
            // The position indexes the table for the current mode; example: position 2 in
            // hard-block mode stores 21,600,000 ms (6 hours) together with the current time.
            if(isPureSoftBlock) {
                savePromptState(promptAfterSpinnerValues[position],
                        System.currentTimeMillis());
            } else {
                savePromptState(promptAfterSpinnerValuesForHardBlock[position],
                        System.currentTimeMillis());
            }
            // Position 0 only records the default -1 interval and keeps the prompt open; any other
            // choice also dismisses it.
            if(position != 0) {
                sendCancelBroadcast();
                finish();
            }
        }

        @Override
        public void onNothingSelected(final AdapterView<?> arg0) {
            // Both values become -1, overwriting the stored view time as well as the interval.
            savePromptState(DEFAULT_NEXT_INTERVAL_VALUE,
                    DEFAULT_NEXT_INTERVAL_VALUE);
        }

    }

    /**
     * Broadcasts the cancel action upon selection of any spinner item
     * except the first one.
     */
    private void sendCancelBroadcast() {
        Intent upgradeCancelIntent = new Intent(FORCE_UPGRADE_DIALOG_CANCEL_ACTION);
        // Limits delivery to receivers in this app's package.
        upgradeCancelIntent.setPackage(getPackageName());
        sendBroadcast(upgradeCancelIntent);
    }

    /**
     * Saving values of Spinner in shared preferences.
     *
     * @param nextInterval next prompt interval in milliseconds
     * @param lastTimeViewed Time (in unix) at which Force Upgrade dialog was
     *            shown.
     */
    private void savePromptState(final long nextInterval,
            final long lastTimeViewed) {
        SharedPreferences settings = getSharedPreferences(
                FORCE_UPGRADE_SHARED_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(LAST_VIEWED_FORCED_UPGRADE_ACTIVITY,
                lastTimeViewed);
        editor.putLong(NEXT_PROMPT_INTERVAL, nextInterval);
        editor.putBoolean(PURE_SOFT_BLOCK_MODE, isPureSoftBlock);
        editor.commit();
    }

    /**
     * Reads the extras passed via the intent.
     * @param intent Intent
     */
    private void readIntentExtras(final Intent intent) {
        allowCancel = intent.getBooleanExtra(
                ALLOW_CANCEL, true);
        isPureSoftBlock = intent.getBooleanExtra(PURE_SOFT_BLOCK_MODE, false);
        String upgradeMsgExtraVal = intent.getStringExtra(UPGRADE_MSG);
        String actualUpgradeMsg = "";
        // The extra is expected as Base64 of UTF-8 text; if it is missing, empty, or decodes to an
        // empty string, a built-in message chosen by allowCancel is shown instead.
        if (!TextUtils.isEmpty(upgradeMsgExtraVal)) {
            try {
                actualUpgradeMsg = new String(Base64.decode(
                        upgradeMsgExtraVal, Base64.DEFAULT), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppLogger.error(TAG, e);
            }
        }
        String message;
        if (TextUtils.isEmpty(actualUpgradeMsg)) {
            message = "<Html><Body><p><br><br><br><b>"
                    + (allowCancel ? getString(R.string.upgrade_app_text)
                    : getString(R.string.block_app_to_upgrade)) + "</b></p></Body></Html>";
        } else {
            message = actualUpgradeMsg;
        }
        upgradeMsg.loadDataWithBaseURL(null, message, "text/html", null, null);
        // Load the spinner for selecting post-pone interval, Else hide it.
        if(allowCancel) {
            promptAfterDaysSpinner.setVisibility(View.VISIBLE);
            if (isPureSoftBlock) {
                // Soft block offers day-based labels and hard block hour-based ones, matching the
                // two interval tables.
                ArrayAdapter < String > spinnerArrayAdapter = new ArrayAdapter < String > (
                    ForceUpgradeActivity.this,
                R.layout.utils_spinner_layout, getResources()
                    .getStringArray(R.array.postpone_prompt_by_days_options));
            promptAfterDaysSpinner.setAdapter(spinnerArrayAdapter);
        } else {
            ArrayAdapter < String > spinnerArrayAdapter = new ArrayAdapter < String > (
                    ForceUpgradeActivity.this,
                    R.layout.utils_spinner_layout, getResources()
                    .getStringArray(R.array.postpone_prompt_by_hours_options));
            promptAfterDaysSpinner.setAdapter(spinnerArrayAdapter);
        }
        } else {
            // Hide the spinner
            promptAfterDaysSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent; the extras are then re-applied
        // to the message and spinner.
        setIntent(intent);
        readIntentExtras(intent);
    }

    @Override
    public void onBackPressed() {
        // With cancelling disallowed, Back is swallowed entirely; otherwise the activity finishes
        // and then the cancel action is broadcast.
        if (allowCancel) {
            super.onBackPressed();
            sendCancelBroadcast();
        }
    }

    /**
     * Opens the Play Store page of this app.
     */
    private void openPlayStore() {
        String appPackageName = getApplication().getPackageName();
        Intent broadCastIntent = new Intent(Intent.ACTION_VIEW);
        // Builds a market details link for this app's own package name.
        broadCastIntent.setData(Uri.parse("market://details?id="
                + appPackageName));
        broadCastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            startActivity(broadCastIntent);
        } catch (ActivityNotFoundException e) {
            AppLogger.warn(TAG, "Market App not found.");
            Toast.makeText(ForceUpgradeActivity.this,
                    R.string.playstore_not_available,
                    Toast.LENGTH_LONG).show();
            // Re-enables cancelling so Back can dismiss the prompt; the spinner stays as it was.
            allowCancel = true;
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Stores the showSpinner flag that restoreSpinnerState reads when the activity is
        // recreated.
        outState.putBoolean(SHOW_SPINNER, showSpinner);
        super.onSaveInstanceState(outState);
    }

}
