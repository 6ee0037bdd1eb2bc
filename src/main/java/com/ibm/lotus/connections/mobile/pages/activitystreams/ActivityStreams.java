/*
 * Builds the tab set for the activity stream page. createNavigationAdapter chooses stream URIs
 * from the current server configuration and turns each one into a tab backed by an
 * ActivityStreamFragment. It then adds all of them to one adapter section, titled with the action
 * bar title. The preference key and the search scope are fixed values.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.pages.TitleTabStripSpinnerDropdownFragmentActivity;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ActivityStreams extends TitleTabStripSpinnerDropdownFragmentActivity {

	@Override
	protected boolean isTabStripDisabled() {
	    return true;
	  }
	 
	@Override
	protected void setupContainer() {
		setContentView(R.layout.navigation_pager);
	}
	
	@Override
	protected PageTabAdapter createNavigationAdapter() {
		PageTabAdapter adapter = new PageTabAdapter(this);

		List<PageTab> list = new ArrayList<PageTab>();
		
		// With OrientMe enabled, the tabs are stacks, all, optional important, mentions and
		// responses, in that order. Otherwise a different set is used, in which the mentions,
		// saved and public tabs depend on capability checks and on visitor restriction.
		if (ServerConfig.getCurrentInstance().isOrientMeEnabled()) 
		{
			list.add(createTab(this, ActivityStreamProvider.stacksMeUri));
			list.add(createTab(this, ActivityStreamProvider.meAllUri));
			// The important tab appears only when feature flag 131072 is on.
			if (FeatureFlags.isEnabled(131072))
				list.add(createTab(this, ActivityStreamProvider.importantUri));
			
			list.add(createTab(this, ActivityStreamProvider.mentionsUri));
			list.add(createTab(this, ActivityStreamProvider.responsesUri));
		} else {
			list.add(createTab(this, ActivityStreamProvider.meAllUri));
			list.add(createTab(this, ActivityStreamProvider.statusUri));
			if (ServerConfig.getCurrentInstance().hasCapability(5))
				list.add(createTab(this, ActivityStreamProvider.mentionsUri));
			list.add(createTab(this, ActivityStreamProvider.meResponsesUri));
			list.add(createTab(this, ActivityStreamProvider.actionsUri));
			
			if (ServerConfig.getCurrentInstance().hasCapability(22))
				list.add(createTab(this, ActivityStreamProvider.savedUri));
			
			if (!(ServerConfig.getCurrentInstance().isVisitorRestricted()))
				list.add(createTab(this, ActivityStreamProvider.publicUri));
		}
		
		// 1 is a right-to-left layout
		if(BidiHelper.getLayoutDirection(Locale.getDefault()) == 1) {
			// This runs after every conditional tab has been added, so the whole final order is
			// mirrored and not just part of it.
			Collections.reverse(list);
		}
		
		// The list is copied into an array sized exactly to the tabs that were kept, so the
		// section holds no empty slots.
		adapter.addSection(getActionBarTitle(), list.toArray(new PageTab[list.size()]));

		return adapter;
	}

	private PageTab createTab(Context context, Uri uri) {
		// The fragment serves as the tab's content and also supplies the tab's title; the tab's
		// key is the URI string.
		ActivityStreamFragment fragment = ActivityStreamFragment.forUri(context, uri);
		return new PageTab(context, uri.toString(), fragment.buildTitle(), -1, fragment);
	}

	@Override
	protected String getPreferenceKey() {
		return "opensocial";
	}

	@Override
	public SearchScope prepareFloatingMenu() {
		return SearchScope.ALL;
	}
}
