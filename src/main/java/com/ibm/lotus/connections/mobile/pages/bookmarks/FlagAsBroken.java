/*
 * Lets the user report a bookmark as broken with a message. The fragment prefills the message with
 * text that ends in the active user's formatted display name. On post it builds an Entry: its id
 * is the last path segment of the activity's data uri, its author user id comes from the
 * authorExtra, and its content is the typed message. It then hands the entry to EditService with
 * BookmarkFlagAction and closes the screen.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.bookmarks.actions.BookmarkFlagAction;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

public class FlagAsBroken extends SingleFragmentActivity {
	@Override
	protected Fragment createFragment() {
		return new FlagAsBrokenFragment();
	}
	
	public static class FlagAsBrokenFragment extends PostableFragment {
        private EditText messageInput;
		
		@Override
		public int getTitleResId() {
			return R.string.bookmark_context_flag;
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.bookmark_flag_broken;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			
			messageInput = (EditText) contentView.findViewById(R.id.notify_message);
			
			// The display name, placed after a newline, fills the format argument of
			// bookmark_notify_flag_url_message.
			String text = getResources().getString(R.string.bookmark_notify_flag_url_message, "\n" + ConnectionsApplication.getUiConfig().formatDisplayName(AccountManager2.getActivePerson().getName()));
			messageInput.setText(text);
			
			return contentView;
		}

		@Override
		protected void onPostSelected() {
			Uri entryUri = getActivity().getIntent().getData();
			Entry e = new Entry();
			// For example, a data uri ending in ".../entries/abc" gives the id "abc".
			e.setId(entryUri.getLastPathSegment());
			
			Person p = new Person();
			// If the authorExtra is absent, getStringExtra yields null and the author has no user
			// id.
			p.setUserId(getActivity().getIntent().getStringExtra("com.ibm.lotus.connections.mobile.authorExtra"));
			e.setAuthor(p);
			
			EncryptedText message = new EncryptedText();
			message.setType("text");
			message.setText(messageInput.getText().toString());
			e.setContent(message);
			
			// The full entry uri string is the target of the transaction.
			EditService.startTransactionService(getActivity(), BookmarkFlagAction.class, entryUri.toString(), e);
			getActivity().finish();
		}
	}
}
