/*
 * Sends an edited wiki comment back to the server as an Atom entry. getPath builds the same body
 * as the add task: the comment category, the content-type tag and the encrypted content. getUrl
 * targets the comment's own feed rather than the parent's, and getTargetUri names the comments
 * list so the stored change shows there.
 */
package com.ibm.lotus.connections.mobile.pages.wikis.transport;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.services.WikisServiceHandler;
import com.ibm.lotus.connections.mobile.support.CategoryUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.wikis.model.Comment;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.List;

public class WikiCommentEditTask extends ValuesEditTransaction {

    @Override
    protected StorableModelObject createModel() {
        return newComment();
    }

    @Override
    protected String getPath() {
        // The request body, not a path; it must stay in step with WikiCommentAddTask's body, since
        // both describe the same comment type.
        StringBuilder xmlBuilder = new StringBuilder("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
        xmlBuilder.append("<category term=\"comment\" scheme=\"tag:ibm.com,2006:td/type\" label=\"comment\"/>");
        xmlBuilder.append(CategoryUtils.getContentTypeTag());
        TextFormatUtils.appendEncryptedText(((Entry) model).getContent(), xmlBuilder);
        return xmlBuilder.append("</content></entry>").toString();
    }

    @Override
    protected String getUrl() {
        // Built from the entry URI itself, unlike the add task, which uses the parent URI.
        String requestUrl = WikisServiceHandler.getFeedPath(getEntryUri());
        ServerConfig config = ServerConfig.getCurrentInstance();
        requestUrl = config.buildServiceUrl(requestUrl, "wikis");
        return requestUrl;
    }

    @Override
    protected Uri getTargetUri() {
        // when the comment is edited, we need to update the store for the list so that the change will appear.
        List<String> pathParts = getEntryUri().getPathSegments();
        // The second and third path segments of the entry URI address the comments list; fewer
        // than three segments throws.
        return WikisProvider.getCommentsUri(pathParts.get(1), pathParts.get(2));
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getText(R.string.err_edit_comment);
    }

    @Override
    public CharSequence getErrorMessage() {
        return null;
    }

    @Override
    public int getRetryLimit() {
        // One retry for an edit.
        return 1;
    }

    protected Entry newComment() {
    	return new Comment();
    }
}
