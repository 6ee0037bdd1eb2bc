/*
 * Launcher for incoming URL intents that adds one step to the parent's launch sequence: a redirect
 * activity carrying this intent's extras and a base URL, with an active account as its
 * precondition. The base URL and the account server come first from the parent's parsing, then
 * from a url query parameter, then from the whole URI when its host passes the ServerConfig host
 * check. A server found is also stored in the intent as parsedAccountServer.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.config.ActiveAccountCheck;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.Condition;
import com.pelrara.android.common.launch.LaunchSequenceItem;
import com.pelrara.android.common.logging.AppLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Launcher for URL intents; passes the base URL of the intent on to {@link URLLauncherRedirectActivity}.
 */
public class URLLauncher extends ConnectionsCommonLauncher {
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme Labs, 5724-S68, Copyright Acme Labs 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Labs.";

    @Override
    protected void getLaunchItems(List<LaunchSequenceItem> launchItems) {
        super.getLaunchItems(launchItems);

        Intent launchIntent = new Intent(this, URLLauncherRedirectActivity.class);
        launchIntent.putExtras(getExtras());
        launchIntent.putExtra("baseUrl", getBaseUrl(getIntent().getData()));

        // add it to sequence
        List<Condition> preConditions = new ArrayList<Condition>();
        // ActiveAccountCheck is the only precondition of the redirect step.
        preConditions.add(ActiveAccountCheck.INSTANCE);
        launchItems.add(new LaunchSequenceItem(preConditions, launchIntent, false, true, true));
    }

    @Override
    protected String getBaseUrl(Uri url) {
        String baseUrl;
        // A null URI gives null. Otherwise a url query parameter, when present, is returned
        // unchanged ahead of the parent's result.
        if (url == null) {
            baseUrl = null;
        }
        else {
            baseUrl = url.getQueryParameter("url");
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = super.getBaseUrl(url);
            }
            if (TextUtils.isEmpty(baseUrl)) {
                if (ServerConfig.isLotusLiveHost(url.getAuthority())) {
                    baseUrl = url.toString();
                }
            }
        }
        return baseUrl;
    }

    @Override
    protected String getAccountServer(Uri baseUri) {
        String server = super.getAccountServer(baseUri);
        if (!TextUtils.isEmpty(server)) {
            getIntent().putExtra("parsedAccountServer", server);
        }
        else {
            // take the server from the url parameter
            try {
                // With no server from the parent, the url parameter is parsed as a URL and its
                // authority is taken; for a host passing the check, the whole URI is parsed
                // instead. Authority keeps any port, so host h with port 8443 gives h:8443, and an
                // unparseable value is logged and yields null.
                String baseUrl = baseUri.getQueryParameter("url");
                if (TextUtils.isEmpty(baseUrl) && ServerConfig.isLotusLiveHost(baseUri.getAuthority())) {
                    baseUrl = baseUri.toString();
                }
                URL url = new URL(baseUrl);
                getIntent().putExtra("parsedAccountServer", url.getAuthority());
                server = url.getAuthority();
            }
            catch (MalformedURLException mue) {
                AppLogger.logFineThrowable(mue);
                server = null;
            }
        }
        return server;
    }

}
