/*
 * Application base that wires logging, an MDM layer and activity tracking into process start.
 * onCreate initializes logging unless it is disabled, hands the application to MDM, then registers
 * itself for activity callbacks, of which only creation is forwarded to MDM. Clipboard lookups
 * through getSystemService go to MDM first, so it can substitute its own manager. A static
 * provider, created lazily on first request, supplies default SharedPreferences.
 */
package com.pelrara.android.common;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

public class BaseApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
	
	public interface PreferencesProvider {
		SharedPreferences getPreferences();
	}
	
	protected static PreferencesProvider preferencesProvider;
	protected boolean loggingDisabled = false;
	protected boolean resumed = false;
	protected boolean paused = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		//Initialize logging.
		if (!loggingDisabled) {
			AppLogger.initialize(this);
		}
		
		MDM.instance().applicationInit(this);
		// Registered after applicationInit, so MDM is initialized before any activity creation is
		// forwarded to it.
		registerActivityLifecycleCallbacks(this);
	}
	
	// MultiDex implementation
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
	
	public static SharedPreferences getDefaultPreferences(final Context context) {
		// The first call installs a provider bound to that call's context; every later call reuses
		// the stored provider and ignores its own context argument.
		if (preferencesProvider == null) {
			preferencesProvider = new PreferencesProvider() {
				public SharedPreferences getPreferences() {
					return PreferenceManager.getDefaultSharedPreferences(context);
				}
			};
		}
		
		return preferencesProvider.getPreferences();
	}
	
	public static PreferencesProvider getPreferencesProvider() {
		return preferencesProvider;
	}
	
	@Override
	public Object getSystemService(String name) {
		Object mdmClipboardManager = null;
		
		if (name.equals(Context.CLIPBOARD_SERVICE) || name.equals("clipboardEx")) {
			ClipboardManager clipboard = (ClipboardManager)super.getSystemService(Context.CLIPBOARD_SERVICE);
			Object clipboardEx = null;
			try {
				// Any exception here leaves clipboardEx null, and the lookup carries on with the
				// standard clipboard alone.
				clipboardEx = super.getSystemService("clipboardEx");
			} catch (Exception e) {
				//swallow exception.
			}
			mdmClipboardManager = MDM.instance().getCustomClipboardManager(name, this, clipboard, clipboardEx);
			
			// A null from MDM falls through to the platform service for the requested name.
			if (mdmClipboardManager != null) {
				return mdmClipboardManager;
			}
		}
		
		return super.getSystemService(name);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		MDM.instance().activityCreated(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		//do nothing.
	}

	@Override
	public void onActivityPaused(Activity activity) {
		//do nothing.
	}

	@Override
	public void onActivityResumed(Activity activity) {
		//do nothing.
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		//do nothing.
	}

	@Override
	public void onActivityStarted(Activity activity) {
		//do nothing.
	}

	@Override
	public void onActivityStopped(Activity activity) {
		//do nothing.
	}
}
