/*
 * Hosts a new-post form started without a target blog; the user picks one through BlogPicker
 * before posting. The chosen SearchResult drives the selection button's label and a clear button,
 * and it is saved across recreation. A blog handle is read from the result's bundle, either
 * directly or from its alternate link through getBlogHandleFromBundle. Submitting with no
 * selection puts an error on the button. Otherwise the post goes to IdeaEditor or BlogPostEditor,
 * depending on the selected blog's type, at a new transaction URI under that blog's posts path.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.forms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.IdeaEditor;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.BlogPostEditor;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ui.BlogPicker;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * Activity which contains form UI for a new blog post, including controls to select a blog to post to.
 */
public class ShareboxNewBlogPostForm extends FormActivity {

	@Override
	protected Fragment createFragment() {
		return ShareboxNewBlogPostFragment.newInstance();
	}
	
	public static class ShareboxNewBlogPostFragment extends BlogEntryForm {

	    public static ShareboxNewBlogPostFragment newInstance() {
	        return new ShareboxNewBlogPostFragment();
	    }

	    /**
	     * selectedResult is the only selection state written to the saved instance state;
	     * selectedHandle is set and cleared alongside it and feeds getEntryUri.
	     */
	    private SearchResult selectedResult;
	    private Button selectionButton;
	    private TextView selectionLabel;
	    private String selectedHandle = null;
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putParcelable("com.ibm.lotus.connections.mobile.selectionExtra", selectedResult);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Restored before the setup calls, so the button label and the clear button reflect a
			// selection made before recreation.
			if (savedInstanceState != null) {
				selectedResult = savedInstanceState.getParcelable("com.ibm.lotus.connections.mobile.selectionExtra");
			}
			setupLabel();
			setupSelectionButton();
			setupClearButton();

			return contentView;
		}
		
		private void setupLabel() {
			selectionLabel = (TextView) contentView.findViewById(R.id.selectionLabel);
			selectionLabel.setVisibility(View.VISIBLE);
			selectionLabel.setText(ServerConfig.getStringFromResources(getResources(), R.string.blog));
		}
		
		private void setupClearButton() {
			View clearButton = contentView.findViewById(R.id.clearSelectionButton);
			// The clear button is made visible only when a selection exists. Its click drops the
			// result and the handle and restores the prompt, so getEntryUri returns null again.
			if (selectedResult != null) {
				clearButton.setVisibility(View.VISIBLE);
			}
			clearButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					selectedResult = null;
					selectionButton.setText(ServerConfig.getStringFromContext(getActivity(), R.string.select_a_blog));
					contentView.findViewById(R.id.clearSelectionButton).setVisibility(View.GONE);
					selectedHandle = null;
				}
			});
		}
		
		private void setupSelectionButton() {
			selectionButton = (Button) contentView.findViewById(R.id.selectionButton);
			selectionButton.setVisibility(View.VISIBLE);
			// The label is the picked blog's display name, taken from the result's subtitle, or
			// the "select a blog" prompt when nothing is chosen.
			selectionButton.setText(selectedResult == null ? ServerConfig.getStringFromContext(getActivity(), R.string.select_a_blog)
					: ConnectionsApplication.getUiConfig().getDisplayName(selectedResult.getSubtitle()));
			selectionButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BlogPicker.class);
					// 514 is the request code that onActivityResult checks for.
					startActivityForResult(intent, 514);
				}
			});
		}

		@Override
		public String getTitle3() {
			return ServerConfig.getStringFromContext(getActivity(), R.string.new_blog_entry); 
		}
		
		@Override
		protected Uri getEntryUri() {
			// Null until a handle has been resolved; with handle "myblog" it is the posts path URI
			// for "myblog".
			return !TextUtils.isEmpty(selectedHandle) ? BlogsProvider.getBlogPostsPathUri(selectedHandle)
					: null;
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only the request code and a non-null data intent are checked before reading the
			// selection; the super call runs for every request.
			if (requestCode == 514 && data != null) {
				selectedResult = data.getParcelableExtra("com.ibm.lotus.connections.mobile.selectionExtra");
				if (selectedResult != null) {
					// Clear error
					selectionButton.setError(null);
					
					selectionButton.setText(ConnectionsApplication.getUiConfig().getDisplayName(selectedResult.getSubtitle()));
					contentView.findViewById(R.id.clearSelectionButton).setVisibility(View.VISIBLE);
					selectedHandle = getBlogHandleFromBundle(selectedResult.getBundle());
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

        @Override
        protected void submitPost(String title, String content, String tags) {
			// A selection is required: focus moves to the button, the error is shown, and the form
			// stays open with nothing sent.
			if (selectedResult == null) {
                selectionButton.requestFocus();
                selectionButton.setError(TextFormatUtils.errorText((String)getText(R.string.blog_err_selection_required)));
                return;
			}
			
            final BlogPost blogPost = new BlogPost();
            EditService.fillEntryText(blogPost, title, content);
            
            // The handle is read again from the selected result's bundle here instead of taken
            // from selectedHandle.
            Bundle bundle = selectedResult.getBundle();
            String blogType = bundle.getString("blogType");
            final String blogHandle = getBlogHandleFromBundle(bundle);
            blogPost.setBlogHandle(blogHandle);
            
            // If it's in blog post draft mode then set that on the model
            if(saveAsDraft) {
                blogPost.setIsDraftAsBoolean(saveAsDraft);
            }
            
            // "ideationblog" routes to IdeaEditor; any other type, or none, routes to
            // BlogPostEditor.
            Class serviceCls = "ideationblog".equals(blogType)
                    ? IdeaEditor.class : BlogPostEditor.class;
            String uri = EditService.newTransactionUri(BlogsProvider.getBlogPostsPathUri(blogHandle));
            Intent intent = EditService.createIntent(getActivity(), serviceCls, uri, blogPost);
            intent.putExtra("extra_data", tags);
            getActivity().startService(intent);

            getActivity().finish();
        }
	}

	// return 'handle' if present or else try to extract from alternate link
	private static String getBlogHandleFromBundle(Bundle bundle) {
	    // A null "blogHandle" falls back to extracting a key from "alternateLink". If that link is
	    // empty or missing, null is returned, and getEntryUri then yields null. An empty but
	    // non-null "blogHandle" is returned as it is.
	    String handle = bundle.getString("blogHandle");
	    if (handle == null) {
    	    final String alternateLink = bundle.getString("alternateLink");
    	    if (!TextUtils.isEmpty(alternateLink))
    	        handle = SearchUtils.extractBlogKey(alternateLink);
    	}
	    return handle;
	}
}
