/*
 * Supplies the tag-specific parts of a search facet list: tag facets read from the shared search
 * state, the tag row layout, its container, titles, fragment tag, header text and empty message.
 * This class does not override bindFacetRow, so tag rows use the inherited row binding unchanged.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.search.model.SearchFacet;

import java.util.List;

public class TagSearchFilter extends SearchFacetFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example, " +
			"5724-S68, Copyright Example Corp. 2015 " + //$NON-NLS-1$
			"   All Rights Reserved. US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted by GSA ADP Schedule " +
			"Contract with Example Corp."; //$NON-NLS-1$

	@Override
	protected String getFacetType() {
		return "Tag";
	}

	@Override
	protected List<SearchFacet> getFacets() {
		// The facets are read from the search state on every call, so the list always reflects the
		// latest search.
		return getSearchState().getTagFacets();
	}

	@Override
	protected int getItemLayout() {
		return R.layout.list_item_search_tag;
	}

	@Override
	public int getContainerId() {
		return R.id.search_tag_filter_container;
	}

	@Override
	public int getTitleResId() {
		return R.string.tags;
	}

	@Override
	public int getDefaultMode() {
		return 4;
	}

	@Override
	public String getTagName() {
		return "tagFragmentSearchFilterTags"; //$NON-NLS-1$
	}

	@Override
	protected int getFacetHeaderRes() {
		return R.string.related_tags_all_caps;
	}

	@Override
	protected String getEmptyMessage() {
		return getString(R.string.related_tags_not_found);
	}
}
