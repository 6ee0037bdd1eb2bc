/*
 * Hosts the form for editing an existing blog, which arrives as a parcelable Blog in an intent
 * extra. The fragment keeps that Blog in its arguments and hides the handle, address and
 * handle-label views of the shared blog layout. It fills title, summary and tags only on first
 * creation. On save it applies a non-empty title and description to that Blog, stamps the update
 * time, starts the BlogEdit service with tags as "extra_data", and closes the activity.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.forms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Blog;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.BlogEdit;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.Date;

/**
 * An activity that contains form UI for editing an existing blog.
 */
public class EditBlogForm extends FormActivity {

	@Override
	protected Fragment createFragment() {
		Intent intent = getIntent();
		return EditBlogFragment.newInstance((Blog) intent
				.getParcelableExtra("com.ibm.lotus.connections.mobile.modelExtra"));
	}

	public static class EditBlogFragment extends BlogForm {

		/**
		 * Storing the Blog in the fragment arguments lets it survive the fragment being recreated
		 * by the system.
		 */
		public static EditBlogFragment newInstance(Blog blog) {
			EditBlogFragment fragment = new EditBlogFragment();
			Bundle arguments = new Bundle();
			arguments.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", blog);
			fragment.setArguments(arguments);
			return fragment;
		}

		/**
		 * Reads the Blog placed in the arguments by newInstance; every method here that needs the
		 * model goes through this.
		 */
		private Blog getBlog() {
			return (Blog) getArguments().getParcelable(
					"com.ibm.lotus.connections.mobile.modelExtra");
		}

		@Override
		public String getTitle3() {
			return ServerConfig.getStringFromResources(getResources(),
					R.string.edit_blog_service);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// An existing blog's handle is not edited here, so its field, address preview and
			// label are removed from the layout.
			hideFormFields();
			// On recreation the EditTexts restore their own text, so filling them again would
			// overwrite what the user typed.
			if (savedInstanceState == null) {
				populateFields();
			}

			return contentView;
		}

		@Override
		protected int getPostTitle() {
			return R.string.save;
		}

		private void hideFormFields() {
			contentView.findViewById(R.id.handleText).setVisibility(View.GONE);
			contentView.findViewById(R.id.addressText).setVisibility(View.GONE);
			contentView.findViewById(R.id.handleLabel).setVisibility(View.GONE);
		}

		/**
		 * Each field is filled only when the model has a value; tags are joined into one string by
		 * EntryUtils.
		 */
		protected void populateFields() {
			final Blog blog = getBlog();

			if (blog.getTitle() != null) {
				EditText titleView = (EditText) contentView
						.findViewById(R.id.titleText);
				titleView.setText(blog.getTitle().getText());
			}

			if (blog.getSummary() != null) {
				EditText summaryView = (EditText) contentView
						.findViewById(R.id.descriptionText);
				summaryView.setText(blog.getSummary());
			}

			if (blog.getTags() != null) {
				final String tags = EntryUtils.joinCategories(blog.getTags());
				EditText tagsView = (EditText) contentView
						.findViewById(R.id.tagsText);
				tagsView.setText(tags);
			}
		}

		/**
		 * The Blog from the arguments is changed in place and sent to the BlogEdit service at the
		 * URI BlogsProvider derives from it, with tags passed separately as "extra_data".
		 */
		@Override
		protected void savePost(String title, String desc, String tags) {
			Blog blog = getBlog();
			applyChanges(blog, title, desc);

			Intent intent = EditService.createIntentForUri(getActivity(),
					BlogEdit.class, BlogsProvider.getBlogUri(blog), blog);
			intent.putExtra("extra_data", tags);
			getActivity().startService(intent);

			getActivity().finish();
		}

		/**
		 * An empty title or description keeps the blog's existing value, so clearing a field does
		 * not erase it. A title of "Notes" replaces the old title as plain "text". The update time
		 * is set to now in every case.
		 */
		private void applyChanges(Blog blog, String title, String desc) {
			if (!TextUtils.isEmpty(title)) {
				Text t = new Text();
				t.setType("text");
				t.setText(title);
				blog.setTitle(t);
			}
			if (!TextUtils.isEmpty(desc))
				blog.setSummary(desc);
			blog.setUpdatedAsDate(new Date(System.currentTimeMillis()));
		}

	}

}
