/*
 * Does the same check gating as the plain activity variant, but on a ListActivity base. Each
 * onStart runs the checks, starts the first failing check's error activity under request code 100,
 * and gates every onChecked hook on the result. A create blocked in onCreate runs later in onStart
 * with the kept bundle. A cancelled error activity closes this screen.
 */
package com.pelrara.android.common.launch;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class CheckedListActivity extends ListActivity {

    /**
     * Holds onCreate's bundle for a create that is put off until a later onStart passes the
     * checks.
     */
    private Bundle savedState;

    /**
     * Set when onCheckedCreate runs, so destroy and save hooks run only after it.
     */
    private boolean initialized;

    /**
     * Recomputed on each start and reset on stop, so resume, pause, restore and new-intent hooks
     * follow the latest run.
     */
    private boolean checksPassed;

    /**
     * Override to supply checks. It is asked again on every run. Empty means always pass.
     */
    public List<ActivityCheck> getActivityChecks(final Context context) {
        return new ArrayList<ActivityCheck>();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 100 is the request code used when launching an error activity
        if (100 != requestCode) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (Activity.RESULT_CANCELED == resultCode) {
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        savedState = savedInstanceState;
        // Runs the checks silently. The launching onStart comes straight after.
        if (runChecks(false)) {
            initialized = true;
            onCheckedCreate(savedState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (initialized) {
            onCheckedDestroy();
        }

        checksPassed = false;
        initialized = false;
        savedState = null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        checksPassed = runChecks(true);
        if (checksPassed) {
            // Covers the case where onCreate failed the checks but the error activity has since
            // fixed them. For example, the onCreate run fails, the error screen returns OK, and
            // this onStart both creates and starts.
            if (!initialized) {
                initialized = true;
                onCheckedCreate(savedState);
            }

            onCheckedStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (checksPassed) {
            onCheckedStop();
        }
        checksPassed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (checksPassed) {
            onCheckedResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (checksPassed) {
            onCheckedPause();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        if (checksPassed) {
            onCheckedNewIntent(intent);
        } else {
            // Holds the new intent for getIntent until the checks pass.
            setIntent(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses initialized because checksPassed is already false if saving comes after onStop.
        if (initialized) {
            onCheckedSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (checksPassed) {
            onCheckedRestoreInstanceState(savedInstanceState);
        }
    }

    protected void onCheckedCreate(final Bundle savedInstanceState) {}

    protected void onCheckedDestroy() {}

    protected void onCheckedStart() {}

    protected void onCheckedStop() {}

    protected void onCheckedResume() {}

    protected void onCheckedPause() {}

    protected void onCheckedSaveInstanceState(final Bundle outState) {}

    protected void onCheckedRestoreInstanceState(final Bundle savedInstanceState) {}

    protected void onCheckedNewIntent(final Intent intent) {}

    protected boolean shouldAllowBack() {
        return false;
    }

    /**
     * The first unsatisfied check ends the loop and returns false. Only with shouldLaunch true
     * does it start that check's error activity, passing shouldAllowBack as the allowBack extra.
     */
    private boolean runChecks(final boolean shouldLaunch) {
        for (final ActivityCheck check : getActivityChecks(this)) {
            if (!check.isSatisfied(this)) {
                if (shouldLaunch) {
                    startActivityForResult(new Intent(this, check.getErrorActivityClass())
                                                   .putExtra("com.pelrara.android.common.launch.errorActivity.allowBack", shouldAllowBack())
                                                   .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION),
                                           100);
                }
                return false;
            }
        }

        return true;
    }

}
