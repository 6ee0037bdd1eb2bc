package com.ibm.lotus.connections.mobile.pages.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Receiver that opens the contact whose uid is given as a query parameter of the data uri.
 */
public class ContactsReceiver extends BroadcastReceiver {
    @SuppressWarnings("unused")
    private final static String COPYRIGHT =
        "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    " +
        "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA " +
        "ADP Schedule Contract with Example Corp.";

	@Override
	public void onReceive(Context context, Intent received) {
		Uri uri = received.getData();
		String uid = null;
		
		// Uri.getQueryParameter throws on opaque uris, so only hierarchical ones are read.
		if(uri != null && uri.isHierarchical())
		{
			// The parameter name is the value of Intent.EXTRA_UID, not the "uid" key used by
			// ContactsLauncher.
			uid= uri.getQueryParameter(Intent.EXTRA_UID);
		}
		
		// With an empty or absent uid the broadcast is ignored and nothing is started.
		if (!TextUtils.isEmpty(uid)) {

			Intent i = ContactUtils.createLauncherIntent(context, uid);
			// The Intent must have Intent.FLAG_ACTIVITY_NEW_TASK set
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

		}
	}
}
