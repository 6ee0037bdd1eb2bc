/*
 * Shows the facet values of one type for the current search as a list, and lets the user add them
 * as search constraints. Subclasses supply the facet type, the header text, the initial facets and
 * the title. getPageUri queries facets by scope, query, current constraints and facet type. A
 * tapped row goes through selectFacet, which adds the facet to the shared search state, shows the
 * section header and triggers a reload. A copy of the search state is taken on first use and kept
 * as the "original" state across save and restore under "searchStateOriginal", while the apply
 * item returns the live state to SearchFiltersFragment.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.SearchProvider;
import com.ibm.lotus.connections.mobile.search.model.SearchFacet;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.List;

public abstract class SearchFacetFragment extends AbstractSearchFragment
{

	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015"
			+ "    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	protected TextView sectionHeader;

	/**
	 * Filled lazily by getOriginalSearchState and never replaced afterwards; restoreState writes
	 * saved fields into this same object.
	 */
	private SearchState cachedState;

	@Override
	public StorableModelObject createModel()
	{
		return newFacet();
	}

	@Override
	public boolean isInlineSearch()
	{
		return false;
	}

	@Override
	public boolean hasSearchMenu()
	{
		return false;
	}

	@Override
	public boolean hasFooterView()
	{
		return false;
	}

	@Override
	public boolean hasFilterMenu()
	{
		return true;
	}

	public SearchFacet newFacet()
	{
		return new SearchFacet();
	}

	@Override
	public Class<? extends SearchPageContract> getFragmentClass()
	{
		return SearchFiltersFragment.class;
	}

	@Override
	public Uri getPageUri()
	{
		return SearchProvider.buildFacetQueryItemUri(getSearchState().getScope(), getSearchState().getQuery(),
				getSearchState().getConstraints(), getFacetType());
	}

	@Override
	public SearchState getOriginalSearchState()
	{
		// The copy is made only on the first call, so facets added to the live state later by
		// selectFacet do not show up in it.
		if (cachedState == null)
		{
			cachedState = getSearchState().copy();
		}
		return cachedState;
	}

	@Override
	public void restoreState(Bundle savedState, boolean forSignOut)
	{
		super.restoreState(savedState, forSignOut);

		if (savedState != null)
		{
			SearchState orig = savedState.getParcelable("searchStateOriginal");
			if (orig != null)
			{
				// If getOriginalSearchState creates the copy here, it starts from the live state
				// and is then filled from the saved original.
				getOriginalSearchState().readFromBundle(orig.toBundle());
			}
		}

		// This runs whether or not a bundle was saved, so every restore resets the original's mode
		// to the subclass default and sets the live state's active tab to 1.
		getOriginalSearchState().setMode(getDefaultMode());
		getSearchState().setActiveTab(1);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// A null outState is replaced by a fresh bundle so the put cannot fail, and that same
		// bundle is what super receives.
		Bundle state = (outState != null) ? outState : new Bundle();
		state.putParcelable("searchStateOriginal", getOriginalSearchState());
		super.onSaveInstanceState(state);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_apply:
				((SearchActivity) getActivity()).showFragment(SearchFiltersFragment.class, getSearchState());
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(ExtendedListView l, View v, int position, long index)
	{
		final Object o = l.getItemAtPosition(position);
		// Every row item is assumed to be a SearchFacet. Results reload only when selectFacet
		// reports the facet as selected.
		SearchFacet facet = (SearchFacet) o;
		if (selectFacet(facet))
		{
			reloadResults();
		}
	}

	@Override
	public long getFirstItemId(ExtendedListView l, Object o)
	{
		return 0;
	}

	@Override
	public long getLastItemId(ExtendedListView l, Object o)
	{
		return 0;
	}

	@Override
	protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Super builds the header, and its addHeaderExtras sets sectionHeader, so setHeaderVisible
		// below relies on this call coming first.
		super.setupView(inflater, container, savedInstanceState);
		listView.setHeaderEnabled(false);
		List<SearchFacet> list = getFacets();
		// With a null or empty list the header is hidden. Otherwise each preset facet is selected,
		// and facets of other types are skipped by selectFacet.
		if (list == null || list.size() == 0)
		{
			setHeaderVisible(false);
		}
		else
		{
			for (SearchFacet f : list)
			{
				selectFacet(f);
			}
		}
	}

	/**
	 * Hook run after the default label binding for every row; it does nothing here.
	 */
	protected void bindFacetRow(View view, Context context, SearchFacet facet, int position)
	{
	}

	@Override
	protected void createAdapter()
	{
		listView.setFooterProgressEnabled(false);
		// This adapter keeps the base label binding, appends bindFacetRow, and takes its layout
		// from the fragment's getItemLayout instead of list_item_simple.
		adapter = new SearchFacetListAdapter(getActivity(), this)
		{
			@Override
			protected void bindItem(View view, Context context, StorableModelObject model, int position)
			{
				bindFacetItem(view, context, (SearchFacet) model, position);
			}

			@Override
			protected void bindFacetItem(View view, Context context, SearchFacet facet, int position)
			{
				super.bindFacetItem(view, context, facet, position);
				bindFacetRow(view, context, facet, position);
			}

			@Override
			public int getLayoutResId()
			{
				return SearchFacetFragment.this.getItemLayout();
			}
		};
	}

	@Override
	protected boolean buildFavoriteItem()
	{
		// Returning true makes SearchHeaderPage inflate the chiclet container into the header.
		return true;
	}

	@Override
	protected void addHeaderExtras(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflating with container as root attaches the layout and returns the root, so the lookup
		// searches the whole header.
		View v = inflater.inflate(R.layout.search_facets_related_items, container);
		sectionHeader = (TextView) v.findViewById(R.id.sectionHeader);
	}

	@Override
	protected synchronized boolean selectFacet(SearchFacet facet)
	{
		boolean result = false;
		if (facet != null)
		{
			// Facets of another type are ignored and give false. A facet already in the state
			// skips addFacet. A new facet goes on only if addFacet succeeds, and if it fails the
			// header is left alone and false is returned.
			if (facet.getType().equals(getFacetType()))
			{
				result = getSearchState().containsFacet(facet);
				if (result || getSearchState().addFacet(facet))
				{
					setHeaderVisible(true);
					result = super.selectFacet(facet);
				}
			}
		}
		return result;
	}

	@Override
	protected void onChicletsEmptied()
	{
		setHeaderVisible(false);
	}

	protected void setHeaderVisible(boolean visible)
	{
		// Visibility and text are both set on every call, so the header always shows
		// getFacetHeaderRes.
		sectionHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
		sectionHeader.setText(getFacetHeaderRes());
	}

	@Override
	public abstract int getTitleResId();

	protected abstract String getFacetType();

	protected abstract int getFacetHeaderRes();

	protected abstract List<SearchFacet> getFacets();
}
