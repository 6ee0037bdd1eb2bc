/*
 * Leaves a community by sending a request to the members feed, addressed by the community UUID and
 * user id taken from the entry URI. After a success, persist clears the member and owner flags on
 * the cached community and removes the community's row from the following provider. A 409 or 400
 * response shows a toast before the error propagates.
 */
package com.ibm.lotus.connections.mobile.pages.communities.actions;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.model.AtomHttpException;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.io.IOException;
import java.util.List;

/**
 * Removes a member from a community and updates the local community and
 * following records.
 */
public class CommunityLeaveTask extends EditTransactionBase {

    @Override
    protected String getUrl() {
        // Both identifiers go into the query string, for example
        // ...members?communityUuid=c1&userid=u1, and Uri.Builder encodes them.
        String unresolvedUrl = ServerConfig.getCurrentInstance().buildServiceUrl("/service/atom/community/members", "communities");
        Uri.Builder builder = Uri.parse(unresolvedUrl).buildUpon();
        builder.appendQueryParameter("communityUuid", getCommunityUuid());
        builder.appendQueryParameter("userid", getEntryUriSegment());
        return builder.toString();
    }

    protected String getCommunityUuid() {
        // The community UUID is the second-to-last path segment of the entry URI: for the segments
        // [members, c1, u1] it is c1. An entry URI with fewer than two segments throws
        // IndexOutOfBoundsException.
        List<String> segments = getEntryUri().getPathSegments();
        return segments.get(segments.size() - 2);
    }

    @Override
    public void persist() {
        // Nothing is written locally unless the request succeeded, whereas CommunityJoinTask calls
        // the base persist in every case.
        if (isSuccess()) {
            super.persist();
            Uri uri = Uri.withAppendedPath(CommunitiesProvider.communitiesUri, getCommunityUuid());
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    Community community = new Community();
                    community.read(cursor);
                    // Both flags are cleared to null, so locally the user is neither a member nor
                    // an owner of the community.
                    community.setIsMember(null);
                    community.setIsOwner(null);
                    ContentValues values = community.getContentValues();
                    context.getContentResolver().update(uri, values, null, null);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            Uri followingUri = Uri.withAppendedPath(FollowingProvider.communitiesUri, getCommunityUuid());
            Cursor followingCursor = null;
            try {
                followingCursor = context.getContentResolver().query(followingUri, null, null, null, null);
                // The following row is queried first, so delete is only issued when the community
                // is actually followed.
                if (followingCursor.moveToFirst()) {
                    context.getContentResolver().delete(followingUri, null, null);
                }
            } finally {
                if (followingCursor != null) {
                    followingCursor.close();
                }
            }
        }
    }

    /**
     * Performs the request and shows a message for 409 and 400 responses
     * before rethrowing the error.
     *  
     * @throws IOException
     */
    @Override
    public void performRequest() throws IOException {
        try {
            super.performRequest();
        } catch (AtomHttpException e) {
            int command = e.getStatusCode();
            // A 409 shows the single-owner message and a 400 shows this task's own failure title;
            // any other status is only rethrown.
            if (command == 409) {
                Toast.makeText(
                        context,
                        R.string.msg_single_owner, 
                        Toast.LENGTH_LONG).show();

            } else if (command == 400) {
                Toast.makeText(
                        context,
                        getNotificationTitle(), 
                        Toast.LENGTH_LONG).show();
            }
            // The exception is always rethrown, so the caller still sees the failure after the
            // toast.
            throw e;
        }
    }

    @Override
    protected Uri getTargetUri() {
        // The target is the community's member list URI, built from the same UUID as the request.
        return Uri.withAppendedPath(CommunitiesProvider.communityMembersUri, getCommunityUuid());
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getText(R.string.err_leave_community);
    }

    @Override
    public int getRetryLimit() {
        return 1;
    }

}
