/*
 * Supplies the person-specific parts of a search facet list: person facets read from the shared
 * search state each time, the person row layout, container, titles, fragment tag and empty
 * message. Each row hides its subtitle and shows the person's profile photo, which is loaded using
 * the facet's id after any "Person" prefix is removed.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.search.model.SearchFacet;

import java.util.List;

public class PeopleSearchFilter extends SearchFacetFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example, " +
			"5724-S68, Copyright Example Corp. 2015 " + //$NON-NLS-1$
			"   All Rights Reserved. US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted by GSA ADP Schedule " +
			"Contract with Example Corp."; //$NON-NLS-1$

	@Override
	protected String getFacetType() {
		return "Person";
	}

	@Override
	protected List<SearchFacet> getFacets() {
		return getSearchState().getPersonFacets();
	}

    @Override
    protected void bindFacetRow(View row, Context context, SearchFacet facet, int position) {
		// The subtitle view is hidden on every person row, so the row shows the profile photo in
		// the icon view rather than a second line of text.
		row.findViewById(R.id.itemSubTitle).setVisibility(View.GONE);
		
		ImageView icon = (ImageView)row.findViewById(R.id.itemIcon);
		String id = facet.getId();
		// An id that starts with "Person" loses the prefix and one more separator character, so
		// "Person/abc" becomes "abc". Any other id is passed to the photo loader as it is.
		if(id.startsWith("Person")) {
			id = id.substring("Person".length()+1);
		} 
		ProfileHelper.loadProfilePhoto(icon, id, false);
	}

	@Override
	public int getContainerId() {
		return R.id.search_people_filter_container;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.list_item_person;
	}

	@Override
	public int getTitleResId() {
		return R.string.people;
	}

	@Override
	public int getDefaultMode() {
		return 3;
	}

	@Override
	public String getTagName() {
		return "tagFragmentSearchFilterPeople"; //$NON-NLS-1$
	}

	@Override
	protected String getEmptyMessage() {
		return getString(R.string.related_people_not_found);
	}
	
	@Override
	protected int getFacetHeaderRes() {
		return R.string.related_people_all_caps;
	}
}
