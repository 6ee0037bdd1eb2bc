/*
 * Fills list and detail row views for forums, topics and replies from their model objects, and
 * answers questions about what the current user may do with them. The bind methods look up child
 * views by id in a given view and set text, icons and visibility. Several of them share
 * bindPostBody, bindTopicDate, applyAnsweredStyle and showAttachmentIcon. Permission checks
 * combine server-sent permission tokens, community membership and the local forums content
 * provider, which loadForum, loadTopic and loadReply query, closing their cursors. The remaining
 * helpers build intents for the forms, queue edit-service transactions or show delete
 * confirmations, and textToHtml turns plain text into a simple HTML paragraph.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.forums.model.Attachment;
import com.ibm.lotus.connections.mobile.forums.model.Forum;
import com.ibm.lotus.connections.mobile.forums.model.Reply;
import com.ibm.lotus.connections.mobile.forums.model.Topic;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.forums.actions.ReplyAcceptAnswer;
import com.ibm.lotus.connections.mobile.pages.forums.actions.ReplyDeclineAnswer;
import com.ibm.lotus.connections.mobile.pages.forums.actions.ReplyDelete;
import com.ibm.lotus.connections.mobile.pages.forums.actions.TopicDelete;
import com.ibm.lotus.connections.mobile.pages.forums.forms.EditReplyForm;
import com.ibm.lotus.connections.mobile.pages.forums.forms.EditTopicForm;
import com.ibm.lotus.connections.mobile.pages.forums.forms.NewReplyForm;
import com.ibm.lotus.connections.mobile.pages.forums.forms.ReplytoReplyForm;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ForumViewBinder {
	
    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";


    /**
     * Sets the title, the subtitle and the updated time, then shows the row icon only when
     * fullIcons is true. The icon image is replaced only in that case. The layout may lack
     * itemIcon, and the visibility change is skipped then.
     */
    public static void bindForum(Forum data, boolean fullIcons, View view, boolean isDefaultForum) {
        TextView title = (TextView) view.findViewById(R.id.itemTitle);

        title.setText(data.getTitle().getText());
        bindForumSubtitle(data, view);
        EntryUtils.bindUpdatedTime(view, data);

        ImageView icon = (ImageView) view.findViewById(R.id.itemIcon);
        if (icon != null) {
            icon.setVisibility(fullIcons ? View.VISIBLE : View.GONE);
        }
        if (fullIcons) {
            setForumIcon(isLocked(data.getIsLocked()), view, isDefaultForum);
        }
    }

    /**
     * Binds a topic row in a topic list: title, an "updated by" line with the author's common
     * name, reply count, pin flag, state icon and relative date.
     */
    public static void bindTopic(Topic data, View view) {
        TextView title = (TextView) view.findViewById(R.id.itemTitle);
        title.setText(data.getTitle().getText());

        TextView content = (TextView) view.findViewById(R.id.itemContent);
        content.setText(view.getResources().getString(R.string.updated_by, ConnectionsApplication.getUiConfig().getCommonName(data.getAuthor().getName())));

        // The reply count arrives as a string. Null, empty or exactly "0" hides the whole comment
        // container.
        String replies = data.getReplies();
        if (TextUtils.isEmpty(replies) || "0".equals(replies)) {
            view.findViewById(R.id.itemCommentContainer).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.itemCommentContainer).setVisibility(View.VISIBLE);
            // Like icon and like text are hidden, so only the reply count shows in this row.
            view.findViewById(R.id.itemCommentIcon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.itemLikeIcon).setVisibility(View.GONE);
            view.findViewById(R.id.itemLikeText).setVisibility(View.GONE);

            TextView comments = (TextView) view.findViewById(R.id.itemCommentText);
            comments.setVisibility(View.VISIBLE);
            // Expects a decimal count, since parseInt throws NumberFormatException otherwise. For
            // "3", the plural form for 3 is chosen and 3 fills its placeholder.
            int number = Integer.parseInt(replies);

            comments.setText(view.getResources().getQuantityString(R.plurals.replies, number, number));
        }

        ImageView flag = (ImageView) view.findViewById(R.id.itemFlagged);
        // Only the exact string "pinned" shows the pin drawable. Any other value, including null,
        // hides the flag.
        if ("pinned".equals(data.getIsPinned())) {
            flag.setVisibility(View.VISIBLE);
            flag.setImageDrawable(view.getResources().getDrawable(R.drawable.pin));
        } else {
            flag.setVisibility(View.GONE);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.itemIcon);
        icon.setImageDrawable(view.getResources().getDrawable(topicIconRes(data)));

        bindTopicDate(data, view);
    }

    private static void bindTopicDate(Topic data, View view) {
        // Prefers the modified time and falls back to the updated time when it is null.
        Date date = data.getModifiedWhenAsDate() == null ? data.getUpdatedAsDate() : data.getModifiedWhenAsDate();
        EntryUtils.bindTimeLabel(view, data, TextFormatUtils.formatRelativeDate(view.getContext(), date));
    }

    /**
     * Binds a topic as the head of its thread: title, author, a body forced through HTML
     * formatting, date, a question badge and the attachment marker.
     */
    public static void bindQuestionTopic(Topic data, View view) {
        HtmlTextFormatter tsf = HtmlTextFormatter.getInstance();
        bindPostBody(data.getTitle().getText(), data.getAuthor(), data.getContent(), view, tsf, true);

        bindTopicDate(data, view);

        TextView question = (TextView) view.findViewById(R.id.questionIcon);
        boolean isQuestion = "question".equals(data.getQuestion());
        boolean isAnswered = "answered".equals(data.getAnswered());

        // The answered state wins over question. A topic whose answered value is "answered" shows
        // the answered badge even when it is not marked "question"; topicIconRes looks at answered
        // only for question topics. A question alone shows "not answered", and neither value hides
        // the badge.
        if (isAnswered || isQuestion) {
            question.setVisibility(View.VISIBLE);
            if (isAnswered) {
                question.setText(R.string.question_answered);
                applyAnsweredStyle(view, question);
            } else { // question mode, not answered
                question.setText(R.string.question_not_answered);
                question.setTextAppearance(view.getContext(), R.style.ForumReplyQuestion);
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(question, R.drawable.topic_question, 0, 0, 0);
            }
        } else {
            question.setVisibility(View.GONE);
        }

        showAttachmentIcon(view, data.getAttachments());
    }

    /**
     * Compact topic row: always uses the generic forums list icon, shows no reply count, pin or
     * state icon, and binds its time through EntryUtils.bindUpdatedTime instead of bindTopicDate.
     */
    public static void bindSimpleTopic(Topic data, View view) {
        ImageView icon = (ImageView) view.findViewById(R.id.itemIcon);
        icon.setImageDrawable(view.getResources().getDrawable(R.drawable.app_forums_list_as));
        TextView title = (TextView) view.findViewById(R.id.itemTitle);
        title.setText(data.getTitle().getText());

        TextView content = (TextView) view.findViewById(R.id.itemContent);
        content.setText(view.getResources().getString(R.string.updated_by, ConnectionsApplication.getUiConfig().getCommonName(data.getAuthor().getName())));

        EntryUtils.bindUpdatedTime(view, data);
    }

    /**
     * Binds one reply in a thread: body through the caller's formatter without forced HTML, date,
     * an accepted-answer badge, the attachment marker and indent bars for its nesting level.
     */
    public static void bindReply(Reply data, View view, HtmlTextFormatter tsf) {
        bindPostBody(data.getTitle().getText(), data.getAuthor(), data.getContent(), view, tsf, false);

        // Same modified-first date choice as bindTopicDate, done inline because the data is a
        // Reply.
        Date date = data.getModifiedWhenAsDate() == null ? data.getUpdatedAsDate() : data.getModifiedWhenAsDate();
        EntryUtils.bindTimeLabel(view, data, TextFormatUtils.formatRelativeDate(view.getContext(), date));

        TextView question = (TextView) view.findViewById(R.id.questionIcon);
        // Replies use the value "answer" where topics use "answered". A deleted reply never shows
        // the badge, even if it was accepted.
        boolean isAnswered = "answer".equals(data.getAnswered());
        boolean isDeleted = isDeleted(data.getIsDeleted());
        if (isAnswered && !isDeleted) {
            question.setText(R.string.answered_accepted);
            applyAnsweredStyle(view, question);
            question.setVisibility(View.VISIBLE);
        } else {
            question.setVisibility(View.GONE);
        }

        showAttachmentIcon(view, data.getAttachments());

        int nested = 0;

        // A missing or empty indent level counts as 0. Otherwise the value must parse as an
        // integer.
        if (!TextUtils.isEmpty(data.getIndentLevel())) {
            nested = Integer.parseInt(data.getIndentLevel());
        }

        View ii2 = view.findViewById(R.id.itemIndent2);
        View ii3 = view.findViewById(R.id.itemIndent3);
        View ii4 = view.findViewById(R.id.itemIndent4);
        View ii5 = view.findViewById(R.id.itemIndent5);

        // All four bars are hidden first, so bars from an earlier binding of the same view do not
        // remain.
        ii2.setVisibility(View.GONE);
        ii3.setVisibility(View.GONE);
        ii4.setVisibility(View.GONE);
        ii5.setVisibility(View.GONE);

        //limiting indent visualization to 5 levels
        nested = (nested <= 5) ? nested : 5;
        // fall through: a deeper level also shows all shallower indents
        switch (nested) {
            // Level 3 enters at case 3 and falls through to case 2, showing ii3 and ii2. Level 7
            // is capped to 5 and shows all four. Levels 0 and 1 match no case and show none.
            case 5:
                ii5.setVisibility(View.VISIBLE);
            case 4:
                ii4.setVisibility(View.VISIBLE);
            case 3:
                ii3.setVisibility(View.VISIBLE);
            case 2:
                ii2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Topic and reply badges share this style and a leading answered drawable. The relative
     * variant places the drawable on the start side, which is the right side in right-to-left
     * layouts.
     */
    private static void applyAnsweredStyle(View view, TextView question) {
        question.setTextAppearance(view.getContext(), R.style.ForumReplyAnswered);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(question, R.drawable.topic_answered, 0, 0, 0);
    }

    /**
     * Compact reply row with the same shape as bindSimpleTopic: generic icon, title, "updated by"
     * line and time.
     */
    public static void bindSimpleReply(Reply data, View view) {
        ImageView icon = (ImageView) view.findViewById(R.id.itemIcon);
        icon.setImageDrawable(view.getResources().getDrawable(R.drawable.app_forums_list_as));

        TextView title = (TextView) view.findViewById(R.id.itemTitle);
        title.setText(data.getTitle().getText());

        TextView content = (TextView) view.findViewById(R.id.itemContent);
        content.setText(view.getResources().getString(R.string.updated_by, ConnectionsApplication.getUiConfig().getCommonName(data.getAuthor().getName())));

        EntryUtils.bindUpdatedTime(view, data);
    }

    private static void showAttachmentIcon(View view, List<Attachment> attachments) {
        // Null and empty lists both hide the attachment marker, the same test hasAttachments
        // makes.
        boolean hasAttachments = (attachments == null) ? false: !attachments.isEmpty();

        view.findViewById(R.id.itemAttachment).setVisibility(hasAttachments ? View.VISIBLE : View.GONE);
    }

    private static void setForumIcon(boolean locked, View view, boolean isDefaultForum) {
        // A default forum always gets the forums drawable, even when locked. Otherwise a locked
        // forum gets the lock, and all others get the generic list icon.
        int res = isDefaultForum ? R.drawable.forums
            : (locked ? R.drawable.lock : R.drawable.app_forums_list_as);

        ImageView icon = (ImageView) view.findViewById(R.id.itemIcon);
        icon.setImageDrawable(view.getResources().getDrawable(res));
    }

    /**
     * icon resources for the topic states
     */
    protected final static HashMap<String, Integer> topicIcons = new HashMap<String, Integer>(3);

    static {
        // Holds the state names that topicIconRes looks up. Every key it asks for must stay
        // present, because unboxing a missing entry's null into int would throw.
        topicIcons.put("default", R.drawable.topic);
        topicIcons.put("question", R.drawable.topic_question);
        topicIcons.put("answered", R.drawable.topic_answered);
        topicIcons.put("locked", R.drawable.lock);
    }

    /**
     * The order of checks is locked, then question (answered or not), then default. A topic that
     * is answered but not marked "question" gets the default icon.
     */
    private static int topicIconRes(Topic data) {
        int res;

        if (isLocked(data.getIsLocked())) {
            res = topicIcons.get("locked");
        } else if ("question".equals(data.getQuestion())) {
            boolean isAnswered = "answered".equals(data.getAnswered());
            res = topicIcons.get(isAnswered ? "answered" : "question");
        } else {
            res = topicIcons.get("default");
        }

        return res;
    }

    /**
     * Builds "author | community label" text. An author name X in a community gives X, " | " and
     * the label. No author gives empty text even for a community forum, because the label is only
     * added after a name. Empty text hides the line.
     */
    private static void bindForumSubtitle(Forum data, View view) {
        StringBuilder sb = new StringBuilder();
        Person author = data.getAuthor();
        if (author != null) {
            sb.append(author.getName());
        }

        boolean community = !TextUtils.isEmpty(data.getCommunityUid());
        if (community && sb.length() > 0) {
            sb.append(" | ");
            sb.append(ServerConfig.getStringFromResources(view.getResources(), R.string.community_forum));
        }

        TextView content = (TextView) view.findViewById(R.id.itemContent);
        content.setVisibility(sb.length() > 0 ? View.VISIBLE : View.GONE);
        content.setText(sb.toString());
    }

    /**
     * Shared by bindQuestionTopic (forceHtml true) and bindReply (false). person must be non-null,
     * since its name and user id fill the author line and photo.
     */
    private static void bindPostBody(String title, Person person, EncryptedText body, View view, HtmlTextFormatter tsf, boolean forceHtml) {
        TextView bt = (TextView) view.findViewById(R.id.itemTitle);
        bt.setText(title);

        TextView content = (TextView) view.findViewById(R.id.itemContent);
        // A null body or empty body text hides the content view rather than showing an empty
        // block.
        if (body == null || TextUtils.isEmpty(body.getText())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);

            // The formatter writes straight into the content view. Only forceHtml varies between
            // callers; the other flags are fixed.
            tsf.setFormattedText(content, body.getText(), null, forceHtml, true, false);
        }

        // bt is reused for the author line after holding the title view.
        bt = (TextView) view.findViewById(R.id.itemSourceText);
        bt.setText(person.getName());

        ImageView iv = (ImageView) view.findViewById(R.id.itemSourceIcon);
        ProfileHelper.loadProfilePhoto(iv, person.getUserId());
    }

    /**
     * Check whether premoderation is enabled for forums
     *
     * @return <code>true</code> if post approval is necessary
     */
    public static boolean isPremoderationEnabled() {
        ServerConfig config = ServerConfig.getCurrentInstance();
        // Any non-empty stored value for the premoderation key under the forums service counts as
        // enabled. The default "" means disabled.
        String preOption = config.getStringPrefByResource("forums", R.string.key_forum_premoderation, "");
        return !TextUtils.isEmpty(preOption);
    }

    /**
     * Check if it's possible to post into a specific forum
     *
     * @return <code>true</code> if posting is possible
     */
    public static boolean canPostInForum(Context context, Forum forum) {
        // Community forums allow members, owners, or users for whom member actions are shown.
        // Standalone forums are open unless locked; a locked one needs a row in the local
        // forum-owners store for its id.
        boolean ret = true;

        String puid = forum.getCommunityUid();
        if (!TextUtils.isEmpty(puid)) {
            ret = CommunityUtils.isMemberOrOwner(context, puid)
                    || CommunityUtils.hasShowMemberActionsFor(context, puid);
        } else {
            if (isLocked(forum.getIsLocked())) {
                ret = forumExists(context, forum.getId());
            }
        }

        return ret;
    }

    /**
     * Check whether topic with received <code>id</code> exists in the local Topic storage and it's possible to post into it
     *
     * @return <code>true</code> if posting is possible
     */
    public static boolean canPostInForumById(Context context, String id) {
        // A topic not found locally yields false through canPostInTopic's null check.
        Topic topic = loadTopic(context, id);
        return canPostInTopic(context, topic);
    }

    /**
     * Check whether the given topic is not <code>null</code> and it's possible to post into it
     *
     * @return <code>true</code> if posting is possible
     */
    public static boolean canPostInTopic(Context context, Topic topic) {
        if (topic == null) {
            return false;
        }

        // The topic's in_reply_to holds its parent forum id. A forum missing from the local store
        // denies posting.
        Forum forum = ForumViewBinder.loadForum(context, topic.getIn_reply_toAsString());
        if (forum == null) return false;

        // A locked topic needs forum-delete rights (community owner, or a local forum-owner row).
        // An open topic follows the forum's posting rules.
        return isLocked(topic.getIsLocked()) ? canDeleteForum(context, forum) : canPostInForum(context, forum);
    }

    /**
     * Check whether the given permissions allow editing a post
     *
     * @param isOwn user is owner for the post
     *
     * @return true if the post may be edited
     */
    public static boolean hasEditPermission(String permissions, boolean isOwn) {
        // The permissions string is checked for tokens. "edit_all_post" allows editing any post,
        // while "edit_personal_post" allows it only when isOwn is true.
        return EntryUtils.containsToken(permissions, "edit_all_post")
                || (isOwn && EntryUtils.containsToken(permissions, "edit_personal_post"));
    }

    /**
     * Check whether the given reply can be deleted
     *
     * @param isOwn user is owner for the reply
     * @param numOfReplies
     *         the number of replies
     *
     * @return true if the reply may be deleted
     */
    public static boolean canDeleteReply(String permissions, boolean isOwn,
                                         String numOfReplies) {
        // "del_all_post" allows deletion regardless of ownership or replies.
        if (EntryUtils.containsToken(permissions, "del_all_post")) return true;

        // Only null or exactly "0" count as having no replies, so an empty string counts as having
        // replies.
        boolean noReplies = (numOfReplies == null || "0".equals(numOfReplies));

        // Otherwise the author may delete only a reply with no replies, and only with
        // "del_personal_post".
        return isOwn && noReplies && EntryUtils.containsToken(permissions, "del_personal_post");
    }

    /**
     * Same rule as canDeleteReply without the reply-count condition. ReplyActionsDialog uses this
     * one.
     */
    public static boolean hasDeletePermission(String permissions, boolean isOwn) {
        return EntryUtils.containsToken(permissions, "del_all_post")
            || (isOwn && EntryUtils.containsToken(permissions, "del_personal_post"));
    }

    public static boolean canDeleteForum(Context context, Forum forum) {
        // Community forums allow only the community owner. Standalone forums need a row in the
        // forum-owners store.
        String puid = forum.getCommunityUid();
        if (!TextUtils.isEmpty(puid)) {
            return CommunityUtils.isOwner(context, puid);
        } else {
            return forumExists(context, forum.getId());
        }
    }

    /**
     * Check whether forum with received <code>id</code> exists in the local Forum storage
     *
     * @return <code>true</code> if corresponding Forum entry exists in the DB 
     */
    public static boolean forumExists(Context context, String id) {
        boolean ret = false;
        Cursor c = null;
        Uri uri = ForumsProvider.getUserForumOwnersUri(id);
        try {
            // Any row returned for this id's forum-owners URI makes the result true. Zero rows or
            // a null cursor give false, and the cursor is closed in finally.
            c = context.getContentResolver().query(uri, null, null, null, null);
            
            if (c != null && c.moveToFirst()) {
                ret = true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return ret;
    }

    public static boolean isLocked(String lockedValue) {
        return "locked".equals(lockedValue);
    }

    public static boolean isDeleted(String deletedValue) {
        return "deleted".equals(deletedValue);
    }

    public static boolean hasAttachments(List<Attachment> attachments) {
        return attachments != null && !attachments.isEmpty();
    }

    public static Forum loadForum(Context context, String id) {
        Forum forum = null;
        Cursor c = null;
        // Returns null when the provider gives no cursor or no row. Otherwise it reads the first
        // row into a new Forum. The finally block closes the cursor on every path, including the
        // early return.
        Uri uri = ForumsProvider.forumUri(id);
        try {
            c = context.getContentResolver().query(uri, null, null, null, null);
            
            if (c == null) return null;
            
            if (c.moveToFirst()) {
                forum = new Forum();
                forum.read(c);
            }
        
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return forum;
    }

    /**
     * Same contract as loadForum, for a topic id appended to topicUri.
     */
    public static Topic loadTopic(Context context, String id) {
        Topic topic = null;
        Cursor c = null;
        Uri uri = Uri.withAppendedPath(ForumsProvider.topicUri, id);

        try {
            c = context.getContentResolver().query(uri, null, null, null, null);

            if (c == null) return null;

            if (c.moveToFirst()) {
                topic = new Topic();
                topic.read(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return topic;
    }

    public static Reply loadReply(Context context, String id) {
        Reply reply = null;
        Cursor c = null;
        // Same pattern for replies, using replyUri with the id appended.
        Uri uri = Uri.withAppendedPath(ForumsProvider.replyUri, id);

        try {
            c = context.getContentResolver().query(uri, null, null, null, null);

            if (c == null) return null;

            if (c.moveToFirst()) {
                reply = new Reply();
                reply.read(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return reply;
    }

    public static boolean canModerateForum(Context ctx, Forum forum) {
        // Community forums compare the user's member role in that community with the owner role.
        // Standalone forums fall back to the forum-owners store, as canDeleteForum does.
        String puid = forum.getCommunityUid();
        if (!TextUtils.isEmpty(puid)) {
            return CommunityUtils.isOwnerRole(CommunityUtils.getMemberRole(ctx, puid));
        } else {
            return forumExists(ctx, forum.getId());
        }
    }

    /**
     * An accepted reply ("answer") cannot be accepted again. Otherwise an "accept_answer" token on
     * the reply is enough. Failing that, the parent topic must be stored locally and marked
     * "question", and the user needs edit rights on it. Ownership is decided by comparing the
     * active account's user id with the topic author's.
     */
    public static boolean canAcceptAnswer(Context context, Reply r) {
        boolean result = false;

        if (!"answer".equals(r.getAnswered())) {
            if (EntryUtils.containsToken(r.getPermissions(), "accept_answer")) {
                result = true;
            } else {
                // check for question specific conditions
                Topic topic = loadTopic(context, r.getTopicIdAsString());

                if (topic != null) {
                    result = "question".equals(topic.getQuestion())
                            && hasEditPermission(topic.getPermissions(),
                                AccountManager2.getActiveAccount().getUserId().equals(topic.getAuthor().getUserId()));
                }
            }
        }

        return result;
    }

    /**
     * Only an accepted reply can be declined, and only when its permissions carry
     * "decline_answer".
     */
    public static boolean canDeclineAnswer(Reply r) {
        boolean result = false;
        if ("answer".equals(r.getAnswered())) {
            result = EntryUtils.containsToken(r.getPermissions(), "decline_answer");
        }

        return result;
    }

    /**
     * Returns "" rather than null when the topic or its title is missing.
     */
    public static String getTopicTitle(Context context, String topicId) {
        String result = "";

        Topic topic = loadTopic(context, topicId);
        if (topic != null && topic.getTitle() != null) {
            result = topic.getTitle().getText();
        }

        return result;
    }

    /**
     * Returns "" when the topic is not stored. Otherwise returns the parent forum id from
     * in_reply_to.
     */
    public static String getTopicParentId(Context context, String topicId) {
        String result = "";

        Topic topic = loadTopic(context, topicId);
        if (topic != null) {
            result = topic.getIn_reply_toAsString();
        }

        return result;
    }

    /**
     * Queues a ReplyAcceptAnswer transaction with the entry URI and reply. ReplyActionsDialog
     * calls this for its accept-answer item.
     */
    public static void queueReplyEdit(Context context, Uri uri, Reply reply) {
        EditService.startTransactionService(context, ReplyAcceptAnswer.class, uri.toString(), reply);
    }

    /**
     * Queues a ReplyDeclineAnswer transaction. ReplyActionsDialog calls this for its
     * decline-answer item, while deleting goes through confirmRemoveReply.
     */
    public static void queueReplyDelete(Context context, Uri uri, Reply reply) {
        EditService.startTransactionService(context, ReplyDeclineAnswer.class, uri.toString(), reply);
    }

    /**
     * Shows a confirmation dialog that runs TopicDelete with the topic and its URI. isReported is
     * passed on to the builder.
     */
    public static void confirmRemoveTopic(Fragment frg, Uri uri, Topic topic, boolean isReported) {
        ConfirmDialogBuilder<Topic> cdb = new ConfirmDialogBuilder<Topic>();
            cdb.show(frg, -1, R.string.topic_confirm_remove, true, isReported,
                    TopicDelete.class, uri.toString(), topic);
    }

    /**
     * Same as confirmRemoveTopic but runs ReplyDelete, with the reported flag always false.
     */
    public static void confirmRemoveReply(Fragment frg, Uri uri, Reply reply) {
        ConfirmDialogBuilder<Reply> cdb = new ConfirmDialogBuilder<Reply>();
            cdb.show(frg, -1, R.string.reply_confirm_remove, true, false,
                    ReplyDelete.class, uri.toString(), reply);
    }

    public static Intent newReplyIntent(Context context, String topicId) {
        Intent intent = new Intent(context, NewReplyForm.class);
        // The data URI from getReplyUri(topicId) tells the form which topic the new reply belongs
        // to.
        intent.setData(ForumsProvider.getReplyUri(topicId));
        return intent;
    }

    /**
     * Passes the entry URI and reply as extras under the same keys ReplyActionsDialog uses for its
     * arguments.
     */
    public static Intent replyToReplyIntent(Context context, Uri uri, Reply reply) {
        Intent intent = new Intent(context, ReplytoReplyForm.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.entryUriExtra", uri);
        intent.putExtra("com.ibm.lotus.connections.mobile.modelExtra", reply);
        return intent;
    }

    /**
     * The edit forms receive the entry URI as intent data.
     */
    public static Intent editTopicIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, EditTopicForm.class);
        intent.setData(uri);
        return intent;
    }

    public static Intent editReplyIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, EditReplyForm.class);
        intent.setData(uri);
        return intent;
    }

    public static void refreshTopic(final Context context, String topicId) {
        // Builds the URI under TOPICS_URI, not the topicUri that loadTopic uses, and starts the
        // intent the registered IntentBuilder creates for it.
        Uri topicUri = Uri.withAppendedPath(ForumsProvider.TOPICS_URI, topicId);
        IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
        intentBuilder.startIntent(context, intentBuilder.createIntent(context, topicUri, 2, true));
    }

    /**
     * Simple html formatting: turns line breaks into &lt;br/&gt;, keeps the spaces
     * that follow a line break as &amp;nbsp; and wraps the result into a paragraph
     */
    public static String textToHtml(String text) {
        // Null gives null, and an empty string gives "<p></p>".
        if (text == null) return null;

        int size = text.length();
        StringBuilder sb = new StringBuilder();
        Character cur;
        boolean nl = false;

        // A space keeps becoming &nbsp; until a character other than a space or a newline appears.
        // So "a\n  b" gives "<p>a<br/>&nbsp;&nbsp;b</p>", while "a  b" keeps plain spaces. All
        // other characters, including '<' and '&', are copied unchanged.
        for (int i = 0; i < size; i++) {
            cur = text.charAt(i);
            if (cur == '\n') {
                nl = true;
                sb.append("<br/>");
            } else if (cur == ' ') {
                if (nl == false) {
                    sb.append(cur);
                } else {
                    sb.append("&nbsp;");
                }
            } else {
                nl = false;
                sb.append(cur);
            }
        }

        String ret = sb.toString();
        // Text that already begins with a paragraph tag, such as "<p class=x>", is not wrapped
        // again. "<pre>" matches neither prefix, so it is wrapped.
        if (!ret.startsWith("<p>") && !ret.startsWith("<p ")) {
            ret = "<p>" + ret + "</p>";
        }

        return ret;
    }
}
