/*
 * Shares a bookmark into an activity. The body is the field-style entry built by
 * BookmarkXmlBuilder, with the link held inside a link field, and it is posted to the activity
 * feed whose UUID comes from the extra URI. Nothing is written locally because there is no target
 * URI. Success shows the same confirmation toast as a new bookmark, and failure uses the
 * new-bookmark error title.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks.actions;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.List;

public class BookmarkShareAction extends ModelEditTransaction {
    @Override
    protected String getPath() {
        return BookmarkXmlBuilder.buildFieldEntryXml((Bookmark) model, getExtraData());
    }

    @Override
    protected String getUrl() {
        Uri.Builder uriBuilder = Uri.parse("/service/atom2/activity").buildUpon();
        uriBuilder.appendQueryParameter("activityUuid", getBookmarkId());
        return ServerConfig.getCurrentInstance().buildServiceUrl(uriBuilder.toString(), "activities");
    }

    @Override
    public void performRequest() throws IOException {
        MobileFileUtils.consumeEntity(
                AtomClient.getInstance().post(getUrl(), getPath()).getEntity());
    }

    @Override
    protected Uri getTargetUri() {
        return null;
    }

    protected String getBookmarkId() {
        // Takes the second-to-last path segment: for the path "/a/xyz/entry" the segments are [a,
        // xyz, entry], so index 3 - 2 = 1 gives "xyz". With fewer than two segments, get throws
        // IndexOutOfBoundsException.
        List<String> pathSegments = getExtraUri().getPathSegments();
        return pathSegments.get(pathSegments.size() - 2);
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getString(R.string.err_bookmark_new);
    }

    @Override
    protected StorableModelObject createModel() {
        return new Bookmark();
    }

    @Override
    public void persist() {
        if (isSuccess()) {
            Toast.makeText(context, R.string.bookmark_new_confirmation, Toast.LENGTH_LONG).show();
        }
    }
}
