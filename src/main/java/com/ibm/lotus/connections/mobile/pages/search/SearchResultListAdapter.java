/*
 * Binds search results under grouped section headers. A result falls in the "updates" group when
 * its promoted count is positive, and in the "all content" group otherwise. A header is shown only
 * where the base allows one and the row's group differs from the previous row's. Headers carry a
 * "more" link that shows when the promoted count exceeds one, and clicks go to the onMoreClicked
 * hook. Each base callback casts the model to SearchResult and delegates.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.search.model.SearchResult;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class SearchResultListAdapter extends SearchResultsAdapter
{
	@Override
	protected int getHeaderTextResId(StorableModelObject model, int position)
	{
		SearchResult sr = (SearchResult) model;
		return getHeaderTextRes(sr, position);
	}

	@Override
	protected void setupClickListener(View view, Context context, StorableModelObject model, int position)
	{
		final SearchResult sr = (SearchResult) model;
		bindMoreLink(view, context, sr, position);
	}

	@Override
	protected void bindHeader(View headerView, Context context, StorableModelObject model, int position)
	{
		final SearchResult sr = (SearchResult) model;
		bindPromotedHeader(headerView, context, sr, position);
	}

	@Override
	protected boolean hasHeader(StorableModelObject model, int position)
	{
		SearchResult sr = (SearchResult) model;
		return isHeaderNeeded(sr, position);
	}

	@Override
	protected void bindItem(View view, Context context, StorableModelObject model, int position)
	{
		final SearchResult sr = (SearchResult) model;
		bindResultView(view, context, sr, position);
	}

	SearchResultListAdapter(Context context, ModelProvider modelProvider)
	{
		super(context, modelProvider);
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.list_item_with_header;
	}

	protected int getHeaderTextRes(SearchResult sr, int position)
	{
		int rsrc = R.string.search_all_content_upper;
		// A promoted count of 3 gives the updates header, and 0 gives the all content header.
		if (sr.getPromotedCountAsLong() > 0)
		{
			rsrc = R.string.search_updates_upper;
		}
		return rsrc;
	}

	protected boolean isHeaderNeeded(SearchResult sr, int position)
	{
		// The previous row is read through the cursor. With promoted counts 2, 2, 0, row 0 gets a
		// header, row 1 shares its group and gets none, and row 2 changes group and gets one. If
		// the move fails, the base decision stands.
		boolean required = super.hasHeader(sr, position);
		if (required)
		{
			if (position != 0)
			{
				Cursor cursor = getCursor();
				if (cursor.moveToPosition(position - 1))
				{
					@SuppressWarnings("unchecked")
					SearchResult prev = (SearchResult) readModel(cursor);
					int prevHdr = getHeaderTextRes(prev, position - 1);
					int currentHdr = getHeaderTextRes(sr, position);
					required = (prevHdr != currentHdr);
				}
			}
		}
		return required;
	}

	protected void bindResultView(View view, Context context, SearchResult sr, int position)
	{
		SearchUtils.bindSearchResult(context, sr, view);
	}

	protected void bindPromotedHeader(View headerView, Context context, SearchResult sr, int position)
	{
		super.bindHeader(headerView, context, sr, position);

		TextView more = (TextView) headerView.findViewById(R.id.header_more);
		if (more != null)
		{
			// Hidden first so a recycled view does not keep a stale link. A count of 1 leaves 0
			// remaining and the link hidden, while a count of 3 leaves 2 and shows it.
			more.setVisibility(View.GONE);
			long count = sr.getPromotedCountAsLong();
			int remainingCount = (int) (count - 1);
			if (remainingCount > 0)
			{
				more.setVisibility(View.VISIBLE);
				more.setText(R.string.search_more);
			}
		}
	}

	protected void bindMoreLink(View view, Context context, SearchResult sr, int position)
	{
		// The base listener is set up first, then the link gets its own click handler.
		super.setupClickListener(view, context, sr, position);
		TextView more = (TextView) view.findViewById(R.id.header_more);
		if (more != null)
		{
			more.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onMoreClicked(v);
				}
			});
		}
	}

	/**
	 * Empty by default; SearchFragment overrides it to switch the scope.
	 */
	protected void onMoreClicked(View v)
	{

	}
}
