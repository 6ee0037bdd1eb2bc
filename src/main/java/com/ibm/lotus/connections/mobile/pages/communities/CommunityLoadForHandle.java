/*
 * Turns the "handle" extra into a community id and opens that community. onFinish builds the
 * provider URI for the handle, resolveCommunityId queries that URI and reads the first row, and
 * onZipStarted starts the community screen when an id comes back.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.pages.LoaderEntryActivity;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;

/**
 * Opens a community known only by its handle (the "handle" extra): loads the community for the
 * handle, then opens it by its id.
 */
public class CommunityLoadForHandle extends LoaderEntryActivity {

    @Override
    protected boolean onZipStarted() {
        // The id is looked up again on each call. A null or empty result returns false and starts
        // nothing.
        String communityId = resolveCommunityId();
        if (!TextUtils.isEmpty(communityId)) {
            startActivity(CommunityIntentResolver.communityIntent(this, communityId));
            return true;
        }
        return false;
    }

    @Override
    protected int getErrorMessageId() {
        return R.string.err_item_not_found;
    }

    @Override
    protected Uri onFinish() {
        String handle = getHandle();
        // A missing or empty handle gives null, which resolveCommunityId treats as no community.
        return TextUtils.isEmpty(handle) ? null : CommunitiesProvider.getCommunityByHandleUri(handle);
    }

    private String resolveCommunityId() {
        Uri uri = onFinish();
        if (uri == null) {
            return null;
        }
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read; any further rows for the same handle are ignored.
            if (cursor.moveToFirst()) {
                Community community = new Community();
                community.read(cursor);
                return community.getId();
            }
        } finally {
            // Closed in finally, so the cursor is released whether a row was found, none was, or
            // reading threw.
            cursor.close();
        }
        return null;
    }

    private String getHandle() {
        return getIntent().getStringExtra("handle");
    }
}
