/*
 * Tabbed file sync screen that puts three pages into one navigation section: this device's
 * library, files needing updates, and other devices. The tab strip is disabled, so the pages come
 * only from the adapter built in createNavigationAdapter. The tab order is mirrored for
 * right-to-left locales.
 */
package com.ibm.lotus.connections.mobile.pages.filetransfer;

import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.pages.TitleTabStripSpinnerDropdownFragmentActivity;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FileSync
		extends
		TitleTabStripSpinnerDropdownFragmentActivity
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	@Override
	protected void setupContainer()
	{
		setContentView(R.layout.navigation_pager);
	}

	@Override
	protected boolean isTabStripDisabled()
	{
		return true;
	}

	@Override
	protected PageTabAdapter createNavigationAdapter()
	{
		PageTabAdapter tabAdapter = new PageTabAdapter(this);
		List<PageTab> pageTabs = new ArrayList<PageTab>();
		// Each PageTab pairs a key, an all-caps title resolved through ServerConfig, an icon and a
		// freshly created fragment.
		pageTabs.add(new PageTab(this, "fileSync.this_device", ServerConfig
				.getStringFromContext(this, R.string.filesync_library_allcaps), R.drawable.nav_icon_filesync_library,
				new FileSyncLibraryFragment()));
		pageTabs.add(new PageTab(this, "fileSync.requires_sync", ServerConfig
				.getStringFromContext(this, R.string.updates_allcaps), R.drawable.nav_icon_filesync_needs_sync,
				new FileSyncUpdatesFragment()));
		pageTabs.add(new PageTab(this, "fileSync.other_devices", ServerConfig
				.getStringFromContext(this, R.string.filesync_other_devices_allcaps),
				R.drawable.nav_icon_filesync_other_devices, new OtherDevicesFragment()));
		// In right-to-left locales the list is reversed, so library, updates, other devices
		// becomes other devices, updates, library.
		if (BidiHelper.getLayoutDirection(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL)
		{
			Collections.reverse(pageTabs);
		}
		// The array is sized to the list so toArray fills it directly; all tabs share one section
		// titled with the action bar title.
		tabAdapter.addSection(getActionBarTitle(), pageTabs.toArray(new PageTab[pageTabs.size()]));
		return tabAdapter;
	}

	@Override
	protected String getPreferenceKey()
	{
		return "filesync";
	}

	@Override
	protected SearchScope prepareFloatingMenu()
	{
		return SearchScope.FILES;
	}
}
