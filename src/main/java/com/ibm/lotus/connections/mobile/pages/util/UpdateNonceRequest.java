/*
 * Posts a tracking URL to the server as an edit transaction, sending an update-nonce header and
 * the current session cookie value as headers. getUrl supplies the URL from the transaction's
 * extra URI, and performRequest sends the POST through AtomClient and drains the response body.
 * The model, persist, broadcast and notification hooks do no work or return null.
 */
package com.ibm.lotus.connections.mobile.pages.util;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;

public class UpdateNonceRequest extends ModelEditTransaction {
    private final String nonceHeaderName = "X-Update-Nonce";
    private final String sessionIdKey = "SessionID";
    private final String sessionCookieName = "JSESSIONID";

    @Override
    protected Uri getTargetUri() {
        return null;
    }

    @Override
    protected String getPath() {
        return null;
    }

    @Override
    protected String getUrl() {
        return getExtraUri().toString();
    }

    @Override
    protected StorableModelObject createModel() {
        return null;
    }

    @Override
    public void performRequest() throws IOException {
        // Send the request with the update nonce header and the current session id.
        Map<String, String> headers = new HashMap<String, String>(2);
        headers.put(nonceHeaderName, "true");
        headers.put(sessionIdKey, getSessionId());
        // getPath() returns null, so the request is addressed only by the full URL from getUrl().
        HttpResponse editResult = AtomClient.getInstance().post(getUrl(), getPath(), headers);

        // A null response is accepted; otherwise the body is consumed without being read, so
        // nothing from the reply is used.
        if (editResult != null) {
            MobileFileUtils.consumeEntity(editResult.getEntity());
        }
    }

    @Override
    public void persist() {
    }

    @Override
    public void broadcastResult() {
    }

    /**
     * Returns the value of the JSESSIONID cookie held by the HttpManager.
     * 
     * @return the session id, or an empty string if there is no such cookie
     */
    private String getSessionId() {
        // Walks the HttpManager cookie store in order and returns the first cookie named
        // JSESSIONID, ignoring case. With no match, the SessionID header is sent as an empty
        // string.
        String retVal = "";

        HttpManager httpManager = HttpManager.getInstance();
        List<Cookie> cookieList = httpManager.getCookieStore2().getCookies();

        for (ListIterator<Cookie> iterator = cookieList.listIterator(); iterator.hasNext();) {

            Cookie cookie = iterator.next();
            if (this.sessionCookieName.equalsIgnoreCase(cookie.getName())) {
                retVal = cookie.getValue();
                break;
            }
        }
        return retVal;
    }

    @Override
    public CharSequence getNotificationTitle() {
        return null;
    }

}
