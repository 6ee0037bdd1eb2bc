package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.bookmarks.actions.BookmarkDeleteAction;
import com.ibm.lotus.connections.mobile.pages.bookmarks.actions.BookmarkNotifyForm;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.ArrayList;

/**
 * Base list of bookmarks. It opens links on click and builds a per-item context menu that depends
 * on ownership, visibility, notification state and the server's services.
 */
public abstract class BookmarkListFragment extends BaseListFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015" +
	"    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
	"GSA ADP Schedule Contract with Examplesoft Corp.";

	/**
	 * Pixel size for 16 dp on this display, set in onActivityCreated and passed to
	 * BookmarkViewHelper.
	 */
	protected int iconSize;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		registerContextMenu(listView);

		// determine the size of the icons we'll be drawing
		iconSize = ViewUtils.dpToPx(contentView, (float) 16);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.list_item_simple;
	}

	protected void openNewBookmarkForm() {
		startActivity(new Intent(getActivity(), NewBookmarkForm.class));
	}

	/**
	 * Binds the bookmark to the list item view.
	 */
	@Override
	public void bindItem(StorableModelObject model, View convertView) {
		BookmarkViewHelper.bindBookmarkItem((Bookmark) model, iconSize, convertView);
	}

	@Override
	protected StorableModelObject createModel() {
		return new Bookmark();
	}

	/**
	 * Opens the bookmarks URL unless the bookmark has a pending transaction.
	 */
	@Override
	public void onItemClick(ExtendedListView l, View v, int position, long id) {
		
		// Asume a cursor
		Cursor cursor = (Cursor) l.getItemAtPosition(position);
		if (cursor != null) {
			Bookmark bookmark = (Bookmark) readModel(cursor);
			// A bookmark with any transaction state bit set does not open.
			if (!TransactionStateBits.hasAnyStateSet(bookmark.getTransactionStateAsLong())) {
				openLink(bookmark.getLink(), bookmark.getTitle().getText(), bookmark.getId());
			}
		}
	}

	/**
	 * Opens the link associated with the segment
	 * @param link the link to open
	 * @param title the title of the bookmark
	 * @param bookmarkId the unique bookmark id
	 */
	protected void openLink(String link, String title, String bookmarkId) {
		BookmarkViewHelper.openBookmarkUrl(getActivity(), link, title, bookmarkId);
	}

	/**
	 * Builds the context menu for the bookmark at the selected position.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Cursor cursor = (Cursor) listView.getItemAtPosition(info.position);
		if (cursor != null) {
			// Extract the bookmark
			final Bookmark bookmark = (Bookmark) readModel(cursor);

			// The whole menu is skipped for a bookmark with any transaction state bit set.
			if (!TransactionStateBits.hasAnyStateSet(bookmark.getTransactionStateAsLong())) {
				// Open, notify, edit, delete and the add-to items act on this uri, which names the
				// row by the bookmark id as the provider keys it. Add-to-my-bookmarks and
				// flag-as-broken build their own uris below.
				final Uri uri = Uri.withAppendedPath(BookmarksProvider.MY_URI, bookmark.getId());
				menu.setHeaderTitle(ServerConfig.getStringFromContext(getActivity(), R.string.bookmarks));
				MenuItem openItem = menu.add(R.string.open);
				openItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// open the URL
						openLink(bookmark.getLink(), bookmark.getTitle().getText(), bookmark.getId());
						return true;
					}
				});

				// Notify
				// If the bookmark is public, then show the share list item
				if (!"private".equals(bookmark.getVisibility())) {
					// Notify is offered only when visibility is not exactly "private".
					MenuItem shareItem = menu.add(R.string.bookmark_context_notify);
					shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							Intent intent = new Intent(getActivity(), NotifyActivity.class);
							intent.setData(uri);
							// Request code 256 is the one onActivityResult reads the chosen
							// recipients for.
							startActivityForResult(intent, 256);
							return true;
						}
					});
				}

				// if it's your URL, show edit item
				if (AccountManager2.getActiveAccount().getUserId().equals(bookmark.getAuthor().getUserId())) {
					// Edit and delete are offered only when the active account's user id equals
					// the author's. Otherwise the add, flag and profile items are shown instead.
					MenuItem editItem = menu.add(R.string.edit);
					editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// start edit form
							Intent intent = new Intent(getActivity(), EditBookmarkForm.class);
							intent.setData(uri);
							startActivity(intent);
							return true;
						}
					});
					// A bookmark with a sent or received notification gets no delete item.
					boolean isShared = (bookmark.getNotifySent() != null)
							|| (bookmark.getNotifyReceived() != null);
					if (!isShared) {
						MenuItem deleteItem = menu.add(R.string.delete);
						deleteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								// prompt for deletion
								new ConfirmDialogBuilder<BookmarkDeleteAction>()
								.show(BookmarkListFragment.this, -1,
										R.string.bookmark_confirm_remove, true,
										false, BookmarkDeleteAction.class,
										uri.toString(), bookmark);
								return true;
							}
						});
					}
				} else {
					// it's someone else's bookmark
					MenuItem addMy = menu.add(
							ServerConfig.getStringFromContext(
									getActivity(),
									R.string.add_a_bookmark));
					addMy.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {

							// start add to my bookmarks
							Intent intent = new Intent(getActivity(), AddToMyBookmarkForm.class);
							// This uses the bookmark id, not the link id chosen above.
							intent.setData(Uri.withAppendedPath(BookmarksProvider.MY_URI, bookmark.getId()));
							startActivity(intent);
							return true;
						}
					});


					// flag the link as broken
					MenuItem reportAbuse = menu.add(R.string.bookmark_context_flag);
					reportAbuse.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							Intent intent = new Intent(getActivity(), FlagAsBroken.class);
							// Flagging targets the link id and passes the author's user id along.
							intent.setData(Uri.withAppendedPath(BookmarksProvider.MY_URI, bookmark.getLinkIdAsString()));
							intent.putExtra("com.ibm.lotus.connections.mobile.authorExtra", bookmark.getAuthor().getUserId());
							startActivity(intent);
							return true;
						}
					});
					// The profile item appears only when the server offers the profiles service.
					if (ServerConfig.getCurrentInstance().hasService("profiles")) {

						// open the author's profile
						MenuItem openProfile = menu.add(ServerConfig.getStringFromContext(getActivity(), R.string.open_users_profile));
						openProfile.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								ProfileHelper.openProfile(getActivity(), bookmark.getAuthor().getUserId());
								return true;
							}
						});
					}
				}

				// if Communities are supported, add this feature
				if (ServerConfig.getCurrentInstance().hasService("communities")) {
					MenuItem addToCommunitiesItem = menu.add(ServerConfig.getStringFromResources(getResources(), R.string.add_to_communities));
					addToCommunitiesItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// start the add form
							Intent intent = new Intent(getActivity(), AddToCommunityForm.class);
							intent.setData(uri);
							startActivity(intent);
							return true;
						}
					});
				}

				// if Blogs are supported, add this feature
				if (ServerConfig.getCurrentInstance().hasService("blogs")) {
					MenuItem addToBlogsItem = menu.add(ServerConfig.getStringFromResources(getResources(), R.string.add_to_blogs));
					addToBlogsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// start the add form
							Intent intent = new Intent(getActivity(), AddToBlogForm.class);
							intent.setData(uri);
							startActivity(intent);
							return true;
						}
					});
				}

				// if Activities are supported, add this feature
				if (ServerConfig.getCurrentInstance().hasService("activities")) {
					MenuItem addToActivitiesItem = menu.add(ServerConfig.getStringFromResources(getResources(), R.string.add_to_activities));
					addToActivitiesItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// start the add form
							Intent intent = new Intent(getActivity(), AddToActivityForm.class);
							intent.setData(uri);
							startActivity(intent);
							return true;
						}
					});
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored for every request code.
		if (Activity.RESULT_CANCELED != resultCode) {
			if (256 == requestCode) {
				@SuppressWarnings("unchecked")
				ArrayList<SearchResult> results = data.getParcelableArrayListExtra("com.ibm.lotus.connections.mobile.selectionExtra");
				String id = data.getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra");
				String extraData = data.getStringExtra("com.ibm.lotus.connections.mobile.descriptionExtra");

				StringBuilder sb = new StringBuilder();
				// A comma follows each title, so results "A" and "B" give "A,B,".
				for (SearchResult result : results) {
					sb.append(result.getTitle()).append(",");
				}

				// post the data
				shareSelectionToEntry(sb.toString(), id, extraData);
			}
		}
	}

	@Override
	protected boolean shouldSendMetrics() {
		// Logs a read event on every call before returning true.
		EventTracker.trackEventWithLink(getActivity(), "BOOKMARKS",
				"BOOKMARKS", "READ", "BOOKMARKS",
				"BOOKMARKS", null);
		return true;
	}

	/**
	 * Shares the current selection to the entry indicated.
	 *
	 * @param title the comma-separated selection
	 * @param entryId the id of the entry
	 * @param extraData the description text
	 */
	private void shareSelectionToEntry(String title, String entryId, String extraData) {

		// assemble the entry to post
		Entry entry = new Entry();
		entry.setId(entryId);
		EncryptedText text = new EncryptedText();
		text.setType("text");
		text.setText(extraData);
		entry.setContent(text);

		// The notification is posted to the sent bookmarks uri. The entry carries the target id
		// and the description as plain "text" content.
		Uri uri = BookmarksProvider.SENT_URI;

		// create an intent
		Intent editIntent = EditService.createIntent(getActivity(), BookmarkNotifyForm.class, uri.toString(), entry);
		// The comma-joined titles travel apart from the entry, under the extra_data key.
		editIntent.putExtra("extra_data", title);
		getActivity().startService(editIntent);
	}


	@Override
	public boolean supportsFavorites() {
		return true;
	}

	@Override
	protected boolean shouldShowOptionsMenu() {
		return true;
	}


}
