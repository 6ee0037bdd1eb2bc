/*
 * Routes content URIs under the updates authority to the news_updates or news_comments table, and
 * answers DataProvider's per-URI questions: table, row filter, marker and null columns, item URI
 * and row marking. Match codes 0 to 4 are the five update lists, 5 is a user's board, 6 is one
 * update, 7 is the comments on one update and 8 is one comment. Inserting a comment with a
 * positive TRANSACTIONSTATE, or deleting one, adjusts the parent update's COMMENTS count, and
 * deleting an update also deletes its comments.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.db.LocalStoreHelper;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class UpdatesProvider extends DataProvider {

	private static final String COPYRIGHT = "Licensed Materials - Property of Northwind, 5724-S68, Copyright Northwind Ltd. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.";

	/**
	 * These are the flag columns for update rows; getNullColumns gives comment URIs the shorter
	 * commentProjection instead.
	 */
	public static final String[] defaultProjection = { "ISMINE", "ISORG", "ISNETWORK", "ISDEFAULT", "ISENTRY",
			"BOARDID", "ISFOLLOWING" };
	public static final String[] commentProjection = { "ISENTRY", "ISDEFAULT" };
	public static final String AUTHORITY = ProviderAuthorities.updatesAuthority;
	public static final Uri OWN_URI = Uri.parse("content://" + AUTHORITY + "/own");
	public static final Uri FOLLOWING_URI = Uri.parse("content://" + AUTHORITY + "/following");
	public static final Uri NETWORK_URI = Uri.parse("content://" + AUTHORITY + "/network");
	public static final Uri ALL_URI = Uri.parse("content://" + AUTHORITY + "/all");
	public static final Uri ORGANIZATION_URI = Uri.parse("content://" + AUTHORITY + "/organization");
	public static final Uri COMMENTS_URI = Uri.parse("content://" + AUTHORITY + "/comments");
	public static final Uri USER_URI = Uri.parse("content://" + AUTHORITY + "/user");
	public static final Uri UPDATES_URI = Uri.parse("content://" + AUTHORITY + "/updates");
	/**
	 * These are the five list bases notifyUpdated fans out to; the user and updates URIs are not
	 * among them.
	 */
	private static final Uri[] LIST_URIS = { OWN_URI, FOLLOWING_URI, NETWORK_URI, ALL_URI, ORGANIZATION_URI };
	public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Five different item patterns share code 6, so the item-level methods below treat an
		// update the same way whichever list its URI came from.
		URI_MATCHER.addURI(AUTHORITY, "own", 0);
		URI_MATCHER.addURI(AUTHORITY, "own/*", 6);
		URI_MATCHER.addURI(AUTHORITY, "following", 1);
		URI_MATCHER.addURI(AUTHORITY, "following/*", 6);
		URI_MATCHER.addURI(AUTHORITY, "network", 2);
		URI_MATCHER.addURI(AUTHORITY, "network/*", 6);
		URI_MATCHER.addURI(AUTHORITY, "all", 3);
		URI_MATCHER.addURI(AUTHORITY, "all/*", 6);
		URI_MATCHER.addURI(AUTHORITY, "organization", 4);
		URI_MATCHER.addURI(AUTHORITY, "organization/*", 6);
		URI_MATCHER.addURI(AUTHORITY, "comments/*", 7);
		URI_MATCHER.addURI(AUTHORITY, "comments/*/*", 8);
		URI_MATCHER.addURI(AUTHORITY, "user/*", 5);
		URI_MATCHER.addURI(AUTHORITY, "user/*/*", 6);
		URI_MATCHER.addURI(AUTHORITY, "updates/*", 6);
	}

	@Override
	protected String getTable(Uri uri) {
		// Only the two comment codes select news_comments, and an unregistered URI throws instead
		// of falling back to a table.
		int match = URI_MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		} else {
			String dbTable;
			if (match != 7 && match != 8) {
				dbTable = "news_updates";
			} else {
				dbTable = "news_comments";
			}
			return DataProvider.getAccountTable(dbTable, uri);
		}
	}

	@Override
	protected String getIdSelection(Uri uri) {
		String selection;
		// List codes keep rows whose flag column is set. The board and comment-list codes build an
		// equality test with the path value quoted as an SQL literal: "user/abc" gives
		// BOARDID='abc' and "comments/u1" gives IN_REPLY_TO='u1'. Codes 6 and 8 defer to
		// DataProvider.
		switch (URI_MATCHER.match(uri)) {
		case 0:
			selection = "ISMINE NOT NULL";
			break;
		case 1:
			selection = "ISFOLLOWING NOT NULL";
			break;
		case 2:
			selection = "ISNETWORK NOT NULL";
			break;
		case 3:
			selection = "ISDEFAULT NOT NULL";
			break;
		case 4:
			selection = "ISORG NOT NULL";
			break;
		case 5:
			selection = "BOARDID=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
			break;
		case 6:
		default:
			selection = super.getIdSelection(uri);
			break;
		case 7:
			selection = "IN_REPLY_TO=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
		}

		return selection;
	}

	@Override
	protected boolean isItemUri(Uri uri) {
		int match = URI_MATCHER.match(uri);
		return match == 8 || match == 6;
	}

	@Override
	public Uri getItemUri(Uri listUri, ContentValues values) {
		Uri uri = listUri;
		// Item URIs come back unchanged, and a list URI gets the row's ID appended. So "own" with
		// ID "u1" becomes "own/u1" (code 6), and "comments/u1" with ID "c9" becomes
		// "comments/u1/c9" (code 8).
		switch (URI_MATCHER.match(listUri)) {
		case 6:
		case 8:
			uri = listUri;
			break;
		default:
			uri = Uri.withAppendedPath(listUri, values.getAsString("ID"));
		}

		return uri;
	}

	@Override
	protected void markRow(Uri uri, ContentValues values) {
		super.markRow(uri, values);
		// Rows stored through "user/abc" get BOARDID "abc", the same value getIdSelection filters
		// on for that URI, so they are found when that board is queried.
		int match = URI_MATCHER.match(uri);
		switch (match) {
		case 5:
			values.put("BOARDID", uri.getLastPathSegment());
			break;
		}
	}

	@Override
	public Uri insertInternal(Uri uri, ContentValues values, boolean readOnly) {
		Uri itemUri = super.insertInternal(uri, values, readOnly);
		// Only a single-comment result with a positive TRANSACTIONSTATE raises the count; a
		// missing, zero or negative state leaves COMMENTS as it is. The list uri "comments/u1"
		// supplies the parent id "u1".
		if (URI_MATCHER.match(itemUri) == 8) {
			Long transactionState = values.getAsLong("TRANSACTIONSTATE");
			if (transactionState != null && transactionState.longValue() > 0L) {
				SQLiteDatabase db = LocalStoreHelper.getInstance().getWritableDatabase();
				updateCommentCount(db, uri, true);
			}
		}

		return itemUri;
	}

	@Override
	public int deleteInternal(Uri uri, String selection, String[] selectionArgs, boolean isSyncAdapter) {
		int rowsDeleted = super.deleteInternal(uri, selection, selectionArgs, isSyncAdapter);
		// These steps run only when the base delete removed at least one row. Deleting one comment
		// (code 8) lowers its parent's count. Deleting one update (code 6) also removes every
		// news_comments row replying to it and, if any were removed, notifies "comments/<id>".
		if (rowsDeleted > 0) {
			SQLiteDatabase db = getWritableDb();
			int code = URI_MATCHER.match(uri);
			if (code == 8) {
				updateCommentCount(db, uri, false);
			} else if (code == 6) {
				String id = uri.getLastPathSegment();
				String table = getAccountTable("news_comments", uri);
				int commentsDeleted = db.delete(table, "IN_REPLY_TO = ?", new String[] { id });
				if (commentsDeleted > 0) {
					uri = Uri.withAppendedPath(COMMENTS_URI, id);
					notifyChange(uri, (ContentValues) null);
				}
			}
		}

		return rowsDeleted;
	}

	public void notifyUpdated(String id, ContentValues values) {
		// Notifies the update's item URI under each list: id "u1" yields own/u1, following/u1,
		// network/u1, all/u1 and organization/u1.
		Uri[] uriArray = LIST_URIS;
		int i = 0;

		for (int n = uriArray.length; i < n; ++i) {
			Uri uri = uriArray[i];
			notifyChange(Uri.withAppendedPath(uri, id), values);
		}

	}

	@Override
	protected String[] getNullColumns(Uri uri) {
		int code = URI_MATCHER.match(uri);
		switch (code) {
		case 7:
		case 8:
			return commentProjection;
		default:
			return defaultProjection;
		}
	}

	@Override
	protected String getMarkerColumn(Uri uri) {
		String column = null;
		// The comment list (7) shares ISDEFAULT with the "all" list, both item codes use ISENTRY,
		// and an unmatched URI gets null.
		switch (URI_MATCHER.match(uri)) {
		case 0:
			column = "ISMINE";
			break;
		case 1:
			column = "ISFOLLOWING";
			break;
		case 2:
			column = "ISNETWORK";
			break;
		case 3:
		case 7:
			column = "ISDEFAULT";
			break;
		case 4:
			column = "ISORG";
			break;
		case 5:
			column = "BOARDID";
			break;
		case 6:
		case 8:
			column = "ISENTRY";
		}

		return column;
	}

	private void updateCommentCount(SQLiteDatabase db, Uri uri, boolean increment) {
		// Segment 1 is the parent update's id in both comment URI forms, e.g. "u1" from
		// "comments/u1" or "comments/u1/c9". The statement becomes UPDATE <table> SET COMMENTS =
		// COMMENTS + 1 WHERE ID = 'u1', with the id escaped as a literal.
		String id = uri.getPathSegments().get(1);
		String sql = "UPDATE " + getAccountTable("news_updates", uri) + " SET " + "COMMENTS" + " = " + "COMMENTS"
				+ (increment ? " +" : " -") + " 1 WHERE " + "ID" + " = " + DatabaseUtils.sqlEscapeString(id);
		db.execSQL(sql);
		// Sends change notices for the update under all five lists, so a changed count reaches
		// listeners on any of them.
		notifyUpdated(id, (ContentValues) null);
	}
}
