/*
 * Shows the bookmarks of one community on a single-fragment page, where the activity hands its
 * intent extras to a list fragment. The fragment's page URI is the community bookmarks URI with
 * the community id appended. Whenever actions are enabled or disabled, the fragment asks
 * CommunityUtils whether member actions apply. It stores the answer in canAddBookmark and
 * refreshes the options menu only when that answer changes, so the add item appears or disappears.
 * A long press on a bookmark offers open, plus edit and delete for the bookmark's own author, each
 * working on a URI built from the page URI and the bookmark id.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.bookmarks.BookmarkListFragment;
import com.ibm.lotus.connections.mobile.pages.bookmarks.BookmarkViewHelper;
import com.ibm.lotus.connections.mobile.pages.bookmarks.EditCommunityBookmarkForm;
import com.ibm.lotus.connections.mobile.pages.bookmarks.NewCommunityBookmarkForm;
import com.ibm.lotus.connections.mobile.pages.bookmarks.actions.CommunityBookmarkDeleteAction;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.ResultCallback;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;

public class BookmarksActivity extends SingleFragmentActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015" +
			"    All Rights Reserved. " +
			"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP " +
			"Schedule Contract with Example Vendor.";
	
	@Override
	protected Fragment createFragment() {
		// The activity's intent extras become the fragment arguments, so the entry id that
		// getCommunityId returns comes from the launching intent.
		return BookmarksFragment.newInstance(getIntent().getExtras());
	}

	@Override
	public SearchScope prepareFloatingMenu()
	{
		return SearchScope.BOOKMARKS;
	}
	
	public static class BookmarksFragment extends BookmarkListFragment {

		/**
		 * The community of this page: the community pages pass its id under the entry id extra.
		 */
		protected String getCommunityId() {
			return getEntryId();
		}
		
		/**
		 * Starts false, so no add item shows until the member check in checkAddPermission reports
		 * true; only that check's callback writes it.
		 */
		protected boolean canAddBookmark = false;
		
		public static BookmarksFragment newInstance(Bundle args) {
			BookmarksFragment f = new BookmarksFragment();
			f.setArguments(args);
			// Reads the just-set arguments at once, passing null in place of saved state.
			f.loadArguments((Bundle) null);
			return f;
		}
		
		@Override
		public String getTitle3() {
			return BookmarkViewHelper.getBookmarksTitle(getActivity());
		}
		
		@Override
		public void setActionsEnabled(boolean enabled) {
			super.setActionsEnabled(enabled);
			// Re-runs the member check on every enable or disable, passing the enabled flag
			// through to it.
			checkAddPermission(enabled);
		}		
		
		protected void checkAddPermission(boolean enabled) {
			CommunityUtils.checkShowMemberActions(
					getActivity(), 
					getLoaderManager(), 
					getCommunityId(), 
					new ResultCallback<Boolean>() {
						@Override
						public void onResult(Boolean value) {
							// Comparing first means the menu is rebuilt only on a real change:
							// false to true adds the add item, while true to true does nothing.
							if (BookmarksFragment.this.canAddBookmark != value) {
								BookmarksFragment.this.canAddBookmark = value;
								refreshOptionsMenu();
							}
						}
					}, 
					enabled,
					false);
		}
		
		@Override
		public int getContainerId() {
			return R.id.community_bookmarks_container;
		}
		
		@Override
		public boolean supportsFavorites() {
			// Community bookmarks offer no favorites action.
			return false;
		}
		
		@Override
		public Uri getPageUri() {
			// For community id c this gives the community bookmarks URI with c as the last
			// segment; the add form and the per-bookmark edit and delete URIs all start from it.
			return Uri.withAppendedPath(BookmarksProvider.COMMUNITY_BOOKMARKS_URI, getCommunityId());
		}
		
		/**
		 * sends metric events
		 */
		@Override
		protected boolean shouldSendMetrics() {
			// The base result is ignored: after the superclass runs, a READ event tagged with the
			// community id is always sent and true is returned.
			super.shouldSendMetrics();
			EventTracker.trackEventWithCommunity(this.getActivity(), "BOOKMARKS", 
					"BOOKMARKS", "READ", "BOOKMARKS", "BOOKMARKS", null, null, null, null, null, getCommunityId());
			return true;
		}
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// The menu info is cast to the adapter kind, so this menu expects an adapter-backed
			// list; the row at the pressed position is read as a cursor, and a missing row gives
			// no menu.
			Cursor cursor = (Cursor) listView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);			
			if (cursor == null) {
				return;
			}

			final Bookmark bookmark = (Bookmark) readModel(cursor);
			
			// A bookmark with any transaction state bit set gets no menu at all, not even open.
			if (TransactionStateBits.hasAnyStateSet(bookmark.getTransactionStateAsLong())) {
				return;
			}
			
			// For example, a page URI ending in c plus bookmark id b gives a URI ending in c/b,
			// which the edit form receives as data and the delete dialog receives as a string.
			final Uri uri = getPageUri().buildUpon().appendPath(bookmark.getId()).build();
			
			menu.setHeaderTitle(BookmarkViewHelper.getBookmarkTitle(v.getContext()));
			menu.add(R.string.open).setOnMenuItemClickListener(
					new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menuItem) {
							openLink(bookmark.getLink(), bookmark.getTitle().getText(), bookmark.getId());
							return true;
						}
					});
			// Edit and delete appear only when the active account's user id equals the bookmark
			// author's; other members only get open.
			if (AccountManager2.getActiveAccount().getUserId().equals(bookmark.getAuthor().getUserId())) {
				menu.add(R.string.edit).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem menuItem) {
								Intent intent = new Intent(getActivity(), EditCommunityBookmarkForm.class);
								intent.setData(uri);
								startActivity(intent);
								return true;
							}
						});
				menu.add(R.string.delete).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem menuItem) {
								// Hands the delete over to a confirmation dialog, giving it
								// CommunityBookmarkDeleteAction, the bookmark URI as a string and
								// the bookmark itself.
								new ConfirmDialogBuilder<Void>().show(BookmarksFragment.this, -1, R.string.bookmark_confirm_remove, true,  false, CommunityBookmarkDeleteAction.class, uri.toString(), bookmark);
								return true;
							}
						});
			}
		}
		
		@Override
		public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
			super.onCreateFragmentMenu(menu, inflater);
			
			if (canAddBookmark) {
				// The string resource id doubles as the menu item id; the item has an icon and an
				// empty title.
				menu.add(Menu.NONE, R.string.add_a_bookmark, Menu.NONE, "").setIcon(R.drawable.ic_add_light);
			}
		}
		
		@Override
		public boolean handleFragmentMenuItem(MenuItem item) {
			// Any item that reaches here opens the new-bookmark form, with no check of the item
			// id; the form receives the page URI as its data.
			Intent intent = new Intent(getActivity(), NewCommunityBookmarkForm.class);
			intent.setData(getPageUri());
			startActivity(intent);
			return true;
		}
	}
	
}
