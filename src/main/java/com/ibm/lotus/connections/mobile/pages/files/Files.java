/*
 * Builds the navigation of the files screen and routes activity results. createNavigationAdapter
 * adds entries in a fixed order: starred, my files and shared with me are always present. Sections
 * that depend on the server version, the active account and its capabilities follow, and trash is
 * always last. Each paired section holds a files tab and a folders tab built by addFileSection,
 * while the other entries are single tabs. Activity results go first to temp-file cleanup or the
 * file sharing handler, and only unhandled results reach the base class.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Intent;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.BaseLoaderFragment;
import com.ibm.lotus.connections.mobile.pages.DisplayOptionsSpinnerDropDownFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.Locale;

/**
 * Activity for viewing and browsing files and folders, grouped into sections such as
 * starred files, my files, shared files and trash.
 */
public class Files extends DisplayOptionsSpinnerDropDownFragmentActivity {


	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	public CharSequence getActionBarTitle() {
		return getFilesTitle();
	}

	/**
	 * Index into the navigation built by createNavigationAdapter, so it shifts if sections are added
	 * before it.
	 */
	@Override
	protected int getDefaultIndex() {
		return 1;
	}
	
	public String getFilesTitle() {
		return ServerConfig.getStringFromContext(this, R.string.files);
	}

	@Override
	protected PageTabAdapter createNavigationAdapter() {
		PageTabAdapter adapter = new PageTabAdapter(this);
		// A new pair of fragments is created for each section on every call.
		addFileSection(adapter, ServerConfig.getStringFromContext(this, R.string.starred_files), FilesDataProvider.pinnedFilesSelection(), new StarredFilesFragment(),
                FilesDataProvider.pinnedSelection(), new PinnedFoldersFragment());

        addFileSection(adapter, ServerConfig.getStringFromContext(this, R.string.my_files_service), FilesDataProvider.filesSelection(), new MyFilesFragment(),
                FilesDataProvider.foldersSelection(), new MyFoldersFragment());

        addFileSection(adapter, getString(R.string.shared_with_me), FilesDataProvider.sharesWithMeSelection(), new SharedWithMeFragment(),
                FilesDataProvider.sharedSelection(), new SharedFoldersFragment());

        // Servers below version 5.5 get an extra shared-by-me tab; newer servers do not.
        if (ServerConfig.isServerVersionBelow("5.5")) {
            adapter.addItem(new PageTab(this, FilesDataProvider.sharesByMeSelection(), R.string.files_view_shared_by_me, new SharedByMeFragment()));
        }

        if (ServerConfig.hasAccount() && ServerConfig.getCurrentInstance().isPublicFilesAllowed()) 
        {
        	// Below 5.5, public files form a paired files and folders section. From 5.5 on, they
        	// are a single tab with its own icon and no folders tab.
        	if (ServerConfig.isServerVersionBelow("5.5")) 
        	{	
        		addFileSection(adapter, ServerConfig.getStringFromContext(this, R.string.public_files_service), FilesDataProvider.publicFilesSelection(), new PublicFilesFragment(),
                FilesDataProvider.publicFoldersSelection(), new PublicFoldersFragment());
        	}
        	else 
        	{
        		adapter.addItem(new PageTab(this, FilesDataProvider.publicFilesSelection(), ServerConfig.getStringFromContext(this, R.string.public_files_service), R.drawable.nav_icon_public, new PublicFilesFragment()));
        	}
        }
        
        // Organization files need an account, at least one of the two environment checks to pass,
        // and organization files to be allowed.
        if (ServerConfig.hasAccount() && (ServerConfig.getCurrentInstance().isLotusLiveEnvironment() || 
             ServerConfig.getCurrentInstance().isMultiTenantEnvironment()) && ServerConfig.getCurrentInstance().isOrganizationFilesAllowed()) {
            addFileSection(adapter, ServerConfig.getStringFromContext(this, R.string.org_files),
                FilesDataProvider.orgFilesSelection(), new OrgFilesFragment(),
                FilesDataProvider.orgFoldersSelection(), new OrgFoldersFragment());
        }

        // Community files need server capability 3 and the "communities" service.
        if (ServerConfig.hasAccount() && ServerConfig.getCurrentInstance().hasCapability(3) && ServerConfig.getCurrentInstance().hasService("communities")) {
            adapter.addItem(new PageTab(this, FilesDataProvider.communityFilesSelection(), ServerConfig.getStringFromContext(this, R.string.community_files), new CommunityFilesFragment()));
        }


        // Trash is added unconditionally after all optional entries, so it is always the last
        // entry.
        adapter.addItem(new PageTab(this, FilesDataProvider.trashSelection(), R.string.trash, new TrashFilesFragment()));
        
		return adapter;
	}
	
	// files tab first, folders tab second; reversed for right-to-left layouts
	private void addFileSection(PageTabAdapter adapter, String sectionTitle, 
			String filesTabSelection, BaseLoaderFragment filesFragment,
				String foldersTabSelection, BaseLoaderFragment foldersFragment) {
		
		// Only the direction value 1 flips the order; any other value keeps the files tab first.
		if (BidiHelper.getLayoutDirection(Locale.getDefault()) != 1) {
			
			adapter.addSection(sectionTitle, new PageTab(this, filesTabSelection, R.string.files, R.drawable.ic_toggle_files_blue, filesFragment),
					new PageTab(this, foldersTabSelection, R.string.files_folders, R.drawable.ic_toggle_folders_blue, foldersFragment));
		}
        
		else {
   			adapter.addSection(sectionTitle, new PageTab(this, foldersTabSelection, R.string.files_folders, R.drawable.ic_toggle_folders_blue, foldersFragment),
        			new PageTab(this, filesTabSelection, R.string.files, R.drawable.ic_toggle_files_blue, filesFragment));
		}
	}
	
	@Override
	protected String getPreferenceKey() {
		return "files";
	}
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 12291 only deletes temporary files, whatever the result code or data.
    if (requestCode == 12291)
      AppSettings.getInstance().deleteTempFiles();
    else if (!FileActions.handleSharingResult(
        asActivity(), requestCode, resultCode, data)) {
        // Reached only when the sharing handler returns false for this result.
        super.onActivityResult(requestCode, resultCode, data); 
    }
  }

	@Override
	public SearchScope prepareFloatingMenu() {
		// Search started from this screen is scoped to files.
		return SearchScope.FILES;
	}
	
}
