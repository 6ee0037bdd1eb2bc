/*
 * Maps forum-related content URIs onto four per-account tables (forums, topics, replies and
 * forumOwners). It also offers static helpers that build URIs and Intents for the forum screens.
 * Many URIs share one table and differ only by a flag column: getIdSelection filters list URIs
 * with "<flag> NOT NULL", getMarkerColumn names that same flag for the base class, and
 * getNullColumns supplies the full flag set it belongs to. Before a bulk insert into a replies
 * list, ReplyIndexer derives each reply's sort key and indent level from its IN_REPLY_TO chain.
 * markRow copies the forum or topic key from the URI into each written row.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.forums.model.Forum;
import com.ibm.lotus.connections.mobile.forums.model.Topic;
import com.ibm.lotus.connections.mobile.pages.forums.CommunityTopicsActivity;
import com.ibm.lotus.connections.mobile.pages.forums.RepliesActivity;
import com.ibm.lotus.connections.mobile.pages.forums.ReplyActivity;
import com.ibm.lotus.connections.mobile.pages.forums.TopicActivity;
import com.ibm.lotus.connections.mobile.pages.forums.TopicsActivity;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumsProvider extends DataProvider {
	private static final String COPYRIGHT = 
			"Licensed Materials - Property of Acme Systems, 5724-S68, Copyright Acme Systems 2015    " +
			"All Rights Reserved. US Government Users Restricted Rights - Use, duplication or " + 
			"disclosure restricted by GSA ADP Schedule Contract with Acme Systems";
	
	public static final String authority = ProviderAuthorities.forumsAuthority;

	/**
	 * Several of these bases match nothing on their own, because their matcher patterns need one
	 * or two extra segments. Examples are topics, forumOwners, replies and community.
	 */
	public static final Uri forumsUri = Uri.parse("content://" + authority
			+ "/forums");
	public static final Uri topicsUri = Uri.parse("content://" + authority
			+ "/topics");
	public static final Uri forumOwnersUri = Uri.parse("content://" + authority
			+ "/forumOwners");
	public static final Uri repliesUri = Uri.parse("content://" + authority
			+ "/replies");
	public static final Uri replyUri = Uri.parse("content://" + authority
			+ "/reply");
    public static final Uri myUri = Uri.parse("content://" +  authority + "/my");
    public static final Uri publicUri = Uri.parse("content://" +  authority + "/public");
	public static final Uri topicUri = Uri.parse("content://" + authority
			+ "/topic");
	public static final Uri questionsUri = Uri.parse("content://"
			+ authority + "/questions");
	public static final Uri answersUri = Uri.parse("content://" + authority
			+ "/answers");
	public static final Uri topicsIfollowUri = Uri.parse("content://"
			+ authority + "/topicsIfollow");
	public static final Uri forumsIfollowUri = Uri.parse("content://"
			+ authority + "/forumsIfollow");
	public static final Uri forumIOwnUri = Uri.parse("content://" + authority
			+ "/forumIOwn");
	public static final Uri communityUri = Uri.parse("content://" + authority
			+ "/community");
	/**
	 * Upper-case aliases pointing to the same Uri objects as the fields above.
	 */
	public static final Uri FORUMS_URI = forumsUri;
	public static final Uri TOPICS_URI = topicsUri;
	public static final Uri COMMUNITY_FORUMS_URI = communityUri;
	
	/**
	 * Match codes. Their values are not in path order; they only need to be distinct, which they
	 * are.
	 */
	protected static final int forums = 0;
	protected static final int forums_id = 1;
	protected static final int topics = 10;
	protected static final int topics_id = 11;
	protected static final int forumOwners = 21;
	protected static final int forumOwners_id = 22;
	protected static final int replies = 23;
	protected static final int replies_id = 24;
	protected static final int reply_id = 25;
    protected static final int publicForums = 2;
    protected static final int publicForums_id = 3;
    protected static final int myForums = 8;
    protected static final int myForums_id = 9;
    protected static final int topic = 18;
	protected static final int questions = 12;
	protected static final int questions_id = 13;
	protected static final int answers = 14;
	protected static final int answers_id = 15;
	protected static final int topicsIfollow = 16;
	protected static final int topicsIfollow_id = 17;
	protected static final int forumsIfollow = 4;
	protected static final int forumsIfollow_id = 5;
	protected static final int forumIOwn = 6;
	protected static final int forumIOwn_id = 7;
	protected static final int community = 19;
	protected static final int community_id = 20;
	
	/**
	 * Flag columns that getNullColumns returns for topic and forum URIs. Every marker column
	 * chosen in getMarkerColumn appears in the matching array.
	 */
	public static final String[] topicFlags = { "ISANSWER","ISDEFAULT","ISENTRY", "ISOWNER", "ISQUESTION", "ISFOLLOWING" };
	public static final String[] forumFlags = { "ISENTRY", "ISMEMBER", "ISOWNER", "ISPUBLIC", "ISFOLLOWING"};


	public static final UriMatcher uriMatcher = new UriMatcher(-1);

	static {
		uriMatcher.addURI(authority, "forums", forums);
		uriMatcher.addURI(authority, "forums/*", forums_id);
		// Topic lists are scoped by a segment: topics/<forumId> is the list for one forum, and
		// topics/<forumId>/<topicId> is one topic in it. The same two-level shape is used for
		// forumOwners, replies and community.
		uriMatcher.addURI(authority, "topics/*", topics);
		uriMatcher.addURI(authority, "topics/*/*", topics_id);
		uriMatcher.addURI(authority, "forumOwners/*", forumOwners);
		uriMatcher.addURI(authority, "forumOwners/*/*", forumOwners_id);
		uriMatcher.addURI(authority, "replies/*", replies);
		uriMatcher.addURI(authority, "replies/*/*", replies_id);
		uriMatcher.addURI(authority, "public", publicForums);
		uriMatcher.addURI(authority, "public/*", publicForums_id);
		uriMatcher.addURI(authority, "my", myForums);
		uriMatcher.addURI(authority, "my/*", myForums_id);
		uriMatcher.addURI(authority, "forumsIfollow", forumsIfollow);
		uriMatcher.addURI(authority, "forumsIfollow/*", forumsIfollow_id);
		uriMatcher.addURI(authority, "forumIOwn", forumIOwn);
		uriMatcher.addURI(authority, "forumIOwn/*", forumIOwn_id);
		uriMatcher.addURI(authority, "topic/*", topic);
		uriMatcher.addURI(authority, "questions", questions);
		uriMatcher.addURI(authority, "questions/*", questions_id);
		uriMatcher.addURI(authority, "answers", answers);
		uriMatcher.addURI(authority, "answers/*", answers_id);
		uriMatcher.addURI(authority, "topicsIfollow", topicsIfollow);
		uriMatcher.addURI(authority, "topicsIfollow/*", topicsIfollow_id);
		// reply has only an item pattern, so a bare reply URI matches nothing.
		uriMatcher.addURI(authority, "reply/*", reply_id);
		uriMatcher.addURI(authority, "community/*", community);
		uriMatcher.addURI(authority, "community/*/*", community_id);
	}

	public static UriMatcher getUriMatcher() {
		return uriMatcher;
	}

	@Override
	protected String getIdSelection(Uri uri) {
		String selection;
		switch (uriMatcher.match(uri)) {
        case myForums:
            StringBuilder myForumsSelection = new StringBuilder();
            myForumsSelection.append("ISMEMBER").append(" NOT NULL");
            selection = myForumsSelection.toString();
            break;
        case publicForums:
            StringBuilder publicForumsSelection = new StringBuilder();
            publicForumsSelection.append("ISPUBLIC").append(" NOT NULL");
            selection = publicForumsSelection.toString();
            break;
		case questions:
			StringBuilder questionsSelection = new StringBuilder();
			questionsSelection.append("ISQUESTION").append(" NOT NULL");
			selection = questionsSelection.toString();
			break;
		case answers:
			StringBuilder answersSelection = new StringBuilder();
			answersSelection.append("ISANSWER").append(" NOT NULL");
			selection = answersSelection.toString();
			break;
		case topicsIfollow:
			StringBuilder topicsIfollowSelection = new StringBuilder();
			topicsIfollowSelection.append("ISFOLLOWING").append(" NOT NULL");
			selection = topicsIfollowSelection.toString();
			break;
		case forumIOwn:
			StringBuilder forumIOwnSelection = new StringBuilder();
			forumIOwnSelection.append("ISOWNER").append(" NOT NULL");
			selection = forumIOwnSelection.toString();
			break;
		case forumsIfollow:
			StringBuilder forumsIfollowSelection = new StringBuilder();
			forumsIfollowSelection.append("ISFOLLOWING").append(" NOT NULL");
			selection = forumsIfollowSelection.toString();
			break;
		case forumOwners:
			StringBuilder forumOwnerSel = new StringBuilder();
			forumOwnerSel.append("FORUMID").append("=?");
			selection = forumOwnerSel.toString();
			break;
		case forumOwners_id:
			StringBuilder forumOwnersSel = new StringBuilder();
			// The two placeholders are filled in this order, FORUMID then ID, by getIdArgs for
			// forumOwners_id.
			forumOwnersSel.append("FORUMID").append("=?").append(" and ").append("ID").append("=?");
			selection = forumOwnersSel.toString();
			break;
		case community:
			StringBuilder communitySel = new StringBuilder();
			communitySel.append("COMMUNITYUID").append(" = ");
			// appendEscapedSQLString wraps the segment in single quotes and doubles any quote
			// inside it. For example, community/c'1 gives COMMUNITYUID = 'c''1'.
			DatabaseUtils.appendEscapedSQLString(communitySel, uri.getLastPathSegment());
			selection = communitySel.toString();
			break;
		case replies:
			StringBuilder repliesSel = new StringBuilder();
			repliesSel.append("TOPICID").append(" = ");
			DatabaseUtils.appendEscapedSQLString(repliesSel, uri.getLastPathSegment());
			selection = repliesSel.toString();
			break;
		case topics:
			StringBuilder topicSel = new StringBuilder();
			topicSel.append("ISDEFAULT").append(" NOT NULL AND ").append("IN_REPLY_TO").append(" = ");
			DatabaseUtils.appendEscapedSQLString(topicSel, uri.getLastPathSegment());
			selection = topicSel.toString();
			
			break;
		default:
			selection = super.getIdSelection(uri);
		}
		return selection;
	}
	
	@Override
	protected String[] getIdArgs(Uri uri) {
		String[] idArgs;
		switch (uriMatcher.match(uri)) {
		
		case forumOwners:
			idArgs = new String[] { uri.getLastPathSegment() };
			break;
		case forumOwners_id:
			List<String> segments = uri.getPathSegments();
			idArgs = new String[]{segments.get(segments.size()-2), segments.get(segments.size()-1)};
			break;
		default:
			idArgs = super.getIdArgs(uri);
			break;
		}
		return idArgs;
	}

	@Override
	protected String getTable(Uri uri) {
		String table;
		switch (uriMatcher.match(uri)) {
		case forums:
		case forums_id:
        case myForums:
        case myForums_id:
        case publicForums:
        case publicForums_id:
		case forumsIfollow:
		case forumsIfollow_id:
		case forumIOwn:
		case forumIOwn_id:
		case community_id:
		case community:
			table = getAccountTable("forums", uri);
			break;
		case topics:
		case topics_id:
		case questions:
		case questions_id:
		case answers:
		case answers_id:
		case topicsIfollow:
		case topicsIfollow_id:
		case topic:
			table = getAccountTable("topics", uri);
			break;
		case reply_id:
		case replies:
		case replies_id:
			table = getAccountTable("replies", uri);
			break;
		case forumOwners:
		case forumOwners_id:
			table = getAccountTable("forumOwners", uri);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return table;
	}

	@Override
	protected void notifyChange(Uri uri, ContentValues values) {
		super.notifyChange(uri, values);

		switch (getUriMatcher().match(uri)) {
		case forums_id:
		case topics_id:
			super.notifyChange(publicUri, null);
			super.notifyChange(myUri, null);
			super.notifyChange(forumIOwnUri, null);
			super.notifyChange(forumsIfollowUri, null);
			break;
		case topic:
			super.notifyChange(topicsUri, null);
			break;
		case replies_id:
		case reply_id:
			super.notifyChange(repliesUri, null);
			break;
		}
		
	}
	
	@Override
	protected boolean isItemUri(Uri uri) {
		boolean result;
		switch (getUriMatcher().match(uri)) {
		case forums_id:
        case topics_id:
        case myForums_id:
        case publicForums_id:
		case topic:
		case replies_id:
		case reply_id:
		case forumsIfollow_id:
		case questions_id:
		case answers_id:
		case topicsIfollow_id:
		case forumIOwn_id:
		case forumOwners_id:
		case community_id:
			result = true;
			break;
		default:
			result = false;
		}
		return result;
	}

	@Override
	public Uri getItemUri(Uri dirUri, ContentValues values) {
		Uri itemUri;
		switch (getUriMatcher().match(dirUri)) {
		case topics:
		case community:
			itemUri = Uri.withAppendedPath(dirUri, values
					.getAsString("ID"));
			break;
		default:
			itemUri = super.getItemUri(dirUri, values);
			break;
		}
		return itemUri;
	}
	
	@Override
	protected void onPreBulkInsert(Uri uri, ContentValues[] valuesArray,
			boolean delete) {
		//index replies
		switch (getUriMatcher().match(uri)) {
		case replies:
			// Only a replies list gets indexed. Its last segment becomes the indexer's forumId,
			// and any reply whose IN_REPLY_TO equals that forumId is treated as top level.
			new ReplyIndexer(uri.getLastPathSegment()).assignIndexes(valuesArray);
			break;
		}
	}
	
	@Override
	protected void markRow(Uri uri, ContentValues values) {
		super.markRow(uri, values);
		switch (getUriMatcher().match(uri)) {
		case forumOwners:
			values.put("FORUMID", uri.getLastPathSegment());
			break;
		case forumOwners_id:
			values.put("FORUMID", uri.getPathSegments().get(1));
			break;
		case replies:
			values.put("TOPICID", uri.getLastPathSegment());
			break;
		}
	}

	/**
	 * A new indexer is made for each bulk insert. Its caches therefore hold only that batch's rows
	 * and the stored replies looked up during it.
	 */
	private class ReplyIndexer {

		/**
		 * Maps a reply ID to its resolved entry, so that each ancestor is resolved once no matter
		 * how many replies share it.
		 */
		private Map<String, IndexEntry> entryCache = new HashMap<String, IndexEntry>(20);
		/**
		 * Maps a reply ID to the incoming row, so that a parent in the same batch is found without
		 * a database query.
		 */
		private Map<String, ContentValues> batchValues = new HashMap<String, ContentValues>(20);
		private String forumId;
		/**
		 * Shadows the static repliesUri. Lookups append a reply ID to it, giving
		 * replies/<forumId>/<id>, which matches replies_id.
		 */
		private Uri repliesUri;
		/**
		 * The column order matters: the cursor reads IN_REPLY_TO at index 0 and PUBLISHED at index
		 * 1.
		 */
		private String[] columns = {"IN_REPLY_TO", "PUBLISHED"};
		
		private ReplyIndexer(String forumId) {
			this.forumId = forumId;
			repliesUri = ForumsProvider.getReplyUri(forumId);
		}
		
		/**
		 * The first pass indexes the whole batch, so a reply may appear before its parent in the
		 * array. The second pass writes SORTINDEX and INDENTLEVEL, with INDENTLEVEL stored as a
		 * string.
		 */
		private void assignIndexes(ContentValues[] valuesArray) {
			for (ContentValues values : valuesArray) {
				batchValues.put(values.getAsString("ID"), values);
			}
			for (ContentValues values : valuesArray) {
				IndexEntry index = resolveIndex(values.getAsString("ID"), values.getAsString("IN_REPLY_TO"), 
						values.getAsString("PUBLISHED"));
				values.put("SORTINDEX", index.sortIndex);
				values.put("INDENTLEVEL", Integer.toString(index.indentLevel));
			}			
		}
		
		/**
		 * When the parent is not given, it is read from the same bulk insert or else from the
		 * stored reply. If neither has the row, inReplyTo and published stay null.
		 */
		private IndexEntry resolveIndex(String id, String inReplyTo, String published) {
			// A cached entry is returned unchanged, so a shared parent is never recomputed.
			IndexEntry entry = entryCache.get(id);
			if (entry == null) {
				// The caller supplies no parent only on recursive calls, so only ancestors are
				// looked up here.
				if (inReplyTo == null && batchValues.containsKey(id)) {
					inReplyTo = batchValues.get(id).getAsString("IN_REPLY_TO");
					published = batchValues.get(id).getAsString("PUBLISHED");
				}
				if (inReplyTo == null) {
					Cursor cursor = null;
					try {
						// The query addresses the single stored reply and reads just the two
						// columns, in the order given by columns.
						cursor = queryInternal(Uri.withAppendedPath(repliesUri, id), columns, null, null, null, false);
						if (cursor != null && cursor.moveToFirst()) {
							inReplyTo = cursor.getString(0);
							published = cursor.getString(1);
						}
					}
					finally {
						// The cursor is closed in finally, so it is released even if reading from
						// it throws.
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				// Defaults for a top-level reply: level 1, with the PUBLISHED value alone as the
				// sort key.
				entry = new IndexEntry();
				entry.indentLevel = 1;
				entry.sortIndex = published;
				// The entry is cached before recursing. If IN_REPLY_TO ever loops back to this ID,
				// the repeated ID gets this partial entry and the recursion ends.
				entryCache.put(id, entry);
				// Any parent other than the root forumId makes this reply one level deeper than
				// its parent. For example, with A (parent root, published p1) and B (parent A,
				// published p2), B gets level 2 and sort key "p1.p2".
				if (!forumId.equals(inReplyTo)) {
					IndexEntry parentEntry = resolveIndex(inReplyTo, null, null);
					entry.indentLevel = parentEntry.indentLevel + 1;
					entry.sortIndex = parentEntry.sortIndex + '.' + entry.sortIndex;
				}
			}
			return entry;
		}
	}
	
	/**
	 * Resolved position of one reply: the dot-joined PUBLISHED path from the top-level ancestor
	 * down, and the depth counted from 1.
	 */
	private static class IndexEntry {
		private String sortIndex;
		private int indentLevel;
	}
	
	/**
	 * TextUtils.isEmpty treats both null and "" as empty. A forum with a community UID therefore
	 * opens the community topics screen with that UID as an extra, and any other forum opens the
	 * plain topics screen.
	 */
	public static Intent getForumIntent(Context context, Forum forum) {
		Intent intent = null;
		String communityUid = forum.getCommunityUid();
		if (!TextUtils.isEmpty(communityUid)) {
			intent = getCommunityTopicsIntent(context, forum.getId(), communityUid);
		}
		else {
			intent = getTopicsIntent(context, forum.getId());
		}
		return intent;
	}
	
	public static Intent getTopicsIntent(Context context, String forumId) {
		Intent intent = new Intent().setClass(context,
				TopicsActivity.class);
		// The data URI topics/<forumId> matches the topics code, which getIdSelection turns into
		// that forum's ISDEFAULT topics.
		intent.setData(Uri.withAppendedPath(ForumsProvider.topicsUri, forumId));

		return intent;
	}
	
	public static Intent getCommunityTopicsIntent(Context context,
			String forumId, String communityId) {
		Intent intent = new Intent().setClass(context,
				CommunityTopicsActivity.class);
		intent.setData(Uri.withAppendedPath(ForumsProvider.topicsUri, forumId));
		intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", communityId);

		return intent;
	}

	public static Intent getRepliesIntentForTopic(Context context, Topic topic) {
		// The topic's IN_REPLY_TO value is passed on as the container-ID extra.
		return getRepliesIntent(context, topic.getId(), topic.getIn_reply_to());
	}
	
	public static Intent getRepliesIntent(Context context,
			String topicId, String communityId) {
		Intent intent = getRepliesIntent(context, topicId);
		intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", communityId);

		return intent;
	}

	/**
	 * Only the entry-ID extra is set, with no data URI. The three-argument overload adds the
	 * container ID on top of this.
	 */
	public static Intent getRepliesIntent(Context context, String topicId) {
		Intent intent = new Intent().setClass(context, RepliesActivity.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", topicId);

		return intent;
	}
	
	public static Intent getTopicIntent(Context context, String topicId) {
		Intent intent = new Intent().setClass(context, TopicActivity.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", topicId);

		return intent;
	}
	
	public static Intent getReplyIntent(Context context, String replyId) {
		Intent intent = new Intent().setClass(context, ReplyActivity.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", replyId);
		
		return intent;
	}
	
	/**
	 * Builds topics/<topicId>, which has one segment after the base and so matches the topics
	 * code.
	 */
	public static Uri getTopicUri(String topicId) {
		return Uri.withAppendedPath(topicsUri, topicId);
	}
	
	/**
	 * Builds replies/<topicId>, the replies list code. ReplyIndexer appends reply IDs to it for
	 * its single-row lookups.
	 */
	public static Uri getReplyUri(String topicId) {
		return Uri.withAppendedPath(repliesUri, topicId);
	}


	@Override
	protected String getMarkerColumn(Uri uri) {
		String markerColumn;
		switch (getUriMatcher().match(uri)) {
        case myForums:
			markerColumn = "ISMEMBER";
			break;
        case publicForums:
            markerColumn = "ISPUBLIC";
            break;
		case topics:
			markerColumn = "ISDEFAULT";
			break;
		case questions:
			markerColumn = "ISQUESTION";
			break;
		case answers:
			markerColumn = "ISANSWER";
			break;
		case topicsIfollow:
			markerColumn = "ISFOLLOWING";
			break;
		case forumsIfollow:
			markerColumn = "ISFOLLOWING";
			break;
		case forumIOwn:
			markerColumn = "ISOWNER";
			break;
		case topics_id:
			markerColumn = "ISENTRY";
			break;
		case forums_id:
			markerColumn = "ISENTRY";
			break;
		default:
			markerColumn = null;
		}
		return markerColumn;
	}

	@Override
	protected String[] getNullColumns(Uri uri) {
		String[] nullColumns;
		switch (getUriMatcher().match(uri)) {
		case forums_id:
        case myForums:
        case publicForums:
		case forumsIfollow:
		case forumIOwn:
			nullColumns = forumFlags;
			break;
		case questions:
		case answers:
		case topicsIfollow:
		case topics:
			nullColumns = topicFlags;
			break;
		default:
			nullColumns = null;
		}
		return nullColumns;
	}

	
	/**
	 * Builds forumOwners/<forumId>/<active user ID>, which matches forumOwners_id. getIdArgs then
	 * yields the forum ID and the user ID. An active account must exist when this is called.
	 */
	public static Uri getUserForumOwnersUri(String forumId) {
		return Uri.withAppendedPath(Uri.withAppendedPath(forumOwnersUri, forumId), AccountManager2.getActiveAccount().getUserId());
	}
	
	public static Uri getForumUri(String forumId) {
		return Uri.withAppendedPath(forumsUri, forumId);
	}

	public static Uri forumUri(String forumId) {
		return getForumUri(forumId);
	}
}
