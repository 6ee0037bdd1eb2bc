/*
 * Activity base class that routes lifecycle events, user interaction, system-service lookups and
 * outgoing activity launches through the MaaS360SSOActivityUtils singleton. Each lifecycle hook
 * calls the superclass first and then hands the activity to the utility. Each start-activity
 * override passes a non-null intent to filterIntent, or a non-empty array to filterIntents, and
 * launches only what comes back. A null result drops the launch silently, and the two
 * startActivityIfNeeded variants then report false. Null intents and null or empty arrays skip
 * filtering and go straight to the superclass, so the platform handles those cases as it normally
 * would.
 */
package com.zalrenex.maas360sdk.external;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;

import com.zalrenex.maas360sdk.util.MaaS360SSOActivityUtils;

/**
 * Marks the class as built against API 16, which is where the launch overloads that take an
 * options Bundle were added.
 */
@TargetApi(16)
public class MaaS360SSOActivity extends Activity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The utility receives the activity only after super.onCreate has run, so the platform's
		// setup of the activity is already in place when it acts.
		MaaS360SSOActivityUtils.getInstance().onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MaaS360SSOActivityUtils.getInstance().onResume(this);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		MaaS360SSOActivityUtils.getInstance().onUserInteraction(this);
	}

	@Override
	public Object getSystemService(final String name) {
		Object service = super.getSystemService(name);
		// The utility receives the platform's service together with the activity and the service
		// name, and it may return a different object. A null return makes the method fall back to
		// a second superclass lookup.
		service = MaaS360SSOActivityUtils.getInstance().getSystemService(service, this, name);
		if (service != null) {
			return service;
		} else {
			return super.getSystemService(name);
		}
	}

	@Override
	public void startActivities(final Intent[] intents) {
		// Null or empty arrays are passed through unfiltered, so the platform deals with them
		// exactly as it would without this class.
		if ((intents == null) || (intents.length <= 0)) {
			super.startActivities(intents);
		} else {
			final Intent[] newIntents = MaaS360SSOActivityUtils.getInstance().filterIntents(this, intents);
			// A null array from filterIntents cancels the whole batch, and not just individual
			// entries.
			if (newIntents != null) {
				super.startActivities(newIntents);
			}
		}
	}

	@Override
	public void startActivities(final Intent[] intents, final Bundle options) {
		if ((intents == null) || (intents.length <= 0)) {
			super.startActivities(intents, options);
		} else {
			final Intent[] newIntents = MaaS360SSOActivityUtils.getInstance().filterIntents(this, intents);
			if (newIntents != null) {
				super.startActivities(newIntents, options);
			}
		}
	}

	@Override
	public void startActivity(final Intent intent) {
		// A null intent bypasses the filter and reaches the superclass unchanged.
		if (intent == null) {
			super.startActivity(intent);
		} else {
			final Intent newIntent = MaaS360SSOActivityUtils.getInstance().filterIntent(this, intent);
			// A null result from filterIntent means nothing is started, and the caller gets no
			// signal. The same pattern repeats in every overload below.
			if (newIntent != null) {
				super.startActivity(newIntent);
			}
		}
	}

	@Override
	public void startActivity(final Intent intent, final Bundle options) {
		if (intent == null) {
			super.startActivity(intent, options);
		} else {
			final Intent newIntent = MaaS360SSOActivityUtils.getInstance().filterIntent(this, intent);
			if (newIntent != null) {
				super.startActivity(newIntent, options);
			}
		}
	}

	@Override
	public void startActivityForResult(final Intent intent,
			final int requestCode) {
		if (intent == null) {
			super.startActivityForResult(intent, requestCode);
		} else {
			final Intent newIntent = MaaS360SSOActivityUtils.getInstance().filterIntent(this, intent);
			if (newIntent != null) {
				super.startActivityForResult(newIntent, requestCode);
			}
		}
	}
	
	@Override
	public void startActivityForResult(final Intent intent,
			final int requestCode,  final Bundle options) {
		if (intent == null) {
			super.startActivityForResult(intent, requestCode, options);
		} else {
			final Intent newIntent = MaaS360SSOActivityUtils.getInstance().filterIntent(this, intent);
			if (newIntent != null) {
				super.startActivityForResult(newIntent, requestCode, options);
			}
		}
	}

	@Override
	public void startActivityFromChild(final Activity child,
			final Intent intent, final int requestCode) {
		if (intent == null) {
			super.startActivityFromChild(child, intent, requestCode);
		} else {
			final Intent newIntent = MaaS360SSOActivityUtils.getInstance().filterIntent(this, intent);
			if (newIntent != null) {
				super.startActivityFromChild(child, newIntent, requestCode);
			}
		}
	}

	@Override
	public void startActivityFromChild(final Activity child,
			final Intent intent, final int requestCode, final Bundle options) {
		if (intent == null) {
			super.startActivityFromChild(child, intent, requestCode, options);
		} else {
			final Intent newIntent = MaaS360SSOActivityUtils.getInstance().filterIntent(this, intent);
			if (newIntent != null) {
				super.startActivityFromChild(child, newIntent, requestCode, options);
			}
		}
	}
	
	@Override
	public void startActivityFromFragment(final Fragment fragment,
			final Intent intent, final int requestCode) {
		if (intent == null) {
			super.startActivityFromFragment(fragment, intent, requestCode);
		} else {
			final Intent newIntent = MaaS360SSOActivityUtils.getInstance().filterIntent(this, intent);
			if (newIntent != null) {
				super.startActivityFromFragment(fragment, newIntent, requestCode);
			}
		}
	}

	@Override
	public void startActivityFromFragment(final Fragment fragment,
			final Intent intent, final int requestCode, final Bundle options) {
		if (intent == null) {
			super.startActivityFromFragment(fragment, intent, requestCode, options);
		} else {
			final Intent newIntent = MaaS360SSOActivityUtils.getInstance().filterIntent(this, intent);
			if (newIntent != null) {
				super.startActivityFromFragment(fragment, newIntent, requestCode, options);
			}
		}
	}

	@Override
	public boolean startActivityIfNeeded(final Intent intent,
			final int requestCode) {
		if (intent == null) {
			return super.startActivityIfNeeded(intent, requestCode);
		} else {
			final Intent newIntent = MaaS360SSOActivityUtils.getInstance().filterIntent(this, intent);
			// When the filter drops the intent, the method returns false without launching, just
			// as if no launch had been needed.
			return newIntent != null ? super.startActivityIfNeeded(newIntent, requestCode) : false;
		}
	}

	@Override
	public boolean startActivityIfNeeded(final Intent intent,
			final int requestCode, final Bundle options) {
		if (intent == null) {
			return super.startActivityIfNeeded(intent, requestCode, options);
		} else {
			final Intent newIntent = MaaS360SSOActivityUtils.getInstance().filterIntent(this, intent);
			return newIntent != null ? super.startActivityIfNeeded(newIntent, requestCode, options) : false;
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// The superclass runs first. The utility then receives the newly delivered intent and not
		// the one returned by getIntent.
		MaaS360SSOActivityUtils.getInstance().onNewIntent(intent, this);
	}
	
	@Override
	public void onActionModeStarted(ActionMode mode) {
		super.onActionModeStarted(mode);
        // Only the action mode's menu is handed on, together with this activity.
        MaaS360SSOActivityUtils.getInstance().onActionModeStarted(mode.getMenu(), this);
	}
	
	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		// This is a static call that takes only the new mode flag and no activity.
		MaaS360SSOActivityUtils.onMultiWindowModeChanged(isInMultiWindowMode);
	}
}
