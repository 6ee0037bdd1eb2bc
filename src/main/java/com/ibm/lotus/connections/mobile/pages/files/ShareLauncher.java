package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Intent;

import com.ibm.lotus.connections.mobile.pages.ConnectionsCommonLauncher;
import com.ibm.lotus.connections.mobile.pages.config.ActiveAccountCheck;
import com.pelrara.android.common.Condition;
import com.pelrara.android.common.launch.LaunchSequenceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The entry point for a file handed to the app to upload (the file travels as EXTRA_STREAM).
 * After the common launch steps, and only with an active account, the upload form opens with the
 * same extras.
 */
public class ShareLauncher extends ConnectionsCommonLauncher {

    @Override
    protected void getLaunchItems(List<LaunchSequenceItem> launchItems) {
        super.getLaunchItems(launchItems);

        Intent intent = new Intent(this, UploadFileForm.class);
        intent.putExtras(getExtras());

        List<Condition> conditions = new ArrayList<Condition>();
        conditions.add(ActiveAccountCheck.INSTANCE);

        launchItems.add(new LaunchSequenceItem(conditions, intent, false, true, true));
    }
}
