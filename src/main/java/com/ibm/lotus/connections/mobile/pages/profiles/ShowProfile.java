/*
 * Builds the tabbed navigation for one person's profile, identified by the Intent.EXTRA_UID extra.
 * Visitors get a single profile tab. Everyone else gets a main profile tab, a content tab chosen
 * by how many of the communities, blogs and files services the server offers, and an updates tab
 * when the homescreen feed allows it. initTabSpecs must fill tabSpecs before buildTabs reads it,
 * and the finished tab list is reversed for right-to-left locales.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.FavoritableFragment;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.pages.TitleTabStripSpinnerDropdownFragmentActivity;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.LocaleTextUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Activity for showing a Profile.
 * 
 */
public class ShowProfile extends TitleTabStripSpinnerDropdownFragmentActivity {
	/**
	 * Enabled content modules, keyed by the hash code of their service name. It is empty when the
	 * server offers none of them and stays unset until initTabSpecs runs.
	 */
	private SparseArray<TabSpec> tabSpecs;
	
	@Override
	protected PageTabAdapter createNavigationAdapter() {
		
		String id = getIntent().getStringExtra(Intent.EXTRA_UID);
		
		PageTabAdapter adapter = new PageTabAdapter(this);
		
		// Visitor accounts skip initTabSpecs, so tabSpecs stays null on this path.
		if (ServerConfig.hasAccount() && ServerConfig.getCurrentInstance().hasRole("VISITOR")) {
			adapter.addSection(getString(R.string.profiles), new PageTab[]{new PageTab(this, LocaleTextUtils.getLocalizedString(this, R.string.profile), ProfileTabsFragment.newInstance(id))});
		} else {
			initTabSpecs();
			adapter.addSection(getString(R.string.profile), buildTabs(id));
		}
		
		return adapter;
	}
	
	private PageTab[] buildTabs(String userId) {
		List<PageTab> tabs = new ArrayList<PageTab>();
		tabs.add(new PageTab(this, LocaleTextUtils.getLocalizedString(this, R.string.profile), ProfileMainPage.newInstance(userId)));
		
		// With communities and files enabled the size is 2, so one combined Content tab is added.
		// With only blogs it is 1, and EntryDetailFragment becomes the tab itself. With none, only
		// the profile tab remains before the updates check.
		switch (tabSpecs.size()) {
			case 0:
				break;
			case 1:
				// Only one module: show its fragment directly as a tab.
				Bundle args = new Bundle();
				args.putString(Intent.EXTRA_UID, userId);
				TabSpec spec = tabSpecs.valueAt(0);
				tabs.add(new PageTab(this,
						LocaleTextUtils.getLocalizedString(this, spec.getTitleRes()),
						(FavoritableFragment)Fragment.instantiate(this, spec.getFragmentClass().getName(), args)));
				break;
			default:
				tabs.add(new PageTab(this, LocaleTextUtils.getLocalizedString(this, R.string.content), ProfileContentFragment.newInstance(userId)));
				break;
		}
		
		ServerConfig config = ServerConfig.getCurrentInstance();

		if (config.isUpdatesEnabled() && config.getHomescreenFeed() != null && !config.hasRole("VISITOR")) {
			tabs.add(new PageTab(this, LocaleTextUtils.getLocalizedString(this, R.string.updates), config.getHomescreenFeed().findPage(userId)));
		}
		
		// The whole order is reversed, e.g. Profile, Content, Updates becomes Updates, Content,
		// Profile.
		if (BidiHelper.getLayoutDirection(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
			Collections.reverse(tabs);
		}
		
		return tabs.toArray(new PageTab[tabs.size()]);
	}
	
	private void initTabSpecs() {
		tabSpecs = new SparseArray<TabSpec>();

		if (isModuleEnabled("communities"))
			tabSpecs.put("communities".hashCode(),
					new TabSpec(CommunityContentFragment.class, R.string.communities));

		if (isModuleEnabled("blogs"))
			tabSpecs.put("blogs".hashCode(),
					new TabSpec(EntryDetailFragment.class, R.string.blogs));
		
		if (isModuleEnabled("files"))
			tabSpecs.put("files".hashCode(),
					new TabSpec(ProfileFilesFragment.class, R.string.files));
	}
	
	private boolean isModuleEnabled(String name) {
		return ServerConfig.getCurrentInstance().hasService(name);
	}
	
	@Override
	protected boolean isDrawerHome() {
		return false;
	}

	public static boolean clearStackOnNavItemLaunch() {
		return false;
	}
	
	@Override
	protected String getPreferenceKey() {
		return "ShowProfile";
	}
	
	@Override
	public CharSequence getActionBarTitle() {
		// The title is always the profile string resource, whichever tab is showing.
		return initTabTypefaces();
	}
	
	public String initTabTypefaces(){
		return this.getResources().getString(R.string.profile);
	}

	@Override
	public SearchScope prepareFloatingMenu() {
		return SearchScope.PROFILES;
	}
	
	/**
	 * Pairs the fragment class a module shows with its tab title resource. The one-module case
	 * instantiates that class by name with the user id as its argument.
	 */
	private class TabSpec {
		private Class<? extends Fragment> fragmentClass;
		private int titleRes;
		
		public TabSpec(Class<? extends Fragment> fragmentClass, int titleRes) {
			this.fragmentClass = fragmentClass;
			this.titleRes = titleRes;
		}
		
		public Class<? extends Fragment> getFragmentClass() {
			return fragmentClass;
		}
		
		public int getTitleRes() {
			return titleRes;
		}
	}
}
