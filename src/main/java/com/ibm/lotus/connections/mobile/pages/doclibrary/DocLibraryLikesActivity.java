/*
 * Lists the likes of a document library entry. It reuses the shared likes list fragment and
 * changes only the URI the list loads from.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.files.BaseFileActivity;
import com.ibm.lotus.connections.mobile.pages.files.FileLikesActivity;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;

/**
 * Display the list of likes for a document whose entry id and library id are provided via intent parameters.
 */
public class DocLibraryLikesActivity extends BaseFileActivity {

    @Override
    protected Fragment createFragment() {
        return DocLibraryLikesFragment.newLikesFragment(getIntent().getExtras());
    }


    public static class DocLibraryLikesFragment extends FileLikesActivity.LikesListFragment {

        public static DocLibraryLikesFragment newLikesFragment(Bundle bundle) {
            DocLibraryLikesFragment fragment = new DocLibraryLikesFragment();
            fragment.setArguments(bundle);
            return fragment;
        }


        /**
         * The URI is built from the containerId and entryId held by the base fragment, so both
         * must be set before the page loads.
         */
        @Override
        public Uri getPageUri() {
            return DocLibraryProvider.buildLikesUri(containerId, entryId);
        }

    }
}
