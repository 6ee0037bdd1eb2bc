/*
 * Binds facet rows by casting each cursor model to SearchFacet and writing its label into
 * itemTitle, so subclasses can extend bindFacetItem.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.search.model.SearchFacet;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class SearchFacetListAdapter extends SearchResultsAdapter
{
	@Override
	protected void bindItem(View view, Context context, StorableModelObject model, int position)
	{
		SearchFacet doc = (SearchFacet) model;
		bindFacetItem(view, context, doc, position);
	}

	SearchFacetListAdapter(Context context, ModelProvider modelProvider)
	{
		super(context, modelProvider);
	}

	@Override
	public int getLayoutResId()
	{
		// The super result is discarded and list_item_simple is always returned, though
		// SearchFacetFragment's adapter overrides this method.
		super.getLayoutResId();
		return R.layout.list_item_simple;
	}

	protected void bindFacetItem(View view, Context context, SearchFacet facet, int position)
	{
		TextView itemTitle = (TextView) view.findViewById(R.id.itemTitle);
		itemTitle.setText(facet.getLabel());
	}
}
