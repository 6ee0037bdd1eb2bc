/*
 * Shows a forum topic with its replies as a list. The topic itself is a header fragment above the
 * list. Loading runs as a chain: the topic loader reads the topic's parent id, then starts the
 * forum loader, whose row gives the community uid. That uid triggers the membership check and the
 * read-metrics event. Tapping a reply expands it inline with reply and more-actions buttons. A
 * long press opens a context menu of permitted actions. The options menu is rebuilt with topic
 * edit and delete items each time it is prepared.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.forums.model.Forum;
import com.ibm.lotus.connections.mobile.forums.model.Reply;
import com.ibm.lotus.connections.mobile.forums.model.Topic;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.ibm.lotus.connections.mobile.support.ResultCallback;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

public class RepliesActivity extends BaseForumActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft Ltd., 5724-S68, Copyright Examplesoft Ltd. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";
	
	@Override
	protected Fragment createFragment() {
		return RepliesFragment.newInstance(getIntent().getExtras());
	}

	public static class RepliesFragment extends BaseListFragment
		implements ExtendedListView.ScrollListener {
		/**
		 * Shared formatter handed to ForumViewBinder when each reply row is bound.
		 */
		private HtmlTextFormatter session = HtmlTextFormatter.getInstance();
		/**
		 * Button layout of the currently expanded row, or null when no row is expanded;
		 * onItemClick, onScroll and collapseSelected all key off this.
		 */
		private View selectedItemView;
		/**
		 * List position of the expanded row, which onScroll compares with the visible range.
		 */
		private int selectedPosition;
		/**
		 * Text view of the expanded row, whose line limit setContentExpanded toggles.
		 */
		private TextView itemContentView;
		private Button replyButton;
		private Button moreActionsButton;
		private Topic topic;
		private String communityUid;
		/**
		 * Parent id read from the loaded topic; the forum loader looks it up as a forum, so it
		 * stays null until the topic row has loaded.
		 */
		private String inReplyToId;
		protected boolean communityMember = false;
		/**
		 * Null until the forum row has been loaded, and shouldSendMetrics sends nothing while it
		 * is null; afterwards it records whether a community uid was found.
		 */
		private Boolean hasCommunity;

		public static RepliesFragment newInstance(Bundle arguments) {
			RepliesFragment fragment = new RepliesFragment();
			fragment.setArguments(arguments);
			// Loads the arguments immediately so getEntryId works before the fragment is attached.
			fragment.loadArguments(null);
			return fragment;
		}
		
		/**
		 * Runs once the forum row is known: checks membership only when the forum has a community
		 * uid, then tries to send the read metrics, which now succeed because hasCommunity is set.
		 */
		protected void loadCommunityMember() {
			hasCommunity = !TextUtils.isEmpty(communityUid);
			if (hasCommunity) {
				CommunityUtils.checkShowMemberActions(getActivity(), getLoaderManager(), communityUid, new ResultCallback<Boolean>() {

					@Override
					public void onResult(Boolean result) {
						// The options menu is refreshed only when membership actually changes, and
						// only while the activity is alive and not finishing.
						if(!(communityMember==result)){
							communityMember=result;
							if(getActivity()!=null && !getActivity().isFinishing()){
								try{
									refreshOptionsMenu();
								}catch(Exception e){}
							}
						}
					}
				}, false, false);
			}
			shouldSendMetrics();
		}		
		
		@Override
		protected void initDefaultLoader() {
			super.initDefaultLoader();
			// Starts the first link of the loader chain; the forum loader is started later from
			// onCursorLoaded once the topic's parent id is known.
			getLoaderManager().initLoader(R.id.topic_container, null, this);
		}
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			switch (id) {
			case R.id.forum_loader:
				// Without a parent id the forum case falls through to the superclass loader.
				if (!TextUtils.isEmpty(inReplyToId)) {
					// Asks for a refresh of the forum row in addition to reading the locally
					// stored copy.
					requestRefresh(ForumsProvider.getForumUri(inReplyToId), 2, false);
					return new CursorLoader(getActivity(), ForumsProvider.getForumUri(inReplyToId), null, null, null, null);
				}
				break;
			case R.id.topic_container:
				// The entry id is the topic id, so this loads the topic row itself.
				return new CursorLoader(getActivity(), Uri.withAppendedPath(ForumsProvider.topicUri, getEntryId()), null, null, null, null);
			}
			return super.onCreateLoader(id, args);
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
			switch (loader.getId()) {
			case R.id.forum_loader:
				// An empty cursor leaves the community state unset, so no membership check or
				// metrics happen.
				if (data.moveToFirst()) {
					Forum forum = new Forum();
					forum.read(data);
					communityUid = forum.getCommunityUid();
					loadCommunityMember();
				}
				break;
			case R.id.topic_container:
				if (data.moveToFirst()) {
					topic = new Topic();
					topic.read(data);
					// initLoader reuses an existing forum loader, so a second topic load does not
					// start another one.
					inReplyToId = topic.getIn_reply_toAsString();
					getLoaderManager().initLoader(R.id.forum_loader, null, this);
				}
				break;
			default:
				super.onCursorLoaded(loader, data);
				break;
			}
			
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data){
			// Routes every finished load through onCursorLoaded, so the topic and forum cases in
			// its switch are handled.
			onCursorLoaded(loader, data);
		}		

		@Override
		public int getContainerId() {
			return R.id.topics_replies_container;
		}

		@Override
		public int getTitleResId() {
			return R.string.topic;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			registerContextMenu(listView);
		}

		@Override
		protected ViewGroup createContentView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.createContentView(inflater, container, savedInstanceState);
			// This fragment is its own scroll listener, so onScroll can collapse an expanded row
			// once it leaves the screen.
			listView.setOnScrollListener(this);
			return contentView;
		}

		@Override
		protected int getItemLayout() {
			return R.layout.forum_reply_list_item;
		}
		
		@Override
		public void bindItem(StorableModelObject model, View view) {
			Reply reply = (Reply) model;
			ForumViewBinder.bindReply(reply, view, session);
		}
		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return super.onOptionsItemSelected(item);
		}

		@Override
		public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
			super.onCreateFragmentMenu(menu, inflater);
			if (getActivity() != null) {
				if (canPostReply(getActivity())) {
					// The string resource id doubles as the menu item id, and the title is left
					// empty so only the icon shows.
					menu.add(0, R.string.reply, 0, "").setIcon(R.drawable.ic_add_light);

				}
			}

		}

		@Override
		public boolean handleFragmentMenuItem(MenuItem item) {
			// The chosen item is not inspected; any fragment menu item selection opens the
			// new-reply screen for this topic.
			startActivity(ForumViewBinder.newReplyIntent(getActivity(), getEntryId()));
			return true;
		}

		private boolean canPostReply(Context context) {
			return ForumViewBinder.canPostInForumById(context, getEntryId());
		}

		@Override
		protected StorableModelObject createModel() {
			return new Reply();
		}

		@Override
		public Uri getPageUri() {
			// Lists the replies that belong to this topic's entry id.
			return ForumsProvider.getReplyUri(getEntryId());
		}

		@Override
		protected String getSortOrder() {
			// Orders the replies by the provider's SORTINDEX column.
			return "SORTINDEX";
		}

		@Override
		protected void setupView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			listView.addHeaderView(inflater.inflate(R.layout.simple_header, null));
			if (savedInstanceState == null) {
				// The header fragment is added only on a fresh start; after recreation the child
				// fragment manager restores it, and adding it again would stack a second copy.
				getChildFragmentManager().beginTransaction().add(R.id.headerContainer, TopicDetailFragment.newInstance(getEntryId())).commit();
			}
			
		}
		
	
		@Override
		public void onItemClick(ExtendedListView l, View v, int position, long id) {
			Cursor cursor = (Cursor) l.getItemAtPosition(position);
			if (cursor != null) {
				final Reply reply = (Reply) readModel(cursor);
				// Deleted replies and replies with a pending transaction state do not expand.
				if (!ForumViewBinder.isDeleted(reply.getIsDeleted()) && !TransactionStateBits.hasAnyStateSet(reply.getTransactionStateAsLong())) {
					// Hides the previously expanded button bar. If the tapped row is the one
					// already expanded, the tap collapses it and stops there, making a second tap
					// a toggle.
					if (selectedItemView != null) {
						selectedItemView.setVisibility(View.GONE);
						if (selectedItemView == v.findViewById(R.id.buttonContentLayout)) {
							selectedItemView = null;
							setContentExpanded(false);
							return;
						}
					}
					selectedItemView = v.findViewById(R.id.buttonContentLayout);
					selectedItemView.setVisibility(View.VISIBLE);
					selectedPosition = position;
					itemContentView = (TextView)v.findViewById(R.id.itemContent);
					setContentExpanded(true);
					// Builds a per-reply URI of the form replies/<topic id>/<reply id>, which the
					// reply and more-actions buttons pass on.
					final Uri uri = ForumsProvider.repliesUri.buildUpon().appendPath(getEntryId()).appendPath(reply.getId()).build();
					setupReplyButton(v, reply, uri);
					setupMoreButton(v, reply, uri);
				}
			}
		}
		
		/**
		 * The reply button is shown only when the user may post in this topic; otherwise it is
		 * hidden for this row.
		 */
		private void setupReplyButton(View view, final Reply reply, final Uri uri) {
			replyButton = (Button)view.findViewById(R.id.replyButton);
			if (canPostReply(view.getContext())) {
				replyButton.setVisibility(View.VISIBLE);
				replyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(ForumViewBinder.replyToReplyIntent(getActivity(), uri, reply));
						collapseSelected();
					}
				});
			} else {
				replyButton.setVisibility(View.GONE);	
			}
		}

		private void setupMoreButton(View view, final Reply reply, final Uri uri) {
			moreActionsButton = (Button)view.findViewById(R.id.moreActionsButton);
			moreActionsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the actions dialog for this reply and collapses the row so the bar is
					// not left open behind the dialog.
					ReplyActionsDialog.newInstance(reply, uri).show(getFragmentManager(), "MoreActionsMenu");
					collapseSelected();
				}
			});
		}

		/**
		 * Requires an expanded row, since selectedItemView is dereferenced; callers only reach it
		 * while a row is selected.
		 */
		private void collapseSelected() {
			selectedItemView.setVisibility(View.GONE);
			selectedItemView = null;
		}

		private void setContentExpanded(boolean expand) {
			// Collapsed rows show at most four lines ending in an ellipsis, and expanded rows are
			// unlimited with no ellipsis.
			itemContentView.setMaxLines(expand ? Integer.MAX_VALUE : 4);
			itemContentView.setEllipsize(expand ? null : TextUtils.TruncateAt.END);
		}
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			AdapterView.AdapterContextMenuInfo aci = (AdapterView.AdapterContextMenuInfo) menuInfo;
			Cursor cursor = (Cursor) listView.getItemAtPosition(aci.position);
			if (cursor == null) {
				return;
			}
			final Reply reply = (Reply) readModel(cursor);
			// ignore this interaction for locally deleted or pending replies
			if (ForumViewBinder.isDeleted(reply.getIsDeleted()) || TransactionStateBits.hasAnyStateSet(reply.getTransactionStateAsLong())) {
				return;
			}
			
			// Same reply URI shape as in onItemClick: replies/<topic id>/<reply id>.
			final Uri uri = ForumsProvider.repliesUri.buildUpon().appendPath(getEntryId()).appendPath(reply.getId()).build();
			final Context context = v.getContext();
			menu.setHeaderTitle(R.string.reply_title);
			// Open is always offered; the write actions below appear only when the user may post
			// in the reply's topic.
			menu.add(R.string.open).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					getActivity().startActivity(ForumsProvider.getReplyIntent(getActivity(), reply.getIdAsString()));
					return true;
				}
			});
			if (ForumViewBinder.canPostInForumById(context, reply.getTopicIdAsString())) {
				menu.add(R.string.reply).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						startActivity(ForumViewBinder.replyToReplyIntent(getActivity(), uri, reply));
						return true;
					}
				});
				// Compares the active account's user id with the reply author's id to decide
				// author-only edit and delete rights.
				boolean currentUserIsAuthor = AccountManager2.getActiveAccount().getUserId().equals(reply.getAuthor().getUserId());
				if (ForumViewBinder.hasEditPermission(reply.getPermissions(), currentUserIsAuthor)) {
				 	menu.add(R.string.edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							startActivity(ForumViewBinder.editReplyIntent(getActivity(), uri));
							return true;
						}
				 	});
				}
				// Accept and decline are exclusive: decline is offered only when accept is not.
				if (ForumViewBinder.canAcceptAnswer(context, reply)) {
					menu.add(R.string.reply_answer_accept).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							ForumViewBinder.queueReplyEdit(getActivity(), uri, reply);
							return true;
						}
					});
				} else if (ForumViewBinder.canDeclineAnswer(reply)) {
					menu.add(R.string.reply_answer_decline).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							ForumViewBinder.queueReplyDelete(getActivity(), uri, reply);
							return true;
						}
					});
				}				
				if (ForumViewBinder.hasDeletePermission(reply.getPermissions(), currentUserIsAuthor)) {
				 	menu.add(R.string.delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							ForumViewBinder.confirmRemoveReply(RepliesFragment.this, uri, reply);
							return true;
						}
				 	});
				}
			}
			// A profile entry, titled with the author's name, appears only when the server
			// configuration includes the profiles service.
			if (ServerConfig.getCurrentInstance().hasService("profiles")) {
				menu.add(reply.getAuthor().getName()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						ProfileHelper.openProfile(context, reply.getAuthor().getUserId());
						return true;
					}
				});
			}
		}

		@Override
		protected boolean shouldShowOptionsMenu() {
			return true;
		}
				
		@Override
		public void onPrepareOptionsMenu(Menu menu) {
			super.onPrepareOptionsMenu(menu);
			if (getActivity() != null) {
				String id = getEntryId();
				Topic topic = ForumViewBinder.loadTopic(getActivity(), id);				
				if (topic != null) {					
					// Existing topic edit and delete items are removed on every prepare, so they
					// are neither duplicated nor left behind once permission is lost.
					menu.removeItem(R.id.delete_menu);
					menu.removeItem(R.id.edit_menu);
					// While the topic has any pending transaction state, no edit or delete items
					// are offered.
					if (!TransactionStateBits.hasAnyStateSet(topic.getTransactionStateAsLong())) {								
						if(ForumViewBinder.canPostInTopic(getActivity(), topic)) {
							boolean currentUserIsAuthor = AccountManager2.getActiveAccount().getUserId().equals(topic.getAuthor().getUserId());
							Uri uri = Uri.withAppendedPath(ForumsProvider.topicUri, id); 
							addDeleteMenuItem(menu, currentUserIsAuthor, uri, topic);
							addEditMenuItem(menu, currentUserIsAuthor, uri, topic);
						}								
					}					
				}
			}
		}
		
		private void addDeleteMenuItem(Menu menu, boolean currentUserIsAuthor, final Uri uri, final Topic topic) {			
			// Delete eligibility also takes the topic's reply count, alongside its permissions and
			// whether the user is the author.
			if (ForumViewBinder.canDeleteReply(topic.getPermissions(), currentUserIsAuthor, topic.getReplies())) {
				MenuItem deleteItem = menu.add(0, R.id.delete_menu, 0, R.string.delete);
				deleteItem.setIcon(R.drawable.ic_menu_delete);
				deleteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						ForumViewBinder.confirmRemoveTopic(RepliesFragment.this, uri, topic, true);
						return true;
					}
				});
			}			
		}

		private void addEditMenuItem(Menu menu, boolean currentUserIsAuthor, final Uri uri, final Topic topic) {			
			if (ForumViewBinder.hasEditPermission(topic.getPermissions(), currentUserIsAuthor)) {
				MenuItem editItem = menu.add(0, R.id.edit_menu, 0, R.string.edit);
				editItem.setIcon(R.drawable.ic_menu_edit);
			 	editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						startActivity(ForumViewBinder.editTopicIntent(getActivity(), uri));
						return true;
					}
			 	});
			}
		}			
		
		@Override
		public void onScrollStateChanged(ExtendedListView view, int scrollState) {}

		@Override
		public void onScroll(ExtendedListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Collapses the expanded row once it scrolls out of view. For example, with
			// firstVisibleItem 10 and visibleItemCount 5, rows 10 to 14 are visible. Selected row
			// 9 fails the first test (9 < 10). Selected row 15 gives 15 - 5 + 1 = 11 > 10 and
			// collapses. Row 14 gives 10, which is not above 10, so it stays open.
			if (selectedItemView != null) {
				if (selectedPosition < firstVisibleItem) {
					collapseSelected();
				} else if ((selectedPosition - visibleItemCount) + 1 > firstVisibleItem) {
					collapseSelected();					
				}				
			}
		}		
		
	    /**
	     * @return true if the metrics were sent
	     */
	    @Override
	    protected boolean shouldSendMetrics() {
	    	// Returns true only after hasCommunity has been set by loadCommunityMember. The event
	    	// carries the topic id, its parent id and the community uid, which may be null or
	    	// empty.
	    	super.shouldSendMetrics();
	        boolean hasSentMetrics=false;
	        if(hasCommunity!=null){
		        String entryId=getEntryId();
		        String parentId=ForumViewBinder.getTopicParentId(getContext(), entryId);
		        EventTracker.trackEventWithCommunity(getActivity(), EventTracker.FORUMS, "TOPIC", "READ", entryId, null, null, null, parentId, null, null,communityUid);
		        hasSentMetrics=true;
	        }
	        return hasSentMetrics;
	    }
	    @Override
	    protected void createAdapter()
	    {
	    	// The footer filler is turned off before the superclass builds the adapter, so the
	    	// setting is in place when the adapter is created.
	    	listView.setEnableFooterFiller(false);
	    	super.createAdapter();
	    }		

	}
}
