/*
 * Lets the user pick a section of an activity through the search picker screen. setupFragment
 * builds one results section whose rows show each result's subtitle. Two sources feed that
 * section, both bound to the containerIdExtra argument: a loader over the provider's section URI
 * and a server search of activity nodes with nodetype=section. The section then becomes the
 * default scope.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ActionViewSearchActivity;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchPickerFragment;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.CommunityFeedSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.SearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchItemView;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;

import java.util.ArrayList;

/**
 * A modified SearchActivity that allows a user to pick a section from an Activity entry.
 */
public class SectionPicker extends ActionViewSearchActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		// The extras become the fragment arguments and must carry containerIdExtra, which both
		// search sources read.
		return SectionPickerFragment.newInstance(getIntent().getExtras());
	}
	
	public static class SectionPickerFragment extends SearchPickerFragment {
		public static SectionPickerFragment newInstance(Bundle args) {
			SectionPickerFragment frag = new SectionPickerFragment();
			frag.setArguments(args);
			
			return frag;
		}

		@Override
		protected void setupFragment() {
			SearchSection section = new SearchSection(getString(R.string.sections)) {
				@Override
				protected SearchItemView createAdapter() {
					return new SearchItemView() {

						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							// A recycled convertView is reused as is. Only a null one is inflated,
							// with parent passed for layout params but not attached.
							ViewGroup container = (ViewGroup) convertView;
							if (container == null) {
								// The parent's context is cast to an Activity to reach its layout
								// inflater.
								Activity activity = (Activity) parent.getContext();
								container = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.list_item_section,
										parent, false);
							}
							
							SearchResult result = getResult(position);
							bindView(result, container);
							return container;
						}

						@Override
						protected void bindView(SearchResult result, ViewGroup resultView) {
							TextView val = (TextView)resultView.findViewById(R.id.itemTitle);
							// The row shows the result's subtitle, not its title.
							val.setText(result.getSubtitle());
						}
					};
				}
			};
			
			ArrayList<SearchSource> sources = new ArrayList<SearchSource>();
			// Both sources get the section's adapter as their SearchFilterListener and the same
			// container id from initReceiver.
			sources.add(new SectionLoaderSearch(getActivity(),
					getLoaderManager(), section.getAdapter(), initReceiver()));
			sources.add(new ActivitySectionSearch(getActivity(), section.getAdapter(), initReceiver()));
			section.setSources(sources);
			
			setDefaultScope(section);
		}
		
		private String initReceiver() {
			// Returns the containerIdExtra argument, or null when the extra is absent.
			return getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra"); //$NON-NLS-1$
		}
		
		class ActivitySectionSearch extends ActivityEntrySearch {
			public ActivitySectionSearch(Context context,
					SearchFilterListener searchData, String containerId) {
				// Searches the activity service path, scoped by the container id passed on to
				// ActivityEntrySearch.
				super(context,
						"/service/atom2/activity", searchData, containerId); //$NON-NLS-1$
			}

			@Override
			protected void appendExtraParams(Uri.Builder appender) {
				// Adds nodetype=section to the search request that the base class builds.
				appender.appendQueryParameter("nodetype", "section");
			}
		}
		
		class SectionLoaderSearch extends CommunityFeedSource {
			public SectionLoaderSearch(Context context, LoaderManager loaderManager,
					SearchFilterListener searchData, String containerId) {
				// Reads the provider's section URI for this container, using R.id.search_loader as
				// the loader id in the given LoaderManager.
				super(context, loaderManager, ActivitiesProvider.buildSectionUri(containerId), R.id.search_loader, searchData);
			}
		}
	}
}
