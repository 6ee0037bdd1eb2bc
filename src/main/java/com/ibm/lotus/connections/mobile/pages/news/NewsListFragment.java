/*
 * List page for news whose options menu adds a sharebox entry: the add item is inflated only when
 * ShareboxDialog reports the sharebox available, and selecting it opens that dialog in place of
 * the inherited handling.
 */
package com.ibm.lotus.connections.mobile.pages.news;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.CursorListConfig;
import com.ibm.lotus.connections.mobile.pages.ListPageFragment;
import com.ibm.lotus.connections.mobile.pages.homescreen.ShareboxDialog;

public class NewsListFragment extends ListPageFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";

	/**
	 * Builds and configures the fragment in one step, so callers pass the title and data source
	 * together.
	 */
	public static NewsListFragment createWithTitle(String title, CursorListConfig dataSource) {
		NewsListFragment dialog = new NewsListFragment();
		dialog.configure(title, dataSource);
		return dialog;
	}

	@Override
	protected boolean shouldShowOptionsMenu() {
		return true;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		if (ShareboxDialog.isShareboxAvailable()) {
			menuInflater.inflate(R.menu.add_menu, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		final boolean value;
		// The add item is consumed here; every other item goes to the superclass.
		if (menuItem.getItemId() == R.id.menu_add) {
			ShareboxDialog.showDialog(this);
			value = true;
		} else {
			value =  super.onOptionsItemSelected(menuItem);
		}
		return value;
	}
}
