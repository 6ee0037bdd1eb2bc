/*
 * Shows a blank white screen while an SSO check is pending and closes once it is done. On resume
 * it checks the SSO timer and, if a check is due, requests it and polls again every two seconds
 * through a shared runnable. The activity finishes on a local broadcast with action
 * SSO_CHECK_COMPLETE, or when a check finds the timer not expired or auto-enforcement off. The
 * runnable, its handler, lock and retry counter are static, so every instance shares them.
 */
package com.zalrenex.maas360sdk.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;
import com.zalrenex.maas360sdk.external.MaaS360SDK;
import com.zalrenex.maas360sdk.util.MaaS360SSOActivityUtils;

public class BlankMaskingActivity extends Activity {
    
    private static final String logTag = BlankMaskingActivity.class.getSimpleName(); 
    private static SsoCheckRunnable ssoRunnable;
    private static Handler handler = new Handler();
    private static Object lock = new Object();
    /**
     * Counts posts since the last cancelPendingChecks; scheduleRetry stops posting once the count
     * reaches five.
     */
    private static int retryCount = 0;
    private IntentFilter intentFilter = new IntentFilter();
    private BroadcastReceiver ssoReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            // The action is compared ignoring case, so a differently cased action also closes the
            // screen.
            if(intent != null && !TextUtils.isEmpty(intent.getAction())
                    && intent.getAction().equalsIgnoreCase("SSO_CHECK_COMPLETE")) {
                AppLogger.debug(logTag, "Receiver : finishing masking activity");
                cancelPendingChecks();
                finish();
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout masking = new LinearLayout(getApplicationContext());
        masking.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        masking.setBackgroundColor(Color.WHITE);
        setContentView(masking);
        intentFilter.addAction("SSO_CHECK_COMPLETE");
        LocalBroadcastManager.getInstance(BlankMaskingActivity.this).registerReceiver(ssoReceiver,
                intentFilter);
        AppLogger.debug(logTag, "Created : " + hashCode());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The checks run unless the app is both out of the foreground and in multi-window mode.
        if(MaaS360AppUtils.isAppInForeground(this) || !MaaS360SSOActivityUtils.isInMultiWindowMode()) {
            AppLogger.debug(logTag, "Resumed : " + hashCode());
            checkSsoPolicy();
            // Checked again under the lock so two resumes cannot each create a runnable. As an
            // inner class, the runnable acts on the instance that created it until onDestroy
            // clears it.
            if(ssoRunnable == null) {
                synchronized (lock) {
                    if(ssoRunnable == null) {
                        ssoRunnable = new SsoCheckRunnable();
                    }
                }
            }
            scheduleRetry();
        }
    }

    private void scheduleRetry() {
        retryCount++;
        // The count rises before the test, so from zero one sequence posts on counts 1 to 4 and
        // logs on 5. That gives four delayed checks, two seconds apart.
        if(retryCount < 5) {
            AppLogger.info(logTag, "Posting SSO runnable");
            handler.postDelayed(ssoRunnable, 2 * 1000);
        } else {
            AppLogger.info(logTag, "Out of retries");
        }
    }

    private void cancelPendingChecks() {
        // Resetting the count lets the next resume start a full set of retries.
        retryCount = 0;
        handler.removeCallbacks(ssoRunnable);
    }

    @Override
    protected void onPause() {
        AppLogger.debug(logTag, "Paused : " + hashCode());
        AppLogger.info(logTag, "Removing runnables");
        // Pending checks are removed while paused, so no posted check runs on a hidden screen;
        // onResume schedules them again.
        cancelPendingChecks();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppLogger.debug(logTag, "Destroyed : " + hashCode());
        AppLogger.info(logTag, "Removing runnables");
        cancelPendingChecks();
        synchronized (lock) {
            ssoRunnable = null;
        }
        LocalBroadcastManager.getInstance(BlankMaskingActivity.this)
                .unregisterReceiver(ssoReceiver);
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AppLogger.debug(logTag, "User interaction : " + hashCode());
        checkSsoPolicy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.debug(logTag, "onNewIntent :" + hashCode());
    }

    /**
     * Back does nothing besides logging, since super is not called; the screen closes only through
     * finish.
     */
    @Override
    public void onBackPressed() {
        AppLogger.debug(logTag, "onBackPressed");
    }
    
    private void checkSsoPolicy() {
        try {
            // Both conditions must hold for a check to be requested. Otherwise, or when the SDK is
            // not activated, the screen finishes at once.
            if(MaaS360SDK.hasSSOTimerExpired() && SdkManager.getInstance(false).getSdkConfig().shouldAutoEnforceSSO()) {
                AppLogger.info(logTag, "Checking for SSO.");
                SdkManager.getInstance(false).requestSsoCheck(true, true);
            } else {
                AppLogger.info(logTag, "Timer has not expired, finish.");
                finish();
            }
        } catch (SdkNotActivatedException e) {
            AppLogger.error(logTag, "SDK not activated");
            finish();
        }
    }
    
    public class SsoCheckRunnable implements Runnable {
        @Override
        public void run() {
            AppLogger.info(logTag, "SSO check from runnable.");
            checkSsoPolicy();
            scheduleRetry();
        }
    }
}
