/*
 * Launcher that adds one step to the common launch sequence. Once the active-account check passes,
 * it starts UpdatesLauncherRedirectActivity with this launcher's extras and data URI copied onto
 * the intent, so the redirect receives the same request. The base class adds its items first, and
 * the three boolean flags go to LaunchSequenceItem unchanged.
 */
package com.ibm.lotus.connections.mobile.pages.news;

import android.content.Intent;

import com.ibm.lotus.connections.mobile.pages.ConnectionsCommonLauncher;
import com.ibm.lotus.connections.mobile.pages.config.ActiveAccountCheck;
import com.pelrara.android.common.Condition;
import com.pelrara.android.common.launch.LaunchSequenceItem;

import java.util.ArrayList;
import java.util.List;

public class UpdatesLauncher extends ConnectionsCommonLauncher
{
    private static final String COPYRIGHT = "Licensed Materials - " +
            "Property of Example, 5724-S68, Copyright Example Corp. 2015 " +
            "   All Rights Reserved. US Government Users Restricted " +
            "Rights - Use, duplication or disclosure restricted by GSA ADP " +
            "Schedule Contract with Example Corp.";

    @Override
    protected void getLaunchItems(List<LaunchSequenceItem> conditions)
    {
        super.getLaunchItems(conditions);
        Intent myUpdatesIntent = new Intent(this, UpdatesLauncherRedirectActivity.class);
        // getExtras comes from the base launcher; copying both the extras and the data forwards
        // the incoming request to the redirect activity.
        myUpdatesIntent.putExtras(this.getExtras());
        myUpdatesIntent.setData(this.getIntent().getData());
        List<Condition> preConditions = new ArrayList<Condition>();
        preConditions.add(ActiveAccountCheck.INSTANCE);
        conditions.add(new LaunchSequenceItem(preConditions, myUpdatesIntent, false, true,
                true));
    }
}
