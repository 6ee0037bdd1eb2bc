package com.ibm.lotus.connections.mobile.pages.wikis.transport;

import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.editing.model.Attachment;
import com.ibm.lotus.connections.mobile.model.AtomHttpException;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.services.WikisServiceHandler;
import com.ibm.lotus.connections.mobile.support.CategoryUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.wikis.model.WikiPage;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

import org.apache.http.HttpStatus;

/**
 * An edit transaction for performing updates on wiki pages. Before the update is
 * sent, the page version on the server is checked for a conflicting change.
 */
public class WikiPageEditTask extends ValuesEditTransaction {
    @Override
    protected String getPath() {
        // No tags are written to the entry XML here; onSuccess writes them into the local model
        // instead.
        return WikiPageTransport.buildEntryXml((WikiPage)model, null, true);
    }

    @Override
    protected String getUrl() {
        String requestUrl = WikisServiceHandler.getFeedPath(getEntryUri());

        ServerConfig config = ServerConfig.getCurrentInstance();
        requestUrl = config.buildServiceUrl(requestUrl, "wikis");
        return requestUrl;
    }

    /*
     * Checks for a content overwrite scenario by comparing the version
     *  number of the updated model with what's on the server. If it has
     *  changed, then we'll throw an AtomHttpException with HttpStatus.SC_CONFLICT.
     *  The check is only done when the overwrite extra is present and false.
     */
    @Override
    public void performRequest() throws IOException {
        Object oval = getTransactionExtra("com.ibm.lotus.connections.mobile.overrideExtra");

        // Only an explicit false triggers the check; a missing extra or true skips it. The cast
        // fails if the extra is not a Boolean.
        if (oval != null && !(Boolean)oval) {
            // refresh the data here to see what the version on the server is. If
            //	it has changed since this edit started, we need to return the
            //	conflict response.

            WikiPage serverEntry = WikiPageTransport.loadPage(getEntryUri());
            WikiPage localEntry = (WikiPage)model;

            // If the server copy cannot be loaded, the update goes ahead without a version check.
            if (serverEntry != null) {
                String serverVersion = serverEntry.getVersionId();
                String localVersion = localEntry.getVersionId();

                // An empty local version skips the check; otherwise any difference, a null server
                // version included, counts as a conflict.
                if (!TextUtils.isEmpty(localVersion) && !localVersion.equals(serverVersion)) {
                    String message = context.getString(R.string.wiki_content_conflict);
                    // The 409 status lets a caller tell a conflict apart from other failures.
                    throw new AtomHttpException(HttpStatus.SC_CONFLICT, message);
                }
            }
        }

        // if nothing has changed, continue on with the regular update.
        super.performRequest();
    }

    @Override
    protected Uri getTargetUri() {
        return getEntryUri();
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getString(R.string.err_wiki_page_save);
    }

    @Override
	protected StorableModelObject createModel() {
		return new WikiPage();
	}

    // Uploads the attachment into the wiki page.
    @Override
    protected void processAttachment(Attachment attachment) throws IOException {
        if (WikiPageTransport.uploadAttachment(context, attachment, (WikiPage)model)) {
            // after a successful upload, set the page on the task again
            setModel(model);
        }
    }

    // Override the onSuccess method to send the notifications to the list view.
    @Override
    protected void onSuccess() {
        // The tags come from the transaction's extra data, not from the server reply.
        String tags = getExtraData();

        // make sure that the tags have been written into the model so
        //	that they are properly filled out in the persisted data.
        WikiPage entry =(WikiPage)model;
        // An empty tag string clears the tags to null instead of storing an empty list.
        entry.setTags(!TextUtils.isEmpty(tags) ? CategoryUtils.parseCategories(tags) : null);

    	// Now that we have completed the edit, we need to update the locally cached
        //	data to reflect any changes that may have happened in the tag list.

        context.getContentResolver().update(getEntryUri(), entry.getContentValues(), null, null);

        // notify the observers of the entry URI
        context.getContentResolver().notifyChange(getEntryUri(), null);

    	// if the wiki page has a parent, we need to invalidate the parent's data so
    	//	that the list is refreshed there as well.
    	if (!TextUtils.isEmpty(entry.getParent())) {
    		// The parent's URI is the wiki tree URI plus the parent page id, the same form
    		// WikiNavigator lists children from, so invalidating it reloads that list.
    		Uri parentUri = WikisProvider.getWikiTreeUri(entry.getWikiId(), entry.getWikiLabel());
    		parentUri = Uri.withAppendedPath(parentUri, entry.getParent());
    		DataService.invalidateUri(context, parentUri);
    	}

    }
}
