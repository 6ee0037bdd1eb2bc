/*
 * Activity base class that hands each lifecycle callback, system-service lookup and start-activity
 * overload to the shared ActivityDlpHandler. Outgoing intents are filtered before reaching the
 * platform. A null intent or empty array goes straight to super unfiltered, and when filtering
 * removes everything nothing is started. The no-app handling is done inside the handler, so these
 * overrides simply return or report false. Subclasses that override these methods must call super
 * for the policy to apply.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class MaaS360SecureActivity extends Activity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the window already exists when FLAG_SECURE is set and the
		// rooted check runs.
		ActivityDlpHandler.getInstance().onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityDlpHandler.getInstance().onResume(this);
	}

	@Override
	public Object getSystemService(final String name) {
		// The handler returns null for services it does not wrap, or when the platform returned
		// null; in that case super is asked for the service a second time.
		final Object systemService = ActivityDlpHandler.getInstance().getSystemService(super.getSystemService(name),this, name);
		if(systemService==null){
			return super.getSystemService(name);
		}else{
			return systemService;
		}
	}

	@Override
	public void startActivities(final Intent[] intents) {
		// Null or empty input goes to the platform unchanged, so its own handling of such input is
		// kept.
		if (intents == null || intents.length == 0) {
			super.startActivities(intents);
		} else {
			final Intent[] processedIntents=ActivityDlpHandler.getInstance().filterIntents(this, intents);
			// Null means every intent was dropped and the handler already ran its no-app handling,
			// so nothing is started.
			if(processedIntents!=null)
			super.startActivities(processedIntents);
		}
	}

	/**
	 * The options overloads carry TargetApi because the Bundle variants exist only from Jelly Bean
	 * on.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void startActivities(final Intent[] intents, final Bundle options) {
		if (intents == null || intents.length == 0) {
			super.startActivities(intents, options);
		} else {
			final Intent[] processedIntents=ActivityDlpHandler.getInstance().filterIntents(this, intents);
			if(processedIntents!=null)
			super.startActivities(processedIntents, options);
		}
	}

	@Override
	public void startActivity(final Intent intent) {
		if (intent == null) {
			super.startActivity(intent);
		} else {
			// filterIntent returns null when the intent is blocked, and nothing is started in that
			// case.
			final Intent processedIntent=ActivityDlpHandler.getInstance().filterIntent(this, intent);
			if(processedIntent!=null)
			super.startActivity(processedIntent);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void startActivity(final Intent intent, final Bundle options) {
		if (intent == null) {
			super.startActivity(intent, options);
		} else {
			final Intent processedIntent=ActivityDlpHandler.getInstance().filterIntent(this, intent);
			if(processedIntent!=null)
			super.startActivity(processedIntent,options);
		}
	}

	@Override
	public void startActivityForResult(final Intent intent, final int requestCode) {

		if (intent == null) {
			super.startActivityForResult(intent, requestCode);
		} else {
			// When the intent is blocked, no activity starts, so no onActivityResult arrives for
			// this request code.
			final Intent processedIntent=ActivityDlpHandler.getInstance().filterIntent(this, intent);
			if(processedIntent!=null)
			super.startActivityForResult(processedIntent, requestCode);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void startActivityForResult(final Intent intent,
			final int requestCode, final Bundle options) {
		if (intent == null) {
			super.startActivityForResult(intent, requestCode, options);
		} else {
			final Intent processedIntent=ActivityDlpHandler.getInstance().filterIntent(this, intent);
			if(processedIntent!=null)
			super.startActivityForResult(processedIntent, requestCode,options);
		}
	}

	@Override
	public void startActivityFromChild(final Activity child,
			final Intent intent, final int requestCode) {
		if (intent == null) {
			super.startActivityFromChild(child, intent, requestCode);
		} else {
			// Filtering uses this activity as the context, not the child that asked for the start.
			final Intent processedIntent=ActivityDlpHandler.getInstance().filterIntent(this, intent);
			if(processedIntent!=null)
			super.startActivityFromChild(child, processedIntent, requestCode);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void startActivityFromChild(final Activity child,
			final Intent intent, final int requestCode, final Bundle options) {
		if (intent == null) {
			super.startActivityFromChild(child, intent, requestCode, options);
		} else {
			final Intent processedIntent=ActivityDlpHandler.getInstance().filterIntent(this, intent);
			if(processedIntent!=null)
			super.startActivityFromChild(child, processedIntent, requestCode, options);
		}
	}

	@Override
	public void startActivityFromFragment(final Fragment fragment,
			final Intent intent, final int requestCode) {
		if (intent == null) {
			super.startActivityFromFragment(fragment, intent, requestCode);
		} else {
			// As with children, the hosting activity rather than the fragment is the filtering
			// context.
			final Intent processedIntent=ActivityDlpHandler.getInstance().filterIntent(this, intent);
			if(processedIntent!=null)
			super.startActivityFromFragment(fragment, processedIntent, requestCode);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void startActivityFromFragment(final Fragment fragment,
			final Intent intent, final int requestCode, final Bundle options) {
		if (intent == null) {
			super.startActivityFromFragment(fragment, intent, requestCode,
					options);
		} else {
			final Intent processedIntent=ActivityDlpHandler.getInstance().filterIntent(this, intent);
			if(processedIntent!=null)
			super.startActivityFromFragment(fragment, processedIntent,requestCode, options);
		}
	}

	@Override
	public boolean startActivityIfNeeded(final Intent intent,
			final int requestCode) {
		if (intent == null) {
			return super.startActivityIfNeeded(intent, requestCode);
		} else {
			final Intent processedIntent=ActivityDlpHandler.getInstance().filterIntent(this, intent);
			// A blocked intent reports false, the same result as when the platform chooses not to
			// start the activity.
			if(processedIntent!=null)
			return super
					.startActivityIfNeeded(processedIntent, requestCode);
			else
				return false;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public boolean startActivityIfNeeded(final Intent intent,
			final int requestCode, final Bundle options) {
		if (intent == null) {
			return super
					.startActivityIfNeeded(intent, requestCode, options);
		} else {
			// Same blocking behaviour as the two-argument form, with the options passed through
			// when the intent survives.
			final Intent processedIntent=ActivityDlpHandler.getInstance().filterIntent(this, intent);
			
			if(processedIntent!=null)
			return super.startActivityIfNeeded(processedIntent,requestCode, options);
			else
				return false;
		}

	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Called after super.onNewIntent so the screenshot and rooted checks run again for the
		// reused activity.
		ActivityDlpHandler.getInstance().onNewIntent(intent,this);
	}

}
