/*
 * Activity base that shows a search box in the action bar, expands and focuses it at start, and
 * treats collapsing it as leaving the screen. onCreateOptionsMenu inflates the picker menu, sets
 * up and tints the search view, and registers the activity as the item's expand listener. Expand
 * and collapse events for the search item then go to the onSearchExpanded and onSearchCollapsed
 * hooks. The default collapse hook finishes the activity.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.ViewTinter;

public abstract class ActionViewSearchActivity extends SingleFragmentActivity
		implements MenuItemCompat.OnActionExpandListener {

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_picker_search, menu);
		MenuItem searchItem = SearchUtils.findPickerSearchMenuItem(menu);
		// The search item is made visible explicitly before the search view is set up on it.
		searchItem.setVisible(true);
		SearchView searchView = SearchUtils.setupSearchView(this, searchItem);
		
		//ensure that the search box is always expanded
		searchView.setIconified(false);
		searchView.setQueryHint(getString(R.string.search));
		ViewTinter.tintSearchView(this, searchView);
		
		// Registered here so that the expand call below is reported to this activity through
		// onMenuItemActionExpand.
		MenuItemCompat.setOnActionExpandListener(searchItem, this);
		
		// Subclasses can return false from shouldExpandOnStart to leave the box collapsed.
		// Otherwise the item expands, the view takes focus, and the view is told that its window
		// has focus.
		if(shouldExpandOnStart()){
			MenuItemCompat.expandActionView(searchItem);
			searchView.requestFocus();			
			searchView.onWindowFocusChanged(true);
		}
		return true;
	}
	
	@Override
	public SearchScope prepareFloatingMenu() {
		return null;
	}
	
	protected boolean shouldExpandOnStart() {
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		boolean handled = false;
		// Only the picker search item is handled. Any other item gets false, which under the
		// listener contract stops that item from expanding.
		if (item.getItemId() == R.id.menu_picker_search) {
			item.getActionView().requestFocus();
			onSearchExpanded();
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.menu_picker_search) {
			onSearchCollapsed();
			handled = true;
		}
		return handled;
	}
	
	protected void onSearchExpanded() {
		
	}
	
	/**
	 * By default, closing the search box ends the activity. Override this to keep the screen open
	 * after the search collapses.
	 */
	protected void onSearchCollapsed() {
		finish();
	}

}
