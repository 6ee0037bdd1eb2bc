/*
 * Serves as the abstract base for forum topic lists. Subclasses supply only the title, container
 * and provider URI. Each cursor row is read into a Topic and bound with ForumViewBinder. A tap
 * opens the topic's replies. A long press builds a context menu gated by transaction state,
 * posting rights, permissions and premoderation. The edit and flag items target one topic URI,
 * built from the page's entry id and the topic id, and delete receives it too.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.forums.model.Topic;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.forums.forms.FlagTopicForm;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Fragment that manages a list of topics.
 */
public abstract class TopicListFragment extends BaseListFragment
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Registering the list here means a long press on any row reaches onCreateContextMenu
        // below.
        registerContextMenu(listView);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void createAdapter()
    {
    	super.createAdapter();
        // The empty state is set after the parent has created the adapter.
        // On these lists setSelectionFromTop shows the empty state: icon, title, subtitle.
        listView.setSelectionFromTop(R.drawable.empty_topic, R.string.forum_no_topics, R.string.topic_start_conversation);
    }

    @Override
    protected int getItemLayout()
    {
        return R.layout.list_item_source;
    }

    @Override
    public void bindItem(StorableModelObject model, View convertView)
    {
        ForumViewBinder.bindTopic((Topic) model, convertView);
    }

    @Override
    protected StorableModelObject createModel()
    {
        return new Topic();
    }

    @Override
    public void onItemClick(ExtendedListView l, View v, int position, long id)
    {
        // The item at a position is the adapter's cursor moved to that row. A null item is
        // ignored.
        Cursor cursor = (Cursor) l.getItemAtPosition(position);

        if (cursor != null)
        {
            Topic topic = (Topic) readModel(cursor);

            // Topics whose transaction state includes the bit tested here do nothing when tapped.
            // Any other topic asks the base class for a full refresh and opens the replies screen.
            if(!TransactionStateBits.hasState(topic.getTransactionStateAsLong(), 0))
            {
            	setFullRefresh(true);
            	getActivity().startActivity(
            			ForumsProvider.getRepliesIntentForTopic(v.getContext(), topic));
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The long-pressed row's position comes from the adapter context menu info, and the cursor
        // is read at that position.
        Cursor item = (Cursor) listView.getItemAtPosition(
            ((AdapterView.AdapterContextMenuInfo) menuInfo).position);

        if (item != null)
        {
            final Topic topic = (Topic) readModel(item);

            // Any transaction state at all suppresses the whole menu. This is stricter than the
            // tap handler, which tests a single state.
            if(!TransactionStateBits.hasAnyStateSet(topic.getTransactionStateAsLong()))
            {
            	// Builds a URI like topicsUri/<page entry id>/<topic id>. The edit and flag items
            	// receive it, and so does the delete confirmation.
            	Uri topicUri = ForumsProvider.topicsUri.buildUpon().appendPath(getEntryId())
                    .appendPath(topic.getId()).build();

            	final Context context = v.getContext();

            	menu.setHeaderTitle(R.string.topic);
            	menu.add(R.string.open).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            	{
            		@Override
            		public boolean onMenuItemClick(MenuItem item)
            		{
            			context.startActivity(
            					ForumsProvider.getRepliesIntentForTopic(context, topic));
            			return true;
            		}
            	});

            	// Edit and delete need posting rights in the topic. Authorship is decided by
            	// comparing the active user's id with the topic author's id.
            	if (ForumViewBinder.canPostInTopic(context, topic))
            	{
            		boolean isAuthor = AccountManager2.getActiveAccount().getUserId()
                        .equals(topic.getAuthor().getUserId());

            		if (ForumViewBinder.hasEditPermission(topic.getPermissions(), isAuthor))
            		{
            			// add menu action for editing topics
            			addEditItem(menu, topicUri);
            		}

            		if (ForumViewBinder.canDeleteReply(topic.getPermissions(), isAuthor,
            				topic.getReplies()))
            		{
            			// add menu action for deleting topics
            			addDeleteItem(menu, topic, topicUri);
            		}
            	}

            	// The flag item does not depend on posting rights, only on premoderation being
            	// enabled.
            	if (ForumViewBinder.isPremoderationEnabled())
            	{
            		addFlagItem(menu, topicUri);
            	}
            }
        }
    }

    /**
     * Adds an "Edit" item to {@code menu} that launches the screen for editing the topic.
     */
    private void addEditItem(ContextMenu menu, final Uri bindUri)
    {
        menu.add(R.string.edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                startActivity(ForumViewBinder.editTopicIntent(getActivity(), bindUri));
                return true;
            }
        });
    }

    /**
     * Adds a "Delete" item to {@code menu} that deletes the selected {@code topic}.
     */
    private void addDeleteItem(ContextMenu menu, final Topic topic, final Uri bindUri)
    {
        menu.add(R.string.delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                ForumViewBinder.confirmRemoveTopic(TopicListFragment.this, bindUri, topic, false);
                return true;
            }
        });
    }

    /**
     * Adds a "Flag as inappropriate" item to {@code menu} that opens the form for flagging the topic.
     */
    private void addFlagItem(ContextMenu menu, final Uri bindUri)
    {
        menu.add(R.string.moderation_flag_inappropiate)
            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    Intent intent = new Intent(getActivity(), FlagTopicForm.class);
                    // The flag form gets the topic URI as the intent data.
                    intent.setData(bindUri);
                    startActivity(intent);
                    return true;
                }
            });
    }
    
    /* (non-Javadoc)
     * Sends a metric event
     */
    @Override
    protected boolean shouldSendMetrics()
    {
        // Logs a forums READ event each time metrics are checked, then allows them by returning
        // true.
        EventTracker.trackEventWithLink(getActivity(), EventTracker.FORUMS, EventTracker.FORUMS, "READ", EventTracker.FORUMS, //$NON-NLS-1$
            EventTracker.FORUMS, null);
        return true;
    }
    
    @Override
    protected boolean shouldShowOptionsMenu()
    {
        return true;
    }
}
