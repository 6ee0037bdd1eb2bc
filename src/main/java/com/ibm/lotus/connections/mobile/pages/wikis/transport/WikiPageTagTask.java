/*
 * Sends a wiki page's tag list to the page's tag feed, with the tags carried in the query string
 * of a single request. getUrl splits the extra data into tags, builds the tags URI from the wiki
 * and page segments of the entry URI, and adds category=tag plus one tag parameter per tag.
 * performRequest issues the request through AtomClient.delete, and persist is empty, so nothing is
 * written locally.
 */
package com.ibm.lotus.connections.mobile.pages.wikis.transport;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.services.WikisServiceHandler;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WikiPageTagTask extends EditTransactionBase {

    @Override
    public void performRequest() throws IOException {
        Map<String,String> extraHeaders = new HashMap<String,String>(1);
        extraHeaders.put("X-Method-Override", "PUT");

        AtomClient client = AtomClient.getInstance();

        client.delete(getUrl(), true);
    }

    @Override
    protected String getUrl() {
        String tags = getExtraData();
        // Tags come from the transaction's extra data as one string.
        String[] tagSplit = EntryUtils.splitTags(tags);

    	List<String> pathParts = getEntryUri().getPathSegments();
    	String wiki = pathParts.get(1);
    	String page = pathParts.get(2);
    	// Path segments 1 and 2 of the entry URI are used as the wiki and page parts of the tags
    	// URI.
    	Uri linksUri = WikisProvider.PAGE_TAGS_URI.buildUpon().appendPath(wiki).appendPath(page).build();

        String feedPath = WikisServiceHandler.getFeedPath(linksUri);
        ServerConfig config = ServerConfig.getCurrentInstance();
        String requestUrl = config.buildServiceUrl(feedPath, "wikis");
        Uri.Builder builder = Uri.parse(requestUrl).buildUpon();
        builder.appendQueryParameter("category", "tag");

        // Each tag becomes its own repeated parameter; if splitTags yields "a" and "b", the query
        // ends category=tag&tag=a&tag=b.
        for (String tag : tagSplit) {
            builder.appendQueryParameter("tag", tag);
        }

        return builder.toString();
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getString(R.string.err_wiki_page_save);
    }

    @Override
    public void persist() {
    }
}
