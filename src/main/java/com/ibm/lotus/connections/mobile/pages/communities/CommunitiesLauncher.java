/*
 * Extends the common launch sequence with one final step that starts the community redirect
 * activity. It forwards the launcher's extras so the redirect can read the action and community
 * id. The step is guarded by the active account check.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Intent;

import com.ibm.lotus.connections.mobile.pages.ConnectionsCommonLauncher;
import com.ibm.lotus.connections.mobile.pages.config.ActiveAccountCheck;
import com.pelrara.android.common.Condition;
import com.pelrara.android.common.launch.LaunchSequenceItem;

import java.util.ArrayList;
import java.util.List;

public class CommunitiesLauncher extends ConnectionsCommonLauncher {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015" +
			"    All Rights Reserved. " +
			"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP " +
			"Schedule Contract with Example Vendor.";
	
	@Override
	protected void getLaunchItems(List<LaunchSequenceItem> result) {
		// The superclass items are added first, so the redirect step comes after them in the
		// sequence.
		super.getLaunchItems(result);

		Intent intent = new Intent(this, CommunitiesLauncherRedirectActivity.class);
		intent.putExtras(getExtras());
		List<Condition> conditionsA = new ArrayList<Condition>();
		conditionsA.add(ActiveAccountCheck.INSTANCE);
		// The three boolean flags are passed through unchanged to LaunchSequenceItem.
		result.add(new LaunchSequenceItem(conditionsA, intent, false, true, true));
	}
}
