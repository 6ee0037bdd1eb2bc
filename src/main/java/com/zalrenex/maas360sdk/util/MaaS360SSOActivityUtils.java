package com.zalrenex.maas360sdk.util;

import android.app.Activity;
import android.content.Intent;

import com.zalrenex.maas360.android.dlpsdk.ActivityDlpHandler;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.core.BlankMaskingActivity;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;

/**
 * Activity hooks for MaaS360SSOActivity: the data protection handling of ActivityDlpHandler, plus
 * the SSO check on resume and the multi-window state used to mask a locked container.
 */
public class MaaS360SSOActivityUtils extends ActivityDlpHandler {
    private static final String TAG = MaaS360SSOActivityUtils.class.getSimpleName();

    private static final MaaS360SSOActivityUtils sharedInstance = new MaaS360SSOActivityUtils();

    private static volatile boolean inMultiWindowMode;

    public static MaaS360SSOActivityUtils getInstance() {
        return sharedInstance;
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        try {
            SdkManager.getInstance(false).triggerSsoCheck();
        } catch (SdkNotActivatedException e) {
            AppLogger.debug(TAG, "SSO check on resume : SDK not active");
        }
    }

    public static void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        inMultiWindowMode = isInMultiWindowMode;
    }

    public static boolean isInMultiWindowMode() {
        return inMultiWindowMode;
    }

    /**
     * Covers the visible activity with BlankMaskingActivity until the SSO check completes.
     */
    public static void startMaskingActivity(Activity activity) {
        Intent intent = new Intent(activity, BlankMaskingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }
}
