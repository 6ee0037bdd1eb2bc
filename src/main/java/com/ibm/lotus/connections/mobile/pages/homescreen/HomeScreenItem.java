/*
 * Contract for a home screen entry: an intent to launch and a numeric type.
 */
package com.ibm.lotus.connections.mobile.pages.homescreen;

import android.content.Intent;

public interface HomeScreenItem 
{		
	Intent createIntent();
	int getItemType();
}
