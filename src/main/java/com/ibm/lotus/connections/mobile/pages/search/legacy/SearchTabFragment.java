/*
 * Shows the first two scopes as two radio tabs. Checking tab one selects scope 0 and unchecking it
 * selects scope 1. With fewer than two scopes, both tabs are hidden. loadScope keeps tab one in
 * step with the current scope.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.ibm.lotus.connections.mobile.R;

/**
 * Search fragment that shows the first two scopes as tabs.
 */
public abstract class SearchTabFragment extends ScopedSearchFragment2 {
	RadioButton tabOneRadio;

	@Override
	protected int getLayoutResId() {
		return R.layout.tabbed_search_fragment;
	}

	@Override
	protected void bindViews() {
		tabOneRadio = (RadioButton) container.findViewById(R.id.tabOne);
		RadioButton tabTwoRadio = (RadioButton) container.findViewById(R.id.tabTwo);
		// Both names are read, so tabs are only filled when there are at least two scopes.
		if (scopes.size() > 1) {
			tabOneRadio.setText(scopes.get(0).getName());
			tabTwoRadio.setText(scopes.get(1).getName());
			// This is checked before the listener is attached, so the initial check does not call
			// selectScope.
			tabOneRadio.setChecked(true);
			tabOneRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					selectScope(isChecked ? 0 : 1);
				}
			});
		} else {
			tabOneRadio.setVisibility(View.GONE);
			tabTwoRadio.setVisibility(View.GONE);
		}
	}

	@Override
	protected void loadScope() {
		tabOneRadio.setChecked(scope == 0);
	}
}
