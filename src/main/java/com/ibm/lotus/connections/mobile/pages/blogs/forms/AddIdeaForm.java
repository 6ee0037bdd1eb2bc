/*
 * Hosts the form for a new idea in an ideation blog, following the same path as a new blog post
 * but sending through the IdeaEditor service. The submitted BlogPost is marked with blog type
 * "ideationblog" and takes its handle from the last path segment of the blog URI in the intent's
 * data. Unlike the blog-post form, the text is filled with fillEntryText instead of a detected
 * html/text content type.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.forms;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.IdeaEditor;

public class AddIdeaForm extends FormActivity {

	@Override
	protected Fragment createFragment() {
		return AddIdeaFragment.newInstance(getIntent().getData());
	}

	public static class AddIdeaFragment extends BlogEntryForm {

		public static AddIdeaFragment newInstance(Uri blogUri) {
			AddIdeaFragment fragment = new AddIdeaFragment();
			fragment.setEntryUri(blogUri);
			return fragment;
		}

		@Override
		public int getTitleResId() {
			return R.string.idea_entry_new;
		}

		/**
		 * The draft flag is set only when true, and inserted images are attached only when a
		 * rich-text editor controller exists. finish() closes the form as soon as the transaction
		 * starts.
		 */
		@Override
		protected void submitPost(String title, String content, String tags) {
			final BlogPost ideaPost = new BlogPost();
			EditService.fillEntryText(ideaPost, title, content);

			final String dest = EditService.newTransactionUri(getEntryUri());
			ideaPost.setBlogHandle(getEntryUri().getLastPathSegment());
			ideaPost.setBlogType("ideationblog");

			// If it's in idea post draft mode then set that on the model
			if (saveAsDraft) {
				ideaPost.setIsDraftAsBoolean(saveAsDraft);
			}

			EditTransaction.builder(getActivity(), IdeaEditor.class)
					.withEntryUriString(dest)
					.withModel(ideaPost)
					.withExtraData(tags)
					.withAttachments(
							editorController != null ? editorController
									.getInsertedImageUris() : null, true)
					.start();

			getActivity().finish();
		}
	}

}
