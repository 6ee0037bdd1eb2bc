/*
 * Launches the app for a contact: setExtras copies the launch uri's uid query parameter into the
 * extras as Intent.EXTRA_UID, and getLaunchItems appends, after the base launch items, a step that
 * starts ContactsLauncherRedirectActivity with the extras.
 */
package com.ibm.lotus.connections.mobile.pages.contacts;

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

/**
 * Launcher that passes the uid query parameter of the launch uri on to the contact redirect activity.
 */
public class ContactsLauncher extends ConnectionsCommonLauncher {
    @SuppressWarnings("unused")
    private final static String COPYRIGHT =
        "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    " +
        "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA " +
        "ADP Schedule Contract with Example Corp.";

	protected static final String KEY_UID = "uid";

	@Override
	protected void getLaunchItems(List<LaunchSequenceItem> items) {
		super.getLaunchItems(items);

		Intent contactsLauncherRedirect = new Intent(this, ContactsLauncherRedirectActivity.class);
		contactsLauncherRedirect.putExtras(getExtras());
		List<Condition> conditions = new ArrayList<Condition>();
		// An active account is the only condition attached to this step.
		conditions.add(ActiveAccountCheck.INSTANCE);
		items.add(new LaunchSequenceItem(conditions, contactsLauncherRedirect, false, true, true));
	}

	@Override
	protected Bundle setExtras(Uri uri, Bundle extras) {

		// An absent or empty uid leaves the extras unchanged; for a uri ending in ?uid=42 the
		// extras get EXTRA_UID "42".
		if (!TextUtils.isEmpty(uri.getQueryParameter(KEY_UID))) {
			extras.putString(Intent.EXTRA_UID, uri.getQueryParameter(KEY_UID));
		}
		return extras;
	}
}
