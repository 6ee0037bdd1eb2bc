/*
 * Hosts the form for editing an existing blog post or idea; the blog URI comes as the intent's
 * data and the BlogPost as a parcelable extra. newInstance stores both in the arguments and sets
 * two static flags. ideationMode is set from whether the post's blog type is "ideationblog" and
 * picks the title and the edit service. richTextWarningShown is reset so the rich-text warning can
 * appear once. bindViews fills the shared entry layout from the post, using the Textbox editor
 * when supported and otherwise a plain field with HTML rendered to text. It then clears the
 * changed flag. submitPost writes the form back into the same BlogPost and starts IdeaEdit or
 * BlogPostEdit.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.forms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.lorvoria.textboxio.TextboxEditor;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.BlogPostEdit;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.IdeaEdit;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class EditBlogPostForm extends FormActivity {

	@Override
	protected Fragment createFragment() {
		Intent intent = getIntent();
		return EditBlogPostFragment.newInstance(intent.getData(), (BlogPost) intent.getParcelableExtra("com.ibm.lotus.connections.mobile.modelExtra"));
	}

	public static class EditBlogPostFragment extends BlogEntryForm {

	    /**
	     * Static, so one value is shared by every instance of this fragment; newInstance sets it
	     * back to false.
	     */
	    private static boolean richTextWarningShown = false;
	    /**
	     * Static like the flag above; it is set from the post's blog type each time newInstance
	     * runs.
	     */
	    protected static boolean ideationMode;

	    public static EditBlogPostFragment newInstance(Uri blogUri, BlogPost blogPost) {
	        EditBlogPostFragment fragment = new EditBlogPostFragment();
	        Bundle arguments = new Bundle();
	        arguments.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", blogUri);
	        arguments.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", blogPost);
	        ideationMode = "ideationblog".equals(blogPost.getBlogType());
	        richTextWarningShown = false;
	        fragment.setArguments(arguments);
	        return fragment;
	    }
	    

		@Override
		public String getTitle3() {
			return ServerConfig.getStringFromResources(getResources(),
					ideationMode ? R.string.edit_ideation_entry : R.string.blog_posts_edit);
		}

        @Override
        protected int getPostTitle() {
            return R.string.post;
        }

        @Override
        protected String getDiscardMessage() {
            return getString(R.string.discard_changes);
        }
        
		public BlogPost getBlogPost(){
		    return (BlogPost) getArguments().getParcelable("com.ibm.lotus.connections.mobile.modelExtra");
		}
		
		@Override
		public String getEntryId() {
		    BlogPost bp = getBlogPost();
			// When a post is present, its blog handle serves as the entry id; otherwise the base
			// class decides.
			return bp == null ? super.getEntryId() : bp.getBlogHandle();
		}
		
		@Override
		protected void bindViews() {
		    // The base binding runs first; titleEditText, tagsEditText and contentView are used
		    // only after it.
		    super.bindViews();

		    final BlogPost blogPost = getBlogPost();
		    if(blogPost.getTitle() != null) {
		        titleEditText.setText(blogPost.getTitle().getText());
		    }
		    
		    EncryptedText content = blogPost.getContent();
		    // When the post has no content text, the content views are left as the layout gives
		    // them.
		    if(content != null && !TextUtils.isEmpty(content.getText())) {
                EditText contentTextEdit = (EditText)contentView.findViewById(R.id.contentText);
                WebView contentRichText = (WebView)contentView.findViewById(R.id.contentRichText);

                // The raw string, markup included, goes to the rich editor in the WebView and the
                // plain field is hidden. submitPost later reads this controller for inserted image
                // URIs.
                if(TextboxEditor.isSupported()) {
                    contentTextEdit.setVisibility(View.GONE);
                    String str = content.getTextAsString();
                    editorController = new TextboxEditor(this, contentRichText, str);
                } else {
                    // Warn the user once about rich text content and only display the text portions.

                    if(!richTextWarningShown && TextFormatUtils.containsHtmlTag(content.getTextAsString())) {
                        TextFormatUtils.showRichTextError(this);
                        richTextWarningShown=true;
                    }
                    // Use a simple TextView and parse any HTML content, if needed
                    contentTextEdit.setText(Html.fromHtml(content.getText()));                    
                }
            }
		    if(blogPost.getTags() != null) {
			    tagsEditText.setText(EntryUtils.joinCategories(blogPost.getTags()));
		    }

			// Call setContentChanged after the populate fields have occured since they cause the content change state 
			// to be altered.
			setContentChanged(false);
		}


	    /**
	     * Content type is detected as in the new-post form. Unlike that form, the draft flag is
	     * always written, so an unchecked draft is sent explicitly as false. The stored entry URI
	     * addresses the existing post instead of a new transaction URI.
	     */
	    @Override
	    protected void submitPost(String title, String content, String tags) {
	        final BlogPost blogPost = getBlogPost();
	        final String contentType = TextFormatUtils.containsHtmlTag(content) ? "html" : "text";
	        EditService.fillEntry(blogPost, title, content, contentType, true, true);
	        
	        blogPost.setIsDraftAsBoolean(saveAsDraft);

	        EditTransaction.builder(getActivity(), ideationMode ? IdeaEdit.class : BlogPostEdit.class)
	        .withEntryUri(getEntryUri())
	        .withModel(blogPost)
	        .withExtraData(tags)
	        .withAttachments(editorController != null ? editorController.getInsertedImageUris() : null, true)
	        .start();

            getActivity().finish();
	    }
	}

}
