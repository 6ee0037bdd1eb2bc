/*
 * A menu-item listener that sends the stored URL by SMS through IntentUtils and reports the click
 * as handled.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Context;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.support.IntentUtils;

public class ShareItemClickListener implements MenuItem.OnMenuItemClickListener {

	Context context;
	String url;

	/**
	 * Package-private, so only classes in this package create it.
	 */
	ShareItemClickListener(Context context, String url) {

		this.context = context;
		this.url = url;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		IntentUtils.sendSms(this.context, url);
		return true;
	}
}
