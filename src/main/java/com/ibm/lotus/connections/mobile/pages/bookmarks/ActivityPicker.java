/*
 * Hosts a search screen limited to the user's activities and hands the tapped result back to the
 * caller. createFragment supplies ActivitySearchFragment, which builds one search section fed by
 * two sources that share its adapter. Tapping a result finishes the activity with RESULT_OK and
 * stores the result in an extra.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.activities.ActivitySearchLoader;
import com.ibm.lotus.connections.mobile.pages.activities.ActivityTitleSearchLoader;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ActionViewSearchActivity;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFragment;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.SearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;

/**
 * Allows the user to select from a list of Activities, then returns the
 * selection in an Intent.
 */
public class ActivityPicker extends ActionViewSearchActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015" +
			"    All Rights Reserved. US Government Users Restricted Rights - Use, " + 
			"duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		return new ActivitySearchFragment();
	}

	/**
	 * The fragment that is shown to allow for searching/selection of an
	 * Activity.
	 */
	public static class ActivitySearchFragment extends SearchFragment {

		@Override
		public String getTitle3() {
			return ServerConfig.getStringFromContext(getActivity(), R.string.search_my_activities_service);
		}
		
		@Override
		protected void setupFragment() {
			setupSearchSections();
		}
		
		@Override
		protected void	showItemToast(SearchResult item) {
			// Instead of showing a toast, this puts the tapped result under the selectionExtra
			// key, sets RESULT_OK and closes the picker, so the caller receives it in
			// onActivityResult.
			Intent dataExtra = new Intent();
			dataExtra.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", item);

			getActivity().setResult(Activity.RESULT_OK, dataExtra);
			getActivity().finish();
		}
		
		protected void setupSearchSections() {
			// The section title uses the same string as getTitle3.
			SearchSection myActivitiesSection = new SearchSection(ServerConfig.getStringFromContext(getActivity(), R.string.search_my_activities_service));
			ArrayList<SearchSource> myActivitiesSectionSources = new ArrayList<SearchSource>();

			// Both sources write into the section's adapter. The first loads the My Activities
			// provider URI through the fragment's LoaderManager with the given container id; the
			// second is an ActivityTitleSearchLoader.
			myActivitiesSectionSources.add(new ActivitySearchLoader(getActivity(),
			                                                        getLoaderManager(),
			                                                        ActivitiesProvider.MY_ACTIVITIES_URI,
			                                                        R.id.my_activities_container,
			                                                        myActivitiesSection.getAdapter()));
			
			myActivitiesSectionSources.add(new ActivityTitleSearchLoader(getActivity(), myActivitiesSection.getAdapter()));
			
			myActivitiesSection.setSources(myActivitiesSectionSources);
			
			// Registers the section as the fragment's default scope. setupFragment only calls this
			// method, so this is the only section set up.
			setDefaultScope(myActivitiesSection);
		}
	}
}
