/*
 * Shows a wiki list whose rows come from the CursorListConfig passed to newInstance. The header
 * adds a WikiHeaderFragment for the wiki returned by getEntryId, plus a visible title whose string
 * resource id is passed in under the tab argument. Favorites are switched off for this page.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.CursorListConfig;
import com.ibm.lotus.connections.mobile.pages.ListPageFragment;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * Wiki list page whose header hosts a WikiHeaderFragment and a title taken from the "tab" argument.
 */
public class WikiTabFragment extends ListPageFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of " + //$NON-NLS-1$
			"Example Vendor, 5724-S68, Copyright Example Vendor 2015 " + //$NON-NLS-1$
			"   All Rights Reserved. US Government Users Restricted " + //$NON-NLS-1$
			"Rights - Use, duplication or disclosure restricted " + //$NON-NLS-1$
			"by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

	/**
	 * tab must be a string resource id, because setupView passes it to setText(int). configure
	 * must leave an arguments bundle in place, since the id is put straight into it.
	 */
	public static WikiTabFragment newInstance(Context context, CursorListConfig delegate, int tab) {
		WikiTabFragment fragment = new WikiTabFragment();
		fragment.configure(ServerConfig.getStringFromContext(context, R.string.wikis), delegate);
		fragment.getArguments().putInt("tab", tab);
		return fragment;
	}

	@Override
	protected String getDefaultTitle() {
		return ServerConfig.getStringFromResources(getResources(), R.string.wikis);
	}

	@Override
	protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup header = (ViewGroup) inflater.inflate(R.layout.simple_header, null);
		listView.addHeaderView(header);

		// The child fragment manager restores the header fragment after recreation, so it is added
		// only on a first creation.
		if (savedInstanceState == null) {
			WikiHeaderFragment wikiList = new WikiHeaderFragment();
			wikiList.showWikiById(getEntryId());
			getChildFragmentManager().beginTransaction().add(R.id.headerContainer, wikiList).commit();
		}

		// The header is inflated anew on every creation, so its title is set each time.
		TextView title = (TextView) header.findViewById(R.id.pageTitle);
		title.setText(getArguments().getInt("tab"));
		title.setVisibility(View.VISIBLE);

		// The base setup runs last, after the header view has been added to the list.
		super.setupView(inflater, container, savedInstanceState);
	}

	@Override
	public boolean supportsFavorites() {
		return false;
	}

	@Override
	protected boolean isHeaderEnabled() {
		return true;
	}
}
