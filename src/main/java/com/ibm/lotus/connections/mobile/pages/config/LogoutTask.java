/*
 * Logs out in the background as a progress task through AccountManager2.logout(false). The
 * progress text comes from the application context because the task holds no Context of its own.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

public class LogoutTask extends ProgressTask {

    public LogoutTask(ProgressCallback callback, int asyncId) {
        super(callback, asyncId);
    }

    @Override
    protected Void doInBackground(Void... data) {
        return logout(data);
    }

    protected Void logout(Void... data) {
        AccountManager2.logout(false);
        return null;
    }

    @Override
    protected String getProgressMessage() {
        return ConnectionsApplication.getAppContext().getString(R.string.logging_out);
    }

}
