/*
 * Launch entry for the activities area. After the base launch steps, it adds one step that opens
 * the redirect activity. That step is gated on an active account and carries the launcher's
 * extras. An entryUid query parameter from the launch URI is copied into those extras so the
 * redirect can open a specific entry.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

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

public class ActivitiesLauncher extends ConnectionsCommonLauncher {

    protected static final String KEY_ENTRY_ID = "entryUid";

    @Override
    protected void getLaunchItems(List<LaunchSequenceItem> sequence) {
        super.getLaunchItems(sequence);

        Intent intent = new Intent(this, ActivitiesLauncherRedirectActivity.class);
        // The extras built by setExtras travel with the redirect intent.
        intent.putExtras(getExtras());

        List<Condition> conditions = new ArrayList<Condition>();
        // The redirect step runs only once the active-account check passes.
        conditions.add(ActiveAccountCheck.INSTANCE);

        sequence.add(new LaunchSequenceItem(conditions, intent, false,
                true, true));
    }

    @Override
    protected Bundle setExtras(Uri intentUri, Bundle extras) {
        super.setExtras(intentUri, extras);

        // The entry id is copied only when the parameter is present and non-empty, so "?entryUid="
        // adds nothing. The key written is the same string as KEY_ENTRY_ID.
        if (!TextUtils.isEmpty(intentUri.getQueryParameter(KEY_ENTRY_ID))) {
            extras.putString("entryUid", intentUri.getQueryParameter(KEY_ENTRY_ID));
        }

        return extras;
    }
}
