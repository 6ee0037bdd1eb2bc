/*
 * Serves as an entry screen that starts LaunchSequenceActivity with the items from
 * getLaunchSequenceItems, but only when its task holds a single activity. It always finishes
 * itself.
 */
package com.pelrara.android.common.launch;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class LauncherActivity extends Activity {

    public List<LaunchSequenceItem> getLaunchSequenceItems() {
        return new ArrayList<LaunchSequenceItem>();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With an activity already under this one in the task, nothing is started and the launcher
        // only closes.
        if (isSingleActivityTask()) {
            List<LaunchSequenceItem> items = getLaunchSequenceItems();
            if (null != items && items.size() > 0) {
                // Copies the items into an ArrayList for the parcelable list extra, and passes the
                // rapid-launch choice along.
                startActivity(new Intent(this, LaunchSequenceActivity.class)
                                      .putParcelableArrayListExtra(LaunchSequenceActivity.EXTRA_SEQUENCE_ITEMS,
                                                                   new ArrayList<LaunchSequenceItem>(items))
                                      .putExtra(LaunchSequenceActivity.EXTRA_RAPID_LAUNCH, shouldRapidLaunch()));
            }
        }

        finish();
    }

    protected boolean shouldRapidLaunch() {
        return false;
    }

    protected boolean isSingleActivityTask() {
        final ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the activity count of the newest running task. Fewer than 2 means this launcher is
        // alone.
        return 2 > manager.getRunningTasks(1).get(0).numActivities;
    }

}
