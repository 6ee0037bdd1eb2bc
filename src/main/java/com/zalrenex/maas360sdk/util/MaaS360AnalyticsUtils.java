/*
 * Assembles the analytics payload an app hands back: settings, sessions and events read from
 * SdkManager's analytics cursors. App-supplied settings and two computed settings, app category
 * and SDK version, are added to these. A parser turns each cursor into a model list, closes the
 * cursor, and returns null when the cursor is null, empty or lacks an expected column.
 * logAPIUsageEvent counts events only when a static switch, the policy and analytics readiness all
 * allow it. Reading does not clear stored data; deleteAnalyticsData flushes it separately.
 */
package com.zalrenex.maas360sdk.util;

import android.content.Context;
import android.database.Cursor;

import com.zalrenex.maas360.android.dlpsdk.DlpApplication;
import com.zalrenex.maas360.android.ipc.model.analytics.AnalyticsEvent;
import com.zalrenex.maas360.android.ipc.model.analytics.AnalyticsSession;
import com.zalrenex.maas360.android.ipc.model.analytics.AnalyticsSetting;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsData;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.ipc.IpcServiceClient;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;
import com.zalrenex.maas360sdk.external.MaaS360SDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class to provide capability for apps to increase usage for events and
 * fetch stored analytics data.
 */
public class MaaS360AnalyticsUtils {

	private static final String TAG = MaaS360AnalyticsUtils.class.getSimpleName();
	/**
	 * Process-wide switch, true until setIsAPIUsageCountEnabled changes it; only logAPIUsageEvent
	 * reads it.
	 */
	private static boolean isAPIUsageCountEnabled = true;

	/**
	 * Collects analytics data from SDK and returns them. Does not clear out
	 * the database. <br/>
	 * If you want to clear out the database then it can be done through
	 * {@link #deleteAnalyticsData}.
	 * 
	 * @return MaaS360AnalyticsData containing all analytics data collected by
	 *         SDK. will return null if Analytics is not initialized
	 * @throws SdkNotActivatedException
	 */
	public static MaaS360AnalyticsData getAnalyticsData() throws SdkNotActivatedException {
		// getInstance(false) throws SdkNotActivatedException before activation, and this method
		// passes it on to the caller.
		SdkManager sdkManager = SdkManager.getInstance(false);
		MaaS360AnalyticsData analyticsData = null;
		if(sdkManager.isAnalyticsReady()) {
					
			try {
				// Settings come from the error query; a null result is replaced by an empty list
				// so the additions below always have a list to extend.
				List<AnalyticsSetting> settingList = getSettingsData(sdkManager.queryAnalyticsErrors());
				if(settingList == null) {
					settingList = new ArrayList<AnalyticsSetting>();
				}
				IpcServiceClient.ModelListProvider analyticsCallback = sdkManager.getAnalyticsCallback();
				if (analyticsCallback != null) {
					List<AnalyticsSetting> appSettings = analyticsCallback.getModelList();
					if (appSettings != null) {
						settingList.addAll(appSettings);
					}
				}
				//	add app category (wrapped, non-wrapped)
				settingList.add(getPayloadForAppCategory(sdkManager.getApplication()));
				//	add app SDK version
				settingList.add(getPayloadForAppSDKVersion());
				
				// Sessions and events get no such default: when their cursors are empty or
				// unreadable, null lists go into MaaS360AnalyticsData.
				List<AnalyticsSession> sessionList = getSessionsData(sdkManager.queryAnalyticsEvents());
				List<AnalyticsEvent> eventList = getEventsData(sdkManager.queryAnalyticsUsage());
				analyticsData = new MaaS360AnalyticsData(settingList, sessionList, eventList);
			} catch (IllegalAccessException e) {
				AppLogger.error(TAG, e, "Exception while collecting SDK data");
			}
		} else {
			AppLogger.info(TAG, "Analytics is not initialized, so skip collecting analytics data");
		}
		return analyticsData;
	}
	
	//	parses error/settings data set
	private static List<AnalyticsSetting> getSettingsData(Cursor cursor) {
		// Returns null, not an empty list, for a null or empty cursor or for missing columns.
		List<AnalyticsSetting> settingsList = null;
		try {
			if (cursor != null && cursor.getCount() != 0) {
				int keyIndex = cursor.getColumnIndex("settings_name");
				int valueIndex = cursor.getColumnIndex("settings_value");
				// getColumnIndex gives -1 for an absent column, so the set is dropped instead of
				// being read with a bad index.
				if (keyIndex == -1 || valueIndex == -1) {
					AppLogger.info(TAG, "Change in the settings database, agent can't read settings db");
					cursor.close();
				} else {
					settingsList = new ArrayList<AnalyticsSetting>();
					while (cursor.moveToNext()) {
						String keyValue = cursor.getString(keyIndex);
						String valueValue = cursor.getString(valueIndex);
						settingsList.add(new AnalyticsSetting(keyValue,valueValue));
					}
				}
			}
		} finally {
			// The cursor is closed on every path, so callers must not use it after this call.
			if (cursor != null) {
				cursor.close();
			}

		}
		return settingsList;
	}
	
