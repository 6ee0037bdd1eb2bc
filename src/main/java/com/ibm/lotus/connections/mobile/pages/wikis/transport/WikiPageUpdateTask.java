/*
 * Updates a wiki page on the server by POSTing a minimal Atom entry that holds only the document
 * category and the page ID. The page's tags travel as query parameters on the URL. performRequest
 * builds the request itself from getUrl and getPath, and the empty persist and null getTargetUri
 * leave the local store untouched. usesModelFetch returns false.
 */
package com.ibm.lotus.connections.mobile.pages.wikis.transport;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.services.WikisServiceHandler;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.wikis.model.WikiPage;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Wiki page update task. Sends the page entry together with its tags as a PUT
 * override; nothing is written to the local store.
 */
public class WikiPageUpdateTask extends ModelEditTransaction {
    @Override
    public void performRequest() throws IOException {
        Map<String, String> extraHeaders = new HashMap<String, String>(2);
        // Declares the body as UTF-8 Atom XML.
        extraHeaders.put("Content-Type", "application/atom+xml; charset=UTF-8");
        // Asks the server to treat this POST as a PUT.
        extraHeaders.put("X-Method-Override", "PUT");

        HttpResponse response = AtomClient.getInstance().post(getUrl(), getPath(), extraHeaders);
        // Consumes the response entity so the connection is released; the response body is
        // otherwise not used.
        if (response != null) {
            MobileFileUtils.consumeEntity(response.getEntity());
        }
    }

    @Override
    protected String getPath() {
        StringBuilder b = new StringBuilder();
        b.append("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
        b.append("<category term=\"document\" label=\"document\" scheme=\"tag:ibm.com,2006:td/type\"></category>");
        // The ID is sent in the urn:lsid:ibm.com:td: form, so the model must already hold the
        // page's ID.
        b.append("<id>urn:lsid:ibm.com:td:");
        b.append(((WikiPage)model).getIdAsString());
        b.append("</id></entry>");

        return b.toString();
    }

    @Override
    protected String getUrl() {
        // We'll append tags if they exist
        String tags = getExtraData();
        String[] tagSplit = EntryUtils.splitTags(tags);

        String feedUrl = WikisServiceHandler.getFeedPath(getEntryUri());

        ServerConfig config = ServerConfig.getCurrentInstance();
        String requestUrl = config.buildServiceUrl(feedUrl, "wikis");

        Uri.Builder builder = Uri.parse(requestUrl).buildUpon();
        // Each tag becomes a repeated tag parameter; unlike WikiPageTagTask, no category parameter
        // is added.
        for (String tag : tagSplit) {
            builder.appendQueryParameter("tag", tag);
        }
        requestUrl = builder.toString();

        return requestUrl;
    }

    @Override
    protected Uri getTargetUri() {
        // nothing is written to the local store, so there's no URI to return.
        return null;
    }

    @Override
    protected StorableModelObject createModel() {
    	return new WikiPage();
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getString(R.string.err_wiki_page_save);
    }

    @Override
    protected boolean usesModelFetch() {
        return false;
    }

    @Override
    public void persist() {
        // nothing to persist locally
    }
}
