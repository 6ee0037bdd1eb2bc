/*
 * Shows each scope as a ViewPager page with a tab strip above it, one pull-to-refresh list per
 * scope. initReceiver finds the strip and pager in the container, builds the adapter, picks the
 * starting page and sends page changes to selectScope. The adapter creates each list when its page
 * is first needed and gives it the scope index as its view id. findListView relies on that id to
 * find the list for the current scope.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.ibm.lotus.connections.mobile.views.PullToRefreshListView;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.Locale;

public abstract class TabbedSearchFragment extends ScopedSearchFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example, " +
			"5724-S68, Copyright Example Corp. 2015 " + //$NON-NLS-1$
			"   All Rights Reserved. US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted by GSA ADP Schedule " +
			"Contract with Example Corp."; //$NON-NLS-1$

	protected PagerAdapter adapter;
	private PagerTabStrip tabStrip;
	private ViewPager pager;

	@Override
	protected void initReceiver() {
		tabStrip = (PagerTabStrip) container.findViewById(R.id.pager_title_strip);
		tabStrip.setTabIndicatorColorResource(R.color.pager_tab_text_color);
		tabStrip.setNonPrimaryAlpha(0.6f);
		ViewTinter.tintPagerTabStrip(tabStrip);
		// Top and bottom padding are set to 25 pixels while the existing left and right padding
		// are kept.
		tabStrip.setPadding(tabStrip.getPaddingLeft(), 25, tabStrip.getPaddingRight(), 25);
		adapter = createAdapter();
		// The tab strip is shown only when there is more than one scope.
		tabStrip.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);

		pager = (ViewPager) container.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		boolean rtl = BidiHelper.getLayoutDirection(Locale.getDefault()) == 1;
		// In a right-to-left layout with several scopes the pager opens on the last page.
		// Otherwise it opens on the first.
		if(rtl && scopes.size() > 1) {
			pager.setCurrentItem(scopes.size() - 1);
		} else {
			pager.setCurrentItem(0);
		}
		// The listener is attached after the starting page is set, so choosing that page does not
		// itself call selectScope.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectScope(position);
			}
		});
	}

	@Override
	protected void applyTextDirection() {
		// Page positions equal scope indexes, so the selected index is used directly as the page
		// number.
		pager.setCurrentItem(scope);
	}

	@Override
	protected void refreshList() {
	}

	@Override
	protected ExtendedListView findListView(SearchSection section) {
		// Finds the list by the view id that instantiateItem gave it. Returns null if the current
		// scope's page has not been created yet.
		return (ExtendedListView) pager.findViewById(scope);
	}

	protected PagerAdapter createAdapter() {
		final PagerAdapter adapter = new PagerAdapter() {
			@Override
			public void startUpdate(ViewGroup container) {
				super.startUpdate(container);
			}
			
			@Override
			public int getCount() {
				return scopes.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == (View) object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A list already in the container under this id is reused. destroyItem removes
				// nothing, so a page created once stays and is found again.
				ExtendedListView list = (ExtendedListView) container.findViewById(position);
				if (list == null) {
					list = new PullToRefreshListView(container.getContext(), null);
					configureList(list);
					// The id equals the scope position, and findListView depends on this.
					list.setId(position);
					list.setBackgroundColor(getResources().getColor(R.color.WHITE));
					bindAdapter(list, getScopeAt(position));
					container.addView((View) list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				return list;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getScopeAt(position).getName();
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				// Null observers are ignored instead of being passed to the base adapter.
				if (observer != null) {
					super.unregisterDataSetObserver(observer);
				}
			}
		};
		return adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.sliding_search_fragment;
	}
}