	//	parses session data set
	private static List<AnalyticsSession> getSessionsData(Cursor cursor) {
		List<AnalyticsSession> sessionsList = null;
		try {
			if (cursor != null && cursor.getCount() != 0) {
				int dateIndex = cursor.getColumnIndex("session_date");
				int nameIndex = cursor.getColumnIndex("session_name");
				int countIndex = cursor.getColumnIndex("session_count");
				int durationIndex = cursor.getColumnIndex("session_duration");
				int networkTypeIndex = cursor.getColumnIndex("session_network_type");
				// All five columns must be present; one missing column drops the whole session
				// set.
				if (dateIndex == -1 || nameIndex == -1 || countIndex == -1 || durationIndex == -1
						|| networkTypeIndex == -1) {
					AppLogger.info(TAG, "Change in the Sessions database, agent can't read Sessions db");
					cursor.close();
				} else {
					sessionsList = new ArrayList<AnalyticsSession>();
					while (cursor.moveToNext()) {
						String dateValue = cursor.getString(dateIndex);
						String nameValue = cursor.getString(nameIndex);
						// Count is read as an int and duration as a long, matching the
						// AnalyticsSession constructor.
						int countValue = cursor.getInt(countIndex);
						long durationValue = cursor.getLong(durationIndex);
						String networkValue = cursor.getString(networkTypeIndex);
						sessionsList.add(new AnalyticsSession(dateValue,nameValue,countValue,durationValue,networkValue));
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return sessionsList;
	}
	
	//	parses events data set
	private static List<AnalyticsEvent> getEventsData(Cursor cursor) {
		List<AnalyticsEvent> eventsList = null;
		try {
			if (cursor != null && cursor.getCount() != 0) {
				int dateIndex = cursor.getColumnIndex("event_date");
				int nameIndex = cursor.getColumnIndex("event_name");
				int countIndex = cursor.getColumnIndex("event_count");
				// Event rows need date, name and count columns; if any is missing, null is
				// returned.
				if (dateIndex == -1 || nameIndex == -1 || countIndex == -1) {
					AppLogger.info(TAG, "Change in the Sessions database, agent can't read Sessions db");
					cursor.close();
				} else {
					eventsList = new ArrayList<AnalyticsEvent>();
					while (cursor.moveToNext()) {
						String dateValue = cursor.getString(dateIndex);
						String nameValue = cursor.getString(nameIndex);
						int countValue = cursor.getInt(countIndex);

						eventsList.add(new AnalyticsEvent(dateValue,nameValue,countValue));
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return eventsList;
	}

	/**
	 * Called to delete SDK analytics data.
	 * 
	 * @throws IllegalAccessException
	 * @throws SdkNotActivatedException
	 */
	public static void deleteAnalyticsData() 
			throws SdkNotActivatedException, IllegalAccessException {
		// Deletion is delegated to SdkManager.flushAnalytics; getInstance(false) throws before
		// activation.
		SdkManager sdkManager = SdkManager.getInstance(false);
		sdkManager.flushAnalytics();
	}

	/**
	 * Increases a self defined feature usage count. Only logged if API usage
	 * counting is enabled and analytics is initialized.
	 * 
	 * @param eventName
	 *            name of the event for which usage count is to increase.
	 */
	public static void logAPIUsageEvent(String eventName) {
		try {
			SdkManager sdkManager = SdkManager.getInstance(false);
			// The conditions are checked left to right, so policy and readiness are consulted only
			// when the static switch is on; any false condition makes the call a silent no-op.
			if (isAPIUsageCountEnabled && sdkManager.getPolicy().isAppAnalyticsEnabled() && sdkManager.isAnalyticsReady()) {
				sdkManager.logAnalyticsEvent(eventName);
			}
		} catch (SdkNotActivatedException e) {
			// Both exceptions are logged with the event name and not rethrown, so callers never
			// see activation errors from this method.
			AppLogger.warn(TAG, "SDK not activated for event: " + eventName, e.getMessage());
		} catch (IllegalAccessException e) {
			AppLogger.warn(TAG, "Trying to log event without initializing sdk for event: " + eventName, e.getMessage());
		}
	}
	
	private static AnalyticsSetting getPayloadForAppCategory(Context sdkCallerActivityContext) {
		// A null DlpApplication instance counts as not wrapped.
		DlpApplication dlpApplication = DlpApplication.getInstance();
        String appCategory = "";
        // Wrapped status outranks the Worklight check. A wrapped app with wlclient.properties in
        // its assets is "WrappedWorklightApp" and an unwrapped one with that file is
        // "WorklightApp". A wrapped app without it is "WrappedApp", and an app that is neither is
        // "NormalSDKApp".
        if(dlpApplication != null && dlpApplication.isWrappedApplication() && isWorklightApp(sdkCallerActivityContext)) {
            appCategory = "WrappedWorklightApp";
        } else if(dlpApplication != null && dlpApplication.isWrappedApplication()) {
            appCategory = "WrappedApp";
        } else if(isWorklightApp(sdkCallerActivityContext.getApplicationContext())) {
			appCategory = "WorklightApp";
        } else {
            appCategory = "NormalSDKApp";
        }

		return new AnalyticsSetting("App Category", appCategory);
	}

	private static boolean isWorklightApp(Context context) {
		boolean IsWorklightApp = false;
		try {
			// Only the top level of the assets folder is listed, so the marker file must sit there
			// and not in a subfolder; an IOException counts as not Worklight.
			String[] mFiles = context.getAssets().list("");
			List FilesList = Arrays.asList(mFiles);

			if(FilesList.contains("wlclient.properties")) {
				return true;
			}
		} catch (IOException e) {}

		return IsWorklightApp;
	}
	
	public static void setIsAPIUsageCountEnabled(boolean isEnabled) {
		isAPIUsageCountEnabled = isEnabled;
	}

	private static AnalyticsSetting getPayloadForAppSDKVersion() {
		// The version number from MaaS360SDK is stored in its string form.
		return new AnalyticsSetting("SDK Version", String.valueOf(MaaS360SDK.getSDKVersion()));
	}
}
