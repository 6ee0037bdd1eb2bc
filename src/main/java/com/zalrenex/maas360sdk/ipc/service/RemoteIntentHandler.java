/*
 * Receives broadcasts and routes them. A package-removal broadcast may deactivate the SDK when
 * MaaS360 itself was removed, and MAAS_APP_INITIALIZED reactivates the SDK if needed. Any other
 * event MaaS360 sends is wrapped in an EventDispatchMethod and handed to SdkManager.connectToMaaS.
 * When SdkManager.getInstance throws SdkNotActivatedException, the broadcast is logged and
 * dropped.
 */
package com.zalrenex.maas360sdk.ipc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.types.IpcUtils;
import com.zalrenex.maas360.android.ipc.types.LockReason;
import com.zalrenex.maas360.android.ipc.types.RemovalReason;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.exception.SdkMessageException;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.external.MaaS360SDK;

/**
 * This class is the receiver for intents sent by MaaS360
 * 
 */
public class RemoteIntentHandler extends BroadcastReceiver {

    private static final String logTag = RemoteIntentHandler.class.getSimpleName();

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        AppLogger.debug(logTag, "Received Intent ", intent.getAction());

        if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(intent.getAction())) {
            String uninstalledPkg = null;
            String packageWithData = null;

            // The removed package name is the scheme-specific part of the intent's data URI; for a
            // package: URI that is the bare package name.
            if (intent.getData() != null) {
                packageWithData = intent.getData().getSchemeSpecificPart();
            }

            try {
                boolean shouldDeactivate = false;

                SdkManager sdkManager = SdkManager.getInstance(false);

                uninstalledPkg = sdkManager.getAppPackage();
                // When a MaaS360 package is known, deactivation needs the removed package to equal
                // it. When none is known, deactivation happens whenever no MaaS360 package can be
                // found, whichever package was removed.
                if (uninstalledPkg != null) {
                    shouldDeactivate = (packageWithData != null && packageWithData
                            .equals(uninstalledPkg));
                } else {
                    PackageInfo pkgInfo = sdkManager.findMaaSPackageInfo();
                    if ((pkgInfo != null ? pkgInfo.packageName : null) == null) {
                        shouldDeactivate = true;
                    }
                }

                if (shouldDeactivate) {
                    AppLogger.info(logTag, "MaaS uninstalled. Deactivating SDK.");
                    sdkManager.deactivate(LockReason.MAAS_NOT_INSTALLED);
                    // The listener may be unset, so the removal is reported only when one is
                    // registered.
                    if (sdkManager.getActivationListener() != null) {
                        sdkManager.getActivationListener().onMaaSDeactivated(
                                RemovalReason.MAAS_UNINSTALLED);
                    } else {
                        AppLogger.info(logTag, "Listener not registered.");
                    }
                }
            } catch (SdkNotActivatedException e) {
                AppLogger.info(logTag, "SDK not activated, ignoring package removed broadcast.");
            }

        } else {
            final Event event = IpcUtils.parseBroadcastEvent(intent);
            if (event == null) {
                AppLogger.debug(logTag, "Don't know how to handle intent " + intent);
                return;
            }
            AppLogger.info(logTag, "Received event ", event.name(), " from MaaS");

            SdkManager sdkManager;
            try {
                // Logout events get SdkManager through getInstance(true) and all other events
                // through getInstance(false); MAAS_APP_INITIALIZED never reaches connectToMaaS and
                // returns right after the activation check.
                if (IpcUtils.isLogoutEvent(event)) {
                    sdkManager = SdkManager.getInstance(true);
                } else if (event == Event.MAAS_APP_INITIALIZED) {
                    activateSdkIfNeeded();
                    return;
                } else {
                    sdkManager = SdkManager.getInstance(false);
                }
            } catch (SdkNotActivatedException e) {
                AppLogger.error(logTag, "SDK is not activated. Ignoring ", event.name());
                return;
            }
            sdkManager.connectToMaaS(new EventDispatchMethod(event, intent));
        }
    }

    /**
     * Reactivates only when MaaS360SDK reports the SDK as not activated; both exceptions are
     * logged as warnings and not rethrown, so onReceive returns normally even when reactivation
     * fails.
     */
    private void activateSdkIfNeeded() {
        try {
            if (!MaaS360SDK.isSDKActivated()) {
                SdkManager.getInstance(true).reactivate();
            }
        } catch (SdkNotActivatedException e) {
            AppLogger.warn(logTag, e, "MaaS360SDKNotActivatedException");
        } catch (SdkMessageException e) {
            AppLogger.warn(logTag, e, "MaaS360SDKInitializationException");
        }
    }
}
