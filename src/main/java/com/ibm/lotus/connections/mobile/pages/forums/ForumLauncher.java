/*
 * Handles forum links. It copies the uid and topicId query parameters of the incoming URI into the
 * launch extras, then appends a launch step that requires an active account and targets
 * ForumLauncherRedirectActivity with those same extras.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.ConnectionsCommonLauncher;
import com.ibm.lotus.connections.mobile.pages.config.ActiveAccountCheck;
import com.pelrara.android.common.Condition;
import com.pelrara.android.common.launch.LaunchSequenceItem;

import java.util.ArrayList;
import java.util.List;

public class ForumLauncher extends ConnectionsCommonLauncher{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	protected static final String KEY_TOPIC_ID = "topicId";

	@Override
	protected void getLaunchItems(List<LaunchSequenceItem> launchItems) {
		super.getLaunchItems(launchItems);
		// add active account check
		Intent backupIntent = new Intent(this, ForumLauncherRedirectActivity.class);
		// The redirect intent carries the launcher's extras, which is how the uid and topic id
		// reach ForumLauncherRedirectActivity.
		backupIntent.putExtras(getExtras());
		List<Condition> conditions = new ArrayList<Condition>();
		conditions.add(ActiveAccountCheck.INSTANCE);
		launchItems.add(new LaunchSequenceItem(conditions, backupIntent, false, true, true));
	}
	
	@Override
	protected Bundle setExtras(Uri data, Bundle extras) {
		super.setExtras(data, extras);
		// Empty or absent parameters are skipped, so an extra exists only when the link carried a
		// value; for ?uid=abc&topicId= only EXTRA_UID is stored.
		if (!TextUtils.isEmpty(data.getQueryParameter("uid"))) {
			extras.putString(Intent.EXTRA_UID, data.getQueryParameter("uid"));
		}
		if (!TextUtils.isEmpty(data.getQueryParameter(KEY_TOPIC_ID))) {
			extras.putString(KEY_TOPIC_ID, data.getQueryParameter(KEY_TOPIC_ID));
		}

		return extras;
	}


}
