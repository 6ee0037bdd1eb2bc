package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.List;

/**
 * Performs a delete operation on a recommendation entry
 */
public class CommentUnlike extends EditTransactionBase{

    /**
     * Builds the service URL of the comment recommendation to remove.
     */
    @Override
    protected String getUrl() {

        final List<String> uriSegments = getEntryUri().getPathSegments();

        // Takes the third-from-last and last segments and skips the one between them. For example,
        // …/h/x/c gives /h/api/recommend/comments/c. The URI needs at least three segments.
        final String path = "/<arg1>/api/recommend/comments/<arg2>".replace("<arg1>", uriSegments.get(uriSegments.size() - 3)).replace("<arg2>", uriSegments.get(uriSegments.size() - 1));

        return ServerConfig.getCurrentInstance().buildServiceUrl(path, "blogs");
    }

    /**
     * Returns a non-null phrase related to the entry type of this transaction
     * 
     * @return CharSequence
     */
    @Override
    public CharSequence getNotificationTitle() {
        return context.getText(R.string.err_update_unlike);
    }

    /**
     * Returns the number of retries that should be attempted in the event of failure.
     */
    @Override
    public int getRetryLimit() {
        // Removing a comment recommendation is retried up to four times.
        return 4;
    }

    /**
     * No local changes are made after removing a comment recommendation.
     */
    @Override
    public void persist() {
        // No action required
    }
}
