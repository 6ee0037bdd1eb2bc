package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.pages.BaseListFragment;

/**
 * Builds the stream page that ActivityStreamsNavigator.findPage shows for a person's stream.
 */
public final class ActivityStreamsFeedFactory {

    private ActivityStreamsFeedFactory() {
    }

    /**
     * @param postingEnabled whether the homepage (status posting) is available; only then does
     *        the page offer the Post item (flag bit 4).
     */
    public static BaseListFragment createFragment(Uri uri, boolean postingEnabled) {
        return ActivityStreamFragment.create(uri, null, null, postingEnabled ? 4 : 0);
    }
}
