package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Intent;

import com.ibm.lotus.connections.mobile.pages.ConnectionsCommonLauncher;
import com.ibm.lotus.connections.mobile.pages.config.ActiveAccountCheck;
import com.pelrara.android.common.Condition;
import com.pelrara.android.common.launch.LaunchSequenceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The entry point for launching the File service.
 * <p>
 * This class typically is to navigate to the activity that's most relevant to the action and data the intent indicates.
 * 
 */
public class FilesLauncher extends ConnectionsCommonLauncher {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    /**
     * Keeps the inherited launch items and then adds the redirect step, which runs only with an
     * active account. The original extras are forwarded so the redirect can read the action and
     * the UID.
     */
    @Override
    protected void getLaunchItems(List<LaunchSequenceItem> launchItems) {
        super.getLaunchItems(launchItems);

        Intent intent = new Intent(this, FilesLauncherRedirectActivity.class);
        intent.putExtras(getExtras());

        List<Condition> conditions = new ArrayList<Condition>();
        conditions.add(ActiveAccountCheck.INSTANCE);

        launchItems.add(new LaunchSequenceItem(conditions, intent, false, true, true));
    }
}
