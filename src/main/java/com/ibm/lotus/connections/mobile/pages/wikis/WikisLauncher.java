/*
 * Launch entry for wikis. It copies the "wiki" and "page" query parameters of the launch URI into
 * the extras and queues WikisLauncherRedirectActivity with those extras. The redirect item is
 * added after the base class's launch items and carries the ActiveAccountCheck condition;
 * WikisLauncherRedirectActivity reads the same two keys.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.ConnectionsCommonLauncher;
import com.ibm.lotus.connections.mobile.pages.config.ActiveAccountCheck;
import com.pelrara.android.common.Condition;
import com.pelrara.android.common.launch.LaunchSequenceItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class WikisLauncher extends ConnectionsCommonLauncher {

    protected static final String KEY_WIKI = "wiki";
    protected static final String KEY_PAGE = "page";

    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Ltd. 2015    All Rights Reserved. " +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";

    @Override
    protected void getLaunchItems(List<LaunchSequenceItem> items) {
        super.getLaunchItems(items);
        Intent intent = new Intent(this, WikisLauncherRedirectActivity.class);
        intent.putExtras(getExtras());

        List<Condition> list = new ArrayList<Condition>();
        list.add(ActiveAccountCheck.INSTANCE);

        items.add(new LaunchSequenceItem(list, intent, false, true, true));
    }

    @Override
    protected Bundle setExtras(Uri launchUri, Bundle extras) {
        super.setExtras(launchUri, extras);

        // getQueryParameter already decodes the value once, so URLDecoder decodes it a second
        // time. For example, "%2520" becomes "%20" and then a space, and "+" also becomes a space.
        // Malformed escapes left after the first decode make URLDecoder throw
        // IllegalArgumentException, which is not caught here. Empty or missing parameters are left
        // out of the extras.
        if (!TextUtils.isEmpty(launchUri.getQueryParameter(KEY_WIKI))) {
            try {
                extras.putString(KEY_WIKI, URLDecoder.decode(launchUri.getQueryParameter(KEY_WIKI),"utf-8"));
            } catch (UnsupportedEncodingException e) {
                extras.putString(KEY_WIKI, launchUri.getQueryParameter(KEY_WIKI));
            }
        }

        if (!TextUtils.isEmpty(launchUri.getQueryParameter(KEY_PAGE))) {
            try {
                extras.putString(KEY_PAGE, URLDecoder.decode(launchUri.getQueryParameter(KEY_PAGE),"utf-8"));
            } catch (UnsupportedEncodingException e) {
                extras.putString(KEY_PAGE, launchUri.getQueryParameter(KEY_PAGE));
            }
        }
        return extras;
    }
}
