/*
 * Builds a likes list from its fragment arguments: newInstance stores the likes URI, getPageUri
 * reads it back, and the base list fragment loads that page through the overrides here. These
 * overrides supply the ActivityStreamLike model, the person row layout and the sort by NAME. The
 * title wording depends on server capability 2. Tapping a row rebuilds the like from the list's
 * cursor row and turns its URN id into a user id before it opens the profile.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamLike;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * The people who liked an activity stream update or comment, read from the likes URI that
 * ActivityStreamsLikesActivity is started with (likes/o or likes/o/comments/c). A row shows the
 * person's photo and name; a tap opens the person's profile when the server has profiles.
 */
public class RelayChannel extends BaseListFragment {

    /**
     * The key under which newInstance stores the likes URI and getPageUri reads it.
     */
    private static final String LIKES_URI = "com.ibm.lotus.connections.mobile.entryUriExtra";

    /**
     * Putting the URI in the fragment arguments means a fragment the system re-creates still finds
     * it.
     */
    public static RelayChannel newInstance(Uri likesUri) {
        RelayChannel fragment = new RelayChannel();
        Bundle args = new Bundle();
        args.putParcelable(LIKES_URI, likesUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContainerId() {
        return R.id.activitystream_likes_container;
    }

    @Override
    public Uri getPageUri() {
        // Needs a fragment built by newInstance; without arguments getArguments() is null and this
        // throws.
        return getArguments().getParcelable(LIKES_URI);
    }

    @Override
    protected int getTitleResId() {
        // Capability 2 selects "likes" wording over "recommendations".
        return ServerConfig.getCurrentInstance().hasCapability(2) ? R.string.likes : R.string.recommendations;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.list_item_person;
    }

    @Override
    protected StorableModelObject createModel() {
        return new ActivityStreamLike();
    }

    @Override
    protected String getSortOrder() {
        return "NAME ASC";
    }

    @Override
    public void bindItem(StorableModelObject item, View view) {
        ActivityStreamLike like = (ActivityStreamLike) item;
        ((TextView) view.findViewById(R.id.itemTitle)).setText(like.getName());
        // The like's id is a URN, and ActivityStreamUrns turns it into the avatar to load.
        ActivityStreamUrns.loadAvatar((ImageView) view.findViewById(R.id.itemIcon), like.getId());
    }

    @Override
    public void onItemClick(ExtendedListView l, View v, int position, long id) {
        // When the server has no profiles service, a tap does nothing.
        if (ServerConfig.getCurrentInstance().hasService("profiles")) {
            // The list's items are cursor rows, so the like is rebuilt from the row at the tapped
            // position.
            Cursor cursor = (Cursor) l.getItemAtPosition(position);
            if (cursor != null) {
                ActivityStreamLike like = new ActivityStreamLike();
                like.read(cursor);
                // A null result means no user id could be taken from the like's id, and nothing
                // opens.
                String userId = ActivityStreamUrns.extractId(like.getId());
                if (userId != null) {
                    ProfileHelper.openProfile(v.getContext(), userId);
                }
            }
        }
    }
}
