/*
 * Decides which screen follows sign-in and returns it to the caller through setResult. When the
 * stored information-page mode is 1, an info page is shown first, and its result decides between
 * logging out and continuing. Otherwise the launcher intent is resolved immediately. A resolved
 * intent is returned with result code 3, with the IBMSCP data appended unless a stack append is
 * requested. A null intent shows an error and logs out.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.mdm.MDMActivity;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.auth.InformationPageMode;
import com.pelrara.android.common.logging.AppLogger;

/**
 * Resolves the launcher intent of the current server configuration and returns it as the result.
 */
public class LauncherRedirectActivity extends MDMActivity {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * This is the request code under which the info page's result comes back in onActivityResult.
     */
    private static final int LEARN_MORE_REQUEST = 10;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (InformationPageMode.getMode(PreferenceManager.getDefaultSharedPreferences(this)) == 1) {
            LotusUtils.startActivityForResultSafely(this, IntentUtils.createInfoPageIntent(this), LEARN_MORE_REQUEST);
        } else {
            handleLaunchIntent();
        }
    }

    protected void handleLaunchIntent() {
        Intent intent = resolveLaunchIntent(this);
        if (intent != null) {
            // ConnectionsLauncher.appendIBMSCP is applied only when no stack append is requested.
            // Otherwise the resolved intent is returned unchanged.
            setResult(3, !isStackAppendRequested() ? ConnectionsLauncher.appendIBMSCP(this, intent) : intent);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.err_all_services_disabled), Toast.LENGTH_LONG).show();
            // Reached when the server configuration yields no launcher intent.
            AccountManager2.launchLogout(this, false);
        }
    }

    boolean isStackAppendRequested() {
        // Each extra is compared with its own key name as its value. The check is true only when
        // the append extra is set that way and the ignore extra is not.
        return "ibmscp.stackAppendKey".equals(getIntent().getStringExtra("ibmscp.stackAppendKey"))
                && !"ibmscp.ignore.stack.append".equals(getIntent().getStringExtra("ibmscp.ignore.stack.append"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case LEARN_MORE_REQUEST:
            // Result 1152 from the info page leads to logout. Any other result, including a
            // cancel, continues to the launch intent.
            if (resultCode == 1152) {
                AccountManager2.launchLogout(this, false);
            } else {
                handleLaunchIntent();
            }
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Subclasses can override this to pick a different intent. Returning null makes
     * handleLaunchIntent log out.
     */
    protected Intent resolveLaunchIntent(Context context) {
        return ServerConfig.getCurrentInstance().getLauncherIntent(this);
    }
    

    protected void showInvalidActionError() {
        AppLogger.logWarning("ibmscp: invalid action parameter");
        Toast.makeText(this, R.string.err_action_not_supported, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs a warning and tells the user the service is unsupported, then returns the plain
     * launcher intent of the current server configuration.
     */
    protected Intent fallbackToDefaultIntent(Context context) {
        AppLogger.logWarning("ibmscp: unsupported service");

        Toast.makeText(context, R.string.err_service_not_supported, Toast.LENGTH_SHORT).show();
        return ServerConfig.getCurrentInstance().getLauncherIntent(this);
    }
}
