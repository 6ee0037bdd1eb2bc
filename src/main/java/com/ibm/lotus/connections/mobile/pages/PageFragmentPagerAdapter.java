/*
 * Feeds a view pager with one fragment per PageTab and keeps track of the fragment on screen. Only
 * the primary fragment has its menu shown: newly made pages are hidden, and setPrimaryItem moves
 * menu visibility from the old page to the new one. setPages must be called before the pager asks
 * for pages, because getCount and getItem read the tab array.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.menus.MenuAwareFragment;

public class PageFragmentPagerAdapter extends FragmentPagerAdapter {

	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015 " + "   All Rights Reserved. US Government Users Restricted Rights - Use, duplication " +
		"or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private PageTab[] pages;

	/**
	 * Instances made by instantiateItem, indexed by position and cleared whenever setPages runs.
	 */
	private Fragment[] fragments;

	private Fragment currentFragment;

	private int pageId;

	public PageFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return pages[position].getFragment();
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);

		// remember the instance for getFragmentAt
		fragments[position] = fragment;

		// A page made off screen starts with its menu hidden so it cannot add items beside the
		// current page's menu.
		if (fragment != currentFragment) {
			if (fragment instanceof MenuAwareFragment) {
				((MenuAwareFragment) fragment).setMenuVisible(false);
			}
		}

		return fragment;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, final int position, final Object object) {
		if (object != currentFragment) {
			if (currentFragment instanceof MenuAwareFragment) {
				((MenuAwareFragment) currentFragment).setMenuVisible(false);
			}

			if (object instanceof MenuAwareFragment) {
				((MenuAwareFragment) object).setMenuVisible(true);
			}

			currentFragment = (Fragment) object;
		}

		super.setPrimaryItem(container, position, object);
	}

	@Override
	public void finishUpdate(final ViewGroup container) {
		super.finishUpdate(container);

		// After each pager update, the display options of a list page on screen redraw their
		// buttons.
		if (currentFragment instanceof BaseListFragment) {
			final DisplayOptionsControl control = ((BaseListFragment) currentFragment).getRefreshListener();

			if (control != null) {
				control.setupButtons();
			}
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages[position].getTitle();
	}

	public void setPages(int pageId, PageTab[] pages) {
		this.pageId = pageId;
		this.pages = pages;
		this.fragments = new Fragment[pages.length];
		this.notifyDataSetChanged();
	}

	public PageTab getPage(int index) {
		return pages[index];
	}

	@Override
	public long getItemId(int position) {
		// FragmentPagerAdapter uses this id to tag and reuse fragments, so including pageId keeps
		// pages of one tab set apart from another; pageId 3 at position 2 gives 302.
		return pageId * 100 + position;
	}

	public Fragment getFragmentAt(int index) {
		// Null until setPages runs, and null for a position not yet made.
		return fragments == null ? null : fragments[index];
	}
}
