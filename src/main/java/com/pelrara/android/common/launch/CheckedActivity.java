/*
 * Runs a list of checks around the activity lifecycle and forwards each platform callback to its
 * onChecked hook only while the checks pass. onCreate tests the checks without showing anything.
 * onStart tests them again and, on the first failure, starts that check's error activity with
 * request code 100. When that activity returns OK, onStart runs again, so a create that was put
 * off happens there. A cancelled result finishes this activity.
 */
package com.pelrara.android.common.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class CheckedActivity extends Activity {

    /**
     * Kept from onCreate so that an onCheckedCreate put off by failed checks still gets the bundle
     * when onStart runs it.
     */
    private Bundle savedState;

    /**
     * True once onCheckedCreate has run, so onCheckedDestroy and the save hook only follow a real
     * create.
     */
    private boolean initialized;

    /**
     * Set by each onStart and cleared in onStop, so every return to the foreground tests the
     * checks again.
     */
    private boolean checksPassed;

    /**
     * Called on every check run. An empty list makes every run pass.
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
        // False means no error screen is started here. The onStart that follows does the
        // launching.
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
            // Keeps the intent so getIntent returns it once the checks pass and onCheckedCreate
            // runs.
            setIntent(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Tests initialized, not checksPassed, because onStop clears checksPassed and saving can
        // follow stop.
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
     * Stops at the first unsatisfied check, so at most one error activity starts per run. The
     * allowBack extra carries shouldAllowBack to ErrorActivity.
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
