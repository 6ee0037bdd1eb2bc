package com.ibm.lotus.connections.mobile.pages.config;

import android.app.Activity;
import android.content.Intent;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.mdm.MDMLaunchSequenceActivity;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.launch.LaunchSequenceItem;

import java.util.List;

/**
 * Launch sequence that opens the configure activity in add-new-account mode. On success it
 * restarts the app at the home activity.
 */
public class AddNewAccountLauncher extends MDMLaunchSequenceActivity {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";


    @Override
    protected void getLaunchItems(List<LaunchSequenceItem> items) {
        // One step in this launch sequence
        Intent intent = new Intent(this, ConfigureConnectionsContainerActivity.class);
        // Indicate to the configure activity that we specifically are adding a new account
        intent.putExtra("add_new_account_extra", true);
        // This is the only item in the sequence.
        items.add(new LaunchSequenceItem(intent, false, true, true));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the add new account configure step succeeded, relaunch the app at the home activity and close this one.
        if (resultCode == (Activity.RESULT_OK)) {
            Intent launchIntent = new Intent(this, ConnectionsApplication.getHomeActivity());
            // skip_config tells the home activity not to send the user back through configuration
            // right after an account was added.
            launchIntent.putExtra("skip_config", true);
            LotusUtils.startActivitySafely(this, ConnectionsLauncher.createLaunchIntent(this, launchIntent));
            // finish closes this launcher so it is not left behind the relaunched home activity.
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
