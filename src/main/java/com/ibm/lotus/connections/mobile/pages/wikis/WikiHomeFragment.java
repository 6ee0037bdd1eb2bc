/*
 * Shows one wiki as a two-tab page: a sitemap tab whose list is driven by a WikiNavigator, and an
 * info tab with buttons for the page index and, for wikis outside a community, the member list. A
 * header hosts a WikiHeaderFragment for the wiki URI held in the arguments. While no navigator
 * exists the tabs stay hidden and a loader fetches the wiki row. onCursorLoaded then records the
 * wiki, community id and title, builds the navigator, reveals the tabs and lets the favorite sync
 * run. Across recreation the selected tab, the community id and, when needed, the navigator state
 * are saved and restored.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.CursorListConfig;
import com.ibm.lotus.connections.mobile.pages.ListPageFragment;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.TableViews;
import com.ibm.lotus.connections.mobile.support.TypefaceCache;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.wikis.model.Wiki;

public class WikiHomeFragment extends ListPageFragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private static final String COPYRIGHT = "Licensed Materials - Property of " + //$NON-NLS-1$
			"Example Vendor, 5724-S68, Copyright Example Vendor 2015 " + //$NON-NLS-1$
			"   All Rights Reserved. US Government Users Restricted " + //$NON-NLS-1$
			"Rights - Use, duplication or disclosure restricted " + //$NON-NLS-1$
			"by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

	/**
	 * configure must leave an arguments bundle in place, because the wiki URI is put straight into
	 * it.
	 */
	public static WikiHomeFragment newInstance(Context context, Uri wikiUri) {
		WikiHomeFragment fragment = new WikiHomeFragment();
		fragment.configure(ServerConfig.getStringFromContext(context, R.string.wiki), null);
		fragment.getArguments().putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", wikiUri);
		return fragment;
	}

	private ViewGroup contentContainer;

	private RadioGroup tabGroup;

	/**
	 * Null until the wiki row loads or saved state rebuilds it. While it is null the tabs are
	 * hidden and canGoBack returns false.
	 */
	private WikiNavigator adapter2;

	private Wiki wiki;

	private String communityId;

	/**
	 * Null until the wiki row loads; getPageTitle returns it and syncFavorite waits for it.
	 */
	private String wikiTitle;

	@Override
	protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View header = inflater.inflate(R.layout.two_tab_header, null);
		listView.addHeaderView(header);
		listView.setFooterEnabled(false);

		tabGroup = (RadioGroup) header.findViewById(R.id.tabGroup);
		contentContainer = (ViewGroup) header.findViewById(R.id.contentContainer);

		inflater.inflate(R.layout.wiki_meta_data, contentContainer, true);

		// On a first creation the header fragment is added and the sitemap tab is selected. On
		// recreation the child fragment manager restores the header fragment by itself, so adding
		// it again would duplicate it.
		if (savedInstanceState == null) {
			WikiHeaderFragment wikiList = new WikiHeaderFragment();
			wikiList.setEntryUri((Uri) getArguments().getParcelable("com.ibm.lotus.connections.mobile.entryUriExtra"));
			getChildFragmentManager().beginTransaction().add(R.id.headerContainer, wikiList).commit();
			tabGroup.check(R.id.tabOne);

		} else {
			// The navigator is taken from buildFavoriteItem first. Only when that gives null is it
			// rebuilt from the adapter_data bundle, which onSaveInstanceState writes under the
			// same condition.
			adapter2 = (WikiNavigator) buildFavoriteItem();
			if (adapter2 == null) {
				Bundle adapterState = savedInstanceState.getBundle("adapter_data");
				if (adapterState != null) {
					adapter2 = new WikiNavigator(this, adapterState);
				}
			}
			int tabId = savedInstanceState.getInt("selected_tab");
			// The checked-change listener is attached only later in setupTabs, so this check does
			// not reach onCheckedChanged and showTab must be called directly.
			tabGroup.check(tabId);
			showTab(tabId);
			communityId = savedInstanceState.getString("community_id");
			addMetaDataRows(communityId);
		}

		// With no navigator yet, the tabs are hidden and the wiki row is loaded; onCursorLoaded
		// makes them visible again.
		if (adapter2 == null) {
			tabGroup.setVisibility(View.GONE);
			getLoaderManager().initLoader(R.id.wikis_wiki_container, null, this);
		}

		setupTabs();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Navigator state is saved only when buildFavoriteItem cannot supply it, matching the
		// restore path in setupView.
		if (buildFavoriteItem() == null && adapter2 != null) {
			Bundle adapterState = new Bundle();
			adapter2.saveState(adapterState);
			outState.putBundle("adapter_data", adapterState);
		}
		outState.putInt("selected_tab", tabGroup.getCheckedRadioButtonId());
		outState.putString("community_id", communityId);
	}

	@Override
	protected String getDefaultTitle() {
		return ServerConfig.getStringFromResources(getResources(), R.string.wiki);
	}

	@Override
	public void onClick(View v) {
		// Each meta-data button carries a base URI in its tag, set in addMetaDataRows. The wiki id
		// is appended as the last path segment, so PAGES_URI becomes PAGES_URI/<id>, and
		// WikisActivity opens the result.
		Uri url = (Uri) v.getTag();
		Uri wikiUrl = Uri.withAppendedPath(url, adapter2.getWikiId());
		getActivity().startActivity(
				new Intent(Intent.ACTION_VIEW, wikiUrl, getActivity(), WikisActivity.class));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		showTab(checkedId);
	}

	private void addMetaDataRows(String community) {
		TableLayout table = (TableLayout) contentContainer.findViewById(R.id.meta_data_table);
		// The rows are cleared first because this runs on restore and on every wiki load, and each
		// run would otherwise add duplicate buttons. The index button is always added, and the
		// members button only when the community id is null or empty.
		table.removeAllViews();

		View button2 = TableViews.createStyledButton(getActivity(), getResources().getString(R.string.wikis_index),
				this, R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
		button2.setTag(WikisProvider.PAGES_URI);
		TableViews.addTableRow(table, button2);

		if (TextUtils.isEmpty(community)) {
			View button3 = TableViews.createStyledButton(getActivity(), getResources().getString(R.string.members),
					this, R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
			button3.setTag(WikisProvider.MEMBERS_URI);
			TableViews.addTableRow(table, button3);
		}
	}

	private void setupTabs() {
		RadioButton tab1 = (RadioButton) tabGroup.findViewById(R.id.tabOne);
		tab1.setText(R.string.wikis_sitemap);
		RadioButton tab2 = (RadioButton) tabGroup.findViewById(R.id.tabTwo);
		tab2.setText(R.string.info);
		tabGroup.setOnCheckedChangeListener(this);
	}

	private void showTab(int id) {
		// The sitemap tab shows the navigator's list and hides the meta-data table. Any other id
		// clears the list config, shows the table and disables the list header.
		if (id == R.id.tabOne) {
			setAdapterConfig(adapter2);
			contentContainer.setVisibility(View.GONE);
			listView.setHeaderEnabled(true);
		} else {
			setAdapterConfig((CursorListConfig) null);
			contentContainer.setVisibility(View.VISIBLE);
			listView.setHeaderEnabled(false);
		}
	}

	/**
	 * Back presses are handled inside the wiki only on the sitemap tab with a navigator present,
	 * and the navigator reports whether it moved back.
	 */
	public boolean canGoBack() {
		if (tabGroup.getCheckedRadioButtonId() == R.id.tabOne && adapter2 != null)
			return adapter2.goBack();

		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Column order matters: onCursorLoaded reads index 3 (COMMUNITYUUID) and 4 (TITLE_TEXT) by
		// position. PERMISSIONS decides the create-page menu.
		if (id == R.id.wikis_wiki_container)
			return new CursorLoader(getActivity(),
					(Uri) getArguments().getParcelable("com.ibm.lotus.connections.mobile.entryUriExtra"),
					new String[] { "ID", "LABEL", "COMMUNITY",
							"COMMUNITYUUID", "TITLE_TEXT", "PERMISSIONS" }, null, null, null);

		return super.onCreateLoader(id, args);
	}

	@Override
	public void onCursorLoaded(Loader<Cursor> loader, Cursor result) {
		if (loader.getId() == R.id.wikis_wiki_container) {
			// An empty cursor leaves every field unchanged, so the tabs stay hidden.
			if (result.moveToFirst()) {
				wiki = new Wiki();
				wiki.read(result);

				String id = wiki.getId();
				// The community id comes from the model and falls back to projection column 3 when
				// it is empty.
				communityId = wiki.getCommunity();
				if (TextUtils.isEmpty(communityId))
					communityId = result.getString(3);

				wikiTitle = result.getString(4);
				addMetaDataRows(communityId);

				// Tracking events are sent only when no navigator existed before this load, so a
				// restore that rebuilt the navigator does not report the wiki as read again. The
				// navigator itself is replaced on every load.
				boolean firstLoad = false;
				if (adapter2 == null) {
					EventTracker.trackEventWithCommunity(getActivity(), EventTracker.WIKIS, "LIBRARY", "READ", id, wikiTitle, null, null, id, null, null, TextUtils.isEmpty(communityId) ? null : communityId);
					firstLoad = true;
				}
				adapter2 = new WikiNavigator(id, wiki.getLabel(), this);

				tabGroup.setVisibility(View.VISIBLE);
				// The new navigator is installed now only if the sitemap tab is checked; otherwise
				// showTab installs it when the user switches tabs.
				if (tabGroup.getCheckedRadioButtonId() == R.id.tabOne)
					setAdapterConfig(adapter2);
				if (firstLoad) {
					String url = IntentUtils.resolveContentUrl(getActivity(), getPageIntent(), getPageUri());
					EventTracker.trackSearchEvent(getActivity(), EventTracker.WIKIS, "LIBRARY", id, wikiTitle, url, null, id, null, null, TextUtils.isEmpty(communityId) ? null : communityId);
				}
				// syncFavorite is called here because wikiTitle has just been set.
				setActionsEnabled(false);
				syncFavorite();
			}
		} else {
			super.onCursorLoaded(loader, result);
		}
	}

	@Override
	public boolean supportsFavorites() {
		return true;
	}

	@Override
	protected void syncFavorite() {
		// Wait until the wiki title has loaded
		if (wikiTitle != null)
			super.syncFavorite();
	}

	@Override
	protected String getPageTitle() {
		return wikiTitle;
	}

	@Override
	protected boolean isHeaderEnabled() {
		return true;
	}

	@Override
	public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
		// wiki is null until the row loads and is passed along as it is.
		WikiMenus.addCreateMenu(this, menu, inflater, wiki);
	}

	@Override
	public boolean handleFragmentMenuItem(MenuItem item) {
		return WikiMenus.handleMenuItem(this, item, buildMenuArguments(), wiki);
	}

	/**
	 * Puts the page URI under the same argument key the fragment itself reads.
	 */
	private Bundle buildMenuArguments() {
		Bundle args = new Bundle();
		args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", getPageUri());
		return args;
	}
}
