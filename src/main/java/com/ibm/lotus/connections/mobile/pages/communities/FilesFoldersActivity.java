/*
 * Shows a community's files as a tabbed page. There is always a files tab, plus a folders tab when
 * the current server reports capability 6. Both fragments get the same intent extras, and both
 * tabs sit in one section titled with the server-specific files string.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.DisplayOptionsSpinnerDropDownFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class FilesFoldersActivity extends DisplayOptionsSpinnerDropDownFragmentActivity {

    @Override
    public CharSequence getActionBarTitle() {
        return getFilesTitle();
    }

    public String getFilesTitle() {
        return ServerConfig.getStringFromContext(this, R.string.files);
    }

    @Override
    protected boolean isDrawerHome() {
        return false;
    }

    @Override
    protected PageTabAdapter createNavigationAdapter() {
        PageTabAdapter tabAdapter = new PageTabAdapter(this);

        // The array is sized to the tab count, so slot 1 exists only when the capability is
        // present.
        PageTab[] tabs = new PageTab[ServerConfig.getCurrentInstance().hasCapability(6) ? 2 : 1];
        tabs[0] = new PageTab(this, R.string.files, R.drawable.ic_toggle_files_blue, CommunityFilesFragment.newInstance(getIntent()
                .getExtras()));
        if (tabs.length == 2) {
            tabs[1] = new PageTab(this, R.string.files_folders, R.drawable.ic_toggle_folders_blue,
                    CommunityFoldersFragment.newInstance(getIntent().getExtras()));
        }

        tabAdapter.addSection(getFilesTitle(), tabs);

        return tabAdapter;
    }

    @Override
    protected SearchScope prepareFloatingMenu() {
        // The floating menu searches in files.
        return SearchScope.FILES;
    }
}
