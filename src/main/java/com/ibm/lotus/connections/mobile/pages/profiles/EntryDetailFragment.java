/*
 * Shows recent blog posts for a URI passed in at creation, reusing RecentBlogPostsBaseFragment
 * with favorites turned off.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.blogs.RecentBlogPostsBaseFragment;

public class EntryDetailFragment extends RecentBlogPostsBaseFragment {

    public static Fragment newInstanceForEntry(Uri uri) {
        Bundle arguments = new Bundle();
        // getPageUri reads this same key back, so instances must come from newInstanceForEntry.
        arguments.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", uri);
        EntryDetailFragment fragment = new EntryDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Uri getPageUri() {
        return getArguments().getParcelable("com.ibm.lotus.connections.mobile.entryUriExtra");
    } 
    
    @Override
    public boolean supportsFavorites() {
        return false;
    }
}
