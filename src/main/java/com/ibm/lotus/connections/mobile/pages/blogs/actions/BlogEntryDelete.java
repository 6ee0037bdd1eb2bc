package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.List;

/**
 * Performs a delete entry operation on a Blogs server
 * 
 */
public class BlogEntryDelete extends EditTransactionBase {

    /**
     * Builds the service URL of the blog entry to delete.
     * 
     * @return String
     */
    @Override
    protected String getUrl() {

        // The last two path segments are used as blog handle and entry id. For example,
        // …/myblog/123 gives /myblog/api/entries/123. The URI needs at least two segments.
        final List<String> uriSegments = getEntryUri().getPathSegments();

        final String path = "/" + uriSegments.get(uriSegments.size() - 2) + "/api/entries/" + uriSegments.get(uriSegments.size() - 1);

        final ServerConfig config = ServerConfig.getCurrentInstance();
        return config.buildServiceUrl(path, "blogs");
    }

    /**
     * Returns a non-null phrase related to the entry type of this transaction
     * 
     * @return CharSequence
     */
    @Override
    public CharSequence getNotificationTitle() {
        return context.getText(R.string.blog_entry_delete_error);
    }

    /**
     * The success toast is specific to deleting a post.
     */
    @Override
    protected void onSuccess() {
        // Display a toast message specific to a success delete transaction
        Toast.makeText(context, R.string.blog_post_delete_confirmation, Toast.LENGTH_LONG).show();
    }
}
