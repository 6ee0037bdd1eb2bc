package com.ibm.lotus.connections.mobile.pages.config;

import android.content.Context;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the sign-in screen does with a successful login beyond the account itself.
 */
class LoginDataHelper {

    private LoginDataHelper() {
    }

    /**
     * The login answer of the server (a JSON object for a Connections server, with "version" and
     * "userId") is read once the account is active: the server version is kept in the account's
     * server configuration, so checks on it hold before the first sync has run. An answer that is
     * not JSON (an HTML page) carries no such data and is left alone.
     */
    static void handleLoginData(byte[] data, Context context) {
        ServerConfig config = ServerConfig.getCurrentInstance();
        if (data == null || config == null) {
            return;
        }
        try {
            JSONObject login = new JSONObject(new String(data));
            String version = login.optString("version", null);
            if (!TextUtils.isEmpty(version)) {
                config.setServerVersion(version);
            }
        } catch (JSONException e) {
            AppLogger.logFine("Login answer is not JSON, no server data taken from it");
        }
    }

    /**
     * Runs once the session's services are started: file transfers queued while signed out
     * resume.
     */
    static void handlePostLogin(Context context) {
        FileTransferManager.startSyncService(context);
    }
}
