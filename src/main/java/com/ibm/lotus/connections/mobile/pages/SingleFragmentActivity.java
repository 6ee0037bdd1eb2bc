/*
 * Base for activities that show one fragment, supplied by the subclass, in a frame built in code.
 * On first creation the fragment from createFragment is added under a fixed tag; after a restore
 * it is found again by that tag, and a new intent replaces it with a fresh one. A null fragment
 * shows a not-found toast, logs the intent and finishes. The title follows the fragment whenever
 * it is a ContentHost attached to this activity.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.pelrara.android.common.logging.AppLogger;

public abstract class SingleFragmentActivity extends StandardOptionsFragmentActivity {
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme Labs, 5724-S68, Copyright Acme Labs 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Labs.";

    protected Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the parent's onCreate has already finished the activity, as it does when
        // the session check fails.
        if (!isFinishing()) {
            setupFragmentContainer(savedInstanceState);
            updateTitleFromFragment();
        }
    }

    protected void updateTitleFromFragment() {
        // Comparing with the fragment's activity checks that the fragment is attached here; before
        // attachment there is no match and the title is left unchanged.
        if (currentFragment instanceof ContentHost && equals(currentFragment.getActivity())) {
            setTitle(((ContentHost) currentFragment).getTitle3());
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Covers the fragment attaching after onCreate, when the first updateTitleFromFragment call found it
        // unattached.
        updateTitleFromFragment();
    }

    protected void setupFragmentContainer(Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.main_fragment_container);
        setContentView(frame);
        // After a restore the fragment manager has already re-added the fragment, so only the
        // reference is recovered; adding it again would stack a second copy under the same tag.
        if (savedInstanceState == null) {
            // Command to create the Fragment
            currentFragment = createFragment();
            if (ensureFragment(currentFragment, getIntent())) {
                getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, currentFragment, "mainFragmentTag").commit();
            }
        }
        else {
            currentFragment = getSupportFragmentManager().findFragmentByTag("mainFragmentTag");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        currentFragment = createFragment();
        if (ensureFragment(currentFragment, intent)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, currentFragment, "mainFragmentTag").commit();
        }
    }

    private boolean ensureFragment(Fragment fragment, Intent intent) {
        boolean ok = true;
        if (fragment == null) {
            Toast.makeText(this, R.string.err_item_not_found, Toast.LENGTH_SHORT).show();
            AppLogger.logSevere(getClass().getName() + ": createFragment returned null (" + intent.toString() + ")");
            finish();
            ok = false;
        }
        return ok;
    }

    /**
     * True for activities that host a form (FormActivity).
     */
    public boolean isForm() {
        return false;
    }

    // to be implemented by the subclass
    protected abstract Fragment createFragment();

}
