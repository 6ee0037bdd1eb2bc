/*
 * Builds the app's launch sequence by adding, after the parent's items, one step that opens
 * LauncherRedirectActivity when its condition list holds.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.Intent;

import com.ibm.lotus.connections.mobile.pages.config.ActiveAccountCheck;
import com.pelrara.android.common.Condition;
import com.pelrara.android.common.launch.LaunchSequenceItem;

import java.util.ArrayList;
import java.util.List;

public class LotusConnections extends ConnectionsCommonLauncher {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


    @Override
    protected void getLaunchItems(List<LaunchSequenceItem> res) {
        // The parent's items come first, so the redirect step runs after them.
        super.getLaunchItems(res);

        List<Condition> list = new ArrayList<Condition>();
        // The redirect step carries a single condition, ActiveAccountCheck.
        list.add(ActiveAccountCheck.INSTANCE);

        res.add(new LaunchSequenceItem(list, new Intent(this, LauncherRedirectActivity.class), false, true, true));
    }
}
