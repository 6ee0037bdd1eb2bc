/*
 * Menu-item listener that starts a dial action for the stored user id through IntentUtils.dial
 * with the stored context, and reports every click as handled.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Context;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.support.IntentUtils;

public class DialItemClickListener implements MenuItem.OnMenuItemClickListener{
	Context context;
	String userId;
	
	DialItemClickListener(Context context, String userId){
		this.context = context;
		this.userId = userId;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		IntentUtils.dial(context, userId);
		return true;
	}
}
