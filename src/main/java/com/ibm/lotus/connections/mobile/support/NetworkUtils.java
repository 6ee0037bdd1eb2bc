/*
 * Checks network connectivity and, on request, shows the user a message dialog asking them to
 * connect.
 */
package com.ibm.lotus.connections.mobile.support;

import android.content.Context;

import com.ibm.lotus.connections.mobile.R;
import com.pelrara.android.common.LotusUtils;

public class NetworkUtils
{

    public static boolean isNetworkAvailable(Context context, boolean alert)
    {
        boolean networkAvailable = LotusUtils.isNetworkConnected(context);

        // The dialog appears only when offline and alert is true; the result is returned either
        // way.
        if (!networkAvailable && alert)
        {
            AlertDialogs.createMessageDialog(context, context.getString(R.string.connect_to_network)).show();
        }

        return networkAvailable;
    }
}
