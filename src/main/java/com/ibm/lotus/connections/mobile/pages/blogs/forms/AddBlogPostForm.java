/*
 * Hosts the form for a new post in an existing blog, whose URI arrives as the intent's data and is
 * kept as the fragment's entry URI. On submit, the fragment builds a BlogPost and picks "html" or
 * "text" as the content type by looking for HTML tags. It takes the blog handle from the URI's
 * last path segment and starts an EditTransaction with the BlogPostEditor service, which receives
 * tags and any inserted images, then closes the activity.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.forms;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.BlogPostEditor;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * Activity which contains form UI for a new blog post.
 */
public class AddBlogPostForm extends FormActivity {

    /**
     * Holds the fragment created in createFragment.
     */
    AddBlogPostFragment postFragment = null;

    @Override
    protected Fragment createFragment() {
        // The fragment is kept in postFragment as well as being returned to the base activity.
        postFragment = AddBlogPostFragment.newInstance(getIntent().getData());
        return postFragment;
    }

    public static class AddBlogPostFragment extends BlogEntryForm {

        public static AddBlogPostFragment newInstance(Uri blogUri) {
            AddBlogPostFragment fragment = new AddBlogPostFragment();
            fragment.setEntryUri(blogUri);
            return fragment;
        }
        
        @Override
        public String getTitle3() {
            return ServerConfig.getStringFromContext(getActivity(), R.string.new_blog_entry); 
        }

        /**
         * Content "<b>hi</b>" contains a tag and is sent as "html", while plain "hi" is sent as
         * "text". The destination is a new transaction URI built from the blog URI. The handle is
         * that URI's last segment, so a URI ending in "/myblog" yields "myblog".
         */
        @Override
        protected void submitPost(String title, String content, String tags) {
            final BlogPost blogPost = new BlogPost();
            final String contentType = TextFormatUtils.containsHtmlTag(content) ? "html" : "text";
            EditService.fillEntry(blogPost, title, content, contentType, true, true);
            
            final String dest = EditService.newTransactionUri(getEntryUri());
            blogPost.setBlogHandle(getEntryUri().getLastPathSegment());
            
            //If it's in blog post draft mode then set that on the model
            if(saveAsDraft) {
                blogPost.setIsDraftAsBoolean(saveAsDraft);
            }

            // Inserted image URIs are attached only when a rich-text editor controller exists;
            // otherwise null is passed.
            EditTransaction.builder(getActivity(), BlogPostEditor.class)
            .withEntryUriString(dest)
            .withModel(blogPost)
            .withExtraData(tags)
            .withAttachments(editorController != null ? editorController.getInsertedImageUris() : null, true)
            .start();

            getActivity().finish();
        }
    }
}
