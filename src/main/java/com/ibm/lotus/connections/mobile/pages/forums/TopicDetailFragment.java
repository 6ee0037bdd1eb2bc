/*
 * Shows one forum topic as an entry page and decides whether it gets a reply button. When the
 * topic arrives, onEntryChanged binds it and finds the topic's forum. The forum comes from local
 * data or, failing that, from a forum loader. If the forum belongs to a community, a members
 * loader and a membership check both start, and each result reruns setupReplyButton. These
 * callbacks share communityUid, membersLoaded and communityMember. The more-actions button opens
 * TopicOptionsDialog for the same topic and page URI.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.forums.model.Forum;
import com.ibm.lotus.connections.mobile.forums.model.Topic;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.ResultCallback;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.StorableModelObject;

public class TopicDetailFragment extends EntryPageFragment
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$
	
    /**
     * Set by the members loader. It is true when the cursor has a row for the active user in this
     * community, which is one of two ways to earn the reply button in a community forum.
     */
    private boolean membersLoaded;
    /**
     * The community that owns the topic's forum, set by resolveForum or by the forum loader. When
     * it is empty, reply rights come from ForumViewBinder.canPostInTopic instead. getMembersUri
     * appends it, so it must be set before the members loader starts.
     */
    private String communityUid;
    /**
     * The last answer from CommunityUtils.checkShowMemberActions. Together with membersLoaded, it
     * grants the reply button in community forums.
     */
    protected boolean communityMember = false;

    /**
     * Every loader result goes through onEntryLoaded, which sorts them by loader id: the forum and
     * members loaders here, all others in the base class.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        onEntryLoaded(loader, cursor);
    }

    /**
     * Creates a new fragment to display the topic of the given {@code topicId}.
     */
    public static TopicDetailFragment newInstance(String topicId)
    {
        TopicDetailFragment fragment = new TopicDetailFragment();
        Bundle extras = new Bundle();
        extras.putString("com.ibm.lotus.connections.mobile.entryIdExtra", topicId); //$NON-NLS-1$
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Both callers set communityUid to a non-empty value first, so loadMembers can build its URI.
     * The membership check then runs as a second, independent source of reply rights.
     */
    protected void loadCommunityMembership()
    {
        loadMembers();

        if (communityUid != null)
        {
            CommunityUtils.checkShowMemberActions(getActivity(), getLoaderManager(), communityUid,
                new ResultCallback<Boolean>()
                {

                    @Override
                    public void onResult(Boolean isMember)
                    {
                        // The button is rebuilt only when the answer changes. For example, false
                        // then true rebuilds it, while a repeated false does nothing.
                        if (communityMember != isMember)
                        {
                            communityMember = isMember;

                            // The answer can arrive before the topic entry exists. In that case
                            // there is no topic id to wire the button to yet.
                            if (getTopic() != null)
                            {
                                setupReplyButton(getTopic().getIdAsString());
                            }
                        }
                    }
                }, false, false);
        }
    }

    @Override
    public int getContainerId()
    {
        return R.id.topic_header_container;
    }

    @Override
    protected void onEntryChanged(StorableModelObject entry)
    {
        // The button row and its two dividers are made visible here, once a topic is bound. The
        // forum lookup then decides whether the reply button inside that row stays shown.
        final Topic topic = (Topic) entry;
        ForumViewBinder.bindQuestionTopic(topic, contentView);
        contentView.findViewById(R.id.buttonContentLayout).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.buttonContainerDividerTop).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.buttonContainerDividerBottom).setVisibility(View.VISIBLE);

        resolveForum(topic);
        setupMoreActions(topic);
    }

    private void resolveForum(final Topic topic)
    {
        // The topic's in_reply_to value is used as its forum id, both here and in onCreateLoader
        // for the forum loader.
        final String forumId = topic.getIn_reply_toAsString();
        final Forum forum = ForumViewBinder.loadForum(getActivity(), forumId);

        // When the forum is not found locally, the reply button waits for the forum loader's
        // result in onEntryLoaded.
        if (forum == null)
        {
            loadForum(forumId);
        }
        else
        {
            communityUid = forum.getCommunityUid();

            if (!TextUtils.isEmpty(communityUid))
            {
                loadCommunityMembership();
            }
            else
            {
                setupReplyButton(topic.getIdAsString());
            }
        }
    }

    private void loadForum(final String forumId)
    {
        // The loader is registered before the refresh is requested, so the refreshed forum row
        // reaches onEntryLoaded through R.id.forum_loader.
        getLoaderManager().initLoader(R.id.forum_loader, null, this);
        requestRefresh(ForumsProvider.getForumUri(forumId), 2, false);
    }

    private void loadMembers()
    {
        // Same pattern as loadForum. The members cursor comes back through onEntryLoaded under
        // R.id.members_loader.
        getLoaderManager().initLoader(R.id.members_loader, null, this);
        requestRefresh(getMembersUri(), 2, false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Loader<Cursor> loader = null;

        switch (id)
        {
            case R.id.forum_loader:
                // This builds the URI from the current topic, so it relies on the topic being
                // loaded already. That holds because loadForum is only reached from
                // onEntryChanged.
                loader = new CursorLoader(getActivity(), ForumsProvider.getForumUri(getTopic().getIn_reply_toAsString()),
                    null, null, null, null);
                break;
            case R.id.members_loader:
                loader = new CursorLoader(getActivity(), getMembersUri(), null, null, null, null);
                break;
            default:
                loader = super.onCreateLoader(id, args);
                break;
        }

        return loader;
    }

    @Override
    public void onEntryLoaded(Loader<Cursor> loader, Cursor cursor)
    {
        switch (loader.getId())
        {
            case R.id.forum_loader:
                // With an empty forum cursor, communityUid keeps its old value, and neither the
                // reply button nor the options menu is touched.
                if (cursor.moveToFirst())
                {
                    Forum forum = new Forum();
                    forum.read(cursor);
                    communityUid = forum.getCommunityUid();

                    if (!TextUtils.isEmpty(communityUid))
                    {
                        loadCommunityMembership();
                    }
                    else
                    {
                        setupReplyButton(getTopic().getIdAsString());
                    }

                    // Rebuilds the options menu now that the forum and its community are known.
                    refreshOptionsMenu();
                }
                break;
            case R.id.members_loader:
                // Any row means the active user is listed as a member. An empty cursor sets false,
                // but a true communityMember still lets the reply button show.
                membersLoaded = cursor.moveToFirst();
                setupReplyButton(getTopic().getIdAsString());
                break;
            default:
                super.onEntryLoaded(loader, cursor);
                break;
        }
    }

    private void setupReplyButton(final String topicId)
    {
        final Button reply = (Button) contentView.findViewById(R.id.replyButton);

        // In a community forum, either source grants replying. For example, with communityUid
        // "c1", membersLoaded false and communityMember true, canReply is true. Without a
        // community, the decision goes to ForumViewBinder.canPostInTopic.
        boolean canReply = !TextUtils.isEmpty(communityUid) ? (membersLoaded || communityMember)
                                                           : ForumViewBinder.canPostInTopic(
                                                               contentView.getContext(),
                                                               getTopic());

        if (canReply)
        {
            reply.setFocusable(false);
            reply.setVisibility(View.VISIBLE);
            reply.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The click uses the topicId captured when the button was set up, not a fresh
                    // read of the entry.
                    startActivity(ForumViewBinder.newReplyIntent(v.getContext(), topicId));
                }
            });
        }
        else
        {
            reply.setVisibility(View.GONE);
        }
    }
    
    private void setupMoreActions(final Topic topic)
    {
        final Button moreActions = (Button) contentView.findViewById(R.id.moreActionsButton);
        
        moreActions.setFocusable(false);
        moreActions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog gets the topic object plus this page's topic URI. It uses that URI as
                // the target for edit, delete and reopen.
                TopicOptionsDialog.newInstance(topic, getPageUri()).show(getFragmentManager(), "MoreActionsMenu"); //$NON-NLS-1$
            }
        });
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        contentView = (ViewGroup) inflater.inflate(R.layout.forum_qa_list_item, null);
        // This must run after inflation, because it looks views up inside contentView.
        setupItemContent();
        return contentView;
    }

    private void setupItemContent()
    {
        TextView content = (TextView) contentView.findViewById(R.id.itemContent);
        // LinkMovementMethod makes links in the body tappable. The line cap is lifted so the whole
        // body shows, even though the layout is shared with list items.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setMaxLines(Integer.MAX_VALUE);
        content.setLinkTextColor(getResources().getColor(R.color.BLUE));
    }

    @Override
    protected StorableModelObject createModel()
    {
        return new Topic();
    }

    @Override
    public Uri getPageUri()
    {
        // The page URI is the provider's topic URI with the entry id appended as one path segment.
        return Uri.withAppendedPath(ForumsProvider.topicUri, getEntryId());
    }

    private Uri getMembersUri()
    {
        // Builds communityMembersUri/<communityUid>/<active user id>, which asks only whether the
        // active user is in this community. A null communityUid here would break the path.
        return Uri.withAppendedPath(
            Uri.withAppendedPath(CommunitiesProvider.communityMembersUri, communityUid),
            AccountManager2.getActiveAccount().getUserId());
    }

    private Topic getTopic()
    {
        return (Topic) entry;
    }

    @Override
    protected String getPageTitle()
    {
        // The title is null until the topic entry has loaded.
        return getTopic() == null ? null : getTopic().getTitle().getText();
    }

    @Override
    protected String getIconName()
    {
        // The icon is identified by the resource entry name of the forums drawable, not by its
        // numeric id.
        return getResources().getResourceEntryName(R.drawable.forums);
    }

    @Override
    public boolean supportsFavorites()
    {
        return true;
    }
    
    @Override
    protected boolean shouldShowOptionsMenu()
    {
        return true;
    }
    
    @Override
    protected boolean shouldSendMetrics()
    {
        // This reads the topic's title, so it assumes the entry is loaded. It logs a forums
        // search-type event carrying the topic id, title and resolved content URL, then allows
        // metrics by returning true.
        String content = IntentUtils.resolveContentUrl(getContext(), getPageIntent(), getPageUri());
        EventTracker.trackSearchEvent(getContext(), EventTracker.FORUMS, "TOPIC", entryId, //$NON-NLS-1$
            getTopic().getTitle().getText(), content, null, null, null, null, null);
        return true;
    }
}
