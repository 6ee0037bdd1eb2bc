package com.ibm.lotus.connections.mobile.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.PackageNames;

/**
 * Constants shared by the data service and the screens that listen to it. Status broadcasts carry
 * a data URI "ibm-connections-mobile://AUTHORITY/&lt;path&gt;" and the load state in the "state" extra
 * (0 started, 1 finished, 2 failed).
 */
public class AppConstants {

    /** Authority of every status broadcast the data service and the search providers send. */
    public static final String AUTHORITY = PackageNames.basePackage + ".dataservice";

    /** The same authority under the names the screens use for it. */
    public static final String DATA_AUTHORITY = AUTHORITY;
    public static final String DATA_SERVICE_AUTHORITY = AUTHORITY;
    public static final String HOST = AUTHORITY;
    public static final String authority = AUTHORITY;

    /**
     * Broadcasts the state of a search or feed load on the given path, e.g.
     * "searchNotifications/files"; dataUri names the request.
     */
    public static void notifySearchStatus(Context context, String path, String dataUri, int state, boolean force) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("ibm-connections-mobile://" + AUTHORITY + "/" + path));
        intent.putExtra("dataUri", dataUri);
        intent.putExtra("state", state);
        intent.putExtra("force", force);
        context.sendBroadcast(intent);
    }

    public static void reportLoadState(Context context, String path, String dataUri, int state, boolean force) {
        notifySearchStatus(context, path, dataUri, state, force);
    }
}
