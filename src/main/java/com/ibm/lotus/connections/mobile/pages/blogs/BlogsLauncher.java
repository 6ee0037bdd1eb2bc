/*
 * Adds one item to the launch sequence for a blogs link. That item starts
 * BlogsLauncherRedirectActivity carrying the launch extras, and it depends on ActiveAccountCheck.
 * setExtras adds the link's handle to the extras the parent class fills.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.ConnectionsCommonLauncher;
import com.ibm.lotus.connections.mobile.pages.config.ActiveAccountCheck;
import com.pelrara.android.common.Condition;
import com.pelrara.android.common.launch.LaunchSequenceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher for ibmscp://com.ibm.connections/blogs links: copies the "handle" query parameter into
 * the extras and then starts the blogs redirect activity, which reads "action", "handle" and the
 * entry uid.
 */
public class BlogsLauncher extends ConnectionsCommonLauncher {

    protected static final String KEY_HANDLE = "handle";

    @Override
    protected void getLaunchItems(List<LaunchSequenceItem> items) {
        // The parent's launch items go into the list before the redirect item.
        super.getLaunchItems(items);

        Intent intent = new Intent(this, BlogsLauncherRedirectActivity.class);
        intent.putExtras(getExtras());

        List<Condition> conditions = new ArrayList<Condition>();
        // The redirect item has a single condition, that an account is active.
        conditions.add(ActiveAccountCheck.INSTANCE);

        items.add(new LaunchSequenceItem(conditions, intent, false, true, true));
    }

    @Override
    protected Bundle setExtras(Uri launchUri, Bundle extras) {
        super.setExtras(launchUri, extras);

        // A missing or empty handle parameter adds nothing to the extras.
        if (!TextUtils.isEmpty(launchUri.getQueryParameter(KEY_HANDLE))) {
            extras.putString(KEY_HANDLE, launchUri.getQueryParameter(KEY_HANDLE));
        }
        return extras;
    }
}
