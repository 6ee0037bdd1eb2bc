/*
 * Builds DLP wrappers for the clipboard, notification and print services, and returns null
 * whenever the plain platform service should be used instead. Each clipboard and notification
 * wrapper is a process-wide instance built on first request from the real manager passed in and
 * reused afterwards, so later calls ignore their systemService argument. The clipboard and print
 * wrappers depend on an auto-enforce setting in DlpPolicy, while the notification wrapper is
 * returned for its service name without any policy check.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.print.PrintManager;
import android.sec.clipboard.ClipboardExManager;
import android.text.ClipboardManager;

import com.zalrenex.maas360.android.dlpsdk.notification.NotificationHelper;
import com.zalrenex.maas360.android.dlpsdk.printing.PrintHelper;
import com.zalrenex.maas360.copyblocker.CustomClipboardManager;
import com.zalrenex.maas360.copyblocker.ICopypasteRestrictChecker;
import com.zalrenex.maas360.copyblocker.SamsungClipboardManager;
import com.zalrenex.maas360.logging.AppLogger;

public class SystemServiceProxy {
	
	private static final String loggerName = SystemServiceProxy.class.getSimpleName();
	
	public static Object getClipboardManager(Context appContext, Object systemService,ICopypasteRestrictChecker checker, String name) {
		ClipboardManager result = null;
		try {
			// Context.CLIPBOARD_SERVICE is served by a CustomClipboardManager and "clipboardEx" by
			// a SamsungClipboardManager.
			if (name.equals(Context.CLIPBOARD_SERVICE) || name.equals("clipboardEx")) {
				DlpPolicy dlpPolicy = DlpPolicy.getInstance();
				if (dlpPolicy != null && dlpPolicy.getPolicyAutoEnforceInfo().shouldAutoEnforceRestrictCopyPaste()) {
					// A wrapper is built only while the one for this name is still missing, and
					// the checker is stored in CustomClipboardManager whenever either wrapper is
					// built.
					if ((name.equals(Context.CLIPBOARD_SERVICE) && CustomClipboardManager.getInstance() == null)
							|| (name.equals("clipboardEx") && SamsungClipboardManager.getInstance() == null)) {
						CustomClipboardManager customClipboardManager = null;
						SamsungClipboardManager samsungClipboardManager = null;
						if (name.equals(Context.CLIPBOARD_SERVICE)) {
							// systemService is cast to the platform ClipboardManager; if the raw
							// service has another type, the ClassCastException is caught below and
							// null is returned.
							customClipboardManager = new CustomClipboardManager(
									appContext, null, (android.content.ClipboardManager) systemService);
						} else if (name.equals("clipboardEx")) {
							samsungClipboardManager = new SamsungClipboardManager(appContext, null, (ClipboardExManager) systemService);
						}

						if (customClipboardManager != null) {
							CustomClipboardManager.setInstance(customClipboardManager);
						}
						CustomClipboardManager.setCopyPasteRestrictChecker(checker);
						if (samsungClipboardManager != null) {
							SamsungClipboardManager.setInstance(samsungClipboardManager);
						}
					}

					if (name.equals(Context.CLIPBOARD_SERVICE)) {
						result = CustomClipboardManager.getInstance();
					} else if (name.equals("clipboardEx")) {
						result = SamsungClipboardManager.getInstance();
					}
				} else {
					AppLogger.debug(loggerName, "Auto enforce mode disabled. Returning super call");
				}
			}
		} catch (Exception e) {
			// Failures are logged and swallowed, so callers see null and fall back to the platform
			// service.
			AppLogger.error(loggerName, e,
					"Exception in getSystemService()");
		} catch (Error e) {
			AppLogger.error(loggerName, e,
					"Error in getSystemService()");
		}
		return result;
	}
	
	public static NotificationHelper getNotificationManagerEx(Context appContext, Object systemService,String name) {
		NotificationHelper result = null;
		try {
			if (name.equals(Context.NOTIFICATION_SERVICE) ) {
				// Built only on the first notification lookup; after that the caller's
				// systemService is ignored.
				if (NotificationHelper.getInstance() == null) {
					NotificationHelper.setInstance(new NotificationHelper(appContext, (NotificationManager) systemService));
				}
				result = NotificationHelper.getInstance();
			}
		} catch (Exception e) {
			AppLogger.error(loggerName, e);
		}
		return result;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static PrintHelper getPrintManagerEx(Context context,Object systemService, String name){
		PrintHelper result = null;
		try {
			if (name.equals(Context.PRINT_SERVICE) ) {
				DlpPolicy dlpPolicy = DlpPolicy.getInstance();
				if(dlpPolicy != null && dlpPolicy.getPolicyAutoEnforceInfo().shouldAutoEnforceRestrictPrint()){
					// PrintHelper.getInstance receives the context and the cast PrintManager on
					// every call; any reuse of an instance is decided there.
					PrintHelper helper = PrintHelper.getInstance(context, (PrintManager) systemService);
					result = helper;
				} else {
					AppLogger.debug(loggerName, "Auto enforce mode disabled. Returning super call");
				}
			}
		} catch (Exception e) {
			AppLogger.error(loggerName, e);
		}
		return result;
	}
}
