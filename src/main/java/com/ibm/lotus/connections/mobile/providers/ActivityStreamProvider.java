/*
 * Serves a per-account SQLite cache of activity streams as a content provider, over tables for
 * events, objects, comments, likes, stored stream paths and links that tie each stream to its
 * events. getUriType turns a URI's path into bit flags, and most overrides branch on those flags
 * to pick tables, selections and follow-up work. Bulk inserts into a stream first drop rows the
 * stream already holds at the same or a newer PUBLISHED value. They then write one link per kept
 * row and purge events and objects that no link reaches. Inserting or deleting likes and comments
 * moves counters on the parent row, and object changes notify every stored stream path.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamUrns;
import com.ibm.lotus.connections.mobile.services.MetaDataStore;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.crypto.AppCrypto;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteStatement;

public class ActivityStreamProvider extends DataProvider {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public final static String authority = ProviderAuthorities.activityStreamAuthority;

	public static final Uri contentUri = Uri.parse(ContentResolver.SCHEME_CONTENT
			+ "://"
			+ authority);


	private static final Uri commentsUri = Uri.parse(ContentResolver.SCHEME_CONTENT
			+ "://" + authority + "/comments");

	private static final Uri objectsUri = Uri.parse(ContentResolver.SCHEME_CONTENT
			+ "://" + authority + "/objects");

	public static final Uri eventsUri = Uri.parse(ContentResolver.SCHEME_CONTENT
			+ "://" + authority + "/events");  

	public static final Uri stacksUri = Uri.parse(ContentResolver.SCHEME_CONTENT
			+ "://" + authority + "/stacks");  

	private static final Uri likesUri = Uri.parse(ContentResolver.SCHEME_CONTENT
			+ "://" + authority + "/likes");  

	public static final Uri pathsUri = Uri.parse(ContentResolver.SCHEME_CONTENT
			+ "://" + authority + "/paths");

	public static final Uri peopleUri = Uri.parse(ContentResolver.SCHEME_CONTENT
			+ "://" + authority + "/people");


	private static final Uri wildcardEventsUri = Uri.withAppendedPath(eventsUri, "*/*/*");

	/**
	 * Removes cached events by verb and, when given, by object and target id, and returns the
	 * count deleteInternal reports, or 0 when the server lacks the "opensocial" service. For
	 * example, verb "like", objectId "o1" and a null targetId give "VERB = ? AND OBJECTID = ?"
	 * with args {"like", "o1"}.
	 */
	public static int deleteActivities(Context context, String verb, String objectId, String targetId) {
		int count = 0;

		if (ServerConfig.getCurrentInstance().hasService("opensocial")) {
			StringBuilder exp = new StringBuilder();
			List<String> args = new ArrayList<String>(3);
			exp.append("VERB");
			exp.append(" = ?");
			args.add(verb);

			if (objectId != null) {
				exp.append(" AND ");
				exp.append("OBJECTID");
				exp.append(" = ?");
				args.add(objectId);
			}
			if (targetId != null) {
				exp.append(" AND ");
				exp.append("TARGETID");
				exp.append(" = ?");
				args.add(targetId);
			}

			// deleteInternal wraps this expression in EVENT_ID IN (SELECT ID FROM events WHERE
			// ...) with no URI_ID filter, because the URI is the wildcard.
			count = context.getContentResolver().delete(wildcardEventsUri, exp.toString(), args.toArray(new String[args.size()]));
		}

		return count;
	}

	/**
	 * Returns one content URI for each stored stream path whose links hold this id as ROLLUP_ID,
	 * through the "paths" branch of queryInternal. Returns null if the query yields no cursor, and
	 * an empty array if no stream matches.
	 */
	public static Uri[] getEventUris(Context context, String eventId) {
		Uri[] result = null;
		Cursor c = null;
		try {
			Uri uri = Uri.withAppendedPath(pathsUri, eventId);
			c = context.getContentResolver().query(uri, null, null, null, null);
			if (c != null) {
				result = new Uri[c.getCount()];
				for (int i = 0; i < result.length; i++) {
					c.moveToPosition(i);
					String uriPath = c.getString(0);
					// Stored paths start with '/', and withAppendedPath on contentUri, whose path
					// is empty, adds its own leading slash, so keeping it would give
					// "//events/...".
					if (uriPath.charAt(0) == '/') {
						uriPath = uriPath.substring(1);
					}
					Uri newUri = Uri.withAppendedPath(contentUri, uriPath);
					result[i] = newUri;
				}
			}

		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}

	/**
	 * Records 0 for each URI when status is true and 1 when it is false, then notifies observers
	 * of eventsUri once, after all URIs are set.
	 */
	public static void setUrisStatus(Context context, Uri[] uris, boolean status) {
		for (Uri uri : uris) {
			MetaDataStore.setUpdatedTime(uri.toString(), status ? 0l : 1l);
		}
		context.getContentResolver().notifyChange(eventsUri, null);
	}

	public static String getCurrentUserKey() {
		// Used as the person id of the current user's likes and as the value written to LIKESID
		// when a comment is liked.
		return ActivityStreamUrns.toLsid(AccountManager2.getActivePerson().getUserId());
	}

	public static Uri getObjectUri(String objectId) {
		// Encoding turns any '/' inside an id into an escape, so the id stays one path segment and
		// getUriType sees the segment count it expects, here 2, giving type 16.
		return Uri.withAppendedPath(objectsUri, Uri.encode(objectId));
	}

	public static Uri getObjectCommentsUri(String objectId) {
		return Uri.withAppendedPath(commentsUri, Uri.encode(objectId));
	}

	public static Uri getCommentUri(String objectId, String commentId) {
		// Yields comments/<object>/<comment>, three segments, which getUriType reads as type 9, a
		// single comment.
		return Uri.withAppendedPath(commentsUri, Uri.encode(objectId) + "/" + Uri.encode(commentId));
	}

	public static Uri getLikesUri(String objectId) {
		return Uri.withAppendedPath(likesUri, Uri.encode(objectId));
	}

	public static Uri getLikeUri(String objectId, String personId) {
		// A null person means the current user, so likes/<object>/<user> is built: three segments,
		// type 17.
		if (personId == null) {
			personId = getCurrentUserKey();
		}
		return Uri.withAppendedPath(getLikesUri(objectId), Uri.encode(personId));
	}

	public static Uri getLikeCommentUri(String objectId, String commentId) {
		// Yields likes/<object>/comments/<comment>, four segments, type 32. Appending a person id
		// makes five segments, type 33.
		return Uri.withAppendedPath(likesUri, Uri.encode(objectId) + "/comments/" + Uri.encode(commentId));
	}

	/**
	 * Each of these paths has four segments under "events", so getUriType gives 2, and getUriId
	 * stores each path as its own stream.
	 */
	public static final Uri statusUri = Uri.withAppendedPath(eventsUri, "@me/@all/@status");

	public static final Uri meAllUri = Uri.withAppendedPath(eventsUri, "@me/@all/@all");

	public static final Uri mentionsUri = Uri.withAppendedPath(eventsUri, "@me/@mentions/@all");

	public static final Uri actionsUri = Uri.withAppendedPath(eventsUri, "@me/@actions/@all");

	public static final Uri savedUri = Uri.withAppendedPath(eventsUri, "@me/@saved/@all");

	public static final Uri meResponsesUri = Uri.withAppendedPath(eventsUri, "@me/@responses/@all");

	public static final Uri publicUri = Uri.withAppendedPath(eventsUri, "@public/@all/@all");

	public static final Uri importantUri = Uri.withAppendedPath(eventsUri, "@important/@all/@all");

	/**
	 * Same path as meResponsesUri, so both resolve to one stored stream id and share its links.
	 */
	public static final Uri responsesUri = Uri.withAppendedPath(eventsUri, "@me/@responses/@all");

	/**
	 * Four segments under "stacks" give type 0x80, which the stream branches treat like an event
	 * stream.
	 */
	public static final Uri stacksMeUri = Uri.withAppendedPath(stacksUri, "@me/@all/@all");

	// The names the pages ask for, joined to the URIs above.
	public static final Uri CONTENT_URI = contentUri;
	public static final Uri BASE_URI = eventsUri;
	public static final Uri STATUS_UPDATES_STREAM = statusUri;
	public static final Uri FOLLOWING_STREAM = meAllUri;
	public static final Uri MENTIONS_STREAM = mentionsUri;
	public static final Uri ACTION_REQUIRED_STREAM = actionsUri;
	public static final Uri SAVED_STREAM = savedUri;
	public static final Uri DISCOVER_STREAM = publicUri;
	public static final Uri IMPORTANT_STREAM = importantUri;
	public static final Uri RESPONSES_STREAM = responsesUri;
	public static final Uri MY_NOTIFICATIONS_STREAM = meResponsesUri;
	public static final Uri TOP_STREAM = stacksMeUri;

	public static boolean isStackUri(Uri uri) {
		// Only four-segment stack URIs match. A five-segment stack item is type 3 and returns
		// false.
		return getUriType(uri) == 0x80;
	}

	/**
	 * Deletes cached events and objects that no longer hang off any stream link.
	 */
	private void cleanOrphans(Uri uri) {
		String eventsTable = getAccountTable("activityStreamEvents", uri);
		String objectsTable = getAccountTable("activityStreamObjects", uri);
		String linksTable = getAccountTable("activityStreamLinks", uri);

		SQLiteDatabase db = getWritableDb();

		// clean orphaned events
		String where = "ID NOT IN (SELECT EVENT_ID FROM " + linksTable
				+ ")";
		// Events go first, so that the object step sees only surviving events and also drops the
		// objects of events removed here.
		db.delete(eventsTable, where, null);

		// clean orphaned objects
		where = "ID NOT IN (SELECT OBJECTID FROM " + eventsTable
				+ " UNION SELECT TARGETID"
				+ " FROM " + eventsTable + " WHERE TARGETID IS NOT NULL)";
		db.delete(objectsTable, where, null);
	}

	// drops rows that the stream already holds in the same or a newer version
	@Override
	protected void onPreBulkInsert(Uri uri, ContentValues[] values, boolean wasOverwritten) {
		// Runs only for fresh writes to URIs with bit 2, which covers event streams and single
		// event items, and only when there are rows.
		if (!wasOverwritten && (getUriType(uri) & 2) != 0 && values != null && values.length > 0) {
			long uriId = getUriId(uri, false);

			// -1 means the stream path was never stored, so it has no links to compare against and
			// every row is kept.
			if (uriId != -1) {
				String linksTable = getAccountTable("activityStreamLinks", uri);
				SQLiteDatabase db = getWritableDb();

				String sql = "SELECT COUNT(*) FROM " + linksTable 
						+ " WHERE URI_ID = " + uriId
						+ " AND ROLLUP_ID = ?" 
						+ " AND PUBLISHED >= ?";
				String[] args = new String[2];

				// The statement is compiled once and rebound for each row. The finally block
				// closes it even if a query throws.
				SQLiteStatement stmt = db.compileStatement(sql);
				try {
					for (int i = 0; i < values.length; i++) {
						ContentValues cv = values[i];
						args[0] = cv.getAsString("ROLLUPID");
						args[1] = cv.getAsString("PUBLISHED");
						stmt.bindAllArgsAsStrings(args);
						long count = stmt.simpleQueryForLong();
						if (count > 0) {
							// A null entry marks the row as dropped. postBulkInsert skips null
							// entries, so no link is written for them.
							values[i] = null;
						}
					}
				} finally {
					stmt.close();
				}
			}
		}
	}

	@Override
	protected void postBulkInsert(Uri uri, ContentValues[] values, boolean wasOverwritten) {
		if ((getUriType(uri) & 0x82) != 0) {
			if (values != null && values.length > 0) {
				String linksTable = getAccountTable("activityStreamLinks", uri);
				SQLiteDatabase db = getWritableDb(); 

				// One ContentValues is reused across rows. Every key but URI_ID is rewritten each
				// pass, so no value carries over from the previous row.
				ContentValues newValues = new ContentValues(8);
				// create is true here, so a stream seen for the first time gets a row in
				// activityStreamUris before its links are written.
				long uriId = getUriId(uri, true);
				newValues.put("URI_ID", uriId);

				for (ContentValues value : values) {
					if (value != null){
						String stackId = value.getAsString("STACKID");
						if (stackId == null){
							// A missing stack id is stored as "" rather than null.
							stackId = "";
						}

						newValues.put("STACK_ID", stackId);
						newValues.put("STACK_TYPE", value.getAsString("STACKTYPE"));
						newValues.put("STACK_TITLE", value.getAsString("STACKTITLE"));
						newValues.put("EVENT_ID", value.getAsString("ID"));
						newValues.put("ROLLUP_ID", value.getAsString("ROLLUPID"));
						newValues.put("TIMEBOX", value.getAsString("TIMEBOX"));
						newValues.put("TIMEBOX_INDEX", value.getAsString("TIMEBOXINDEX"));
						newValues.put("PUBLISHED", value.getAsString("PUBLISHED"));
						db.replace(linksTable, null, newValues);
					}
				}
			}

			// Runs even when every row was dropped or values was empty, so a bulk insert always
			// ends by purging orphans.
			cleanOrphans(uri);
		}
	}

	@Override
	protected int updateInternal(Uri uri, ContentValues values, String where, String[] selectionArgs, boolean wasOverwritten) {
		// For a single object (type 5) whose ID changes, links that carry the old id as ROLLUP_ID
		// are moved to the new one before the row itself is updated, so the streams still find it.
		if (getUriType(uri) == 5) {
			String orgId = uri.getLastPathSegment();
			String newId = values.getAsString("ID");
			if (newId != null && !newId.equals(orgId)) {
				String linksTable = getAccountTable("activityStreamLinks", uri);
				ContentValues cv = new ContentValues(1);
				cv.put("ROLLUP_ID", newId);
				getWritableDb().update(linksTable, cv, "ROLLUP_ID = ?", new String[] {orgId});
			}
		}
		return super.updateInternal(uri, values, where, selectionArgs, wasOverwritten);
	}

	@Override
	protected Uri insertInternal(Uri uri, ContentValues values, boolean needInit) {
		Uri result = super.insertInternal(uri, values, needInit);
		if (result != null) {
			// updateCounter acts only on types 17, 33 and 9, so only inserts that return a single
			// like or comment URI move a counter, by +1.
			updateCounter(getWritableDb(), getUriType(result), result, 1);
		}
		return result;
	}

	private String getTableForType(Uri uri, int type) {
		String tableName = null;

		// -1 has every bit set and would pass each test below, so it is ruled out first.
		if (type != -1) {
			String cacheTableName = null;
			// Later tests override earlier ones. Type 17 (0x11) fails the first three and ends on
			// likes, and type 5 ends on objects.
			if ((type & 8) != 0) {
				cacheTableName = "activityStreamComments";
			}

			if ((type & 0x82) != 0) {
				cacheTableName = "activityStreamEvents";
			}
			if ((type & 4) != 0) {
				cacheTableName = "activityStreamObjects";
			}

			if ((type & 0x30) != 0) {
				cacheTableName = "activityStreamLikes";
			}

			if (cacheTableName != null) {
				tableName = getAccountTable(cacheTableName, uri);
			}
		}

		return tableName;
	}

	@Override
	protected String getTable(Uri uri) {
		String tableName = null;

		int type = getUriType(uri);

		if (type != -1) {
			// Event and stack URIs read from events A, joined to objects B for the event's object
			// and C for its target. Both are LEFT joins, so an event missing either object is
			// still returned.
			if ((type & 0x82) != 0) {
				String objectsTable = getAccountTable("activityStreamObjects", uri);
				tableName = getAccountTable("activityStreamEvents", uri)
						+ " AS A"
						+ " LEFT JOIN " + objectsTable + " AS B ON A.OBJECTID = B.ID"
						+ " LEFT JOIN " + objectsTable + " AS C ON A.TARGETID = C.ID";

				if ((type & 1) == 0) {
					//if we are querying for a stream properties and not for a single entry we need one more join
					long uriId = getUriId(uri, false);
					// For example, a stream whose stored id is 7 joins links D on A.ID =
					// D.EVENT_ID AND D.URI_ID = 7, which limits rows to that stream's events.
					tableName += " JOIN " + getAccountTable("activityStreamLinks", uri)
							+ " AS D ON (A.ID = D.EVENT_ID AND D.URI_ID = " + uriId + ")";
				}

			} else {
				tableName = getTableForType(uri, type);
			}
		}

		return tableName;
	}

	@Override
	protected String getIdSelection(Uri uri) {
		String selection = null;
		switch (getUriType(uri)) {
		case 3:
			// Qualified with A because getTable joins several tables that each have an ID column.
			selection = "A.ID = ?";
			break;
		case 16:
		case 32:
			// For likes/o1 (type 16) this gives OBJECTID = 'o1'. For type 32 the last segment is
			// the comment id, matching the OBJECTID that markRow writes for those URIs.
			selection = "OBJECTID = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
			break;
		case 17:
		case 33:
			List<String> segments = uri.getPathSegments();
			// The segment before the last is the object id for 17 (likes/o1/p1 gives o1) and the
			// comment id for 33. The person id is left as the ? bound from the path.
			selection = "OBJECTID = " 
					+ DatabaseUtils.sqlEscapeString(segments.get(segments.size() - 2)) + " AND "
					+ "ID = ?";
			break;
		case 8:
			// A comments stream lists the rows whose PARENTID is the object id in its path.
			selection = "PARENTID = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
			break;
		default:
			selection = super.getIdSelection(uri);
		break;
		}

		return selection;
	}

	@Override
	protected String getWriteTable(Uri uri) {
		return getTableForType(uri, getUriType(uri));
	}

	@Override
	protected String getSelection(Uri uri) {
		String selection = null;

		switch (getUriType(uri)) {
		case 3:
			// Unqualified here, unlike getIdSelection, because this selection is built without the
			// A alias.
			selection = "ID=?";
			break;
		case 0x80:
		case 2:
			long uriId = getUriId(uri, false);
			String linksTable = getAccountTable("activityStreamLinks", uri);
			// Stream rows are the events that the links table ties to this stream's stored id.
			selection = "ID IN (SELECT EVENT_ID FROM " + linksTable + " WHERE URI_ID = " + uriId + ")";
			break;
		default:
			selection = super.getSelection(uri);
		break;
		}

		return selection;
	}

	public static Uri buildActivityUri(String verb, String actorId, String targetId) {
		// Four segments under "events", so the result is an event stream URI of type 2.
		return Uri.withAppendedPath(eventsUri, Uri.encode(verb) + "/" + Uri.encode(actorId) + "/" + Uri.encode(targetId));
	}

	// bit 1 marks a single item; 2 and 0x80 mark event and stack streams, 4 objects, 8 comments, 0x10 and 0x20 likes
	public static int getUriType(Uri uri) {
		// Examples: events/@me/@all/@all is 2, with an event id appended it is 3, and objects/o1
		// is 5. Any other authority or first segment gives -1.
		if (uri.getAuthority().equals(authority)) {
			List<String> segments = uri.getPathSegments();
			int numSegments = segments.size();

			if (numSegments < 1) {
				return -1;
			}

			String type = segments.get(0);
			if (type.equals("events")) {
				if (numSegments < 4 || segments.size() > 5){
					return -1;
				}
				return (numSegments==5?3:2);
			}
			else
				if (type.equals("stacks")){
					if (numSegments < 4 || segments.size() > 5){
						return -1;
					}
					return (numSegments!=5 ? 0x80 : 3);
				}
				else if (type.equals("objects")) {
					return numSegments == 2 ? 5 : 4;
				}
				else if (type.equals("comments")) {
					return numSegments == 3 ? 9 : 8;
				}
				else if (type.equals("likes")) {
					// likes/o1 is 16, likes/o1/p1 is 17, likes/o1/comments/c1 is 32, and
					// likes/o1/comments/c1/p1 is 33.
					return numSegments == 5 ? 33 : (numSegments==4?32:(numSegments==3?17:16));
				}
		}

		return -1;
	}

	@Override
	protected boolean isItemUri(Uri uri) {
		// True for the odd types 3, 5, 9, 17 and 33, each of which addresses one row.
		return (getUriType(uri) & 1) > 0;
	}

	@Override
	public Uri getItemUri(Uri uri, ContentValues values) {
		if (!isItemUri(uri)) {
			// For a stream or list URI, the row's ID becomes the last segment.
			// events/@me/@all/@all plus ID e1 becomes a type-3 item.
			uri = Uri.withAppendedPath(uri, values.getAsString("ID"));
		}
		return uri;
	}

	@Override
	protected void markRow(Uri uri, ContentValues values) {
		super.markRow(uri, values);

		// Parent keys are taken from the path, so rows inserted under a URI get the same values
		// that getIdSelection later filters on.
		switch (getUriType(uri)) {
		case 8:
			values.put("PARENTID", uri.getLastPathSegment());
			break;

		case 16:
		case 17:
			List<String> segments = uri.getPathSegments();
			values.put("OBJECTID", segments.get(1));
			break;

		case 32:
		case 33:
			List<String> segments1 = uri.getPathSegments();
			// Segment 3 of likes/<object>/comments/<comment> is the comment id, so likes on
			// comments are keyed by the comment.
			values.put("OBJECTID", segments1.get(3));
			break;
		}
	}

	@Override
	public int deleteInternal(Uri uri, String selection, String[] selectionArgs, boolean notify) {
		int uriType = getUriType(uri);
		SQLiteDatabase db = getWritableDb();
		int result = 0;

		if ((uriType & 0x82) > 0) {
			String eventsTable = getAccountTable("activityStreamEvents", uri);
			String linksTable = getAccountTable("activityStreamLinks", uri);
			StringBuilder whereClause = new StringBuilder();

			long uriId = getUriId(uri, false);
			// -2 stands for the wildcard stream over all stored URIs
			if (uriId != -2) {
				whereClause.append("URI_ID");
				whereClause.append(" = ");
				whereClause.append(uriId);
			}

			if ((uriType & 1) > 0) {
				if (whereClause.length() > 0) {
					whereClause.append(" AND ");
				}
				whereClause.append("EVENT_ID");
				whereClause.append(" = ?");

				// The event id comes from the path, so any selection args from the caller are
				// replaced.
				selectionArgs = new String[] {uri.getLastPathSegment()};
			} else if (selection != null){
				if (whereClause.length() > 0) {
					whereClause.append(" AND ");
				}
				whereClause.append("EVENT_ID");
				whereClause.append(" IN (SELECT ");
				whereClause.append("ID");
				whereClause.append(" FROM ");
				whereClause.append(eventsTable);
				whereClause.append(" WHERE ");
				whereClause.append(selection);
				whereClause.append(")");
			} else {
				// With neither an item nor a selection, the whole stream goes, including its
				// stored path, so the next bulk insert creates a new id for it.
				String uriTable = getAccountTable("activityStreamUris", uri);
				String where = "URI_ID = " + uriId;
				db.delete(uriTable, where,  null);
			} 

			result = db.delete(linksTable, whereClause.toString(), selectionArgs);

			if (result > 0 && notify) {
				notifyChange(uri, null);
			}

			// Single-item deletes skip the orphan purge. Stream deletes run it only when
			// notifying.
			if (notify && (uriType & 1) == 0) {
				cleanOrphans(uri);
			}
		} else {
			result = super.deleteInternal(uri, selection, selectionArgs, notify);
			if (result > 0) {
				// Deleting an object also drops links that roll up to it and notifies every stored
				// stream.
				if (uriType == 5) {
					String linksTable = getAccountTable("activityStreamLinks", uri);
					String where = "ROLLUP_ID = ?";
					db.delete(linksTable, where, new String[] {uri.getLastPathSegment()});
					notifyRelatedUris(uri);
				} else {
					// Counts down by one, and acts only for single likes (17, 33) and single
					// comments (9).
					updateCounter(db, uriType, uri, -1);
				}
			}
		}

		return result;
	}

	@Override
	protected Cursor queryInternal(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, boolean inflate) {
		Cursor c = null;
		List<String> segments = uri.getPathSegments();
		String path = segments.get(0);
		if ("paths".equals(path)){
			String linksTable = getAccountTable("activityStreamLinks", uri);
			String uriTable = getAccountTable("activityStreamUris", uri);
			String where = "URI_ID IN ("
					+ "SELECT URI_ID"
					+ " FROM " + linksTable
					+ " WHERE ROLLUP_ID = ?"
					+ ")";

			SQLiteDatabase db = getWritableDb();
			// Distinct paths from activityStreamUris for every stream that has a link with this
			// ROLLUP_ID.
			c = db.query(true, uriTable, new String[] {"URI"}, where, new String[] {uri.getLastPathSegment()}, null, null, null, null);
		} else if ("people".equals(path)){
			// quotes are doubled for SQL and percent signs for String.format
			String namePrefix = uri.getLastPathSegment().replace("'", "''").replace("%", "%%");
			// For prefix "an" each part reads WHERE NAME LIKE 'an%', matching names that start
			// with it.
			String sqlTmpl = "SELECT DISTINCT %s AS ID, %s AS NAME FROM %s WHERE NAME LIKE '" + namePrefix + "%%'";
			StringBuilder sql = new StringBuilder(128);
			sql.append(String.format(sqlTmpl,
					"ACTORID",
					"ACTORNAME",
					getAccountTable("activityStreamEvents", uri)));
			sql.append(" UNION ");
			sql.append(String.format(sqlTmpl,
					"AUTHORID",
					"AUTHORNAME",
					getAccountTable("activityStreamObjects", uri)));
			sql.append(" UNION ");
			sql.append(String.format(sqlTmpl,
					"AUTHORID",
					"AUTHORNAME",
					getAccountTable("activityStreamComments", uri)));
			sql.append(" UNION ");
			sql.append(String.format(sqlTmpl,
					"ID",
					"TITLE_TEXT",
					getAccountTable("profiles", uri)));
			sql.append(" UNION ");
			sql.append(String.format(sqlTmpl,
					"CONNECTEDTOID",
					"DISPLAYNAME",
					getAccountTable("contacts_open_social", uri)));
			// This AND joins only the WHERE of the last SELECT, so the '0' check applies to
			// contacts alone.
			sql.append(" AND ").append("CONNECTEDTOID").append(" != '0'");
			// UNION removes duplicate ID and NAME pairs across the five tables. ORDER BY and LIMIT
			// apply to the combined result, giving at most 15 names.
			sql.append(" ORDER BY NAME LIMIT 15");

			SQLiteDatabase db = getWritableDb();
			c = db.rawQuery(sql.toString(), null);		
		} else {
			c = super.queryInternal(uri, projection, selection, selectionArgs, sortOrder, inflate);
		}

		return c;
	}

	// returns -2 for the wildcard stream and -1 when no id is stored or applies
	private long getUriId(Uri uri, boolean create) {
		// Maps a stream URI to its row id in activityStreamUris, using the path as the key.
		int type = getUriType(uri);

		if ((type & 0x82) != 0) {
			String path = uri.getPath();
			if ((type & 1) > 0) {
				// An item's last segment is dropped, so events/@me/@all/@all/e1 shares the id of
				// its stream.
				path = path.substring(0, path.lastIndexOf('/'));
			}

			if (path.endsWith("/*/*/*")) {
				return -2;
			}

			String query = uri.getQueryParameter("query");
			List<String> filters = uri.getQueryParameters("filters");

			if (!TextUtils.isEmpty(query)) {
				path += "/" + query;
			}

			if (filters != null && filters.size() > 0) {
				// The filters are joined with commas and hashed, so each distinct filter list, in
				// order, keys its own stream. A query parameter is appended as plain text.
				path += "/" + AppCrypto.sha512Hex(TextUtils.join(",", filters));
			}

			String table = getAccountTable("activityStreamUris", uri);
			String where = "URI = ?";

			SQLiteDatabase db = getWritableDb();

			Cursor c = db.query(table, new String[] {"URI_ID"}, where, new String[] {path}, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						return c.getLong(0);
					}
				} finally {
					c.close();
				}
			}

			if (create) {
				ContentValues values = new ContentValues(1);
				values.put("URI", path);
				db.insert(table, null, values);
				// The second call runs with create false, so it looks up the new row and cannot
				// recurse again.
				return getUriId(uri, false);
			}


		}

		return -1;
	}

	protected void notifyRelatedUris(Uri uri) {
		String uriTable = getAccountTable("activityStreamUris", uri);

		SQLiteDatabase db = getWritableDb();
		Cursor c = db.query(uriTable, new String[] {"URI"}, null, null, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					do {
						Uri notificationUri = Uri.parse(ContentResolver.SCHEME_CONTENT
								+ "://" + authority + c.getString(0));
						super.notifyChange(notificationUri, null);
					} while (c.moveToNext());
				}
			} finally {
				c.close();
			}
		}
	}

	/**
	 * Moves a like or reply counter by one, up when delta is positive and down otherwise, and
	 * notifies the changed row.
	 */
	private void updateCounter(SQLiteDatabase db, int uriType, Uri uri, int delta) {
		String table = null;
		Uri notificationUri = null;
		String counterName = null;
		String additionalSql = "";
		List<String> segments = uri.getPathSegments();
		// The parent id: o1 for likes/o1/p1, c1 for likes/o1/comments/c1/p1, and o1 for
		// comments/o1/c1.
		String id = segments.get(segments.size() - 2);

		if (uriType == 17) {
			table = "activityStreamObjects";
			notificationUri = getObjectUri(id);
			counterName = "LIKES";
			additionalSql = "ISLIKED = " + (delta > 0 ? 1 : 0) + ", ";
		} else if (uriType == 33) {
			table = "activityStreamComments";
			notificationUri = getCommentUri(segments.get(1), id);
			counterName = "LIKES";
			// Liking a comment stores the current user's key in LIKESID, and unliking clears it.
			additionalSql = "LIKESID = " + (delta > 0 ? "'" + getCurrentUserKey() + "', " : "null, "); 
		} else if (uriType == 9) {
			table = "activityStreamObjects";
			notificationUri = getObjectUri(id);
			counterName = "REPLIES";
		}

		if (table == null) {
			return;
		}

		// For a like on o1 with delta 1 this reads UPDATE <objects> SET ISLIKED = 1, LIKES = LIKES
		// + 1 WHERE ID = ?, bound to o1.
		String sql = "UPDATE " + getAccountTable(table, uri) 
				+ " SET " + additionalSql + counterName + " = " + counterName 
				+ (delta > 0 ? " +" : " -") + " 1 WHERE ID = ?"; 

		db.execSQL(sql, new Object[] {id});
		notifyChange(notificationUri, null);

		if (table == "activityStreamObjects") {
			// Object counters show in stream rows through the join in getTable, so all stored
			// streams are told.
			notifyRelatedUris(uri);
		}

	}

	// The names the update screen uses, joined to the builders above.

	public static Uri getCommentsUri(String objectId) {
		return getObjectCommentsUri(objectId);
	}

	public static Uri getCommentLikesUri(String objectId, String commentId) {
		return getLikeCommentUri(objectId, commentId);
	}

	public static String getCurrentUserId() {
		return getCurrentUserKey();
	}
}
