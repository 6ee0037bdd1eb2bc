package com.ibm.lotus.connections.mobile.pages.communities;

import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.DisplayOptionsSpinnerDropDownFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryListFragment;
import com.ibm.lotus.connections.mobile.pages.doclibrary.LibraryEntryFragment;
import com.ibm.lotus.connections.mobile.pages.doclibrary.SecondaryLibraryFragment;
import com.ibm.lotus.connections.mobile.pages.doclibrary.TertiaryLibraryFragment;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * A community's document library, for the library, community and title given in the intent
 * extras: its folders and files, then as further tabs its drafts (mine, mine in review, and those
 * submitted for my review).
 */
public class DocLibraryActivity extends DisplayOptionsSpinnerDropDownFragmentActivity {

    @Override
    public CharSequence getActionBarTitle() {
        String title = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.titleExtra");
        return TextUtils.isEmpty(title) ? ServerConfig.getStringFromContext(this, R.string.doc_library) : title;
    }

    @Override
    protected boolean isDrawerHome() {
        return false;
    }

    @Override
    protected PageTabAdapter createNavigationAdapter() {
        PageTabAdapter tabAdapter = new PageTabAdapter(this);
        Bundle extras = getIntent().getExtras();
        // The tab icons (page ids) are what the pager button shows for the next tab.
        tabAdapter.addSection(getActionBarTitle().toString(),
                new PageTab(this, R.string.doc_library, R.drawable.ic_toggle_files_blue, DocLibraryListFragment.newInstance(extras)),
                new PageTab(this, R.string.doc_library_my_drafts, R.drawable.ic_edit_dark, LibraryEntryFragment.newInstance(extras)),
                new PageTab(this, R.string.doc_library_drafts_in_review, R.drawable.ic_edit_dark, SecondaryLibraryFragment.newInstance(extras)),
                new PageTab(this, R.string.doc_library_review_requests, R.drawable.ic_check_dark, TertiaryLibraryFragment.newInstance(extras)));
        return tabAdapter;
    }

    @Override
    public SearchScope prepareFloatingMenu() {
        return SearchScope.COMMUNITIES;
    }
}
