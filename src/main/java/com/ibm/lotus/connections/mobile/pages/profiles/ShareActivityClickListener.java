/*
 * A menu-item listener that sends the stored URL by email through IntentUtils and reports the
 * click as handled.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.app.Activity;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.support.IntentUtils;

public class ShareActivityClickListener implements MenuItem.OnMenuItemClickListener {
	
	Activity activity;
	String url;
	
	/**
	 * Package-private, so only classes in this package create it.
	 */
	ShareActivityClickListener(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		IntentUtils.sendEmail(activity, url);
		return true;
	}
}
