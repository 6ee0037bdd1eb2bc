/*
 * Serves bookmarks from one table through DataProvider, telling my, public, watched, sent,
 * received and community bookmarks apart by which flag column is set. URI_MATCHER gives codes 0 to
 * 11 in registration order: each even code is a list and the odd code after it is its item form,
 * with community/<id> (10) and community/<id>/<item> (11) as the community pair. The list codes
 * drive the selection, the marker column, the null columns and the extra keys markRow adds.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.db.BookmarkSchemaUpgrade;

public class BookmarksProvider extends DataProvider {

	private static final String COPYRIGHT = ""
			+ "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";
	public static final String AUTHORITY = ProviderAuthorities.bookmarksAuthority;	
	public static final Uri MY_URI 	= Uri.parse("content://"	+ AUTHORITY + "/my");
	public static final Uri PUBLIC_URI = Uri.parse("content://"	+ AUTHORITY + "/public");
	public static final Uri WATCH_URI = Uri.parse("content://"	+ AUTHORITY + "/watch");
	public static final Uri SENT_URI = Uri.parse("content://"	+ AUTHORITY + "/sent");
	public static final Uri RECEIVED_URI = Uri.parse("content://"	+ AUTHORITY + "/received");
	public static final Uri COMMUNITY_URI = Uri.parse("content://"	+ AUTHORITY + "/community");
	public static final Uri COMMUNITY_BOOKMARKS_URI = COMMUNITY_URI;

	/**
	 * Indexed by list code / 2: code 6 (sent) gives index 3, NOTIFYSENT; getNullColumns returns
	 * the whole array for every list code.
	 */
	public final static String[] FLAG_COLUMNS = new String[] {
			"MYBOOKMARK",
			"PUBLICBOOKMARKS", 
			"WATCHLIST", 
			"NOTIFYSENT",
			"NOTIFYRECEIVED",
			"COMMUNITYID"
	};

	public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Codes follow registration order, so inserting a line here shifts every later code used
		// in the switches below.
		int i = 0;
		URI_MATCHER.addURI(AUTHORITY, "my", i++); //0
		URI_MATCHER.addURI(AUTHORITY, "my/*", i++); //1
		URI_MATCHER.addURI(AUTHORITY, "public", i++); //2
		URI_MATCHER.addURI(AUTHORITY, "public/*", i++); //3
		URI_MATCHER.addURI(AUTHORITY, "watch", i++); //4
		URI_MATCHER.addURI(AUTHORITY, "watch/*", i++); //5
		URI_MATCHER.addURI(AUTHORITY, "sent", i++); //6
		URI_MATCHER.addURI(AUTHORITY, "sent/*", i++); //7
		URI_MATCHER.addURI(AUTHORITY, "received", i++); //8
		URI_MATCHER.addURI(AUTHORITY, "received/*", i++); //9
		URI_MATCHER.addURI(AUTHORITY, "community/*", i++); //10
		URI_MATCHER.addURI(AUTHORITY, "community/*/*", i++); //11
	}
	
	public static UriMatcher getUriMatcher() {
		return URI_MATCHER;
	}

	@Override
	protected String getTable(Uri uri) {
		// Every URI, list or item, uses the same bookmarks table.
		return getAccountTable("bookmarks", uri);	
	}
	
	@Override
	protected String getIdSelection(Uri uri) {
		// Item codes and unmatched URIs get null here and use the base selection.
		String selection = getSelectionForUri(uri);
		if (selection == null) {
			selection = super.getIdSelection(uri);
		}
		return selection;
	}

	/**
	 * Public and static so the filter can be built without a provider instance; list codes test
	 * their flag column, qualified by the table path for this URI.
	 */
	public static String getSelectionForUri(Uri uri) {
		final int match = URI_MATCHER.match(uri);
		String selection;
		switch (match) {
		case 0:
			selection = new StringBuilder(BookmarkSchemaUpgrade.getBookmarksPathFor(uri)).append(".").append("MYBOOKMARK").append(" NOT NULL").toString();
			break;
		case 8:
			selection = new StringBuilder(BookmarkSchemaUpgrade.getBookmarksPathFor(uri)).append(".").append("NOTIFYRECEIVED").append(" NOT NULL").toString();
			break;
		case 6:
			selection = new StringBuilder(BookmarkSchemaUpgrade.getBookmarksPathFor(uri)).append(".").append("NOTIFYSENT").append(" NOT NULL").toString();
			break;
		case 4:
			selection = new StringBuilder(BookmarkSchemaUpgrade.getBookmarksPathFor(uri)).append(".").append("WATCHLIST").append(" NOT NULL").toString();
			break;
		case 10:
			final StringBuilder builder = new StringBuilder(BookmarkSchemaUpgrade.getBookmarksPathFor(uri));
			builder.append(".");			
			builder.append("COMMUNITYID");
			builder.append(" = ");
			// The community id is inlined as an escaped literal, e.g. community/c1 gives
			// <table>.COMMUNITYID = 'c1'.
			DatabaseUtils.appendEscapedSQLString(builder, uri.getLastPathSegment());
			selection = builder.toString();
			break;	
		case 2:
			selection = new StringBuilder(BookmarkSchemaUpgrade.getBookmarksPathFor(uri)).append(".").append("PUBLICBOOKMARKS").append(" NOT NULL").toString();
			break;
		default:
			selection = null;
		}
		return selection;
	}

	@Override
	protected boolean isItemUri(Uri uri) {
		boolean itemUri;
		switch (URI_MATCHER.match(uri)) {
		// community/<id> is a list even though a segment follows the base path, because that
		// segment is the community id, not a row id.
		case 0xA:
			itemUri = false;
			break;
		default:
			itemUri = super.isItemUri(uri);
			break;
		}
		return itemUri;
	}

	@Override
	public Uri getItemUri(Uri uri, ContentValues base) {
		Uri itemUri;
		switch (URI_MATCHER.match(uri)) {

		case 0xA:
			// Gives community/<cid>/<ID>, which matches code 11.
			itemUri = Uri.withAppendedPath(uri, base.getAsString("ID"));
			break;

		default:
			itemUri = super.getItemUri(uri, base);
			break;
		}
		return itemUri;
	}

	@Override
	protected void markRow(Uri uri, ContentValues base) {
		super.markRow(uri, base);
		final int match = URI_MATCHER.match(uri);

		switch (match) {

		case 6:
			// sent bookmarks get one row per receiver
			final String receiverId = base.getAsString("RECEIVER_USERID");
			// E.g. ID b1 with RECEIVER_USERID u7 stores b1u7; with no receiver value the text null
			// is appended.
			base.put("ID", (base.getAsString("ID")) + receiverId);
			break;
		case 0xA:
			// Stored so that the COMMUNITYID filter of code 10 matches the row.
			base.put("COMMUNITYID", uri.getLastPathSegment());
			break;
		}

	}

	@Override
	protected void notifyChange(Uri uri, ContentValues cv) {
		super.notifyChange(uri, cv);
		switch(URI_MATCHER.match(uri)) {
		// A changed my/<id> item also refreshes the my and public lists, where the same row may
		// appear.
		case 1:
			super.notifyChange(MY_URI, (ContentValues) null);
			super.notifyChange(PUBLIC_URI, (ContentValues) null);
			break;
		}
	}
	
	@Override
	protected String[] getNullColumns(Uri uri) {
		String[] columns;
		switch(URI_MATCHER.match(uri)) {
		// Only list codes return flag columns; item codes get null.
		case 0x0:
		case 0x2:
		case 0x4:
		case 0x6:
		case 0x8:
		case 0xA:
			columns = FLAG_COLUMNS;
			break;
		default:
			columns = null;
		}
		return columns;
	}

	@Override
	protected String getMarkerColumn(Uri uri) {
		String marker;
		// Each list code marks rows with the flag its selection tests; item codes and unmatched
		// URIs get null.
		switch (URI_MATCHER.match(uri)) {
		case 0:
			marker = "MYBOOKMARK";
			break;
		case 2:
			marker = "PUBLICBOOKMARKS";
			break;
		case 4:
			marker = "WATCHLIST";
			break;
		case 6:
			marker = "NOTIFYSENT";
			break;
		case 8:
			marker = "NOTIFYRECEIVED";
			break;
		case 0xA:
			marker = "COMMUNITYID";
			break;
		default:
			marker = null;
		}
		return marker;
	}

	
}
