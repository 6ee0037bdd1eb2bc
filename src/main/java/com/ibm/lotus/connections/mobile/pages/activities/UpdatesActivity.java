/*
 * Shows all entries of one activity, most recently updated first. It follows the to-do list, but
 * it queries buildEntryUri and does not override buildFavoriteItem.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;

import java.util.List;

/**
 * Displays all of the Updates entries in an activity.
 */
public class UpdatesActivity extends EntriesActivity {
    
    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, " //$NON-NLS-1$
            + "Copyright Examplesoft Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - " //$NON-NLS-1$
            + "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp."; //$NON-NLS-1$
    
    @Override
    protected Fragment createFragment() {
        Uri uri = getIntent().getData();
        List<String> pathSegments = uri.getPathSegments();
        // Index 1 is the second path segment, so a data URI with fewer than two segments throws
        // here.
        String id = pathSegments.get(1);
        return UpdatesListFragment.newInstance(id);
    }

    public static class UpdatesListFragment extends ActivityEntryListFragment {

        public static UpdatesListFragment newInstance(String entryId) {
            UpdatesListFragment f = new UpdatesListFragment();
            f.entryId = entryId;
            // Runs after entryId is assigned, so whatever it saves already holds the id.
            f.saveArguments();
            return f;
        }

        @Override
        public Uri getPageUri() {
            return ActivitiesProvider.buildEntryUri(entryId);
        }

        @Override
        protected String getSortOrder() {
            // Sorts by the UPDATED column in descending order, so the newest change comes first.
            return "UPDATED DESC"; //$NON-NLS-1$
        }

        @Override
        public int getTitleResId() {
            return R.string.updates;
        }

        @Override
        public int getContainerId() {
            return R.id.main_fragment_container;
        }
    }
}
