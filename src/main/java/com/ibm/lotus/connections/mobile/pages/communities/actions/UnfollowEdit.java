/*
 * Clears the current user's follow of an event by supplying the hooks that EventStatusUpdateTask
 * calls. It writes the local row at the event's following URI with FOLLOWING false and ISFOLLOWING
 * cleared. It sends the request to the event's "follow" URL, which carries the event's current
 * following value as an integer. If the update fails, the notification title names the event.
 */
package com.ibm.lotus.connections.mobile.pages.communities.actions;

import android.content.ContentValues;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.pages.communities.EventDisplayHelper;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;

public class UnfollowEdit extends EventStatusUpdateTask {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";


    @Override
    public CharSequence getNotificationTitle() {
        return context.getString(R.string.err_unfollowing_resource, EventDisplayHelper.getEventTitle(model));
    }

    @Override
    protected ContentValues getValues() {
        ContentValues values = new ContentValues(1);

        values.put("FOLLOWING", false);
        // ISFOLLOWING is written as an explicit null so the stored column is cleared instead of
        // being left at its old value.
        values.put("ISFOLLOWING", (String) null);
        return values;
    }

    @Override
    protected Uri getContentUri(String id) {

        return CommunitiesProvider.getEventsFollowingUri(id);
    }

    @Override
    public int getRetryLimit() {
        // A limit of 1 caps how many times the update is attempted.
        return 1;
    }

    @Override
    protected String getUrl() {

        // The model is cast to Event, so this task must only be given Event models; the third
        // argument encodes the event's following flag as an integer.
        return CommunityIntentResolver.eventUrl((Event) model, "follow", ((Event) model).getFollowingAsInteger());
    }


}
