/*
 * Labels activity hits from a cursor-backed community feed source as activity search results. Each
 * result object arrives as a Cursor row. populateResult reads that row into an Activity, then sets
 * the icon, the "activities" extra and a bundle whose componentType is "activities".
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.CommunityFeedSource;

public class ActivitySearchLoader extends CommunityFeedSource {
    /**
     * Resolved once per instance from the app icon lookup; if it is not positive, populateResult
     * uses the default activities drawable.
     */
    protected int iconRes = SearchUtils.getAppIcon("activities");

    public ActivitySearchLoader(Context context, LoaderManager loaderManager, Uri baseUri,
            int loaderId, SearchFilterListener listener) {
        super(context, loaderManager, baseUri, loaderId, listener);
    }

    @Override
    protected void populateResult(Object o, SearchResult result) {
        // The row object must be a Cursor, or this cast throws ClassCastException.
        Cursor c = (Cursor) o;
        final Activity activity = new Activity();
        activity.read(c);
        result.setRank(iconRes > 0 ? iconRes : R.drawable.activities);
        result.setExtra("activities");
        Bundle b = new Bundle();
        b.putString(
                "componentType", "activities");
        result.setBundle(b);
    }

}
