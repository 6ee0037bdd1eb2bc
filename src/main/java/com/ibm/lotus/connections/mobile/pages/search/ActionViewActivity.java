/*
 * Adds a lazily built SearchView to the support action bar for single-fragment activities.
 * createSearchView builds it once and places it in the action bar as a full-width custom view. It
 * also tints the icons, expands the field, wires the subclass's query listener and hint, and
 * applies the app's text-direction setting. Later calls return the same view. Subclasses supply
 * the listener and may override updateHomeButton and the hint.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.support.v7.widget.SearchView;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;

public abstract class ActionViewActivity extends SingleFragmentActivity {
	protected SearchView searchView;

	protected SearchView createSearchView() {
		// Everything below runs only on the first call.
		if (searchView == null) {
			searchView = new SearchView(getSupportActionBar().getThemedContext()) {
				@Override
				public void onWindowFocusChanged(boolean hasFocus) {                    
					super.onWindowFocusChanged(hasFocus);

					// The default updateHomeButton returns true, so focus is kept. A subclass that
					// returns false makes the field drop focus on every window focus change.
					if (!updateHomeButton(hasFocus)) {
						// If the subclass does not handle the focus change,
						// remove the focus from the search field
						this.clearFocus();
					}
				}

				@Override
				public void setLayoutParams(ViewGroup.LayoutParams params) {
					// Make sure we always take up the entire width of the enclosing view
					params.width = ViewGroup.LayoutParams.FILL_PARENT;
					super.setLayoutParams(params);
				}
			};
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setCustomView(searchView);
			getSupportActionBar().setDisplayShowCustomEnabled(true);

			// Tint the icons in the SearchView
			ViewTinter.tintSearchViewIcons(this, searchView, true);
			
			// Not iconified, so the field shows expanded rather than as a search icon.
			searchView.setIconified(false);
			searchView.setOnQueryTextListener(getQueryListener());

			applyQueryHint();

			// Only sets the field's text direction, and it needs searchView to be assigned
			// already.
			getSearchState();
		}
		return searchView;
	}

	protected boolean updateHomeButton(boolean hasFocus)
	{
		return true;
	}
	
	private void getSearchState() {
		// Skipped entirely when the UI config reports no text-direction support.
		if (ConnectionsApplication.getUiConfig().isTextDirectionSupported()) {
			int direction;
			// Settings 1, 2 and 3 map to view direction values 3, 4 and 1. Any other setting gives
			// -1, which leaves the view's direction unchanged.
			switch (AppSettings.getInstance().getTextDirection()) {
			case 1:
				direction = 3;
				break;
			case 2:
				direction = 4;
				break;
			case 3:
				direction = 1;
				break;
			default:
				direction = -1;
				break;
			}
			if (direction != -1) {
				searchView.setTextDirection(direction);
			}
		}
	}


	/**
	 * Apply a default query hint to the search field
	 */
	protected void applyQueryHint() {
		searchView.setQueryHint(getSearchHint());
	}

	protected String getSearchHint() {
		return getString(R.string.search);
	}

	protected abstract SearchView.OnQueryTextListener getQueryListener();
}
