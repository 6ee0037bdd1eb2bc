/*
 * Home screen item that opens a configured link. The constructor resolves the target once: it
 * replaces the %userid% placeholder with the active account's user name and, if the result is a
 * relative URI, makes it absolute through the current server configuration. createIntent opens
 * file, http and https targets with the app's web intent, passing the base url field as the second
 * argument, and opens anything else as a plain ACTION_VIEW intent on the parsed URI.
 */
package com.ibm.lotus.connections.mobile.pages.homescreen;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;

import java.net.URI;

public class UrlHomeScreenEntry extends AbstractHomeScreenEntry
{
    private static final String COPYRIGHT = "Licensed Materials - " +
            "Property of Example, 5724-S68, Copyright Example Corp. 2015 " +
            "   All Rights Reserved. US Government Users Restricted " +
            "Rights - Use, duplication or disclosure restricted by GSA ADP " +
            "Schedule Contract with Example Corp.";

    /**
     * Resolved target, fixed at construction, so the account and server configuration active at
     * that moment decide its value.
     */
    private String url2;

    private static String USER_ID_PLACEHOLDER = "%userid%";

    public UrlHomeScreenEntry(String url, int itemType, String url2)
    {
        super(url, itemType);
        this.url2 = resolveUrl(url2);
    }

    @Override
    public Intent createIntent()
    {
        // Stays null if createWebIntent throws IllegalStateException, which is only logged, so
        // callers can receive null.
        Intent returnIntent = null;
        try
        {
            // File and web URLs are opened with the web intent
            if (url2.startsWith("file://") || url2.startsWith("http://") || url2.startsWith("https://"))
               returnIntent = IntentUtils.createWebIntent(url2, url, true);
            else
               returnIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
        }
        catch (IllegalStateException e)
        {
            AppLogger.logFineThrowable(e);
        }
        return returnIntent;
    }

    private String resolveUrl(String url)
    {
        String result = replaceUserId(url);

        try
        {
            // URI.create throws IllegalArgumentException on malformed input, and the catch then
            // returns the placeholder-replaced string unchanged. Example: '/profiles/%userid%' for
            // user 'u1' becomes '/profiles/u1', which is relative and so goes through
            // toAbsoluteUrl.
            URI uri = URI.create(result);
            if (!uri.isAbsolute())
            {
                ServerConfig conf = ServerConfig.getCurrentInstance();
                result = conf.toAbsoluteUrl(result);
            }
        }
        catch (IllegalArgumentException x)
        {
            AppLogger.logFineThrowableMessage(x, "Invalid service url format.", (Object[]) null);
        }
        return result;
    }

    private String replaceUserId(String url)
    {
        // Null or empty input is returned as is, without reading the active account.
        if (!TextUtils.isEmpty(url))
        {
            url = url.replace(USER_ID_PLACEHOLDER, AccountManager2.getActiveAccount().getUsername());
        }
        return url;
    }
}
