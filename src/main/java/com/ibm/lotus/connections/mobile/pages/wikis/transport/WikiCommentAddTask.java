/*
 * Posts a new comment on a wiki page as an Atom entry and stores a local copy first. prepare gives
 * the comment the temporary ID from the entry URI, sets its transaction state and inserts it under
 * the parent URI. getUrl targets the parent's feed, and getPath builds the XML body from the
 * comment content. After persist, a successful response swaps the temporary URI segment for the
 * server ID, and getTargetUri names the comments list so that list is updated.
 */
package com.ibm.lotus.connections.mobile.pages.wikis.transport;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.services.WikisServiceHandler;
import com.ibm.lotus.connections.mobile.support.CategoryUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.wikis.model.Comment;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.List;

public class WikiCommentAddTask extends ModelEditTransaction {

    @Override
    protected StorableModelObject createModel() {
        return newComment();
    }

    @Override
    protected String getPath() {
        // Returns the Atom entry XML sent as the request body, not a path; the comment content
        // goes between the content-type tag and the closing content element.
        StringBuilder xmlBuilder = new StringBuilder("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
        xmlBuilder.append("<category term=\"comment\" scheme=\"tag:ibm.com,2006:td/type\" label=\"comment\"/>");
        xmlBuilder.append(CategoryUtils.getContentTypeTag());
        TextFormatUtils.appendEncryptedText(((Entry) model).getContent(), xmlBuilder);
        return xmlBuilder.append("</content></entry>").toString();
    }

    @Override
    protected String getUrl() {
        String requestUrl = WikisServiceHandler.getFeedPath(getParentUri());
        ServerConfig config = ServerConfig.getCurrentInstance();
        requestUrl = config.buildServiceUrl(requestUrl, "wikis");

        return requestUrl;
    }

    /**
     * Sets the temporary ID and the transaction state on the comment and stores it
     * locally before the request is sent.
     */
    @Override
    public void prepare() {
        Comment comment = (Comment)model;

        // The temporary ID is the last segment of the entry URI, which persist later replaces with
        // the server ID.
        comment.setIdAsString(getEntryUriSegment());
        // The state is set before the insert so the locally stored row carries it.
        comment.setTransactionState(TransactionStateBits.withState(0L, 1L, 0));
        context.getContentResolver().insert(getParentUri(), comment.getContentValues());
    }

    @Override
    protected Uri getTargetUri() {
        // when the comment is posted, we need to update the store for the list so that the comment will appear.
        List<String> pathParts = getEntryUri().getPathSegments();
        // Uses the second and third path segments of the entry URI to address the comments list; a
        // URI with fewer than three segments throws.
        return WikisProvider.getCommentsUri(pathParts.get(1), pathParts.get(2));
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getText(R.string.err_add_comment);
    }

    @Override
    public CharSequence getErrorMessage() {
        return null;
    }

    @Override
    public int getRetryLimit() {
        // No retries for adding a comment.
        return 0;
    }

    @Override
    public void persist() {
        super.persist();

        if (isSuccess()) {
            // super.persist fills values from the response; only on success is the "ID" value
            // taken as the new URI segment.
            String serverId = values.getAsString("ID");
            setEntryUriSegment(serverId);
        }
    }

    protected Entry newComment() {
    	return new Comment();
    }
}
