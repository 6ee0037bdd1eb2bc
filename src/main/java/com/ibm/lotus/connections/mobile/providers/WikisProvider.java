/*
 * Routes content URIs under the wikis authority to five tables (wikis, wikiPages, wikiMembers,
 * wikiComments, wikiAttachments), and gives DataProvider the selection, arguments, marker and null
 * columns and item URI for each. Odd match codes are single items and even codes are lists;
 * getItemUri turns a list URI into an item URI by appending a value from the row. markRow copies
 * path segments into the columns buildSelection later filters on, so rows inserted through a URI
 * are found again through it. Static helpers build the view intents and URIs the wiki screens use.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.wikis.Wikis;
import com.ibm.lotus.connections.mobile.pages.wikis.WikisActivity;
import com.ibm.lotus.connections.mobile.wikis.model.Wiki;
import com.ibm.lotus.connections.mobile.wikis.model.WikiPage;

import org.sqlite.database.sqlite.SQLiteDatabase;

import java.util.List;

public class WikisProvider extends DataProvider {
	private static final String COPYRIGHT = "Licensed Materials - Property of Northwind, 5724-S68, Copyright Northwind Ltd. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.";
	public static final String AUTHORITY = ProviderAuthorities.wikisAuthority;
	public static final Uri MY_WIKIS_URI = Uri.parse("content://" + AUTHORITY + "/mywikis");
	public static final Uri PUBLIC_URI = Uri.parse("content://" + AUTHORITY + "/public");
	public static final Uri COMMUNITY_URI = Uri.parse("content://" + AUTHORITY + "/community");
	public static final Uri WIKI_URI = Uri.parse("content://" + AUTHORITY + "/wiki");
	public static final Uri PAGES_URI = Uri.parse("content://" + AUTHORITY + "/pages");
	public static final Uri WIKI_PAGES_URI = PAGES_URI;
	public static final Uri MEMBERS_URI = Uri.parse("content://" + AUTHORITY + "/members");
	public static final Uri SITEMAP_URI = Uri.parse("content://" + AUTHORITY + "/sitemap");
	public static final Uri COMMENTS_URI = Uri.parse("content://" + AUTHORITY + "/comments");
	public static final Uri ATTACHMENTS_URI = Uri.parse("content://" + AUTHORITY + "/attachments");
	/** A page's tags are changed through the page's feed, which takes the category as a parameter; the attachments URI maps to that feed. */
	public static final Uri PAGE_TAGS_URI = ATTACHMENTS_URI;
	public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * These are the flag columns for wiki rows (codes 0, 2, 11, 13); page codes use pageProjection
	 * instead.
	 */
	public static final String[] defaultProjection = { "ISMINE", "ISPUBLIC", "ISENTRY" };
	public static final String[] pageProjection = { "ISCOLLECTION", "ISENTRY", "ISSITEMAP" };

	@Override
	protected String getTable(Uri uri) {
		// Codes group by table: 0 to 3, 11 and 13 use wikis; 4, 5, 8 and 9 use wikiPages; 6 and 7
		// use wikiMembers; 14 and 15 use wikiComments; 16 and 17 use wikiAttachments. An
		// unregistered URI throws.
		int match = URI_MATCHER.match(uri);

		String dbTable;
		switch (match) {
		case UriMatcher.NO_MATCH:
			throw new IllegalArgumentException("Unknown URI " + uri);
		case 0:
		case 1:
		case 2:
		case 3:
		case 11:
		case 13:
			dbTable = "wikis";
			break;
		case 4:
		case 5:
		case 8:
		case 9:
			dbTable = "wikiPages";
			break;
		case 6:
		case 7:
			dbTable = "wikiMembers";
			break;
		case 14:
		case 15:
			dbTable = "wikiComments";
			break;
		case 16:
		case 17:
			dbTable = "wikiAttachments";
			break;
		default:
			dbTable = "wikis";
		}

		return DataProvider.getAccountTable(dbTable, uri);
	}

	/**
	 * Needs at least three path segments and uses segments 1 and 2: "sitemap/w1/p1" with WIKIID
	 * and PARENT gives WIKIID = 'w1' AND PARENT = 'p1'. Callers pass it only codes 8, 14 and 16,
	 * whose patterns have that many segments.
	 */
	private static String buildTwoColumnSelection(Uri uri, String col1, String col2) {
		List<String> pathSegments = uri.getPathSegments();
		StringBuilder selection = new StringBuilder();
		appendEqualsClause(col1, pathSegments.get(1), selection);
		selection.append(" AND ");
		appendEqualsClause(col2, pathSegments.get(2), selection);
		return selection.toString();
	}

	@Override
	protected String getIdSelection(Uri uri) {
		// DataProvider's selection is used only where buildSelection returns null: codes 15 and 17
		// and unmatched URIs.
		String selection = buildSelection(uri);
		return selection == null ? super.getIdSelection(uri) : selection;
	}

	@Override
	protected void postBulkInsert(Uri uri, ContentValues[] values, boolean updatesMade) {
		super.postBulkInsert(uri, values, updatesMade);
		int code = URI_MATCHER.match(uri);
		// After a sitemap list is bulk inserted, pages of that wiki and parent whose ISSITEMAP is
		// null are deleted. This filter is the complement of buildSelection's code 8 filter, which
		// keeps only rows where ISSITEMAP is not null.
		if (code == 8) {
			String table = getAccountTable("wikiPages", uri);
			SQLiteDatabase db = getWritableDb();
			String selection = buildTwoColumnSelection(uri, "WIKIID", "PARENT") + " AND " + "ISSITEMAP" + " IS NULL";
			db.delete(table, selection, (String[]) null);
		}

	}

	public static String buildSelection(Uri uri) {
		String params = null;
		// Clauses with "?" take their values from getIdArgs, in the same order. Codes 5, 9 and 13
		// are filled there, and codes 1, 3, 7 and 11 rely on DataProvider's arguments. The other
		// clauses embed escaped literals taken from the path.
		switch (URI_MATCHER.match(uri)) {
		case 0:
			params = "ISMINE NOT NULL";
			break;
		case 1:
		case 3:
		case 11:
			params = "LABEL=?";
			break;
		case 2:
			params = "ISPUBLIC NOT NULL";
			break;
		case 4:
			StringBuilder sb = new StringBuilder();
			appendEqualsClause("WIKILABEL", uri.getLastPathSegment(), sb);
			params = sb.toString();
			break;
		case 5:
			params = "WIKILABEL=? AND LABEL=?";
			break;
		case 6:
			StringBuilder builder = new StringBuilder();
			appendEqualsClause("WIKI", uri.getLastPathSegment(), builder);
			params = builder.toString();
			break;
		case 7:
			params = "USERID=?";
			break;
		case 8:
			params = buildTwoColumnSelection(uri, "WIKIID", "PARENT") + " AND " + "ISSITEMAP" + " NOT NULL";
			break;
		case 9:
			params = "WIKIID=? AND LABEL=?";
			break;
		default:
			break;
		case 13:
			// One community value matches either column, so getIdArgs passes it twice.
			params = "COMMUNITY=? OR COMMUNITYUUID=?";
			break;
		case 14:
		case 16:
			params = buildTwoColumnSelection(uri, "WIKIID", "PAGEID");
			break;
		case 15:
		case 17:
		}

		return params;
	}

	@Override
	protected String[] getIdArgs(Uri uri) {
		String[] args = null;
		int code = URI_MATCHER.match(uri);
		List<String> pathSegments;
		// Arguments must line up with buildSelection's placeholders. "pages/w1/p1" gives {"w1",
		// "p1"}; "sitemap/w1/parent/p1" skips the parent segment and also gives {"w1", "p1"};
		// "community/c1" gives {"c1", "c1"}.
		switch (code) {
		case 5:
			pathSegments = uri.getPathSegments();
			args = new String[] { pathSegments.get(1), pathSegments.get(2) };
			break;
		case 9:
			pathSegments = uri.getPathSegments();
			args = new String[] { pathSegments.get(1), pathSegments.get(3) };
			break;
		case 13:
			String banField = uri.getLastPathSegment();
			args = new String[] { banField, banField };
			break;
		default:
			args = super.getIdArgs(uri);
		}

		return args;
	}

	@Override
	protected boolean isItemUri(Uri uri) {
		// Uses the same odd-code rule as isItemMatch; for example, "pages/w1/p1" (code 5) is an
		// item.
		return (URI_MATCHER.match(uri) & 1) > 0;
	}

	@Override
	public Uri getItemUri(Uri listUri, ContentValues values) {
		Uri uri = listUri;

		int match = URI_MATCHER.match(listUri);
		// Item URIs, and unmatched ones, come back unchanged. A list URI gets a row value appended
		// so it lands on the next odd code: "mywikis" plus LABEL "w1" gives "mywikis/w1" (1),
		// "pages/w1" plus LABEL gives code 5, "members/w1" plus USERID gives 7, "sitemap/w1/p0"
		// plus LABEL gives 9, and comment or attachment lists plus ID give 15 or 17.
		if (!isItemMatch(match)) {
			switch (match) {
			case 0:
			case 2:
				uri = Uri.withAppendedPath(listUri, values.getAsString("LABEL"));
				break;
			case 1:
			case 3:
			case 5:
			case 7:
			case 9:
			case 11:
			case 13:
			case 15:
			case 17:
			default:
				uri = super.getItemUri(listUri, values);
				break;
			case 4:
				uri = Uri.withAppendedPath(listUri, values.getAsString("LABEL"));
				break;
			case 6:
				uri = Uri.withAppendedPath(listUri, values.getAsString("USERID"));
				break;
			case 8:
				uri = Uri.withAppendedPath(listUri, values.getAsString("LABEL"));
				break;
			case 14:
			case 16:
				uri = Uri.withAppendedPath(listUri, values.getAsString("ID"));
			}
		}

		return uri;
	}

	@Override
	protected void markRow(Uri uri, ContentValues values) {
		super.markRow(uri, values);
		int match = URI_MATCHER.match(uri);
		// Copies the path values buildSelection filters on into the row. "pages/w1" sets WIKILABEL
		// "w1", "pages/w1/p1" takes WIKILABEL from segment 1, "members/w1" sets WIKI, and comment
		// or attachment lists set WIKIID and PAGEID from segments 1 and 2.
		List<String> pathSegments = uri.getPathSegments();
		switch (match) {
		case 4:
			values.put("WIKILABEL", uri.getLastPathSegment());
			break;
		case 5:
			values.put("WIKILABEL", pathSegments.get(1));
			break;
		case 6:
			values.put("WIKI", uri.getLastPathSegment());
			break;
		case 14:
		case 16:
			values.put("WIKIID", pathSegments.get(1));
			values.put("PAGEID", pathSegments.get(2));
		}

	}

	/**
	 * Appends column = 'value' with the value quoted and inner quotes doubled, so O'Neil becomes
	 * 'O''Neil'; returns the same builder.
	 */
	private static StringBuilder appendEqualsClause(String column, String value, StringBuilder builder) {
		builder.append(column);
		builder.append(" = ");
		DatabaseUtils.appendEscapedSQLString(builder, value);
		return builder;
	}

	@Override
	protected String[] getNullColumns(Uri uri) {
		String[] columns = null;
		// Wiki lists and single wikis get defaultProjection, page codes 4, 5 and 8 get
		// pageProjection, and every other code, including 9, gets null.
		switch (URI_MATCHER.match(uri)) {
		case 0:
		case 2:
		case 11:
		case 13:
			columns = defaultProjection;
			break;
		case 1:
		case 3:
		case 6:
		case 7:
		case 9:
		default:
			break;
		case 4:
		case 5:
		case 8:
			columns = pageProjection;
		}

		return columns;
	}

	@Override
	protected String getMarkerColumn(Uri uri) {
		String column = null;
		// Codes 0, 2, 4, 5, 8, 11 and 13 name a flag column. Sitemap lists use ISSITEMAP, the
		// column postBulkInsert and buildSelection test. All other codes return null.
		switch (URI_MATCHER.match(uri)) {
		case 0:
			column = "ISMINE";
			break;
		case 1:
		case 3:
		case 6:
		case 7:
		case 9:
		default:
			break;
		case 2:
			column = "ISPUBLIC";
			break;
		case 4:
			column = "ISCOLLECTION";
			break;
		case 5:
			column = "ISENTRY";
			break;
		case 8:
			column = "ISSITEMAP";
			break;
		case 11:
		case 13:
			column = "ISENTRY";
		}

		return column;
	}

	public static Intent createPageIntent(Context context, WikiPage page) {
		String label = page.getLabel();
		String wikiLabel = page.getWikiLabelAsString();
		return createPageIntentWithFragment(context, wikiLabel, label, (String) null);
	}

	public static Intent createPageIntentByLabel(Context context, String wiki, String page) {
		return createPageIntentWithFragment(context, wiki, page, (String) null);
	}

	public static Intent createPageIntentWithFragment(Context context, String wikiLabel, String pageLabel,
			String fragment) {
		// Gives "pages/<wiki>/<page>" (code 5), with each label encoded as one path segment. The
		// fragment is added only when it is neither null nor empty.
		Uri.Builder builder = PAGES_URI.buildUpon().appendPath(wikiLabel).appendPath(pageLabel);
		if (!TextUtils.isEmpty(fragment)) {
			builder.fragment(fragment);
		}

		return new Intent("android.intent.action.VIEW", builder.build(), context, WikisActivity.class);
	}

	public static Intent createAttachmentIntent(Context context, String wikiLabel, String pageLabel) {
		// Targets a page's attachment list, "attachments/<wiki>/<page>" (code 16).
		Uri uri = ATTACHMENTS_URI.buildUpon().appendPath(wikiLabel).appendPath(pageLabel).build();
		return new Intent("android.intent.action.VIEW", uri, context, WikisActivity.class);
	}

	public static Intent createWikiIntent(Context context, Wiki wiki) {
		String label = wiki.getLabel();
		return createWikiIntentByLabel(context, label);
	}

	public static Intent createWikiIntentByLabel(Context context, String label) {
		// Gives "wiki/<label>", code 11, a single wiki item.
		return new Intent("android.intent.action.VIEW", Uri.withAppendedPath(WIKI_URI, label), context,
				WikisActivity.class);
	}

	public static String getPublicUri() {
		return PUBLIC_URI.toString();
	}

	public static String getMyWikisUri() {
		return MY_WIKIS_URI.toString();
	}

	public static Intent createPublicWikisIntent(Context context) {
		// The list URI travels as a string extra, not as intent data; here it is the "public" list
		// (code 2).
		Intent intent = new Intent(context, Wikis.class);
		String selection = getPublicUri();
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", selection);
		return intent;
	}

	public static Intent createMyWikisIntent(Context context) {
		// Same as the public variant, but passes the "mywikis" list URI (code 0).
		Intent intent = new Intent(context, Wikis.class);
		String selection = getMyWikisUri();
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", selection);
		return intent;
	}

	static {
		// Codes 10 and 12 are unassigned. isItemUri and isItemMatch depend on single items having
		// odd codes and lists having even ones.
		URI_MATCHER.addURI(AUTHORITY, "mywikis", 0);
		URI_MATCHER.addURI(AUTHORITY, "mywikis/*", 1);
		URI_MATCHER.addURI(AUTHORITY, "wiki/*", 11);
		URI_MATCHER.addURI(AUTHORITY, "public", 2);
		URI_MATCHER.addURI(AUTHORITY, "public/*", 3);
		URI_MATCHER.addURI(AUTHORITY, "community/*", 13);
		URI_MATCHER.addURI(AUTHORITY, "pages/*", 4);
		URI_MATCHER.addURI(AUTHORITY, "pages/*/*", 5);
		URI_MATCHER.addURI(AUTHORITY, "members/*", 6);
		URI_MATCHER.addURI(AUTHORITY, "members/*/*", 7);
		URI_MATCHER.addURI(AUTHORITY, "sitemap/*/*", 8);
		URI_MATCHER.addURI(AUTHORITY, "sitemap/*/*/*", 9);
		URI_MATCHER.addURI(AUTHORITY, "comments/*/*", 14);
		URI_MATCHER.addURI(AUTHORITY, "comments/*/*/*", 15);
		URI_MATCHER.addURI(AUTHORITY, "attachments/*/*", 16);
		URI_MATCHER.addURI(AUTHORITY, "attachments/*/*/*", 17);
	}

	// Item URIs use odd match codes; no match (-1) counts as an item too.
	public static boolean isItemMatch(int match) {
		return (match & 1) > 0;
	}

	public static Uri buildPagesUri(String wiki, String page) {
		// Encodes wiki and page as separate path segments, giving the shape of code 5.
		return Uri.withAppendedPath(Uri.withAppendedPath(PAGES_URI, wiki), page);
	}

	public static Uri buildSitemapUri(String wiki, String wikiLabel) {
		// The wiki label goes into a query parameter, not a path segment, so the result has the
		// form "sitemap/<wiki>?wiki=<label>".
		return SITEMAP_URI.buildUpon().appendPath(wiki).appendQueryParameter("wiki", wikiLabel).build();
	}

	// The names the pages ask for, joined to the builders above.

	public static Uri getWikiTreeUri(String wiki, String wikiLabel) {
		return buildSitemapUri(wiki, wikiLabel);
	}

	public static Uri getCommentsUri(String wiki, String page) {
		// Gives "comments/<wiki>/<page>", the comment list of code 14.
		return COMMENTS_URI.buildUpon().appendPath(wiki).appendPath(page).build();
	}
}
