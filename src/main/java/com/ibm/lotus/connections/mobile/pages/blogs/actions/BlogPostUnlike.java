package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import android.content.ContentResolver;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.List;

/**
 * Performs a delete operation on a recommendation entry for a particular blog post 
 */
public class BlogPostUnlike extends EditTransactionBase{
	
	/**
	 * createModel calls this, so subclasses can supply another Entry type.
	 */
	protected Entry newBlogPost(){
		return new BlogPost();
	}

	@Override
	protected StorableModelObject createModel() {
		return newBlogPost();
	}
	
    /**
     * Builds the service URL of the blog post recommendation to remove.
     */
    @Override
    protected String getUrl() {

        final List<String> uriSegments = getEntryUri().getPathSegments();

        // For example, …/myblog/123 gives /myblog/api/recommend/entries/123.
        final String path = "/<arg1>/api/recommend/entries/<arg2>".replace("<arg1>", uriSegments.get(uriSegments.size() - 2)).replace("<arg2>", uriSegments.get(uriSegments.size() - 1));

        return ServerConfig.getCurrentInstance().buildServiceUrl(path, "blogs");
    }
    
    /**
     * Returns a non-null phrase related to the entry type of this transaction
     * 
     * @return CharSequence
     */
    @Override
    public CharSequence getNotificationTitle() {
        return context.getText(R.string.err_blog_unlike);
    }
	
    /**
     * Returns the number of retries that should be attempted in the event of failure.
     */
    @Override
    public int getRetryLimit() {
        return 4;
    }	
	
    /**
     * Ensures that the like count and like status are updated after deleting a like operation
     */
    @Override
    public void persist() {
        // Local changes happen only after the server delete succeeded. The count drops by one and
        // the recommend accept flag becomes "0".
        if (isSuccess()){
        	BlogPost entry = (BlogPost)model;
        	
        	// We have successfully removed the vote.  Have the local model (and added table entry) updated to reflect this change.
        	ContentResolver resolver = context.getContentResolver();
        	entry.setRecommendations(entry.getRecommendationsAsInt() - 1);
        	entry.getCollection("recommend").setAccept("0");
        	
        	// Update the entry in the database.
         	resolver.update(getEntryUri(), entry.getContentValues(), null, null);

         	// Delete the liker's record that needs to be deleted
            String userId = AccountManager2.getActiveAccount().getUserId();
            
            String blog_id = entry.getBlogHandleAsString();
            String entry_id = entry.getId();

            // The likes row is keyed by the active account's user id, under the likes URI for this
            // blog handle and entry id.
            resolver.delete(Uri.withAppendedPath(BlogsProvider.getPostLikesUri(blog_id, entry_id), userId), null, null);

            // Called here, so the toast appears only after both local writes.
            onSuccess();
        }
    }
   
    @Override
    protected void onSuccess() {
        // Display a toast message specific to a success delete transaction
        Toast.makeText(context, R.string.blog_unlike, Toast.LENGTH_LONG).show();
    }

}
