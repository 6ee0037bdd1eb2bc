package com.ibm.lotus.connections.mobile.pages.wikis.transport;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.editing.model.Attachment;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.services.WikisServiceHandler;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.wikis.model.WikiPage;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.List;

/**
 * Wiki page create task.
 */
public class WikiPageCreateTask extends ModelEditTransaction {
    @Override
    protected String getPath() {
        // Tags from the extra data are written into the entry XML.
        return WikiPageTransport.buildEntryXml((WikiPage)model, getExtraData(), false);
    }

    @Override
    protected String getUrl() {
    	List<String> pathParts = getEntryUri().getPathSegments();
    	// Segment 1 of the entry URI picks the wiki whose page feed receives the new page; the URI
    	// needs at least two segments.
    	Uri feedUri = Uri.withAppendedPath(WikisProvider.WIKI_PAGES_URI, pathParts.get(1));
        String feedPath = WikisServiceHandler.getFeedPath(feedUri);

        ServerConfig config = ServerConfig.getCurrentInstance();
        return config.buildServiceUrl(feedPath, "wikis");
    }

    @Override
    protected StorableModelObject createModel() {
        WikiPage wiki = new WikiPage();
        return wiki;
    }

	/**
	 * Sets the temporary ID into the model and stores the page locally before
	 * the request is sent.
	 */
	@Override
	public void prepare() {
	    ((Entry) model).setIdAsString(getEntryUriSegment());
	    // The page is stored locally under the temporary id before the request is sent.
	    context.getContentResolver().insert(getEntryUri(), model.getContentValues());
	}

    @Override
    protected Uri getTargetUri() {
        return getEntryUri();
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getString(R.string.err_wiki_page_save);
    }

    /**
     * Replaces the temporary ID with the ID returned by the server.
     */
    @Override
    protected void onSuccess() {
        // The ID from the server reply replaces the temporary id in the entry URI, so later steps
        // address the server copy.
        String serverId = values.getAsString("ID");
        setEntryUriSegment(serverId);
    }

    // Uploads the attachment into the wiki page.
    @Override
    protected void processAttachment(Attachment attachment) throws IOException {
        // Only a successful upload sets the model again; a false return leaves the task as it is.
        if (WikiPageTransport.uploadAttachment(context, attachment, (WikiPage)model)) {
            // after a successful upload, set the page on the task again
            setModel(model);
        }
    }
}
