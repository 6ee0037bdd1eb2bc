/*
 * Turns a launch request into the screen to open in the activities area. Without an active account
 * or intent, the base class decides. When the server lacks the activities service, the default
 * fallback is used. Otherwise the target defaults to the Activities list, and the "action" extra
 * may preselect a list page or switch to an activity outline or entry web page. Unknown or
 * unsupported actions show an error but still return the list.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.LauncherRedirectActivity;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class ActivitiesLauncherRedirectActivity extends LauncherRedirectActivity {

    /**
     * The constant names double as the accepted "action" values, because they are matched with
     * valueOf. Matching is case-sensitive, so "completed" is rejected.
     */
    private static enum ActivityAction {
        MyActivities,
        Updates,
        MyTodos,
        ShowActivityUpdates,
        ShowActivityEntry,
        Completed
    }

    @Override
    protected Intent resolveLaunchIntent(Context context) {
        Intent target = null;
        if (AccountManager2.getActiveAccount() != null && getIntent() != null) {
            // Checked before any extras are read, so a server without activities never reaches the
            // action handling.
            if (!ServerConfig.getCurrentInstance().hasService("activities")) {
                target = fallbackToDefaultIntent(context);
            } else {
                Bundle extras = getIntent().getExtras();
                String action = extras.getString("action");
                String activityId = extras.getString(Intent.EXTRA_UID);
                String entryId = extras.getString("entryUid");
                // The list intent is the default, and it stays the result for an empty action, an
                // unknown action and MyTodos.
                target = createActivitiesIntent();
                if (!TextUtils.isEmpty(action)) {
                    ActivityAction activityAction = null;
                    try {
                        // valueOf throws IllegalArgumentException for any name not in
                        // ActivityAction, which the catch below turns into an error message.
                        activityAction = ActivityAction.valueOf(action);
                        switch (activityAction) {
                            case MyTodos:
                                showInvalidActionError();
                                break;
                            case Updates:
                                target.putExtra("com.ibm.lotus.connections.mobile.selectionExtra",
                                        FollowingProvider.activitiesUri.toString());
                                break;
                            case MyActivities:
                                // MyActivities selects by the activities label string, while
                                // Updates and Completed select by provider URI strings.
                                target.putExtra("com.ibm.lotus.connections.mobile.selectionExtra",
                                        ServerConfig.getStringFromContext(this, R.string.activities));
                                break;
                            case Completed:
                                target.putExtra("com.ibm.lotus.connections.mobile.selectionExtra",
                                        ActivitiesProvider.COMPLETED_ACTIVITIES_URI.toString());
                                break;
                            case ShowActivityEntry:
                                // With no activity id, the list is kept. With an activity id but
                                // no entry id, its outline opens. With both ids, that entry's web
                                // page opens.
                                if (!TextUtils.isEmpty(activityId)) {
                                    if (TextUtils.isEmpty(entryId)) {
                                        target = ActivitiesProvider.createOutlineIntent(this, activityId);
                                    } else {
                                        target = ActivitiesProvider.createEntryWebIntent(this,
                                                activityId, entryId);
                                    }
                                }
                                break;
                            case ShowActivityUpdates:
                                // ShowActivityUpdates ignores any entry id and opens only the
                                // outline.
                                if (!TextUtils.isEmpty(activityId)) {
                                    target = ActivitiesProvider.createOutlineIntent(this, activityId);
                                }
                                break;
                        }
                    } catch (IllegalArgumentException e) {
                        showInvalidActionError();
                    }
                }
            }
        } else {
            target = super.resolveLaunchIntent(context);
        }
        return target;
    }

    private Intent createActivitiesIntent() {
        return new Intent(this, Activities.class);
    }
}
