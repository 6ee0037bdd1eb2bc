/*
 * Application base class that routes system-service lookups, activity launches and app visibility
 * through DLP checks. getSystemService first offers the name to SystemServiceProxy for a clipboard
 * wrapper. For the notification service it then tries a NotificationHelper, unless code from
 * PLAY_SERVICES_PACKAGE is on the call stack, and otherwise falls back to the platform service.
 * The four startActivity/startActivities overrides pass intents through ActivityDlpHandler unless
 * isWrappedApplicaion is set, and report a missing target app through MaaS360DLPSDKUtils. A
 * volatile flag is cleared on the first activity resume and set on TRIM_MEMORY_UI_HIDDEN, and it
 * drives the onAppForeground and onAppBackground hooks for subclasses.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.support.multidex.MultiDexApplication;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.logging.AppLogger;

public class DlpApplication extends MultiDexApplication {
	private static final String loggerName=DlpApplication.class.getSimpleName();
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    /**
     * Static handle returned by getInstance; it is assigned in the constructor and again in
     * onCreate, so getInstance already returns this object before onCreate runs.
     */
    private static DlpApplication sharedInstance;
	
	//true until an activity is resumed, set again when the UI gets hidden
	private volatile boolean mAppInBackground = true;
	/**
	 * When a subclass sets this to true, every launch override skips ActivityDlpHandler and starts
	 * the intents unchanged.
	 */
	protected boolean isWrappedApplicaion = false;
	public DlpApplication() {
        super();
		this.sharedInstance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(loggerName, "onCreate()");
		sharedInstance = this;
        MaaS360AppUtils.registerActivityLifeCycleCallbacks(sharedInstance);
	    
		//add listener to get activity status
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks(){

			@Override
			@SuppressLint("NewApi")
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				//no op for now
			}

			@Override
			@SuppressLint("NewApi")
			public void onActivityDestroyed(Activity activity) {
				//no op for now
			}

			@Override
			@SuppressLint("NewApi")
			public void onActivityPaused(Activity activity) {
				//no op for now
			}

			@Override
			@SuppressLint("NewApi")
			public void onActivityResumed(Activity activity) {
				// Only the first resume after the flag was set calls onAppForeground; switching
				// between activities resumes each one, but the flag is already false, so the hook
				// is not repeated.
				if (mAppInBackground) {
					//we were in the background, and now we just became active!
					//reset the flag
					mAppInBackground = false;
					onAppForeground();
				}
			}

			@Override
			@SuppressLint("NewApi")
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				//no op for now
			}

			@Override
			@SuppressLint("NewApi")
			public void onActivityStarted(Activity activity) {
				//no op for now
			}

			@SuppressLint("NewApi")
			@Override
			public void onActivityStopped(Activity activity) {
				//no op for now
			}
			
		});
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Object getSystemService(String name) {
        AppLogger.debug(loggerName, "Call to getSystemService() ",name);
        Object systemService = null;
        Class serviceClass = null;
        try {
            // super.getSystemService(name) is evaluated for every name and handed to the proxy,
            // which returns a wrapper only for clipboard names under an auto-enforce policy; null
            // means the lookup continues below.
            systemService =SystemServiceProxy.getClipboardManager(this.getApplicationContext(), super.getSystemService(name), CopyPasteRestrictChecker.getInstance(), name);
            if (systemService == null) {
                if (name.equals(Context.NOTIFICATION_SERVICE)) {
                    // The current thread's stack is searched for a frame whose text contains
                    // PLAY_SERVICES_PACKAGE; callers from that package get the platform
                    // NotificationManager rather than the NotificationHelper wrapper.
                    StackTraceElement[] cause = Thread.currentThread().getStackTrace();
                    boolean fromPlayServices = false;
					for (StackTraceElement element : cause) {
						if (element.toString().contains(PLAY_SERVICES_PACKAGE)) {
							fromPlayServices = true;
							AppLogger.info(loggerName, "Notification Manager called from Google Play Services");
							break;
						}
					}
                    if (!fromPlayServices) {
	                    systemService = SystemServiceProxy.getNotificationManagerEx(this.getApplicationContext(), super.getSystemService(name), name);
	                    if (systemService != null){
	                    	AppLogger.info(loggerName, "Returning MaaS Notification Manager");
	                    	return systemService;
	                    }
                    }
                }
                // Reached for every name that got no wrapper, including the notification service
                // when called from that package or when the proxy returned null.
                systemService = super.getSystemService(name);
                serviceClass = systemService.getClass();
                AppLogger.debug(loggerName, "Returning ", serviceClass.getCanonicalName());
            }
        }catch (Exception e) {
            // Any Exception or Error from the proxy or the stack scan falls back to the plain
            // platform service instead of propagating.
            AppLogger.error(loggerName,e,"Exception in getSystemService()");
            systemService = super.getSystemService(name);
        }catch (Error e) {
            AppLogger.error(loggerName,e,"Error in getSystemService()");
            systemService = super.getSystemService(name);
        }
        return systemService;
    }
    
    /**
     * simple method to get the singleton instance 
     * @return app instance.
     */
    public static DlpApplication getInstance() {
    	return sharedInstance;
    }
    
    /**
     * When trim memory a safe guard to check if we are going to the background or not
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_UI_HIDDEN marks the app as backgrounded; other levels leave the flag
        // alone, and onAppBackground runs each time this level arrives, even if the flag was
        // already set.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            mAppInBackground = true;
            onAppBackground();
        }
    }
    
    @SuppressLint("NewApi") @Override
    public void startActivities(Intent[] intents) {
        if(isWrappedApplicaion){
            super.startActivities(intents);
        }else{
            // filterIntents returns the intents to launch, or null, in which case nothing is
            // started and the caller gets no error.
            intents = ActivityDlpHandler.getInstance().filterIntents(this, intents);
            if(null != intents){
                try{
                    super.startActivities(intents);
                }catch(ActivityNotFoundException e){
                    // With no app to handle a filtered intent, handleNoAppFoundForIntent runs
                    // instead of the ActivityNotFoundException reaching the caller; the wrapped
                    // path above lets that exception propagate.
                    MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
                }
            }
        }
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        if(isWrappedApplicaion){
            super.startActivities(intents, options);
        }else{
            // Same filtering and fallback as the one-argument startActivities, with options
            // forwarded unchanged.
            intents = ActivityDlpHandler.getInstance().filterIntents(this, intents);
            if(null != intents){
                try{
                    super.startActivities(intents, options);
                }catch(ActivityNotFoundException e){
                    MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
                }
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // A null intent goes straight to the platform, skipping the filter.
        if(isWrappedApplicaion || null == intent){
            super.startActivity(intent);
        }else{
            intent = ActivityDlpHandler.getInstance().filterIntent(this, intent);
            if(null != intent){
                try{
                    super.startActivity(intent);
                }catch(ActivityNotFoundException e){
                    MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
                }
            }
        }
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivity(Intent intent, Bundle options) {
        if(isWrappedApplicaion || null == intent){
            super.startActivity(intent, options);
        }else{
            // Mirrors startActivity(Intent), forwarding the options Bundle after filtering.
            intent = ActivityDlpHandler.getInstance().filterIntent(this, intent);
            if(null != intent){
                try{
                    super.startActivity(intent, options);
                }catch(ActivityNotFoundException e){
                    MaaS360DLPSDKUtils.handleNoAppFoundForIntent(this);
                }
            }
        }
    }

    /**
     * this method will be called when we detect that the application went to the background
     */
	protected void onAppBackground() {
		//optional in sub class to override
	}

    /**
     * this method will be called when we detect that the application came back to the foreground
     */
	protected void onAppForeground() {
		//optional in sub class to override
	}

    /**
     * @return true if the application is wrapped using MaaS360
     */
    public boolean isWrappedApplication() {
        return isWrappedApplicaion;
    }

}
