/*
 * Replaces the pager activity's container with the display-options pager layout, which is inflated
 * without a parent.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;

public abstract class DisplayOptionsSpinnerDropDownFragmentActivity extends PagerSpinnerDropDownFragmentActivity {
	@Override
	protected void setupContainer() {
		ViewGroup vg = (ViewGroup)getLayoutInflater().inflate(R.layout.display_options_view_pager,null);
		setContentView(vg);
	}
	
}
