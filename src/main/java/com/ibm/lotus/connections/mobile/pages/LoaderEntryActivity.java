/*
 * A loading screen that waits for a background load of one URI and then either finishes or shows
 * an error. On each resume, subclasses first report through onZipStarted whether the work is
 * already done. If it is not, the screen registers for load broadcasts on the URI returned by
 * onFinish and starts the loader service. Matching broadcasts with state 1 or 2 lead to
 * onLoadStateChanged on the UI thread, which finishes, retries when the target URI has changed, or
 * shows the error message.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragmentActivity;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.AppConstants;
import com.pelrara.android.common.logging.AppLogger;

public abstract class LoaderEntryActivity extends ActionBarFragmentActivity {

    protected BroadcastReceiver receiver;
    protected IntentFilter receiverFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver and filter must exist before onResume tries to register them.
        setupReceiverAndFilter();

        setContentView(R.layout.loading_content);

        showProgress(true);

        TextView tv = (TextView) findViewById(R.id.loadingMessage);
        tv.setText(getLoadingText());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            try {
                // Unregistering throws IllegalArgumentException when the receiver was never
                // registered, for example when onResume finished early or onFinish returned null.
                // The exception is logged and ignored.
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                AppLogger.logSevere(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        DeviceAdministration.getInstance(this).runSecurityChecksInBackground();

        // When the work is already done, the activity finishes with RESULT_OK and never registers
        // or starts a load. A null onFinish also skips both, leaving the progress showing.
        if (onZipStarted()) {
            setResult(RESULT_OK);
            finish();
        } else if (onFinish() != null) {
            if (receiver != null) {
                registerReceiver(receiver, receiverFilter);
            }
            startLoaderService();
        }
    }

    protected void setupReceiverAndFilter() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, final Intent intent) {
                Uri target = onFinish();
                // Broadcasts are filtered by comparing the string form of the target URI with the
                // "dataUri" extra, so broadcasts about other items are ignored.
                if (target != null && target.toString().equals(intent.getStringExtra("dataUri"))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A missing state defaults to 1. Only states 1 and 2 react, and any
                            // other value is ignored.
                            int state = intent.getIntExtra("state", 1);
                            switch (state) {
                            case 1:
                            case 2:
                                onLoadStateChanged();
                                return;
                            }
                        }
                    });
                }
            }
        };
        receiverFilter = new IntentFilter();
        receiverFilter.addDataScheme("ibm-connections-mobile");
        receiverFilter.addDataAuthority(AppConstants.HOST, null);
        // A simple glob with no wildcard characters matches this path exactly.
        receiverFilter.addDataPath("/searchNotifications", PatternMatcher.PATTERN_SIMPLE_GLOB);
    }

    /**
     * Called when a load broadcast for the target uri reports a finished state.
     */
    protected void onLoadStateChanged() {
        showProgress(false);

        // The target is read before onZipStarted and compared with a second read afterwards, so a
        // URI changed in between triggers a retry instead of an error.
        Uri target = onFinish();

        if (onZipStarted()) {
            setResult(RESULT_OK);
            finish();
        } else {
            Uri finished = onFinish();
            if (finished != null && (!finished.equals(target))) {
                // The target uri changed, try loading again
                startLoaderService();
            } else {
                TextView tv = (TextView) findViewById(R.id.errorMessage);
                tv.setText(getErrorMessageId());
                tv.setVisibility(View.VISIBLE);
                tv = (TextView) findViewById(R.id.loadingMessage);
                tv.setVisibility(View.GONE);
                // The screen stays open showing the error, and RESULT_CANCELED is what the caller
                // receives when it is closed.
                setResult(RESULT_CANCELED);
            }
        }
    }

    protected void startLoaderService() {
        IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
        // The loader is started for the current onFinish URI with this class's service type.
        Intent i = intentBuilder.createIntent(this, onFinish(), getServiceType(), true);
        // The notification id has the same name as the path in receiverFilter.
        i.putExtra("notificationId", "searchNotifications");
        intentBuilder.startIntent(this, i);
    }

    /**
     * Subclasses can override to load a different item type.
     */
    protected int getServiceType() {
        return 2;
    }

    protected String getLoadingText() {
        return getString(R.string.loading);
    }

    /**
     * Subclasses can override
     */
    protected int getErrorMessageId() {
        return R.string.err_item_not_found;
    }

    /**
     * @return true if it's done, false if not and onLoadStateChanged should be called
     */
    protected abstract boolean onZipStarted();

    /**
     * @return the uri to check for in a broadcast callback, or null if you do not wish to listen
     *         for it
     */
    protected abstract Uri onFinish();
}
