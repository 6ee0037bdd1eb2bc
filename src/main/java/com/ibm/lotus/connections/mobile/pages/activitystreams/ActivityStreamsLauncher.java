/*
 * Adds one step to the inherited launch sequence: an intent to the redirect activity that carries
 * this launcher's extras and data URI, gated by the active-account check.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.content.Intent;

import com.ibm.lotus.connections.mobile.pages.ConnectionsCommonLauncher;
import com.ibm.lotus.connections.mobile.pages.config.ActiveAccountCheck;
import com.pelrara.android.common.Condition;
import com.pelrara.android.common.launch.LaunchSequenceItem;

import java.util.ArrayList;
import java.util.List;

public class ActivityStreamsLauncher extends ConnectionsCommonLauncher {

	@Override
	protected void getLaunchItems(List<LaunchSequenceItem> items) {
		// The parent's items are added first, so the redirect step is appended after them.
		super.getLaunchItems(items);

		Intent intent = new Intent(this, ActivityStreamsLauncherRedirectActivity.class);
		intent.putExtras(getExtras());
		intent.setData(getIntent().getData());

		List<Condition> conditions = new ArrayList<Condition>();
		conditions.add(ActiveAccountCheck.INSTANCE);

		// The named locals label the positional boolean arguments of LaunchSequenceItem.
		boolean isLaunchActivity = false;
		boolean isPublishActionHandler = true;
		boolean allowNotInstalledBypass = true;
		LaunchSequenceItem item = new LaunchSequenceItem(conditions, intent,
				isLaunchActivity, isPublishActionHandler, allowNotInstalledBypass);
		items.add(item);
	}
}
