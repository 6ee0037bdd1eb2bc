/*
 * Gives the base screen started when a check fails. It finishes with RESULT_OK as soon as its
 * check holds on any start, and back goes home unless the caller allowed it.
 */
package com.pelrara.android.common.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class ErrorActivity extends Activity {

    protected boolean allowBack;

    @Override
    public void onBackPressed() {
        if (allowBack) {
            super.onBackPressed();
        } else {
            // Opens the home screen without finishing, so the blocked activity stays behind this
            // screen.
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        allowBack = getIntent().getBooleanExtra("com.pelrara.android.common.launch.errorActivity.allowBack", false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        final ActivityCheck check = getActivityCheck();
        // A null check counts as met. Finishing with OK here makes the caller's onStart rerun its
        // checks.
        if (null == check || check.isSatisfied(this)) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    public abstract ActivityCheck getActivityCheck();

}
