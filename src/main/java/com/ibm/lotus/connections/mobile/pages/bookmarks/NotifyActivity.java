/*
 * Picks people to notify about a bookmark and returns them to the caller as an activity result.
 * The fragment reuses the people picker with a single People scope, fed by a loader source and a
 * profile search source. It also shows a message field prefilled with a default text that ends in
 * the active user's display name. returnSelection returns the chosen people, the bookmark entry id
 * taken from the last segment of the intent data uri, and the message text, then finishes.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.search.legacy.PeoplePickerFragment;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.PeopleLoaderSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.ProfileSearchProvider;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.SearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.ScopeItem;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

import java.util.ArrayList;

public class NotifyActivity extends SingleFragmentActivity {
	@Override
	protected Fragment createFragment() {
		return new NotifyFragment();
	}

	public static class NotifyFragment extends PeoplePickerFragment {
		private EditText messageInput;
		
		@Override
		protected int getLayoutResId() {
			return R.layout.people_picker;
		}
		
		@Override
		public int getMainTitleResId() {
			return R.string.bookmark_notify_send;
		}

		@Override
		public String getTitle3() {
			return getMainTitle();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setupListView();
			// Returns the container field, which setupListView has already searched for the
			// message views.
			return this.container;
		}
		
		private void setupListView() {
			messageInput = (EditText) container.findViewById(R.id.messageText);
			
			// The active user's display name, placed after a newline, fills the format argument of
			// bookmark_notify_default_message.
			String text = getResources().getString(R.string.bookmark_notify_default_message, "\n" + ConnectionsApplication.getUiConfig().formatDisplayName(AccountManager2.getActivePerson().getName()));
			messageInput.setText(text);
			// Both the message field and its label are set to VISIBLE explicitly for this screen.
			messageInput.setVisibility(View.VISIBLE);
			
			TextView messageLabel = (TextView) container.findViewById(R.id.messageLabel);
			messageLabel.setText(R.string.bookmark_notify_message);
			messageLabel.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void initViews() {
			// Replaces any earlier scopes with a single People scope.
			scopes = new ArrayList<ScopeItem>();
	
			final SearchSection people = new SearchSection(getString(R.string.people));
			
			ArrayList<SearchSource> sources = new ArrayList<SearchSource>();
			// Both sources write into the same People adapter, so loaded and searched results
			// appear in one section.
			sources.add(new PeopleLoaderSource(getActivity(), getLoaderManager(), people.getAdapter()));
			sources.add(new ProfileSearchProvider(getActivity(), people.getAdapter()));
			people.setSources(sources);
			
			scopes.add(new ScopeItem(people));
		}
		
		@Override
		protected void returnSelection() {
			// With nothing selected, no result is set and the screen stays open.
			if (!selectedResults.isEmpty()) {
				Intent i = new Intent();
				i.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", selectedResults);
				// The entry id is the last path segment of the data uri this activity was started
				// with.
				i.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", getActivity().getIntent().getData().getLastPathSegment());
				// A null message text is passed on as null instead of calling toString on it.
				i.putExtra("com.ibm.lotus.connections.mobile.descriptionExtra", messageInput.getText() == null ? null : messageInput.getText().toString());
				
				getActivity().setResult(Activity.RESULT_OK, i);
				getActivity().finish();
			}
		}
	}
}
