/*
 * Presents the about fragment as a dialog instead, with this activity as its dismiss listener, so
 * dismissing the dialog finishes the activity.
 */
package com.pelrara.android.common.ui.app;

import android.content.DialogInterface;

public class AboutAppDialogActivity extends AboutAppActivity implements DialogInterface.OnDismissListener {
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void showFragment(AboutAppFragment fragment) {
        fragment.setDismissListener(this).show(this.getSupportFragmentManager(), "dialog");
    }
}
