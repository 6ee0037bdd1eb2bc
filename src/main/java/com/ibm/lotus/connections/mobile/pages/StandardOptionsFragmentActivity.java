/*
 * Base activity that checks the session on create and on resume, finishing when it is invalid, and
 * supplies the standard refresh and search menu. While resumed it listens for status broadcasts on
 * the app's own data scheme and authority and shows or hides progress from their state and active
 * request count. Refresh re-enables actions on each visible ContentHost fragment, and search opens
 * SearchActivity with whatever prepareFloatingMenu returns.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.search.SearchActivity;
import com.ibm.lotus.connections.mobile.support.AppConstants;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;

public abstract class StandardOptionsFragmentActivity extends ActionBarFragmentActivity {
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme Labs, 5724-S68, Copyright Acme Labs 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Labs.";

    protected void refreshFragments() {
        for (Fragment fragment : getVisibleFragments()) {
            if (fragment instanceof ContentHost) {
                ((ContentHost) fragment).setActionsEnabled(true);
            }
        }
    }

    private Menu optionsMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        // A subclass returning true from onFinish gets none of the standard items, though the
        // parent still receives the menu.
        if (onFinish()) {
            // no options
        }
        else {
            getMenuInflater().inflate(R.menu.standard_options, menu);

            // show the search item only when there is something to search
            boolean showSearch = prepareFloatingMenu() != null;
            menu.findItem(R.id.menu_search).setVisible(showSearch);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onFinish() {
        // used to prescribe not showing the standard options
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = true;
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                refreshFragments();
                break;
            case R.id.menu_search:
                startActivity(SearchActivity.createIntent(this, prepareFloatingMenu()));
                break;
            default:
                ok = super.onOptionsItemSelected(item);
        }
        return ok;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is only set up for a valid session, which is why onPause and onResume check
        // it for null.
        if (!isSessionValid()) {
            finish();
        }
        else {
            setupStatusReceiver();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered in onResume and removed in onPause, so it only listens while
        // the activity is in the foreground.
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (statusReceiver != null) {
            registerReceiver(statusReceiver, statusFilter);
        }
        if (!isSessionValid()) {
            finish();
        }
    }

    public boolean isSessionValid() {
        return AppSettings.getInstance().checkActivity(this);
    }

    private BroadcastReceiver statusReceiver;
    private IntentFilter statusFilter;

    private void setupStatusReceiver() {
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Missing extras default to state 1 with no active requests, which hides
                        // progress. State 0 always shows progress, and states 1 and 2 show it only
                        // while requests remain: state 2 with 3 requests shows it, with 0 hides
                        // it. Any other state leaves the indicator as it was.
                        int state = intent.getIntExtra("state", 1);
                        int activeRequests = intent.getIntExtra("activeRequests", 0);

                        switch (state) {
                            case 0:
                                showProgress(true);
                                break;
                            case 1:
                            case 2:
                                showProgress(activeRequests > 0);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        };

        statusFilter = new IntentFilter();
        // Only intents whose data uses this scheme and the app's authority match; the null port
        // accepts any port.
        statusFilter.addDataScheme("ibm-connections-mobile");
        statusFilter.addDataAuthority(AppConstants.AUTHORITY, null);
    }

}
