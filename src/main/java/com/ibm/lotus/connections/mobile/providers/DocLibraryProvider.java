/*
 * Maps content uris under the doc library authority to per-account tables, row filters and marker
 * columns, and builds those uris for callers. Each path pattern is registered in uriMatcher with
 * an int code whose bits give the table, the flag column and whether the uri is an item. getTable,
 * getNullColumns, getMarkerColumn, getIdSelection, getIdArgs, isItemUri and markRow all decode
 * that same code, so a new pattern needs a code that fits each of them. The static builders
 * produce paths whose segment count and order match the registered patterns. updateInternal clears
 * stale rows and metadata when an item's ID changes, then delegates to DataProvider.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.services.MetaDataStore;

import java.util.List;

/**
 * Provider for Doc Libraries.
 */
public class DocLibraryProvider extends DataProvider {

	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, "
			+ "Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted" + " Rights - Use, duplication or disclosure restricted "
			+ "by GSA ADP Schedule Contract with Sample Vendor.";

	/**
	 * Order matters: the low nibble of a match code indexes this array, so 0 is ISLIBRARY, 1
	 * ISENTRY, 2 ISDRAFT, 3 ISDRAFTINREVIEW and 4 ISREVIEWREQUEST. getNullColumns returns the
	 * whole array for doclibrary-table uris.
	 */
	public static final String[] flagColumns = { "ISLIBRARY", "ISENTRY", "ISDRAFT", "ISDRAFTINREVIEW", "ISREVIEWREQUEST" };

	public static final String authority = ProviderAuthorities.docLibraryAuthority;

	private static final Uri baseUri = Uri.parse("content://" + authority);

	private static final Uri libraryUri = Uri.withAppendedPath(baseUri, "doclibrary");

	private static final Uri libraryInfoUri = Uri.withAppendedPath(baseUri, "doclibrary_info");

	public static final Uri fileUri = Uri.withAppendedPath(baseUri, "file");

	public static final Uri folderUri = Uri.withAppendedPath(baseUri, "folder");

	private static final Uri folderEntriesUri = Uri.withAppendedPath(baseUri, "folderentries");

	private static final Uri commentsUri = Uri.withAppendedPath(baseUri, "doclibrary_comments");

	private static final Uri draftCommentsUri = Uri.withAppendedPath(baseUri, "draftComments");

	private static final Uri likesUri = Uri.withAppendedPath(baseUri, "file_likes");

	private static final Uri downloadsUri = Uri.withAppendedPath(baseUri, "file_downloads");

	private static final Uri versionsUri = Uri.withAppendedPath(baseUri, "file_versions");

	private static final Uri sharesUri = Uri.withAppendedPath(baseUri, "doclibrary_shares");

	private static final Uri folderSharesUri = Uri.withAppendedPath(baseUri, "folder_doclibrary_shares");

	private static final Uri myDraftsUri = Uri.withAppendedPath(baseUri, "myDrafts");

	private static final Uri draftsInReviewUri = Uri.withAppendedPath(baseUri, "draftsInReview");

	private static final Uri reviewRequestsUri = Uri.withAppendedPath(baseUri, "draftReviewRequests");

	private static final Uri doctypeUri = Uri.withAppendedPath(baseUri, "doclibrary_doctype");

	// Match codes: bits 0x0f00 select the table, bits 0x000f index flagColumns, bit 0x1000 marks an item uri.
	public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {

		// Worked decoding: 4353 is 0x1101, which gives table 0x100 (doclibrary), flag index 1
		// (ISENTRY) and the item bit. 1568 is 0x620: its table bits 0x600 give doclibrary_shares,
		// and the 0x20 nibble only keeps it apart from 1552. File and folder codes also carry
		// table 0x100, so they read and write the doclibrary table.
		uriMatcher.addURI(authority, "doclibrary_doctype/*", 2048);
		uriMatcher.addURI(authority, "doclibrary_doctype/*/*", 6144);
		uriMatcher.addURI(authority, "doclibrary/*", 256);
		uriMatcher.addURI(authority, "doclibrary/*/*", 4353);
		uriMatcher.addURI(authority, "doclibrary_info", 1792);
		uriMatcher.addURI(authority, "doclibrary_info/*", 5888);
		uriMatcher.addURI(authority, "file/*", 4385);
		// The folder id comes before the library id here, matching buildFolderUri.
		uriMatcher.addURI(authority, "folder/*/*", 4369);
		uriMatcher.addURI(authority, "folderentries/*/*", 272);
		uriMatcher.addURI(authority, "folderentries/*/*/*", 4368);
		uriMatcher.addURI(authority, "doclibrary_comments/*/*", 512);
		uriMatcher.addURI(authority, "doclibrary_comments/*/*/*", 4608);
		uriMatcher.addURI(authority, "file_likes/*/*", 768);
		uriMatcher.addURI(authority, "file_likes/*/*/*", 4864);
		uriMatcher.addURI(authority, "file_downloads/*/*", 1024);
		uriMatcher.addURI(authority, "file_downloads/*/*/*", 5120);
		uriMatcher.addURI(authority, "file_versions/*/*", 1280);
		uriMatcher.addURI(authority, "file_versions/*/*/*", 5376);
		uriMatcher.addURI(authority, "doclibrary_shares/*/*", 1552);
		uriMatcher.addURI(authority, "doclibrary_shares/*/*/*", 5648);
		uriMatcher.addURI(authority, "folder_doclibrary_shares/*/*", 1568);
		uriMatcher.addURI(authority, "folder_doclibrary_shares/*/*/*", 5664);
		uriMatcher.addURI(authority, "myDrafts/*", 258);
		uriMatcher.addURI(authority, "myDrafts/*/*", 4354);
		uriMatcher.addURI(authority, "draftsInReview/*", 259);
		uriMatcher.addURI(authority, "draftsInReview/*/*", 4355);
		// Draft comments share the 0x200 table bits with comments, so they live in
		// doclibrary_comments.
		uriMatcher.addURI(authority, "draftComments/*/*", 513);
		uriMatcher.addURI(authority, "draftComments/*/*/*", 4609);
		uriMatcher.addURI(authority, "draftReviewRequests/*", 260);
		uriMatcher.addURI(authority, "draftReviewRequests/*/*", 4356);
	}

	@Override
	protected String getTable(Uri uri) {
		// Masking drops the item and flag bits. For example, 5648 (0x1610) masks to 1536,
		// doclibrary_shares. An unmatched uri gives -1, whose masked value 0xf00 reaches default
		// and returns null.
		int type = matchUri(uri) & 0xf00;
		String table;
		switch (type) {
		case 256:
			table = "doclibrary";
			break;
		case 512:
			table = "doclibrary_comments";
			break;
		case 768:
			table = "file_likes";
			break;
		case 1024:
			table = "file_downloads";
			break;
		case 1280:
			table = "file_versions";
			break;
		case 1536:
			table = "doclibrary_shares";
			break;
		case 1792:
			table = "doclibrary_info";
			break;
		case 2048:
			table = "doclibrary_doctype";
			break;
		default:
			return null;
		}

		// Hands the logical table name and the uri to getAccountTable from DataProvider for the
		// final table name.
		return getAccountTable(table, uri);
	}

	// URI builders.

	public static Uri buildLibraryUri(String libraryId) {

		return Uri.withAppendedPath(libraryUri, libraryId);
	}

	public static Uri buildLibraryInfoUri(String libraryId) {
		return Uri.withAppendedPath(libraryInfoUri, libraryId);
	}

	public static Uri buildLibraryEntryUri(String libraryId, String entryId) {

		return libraryUri.buildUpon().appendPath(libraryId).appendPath(entryId).build();
	}

	public static Uri buildMyDraftsUri(String libraryId) {
		return myDraftsUri.buildUpon().appendPath(libraryId).build();
	}

	public static Uri buildMyDraftUri(String libraryId, String entryId) {
		return myDraftsUri.buildUpon().appendPath(libraryId).appendPath(entryId).build();
	}

	public static Uri buildDraftsInReviewUri(String libraryId) {
		return draftsInReviewUri.buildUpon().appendPath(libraryId).build();
	}

	public static Uri buildReviewRequestsUri(String libraryId) {
		return reviewRequestsUri.buildUpon().appendPath(libraryId).build();
	}

	public static Uri buildFileUri(String fileId) {
		return fileUri.buildUpon().appendPath(fileId).build();
	}

	public static Uri buildFolderUri(String folderId, String libraryId) {
		return folderUri.buildUpon().appendPath(folderId).appendPath(libraryId).build();
	}

	public static Uri buildFolderEntriesUri(String folderId, String libraryId) {
		return folderEntriesUri.buildUpon().appendPath(folderId).appendPath(libraryId).build();
	}

	public static Uri buildCommentsUri(String libraryId, String fileId) {
		return commentsUri.buildUpon().appendPath(libraryId).appendPath(fileId).build();
	}

	public static Uri buildDraftCommentsUri(String libraryId, String fileId) {
		return draftCommentsUri.buildUpon().appendPath(libraryId).appendPath(fileId).build();
	}

	public static Uri buildCommentUri(String libraryId, String fileId, String cmntId) {
		return commentsUri.buildUpon().appendPath(libraryId).appendPath(fileId).appendPath(cmntId).build();
	}

	public static Uri buildDraftCommentUri(String libraryId, String fileId, String commentId) {
		return draftCommentsUri.buildUpon().appendPath(libraryId).appendPath(fileId).appendPath(commentId).build();
	}

	public static Uri buildLikesUri(String libraryId, String fileId) {
		return likesUri.buildUpon().appendPath(libraryId).appendPath(fileId).build();
	}

	public static Uri buildDownloadsUri(String libraryId, String fileId) {
		return downloadsUri.buildUpon().appendPath(libraryId).appendPath(fileId).build();
	}

	public static Uri buildVersionsUri(String libraryId, String fileId) {
		return versionsUri.buildUpon().appendPath(libraryId).appendPath(fileId).build();
	}

	public static Uri buildSharesUri(String libraryId, String fileId) {
		return sharesUri.buildUpon().appendPath(libraryId).appendPath(fileId).build();
	}

	/**
	 * Library comes before folder here, the reverse of buildFolderUri. The folder id ends up as
	 * the last segment, which markRow and getIdArgs use as SOURCEID.
	 */
	public static Uri buildFolderSharesUri(String libraryId, String folderId) {
		return folderSharesUri.buildUpon().appendPath(libraryId).appendPath(folderId).build();
	}

	public static Uri buildDoctypeUri(String libraryId) {
		return Uri.withAppendedPath(doctypeUri, libraryId);
	}

	public static Uri buildDoctypeEntryUri(String libraryId, String doctypeId) {
		return doctypeUri.buildUpon().appendPath(libraryId).appendPath(doctypeId).build();
	}

	// The names the pages ask for, joined to the builders above.

	public static Uri buildLibraryEntriesUri(String libraryId) {
		return buildLibraryUri(libraryId);
	}

	public static Uri buildEntryUri(String libraryId, String entryId) {
		return buildLibraryEntryUri(libraryId, entryId);
	}

	// The download history of an entry, listed by its info page's downloads row.
	public static Uri getEntryInfoUri(String libraryId, String entryId) {
		return buildDownloadsUri(libraryId, entryId);
	}

	public static Uri getEntryUri(String libraryId, String entryId) {
		return buildLibraryEntryUri(libraryId, entryId);
	}

	public static Uri getCommentsUri(String libraryId, String fileId) {
		return buildCommentsUri(libraryId, fileId);
	}

	public static Uri getCommentUri(String libraryId, String fileId, String commentId) {
		return buildCommentUri(libraryId, fileId, commentId);
	}

	public static Uri buildDocTypesUri(String libraryId) {
		return buildDoctypeUri(libraryId);
	}

	public static Uri getDocTypesUri(String libraryId) {
		return buildDoctypeUri(libraryId);
	}

	public static Uri getSharesUri(String libraryId, String fileId) {
		return buildSharesUri(libraryId, fileId);
	}

	public static Uri getVersionUri(String libraryId, String fileId) {
		return buildVersionsUri(libraryId, fileId);
	}

	public static int matchUri(Uri uri) {

		return uriMatcher.match(uri);
	}

	@SuppressWarnings("fallthrough")
	@Override
	protected String[] getNullColumns(Uri uri) {
		// Only doclibrary-table uris report the flag columns; these include the file, folder,
		// draft and folderentries codes.
		switch (matchUri(uri) & 0xf00) {
		case 256:
			return flagColumns;
		default:
			return null;
		}
	}

	@SuppressWarnings("fallthrough")
	@Override
	protected String getMarkerColumn(Uri uri) {

		int type = matchUri(uri);
		switch (type & 0xf00) {
		case 256:
			// The low nibble picks the marker: 258 gives ISDRAFT, 4385 gives ISENTRY and 256 gives
			// ISLIBRARY.
			return flagColumns[type & 0xf];
		default:
			return null;
		}
	}

	@SuppressWarnings("fallthrough")
	@Override
	protected String getIdSelection(Uri uri) {

		int type = matchUri(uri);

		// Switches on the full code, so item variants not listed here, such as 4608 or 4353, go to
		// DataProvider's selection.
		switch (type) {
		case 256:
		case 272:
			// Library listings and folder entries both filter on PARENTID equal to the last path
			// segment. For folderentries/folderId/libraryId, that segment is the library id.
			return "ISLIBRARY NOT NULL AND PARENTID =?";
		case 512:
		case 513:
		case 768:
		case 1024:
		case 1280:
		case 1552:
		case 1568:
			// For these collections the last segment is bound as SOURCEID; in
			// doclibrary_comments/libraryId/fileId that is the fileId.
			return "SOURCEID =?";
		case 258:
		case 259:
		case 260:
			// 258 yields "ISDRAFT NOT NULL AND LIBRARYID =?" and 260 yields the same with
			// ISREVIEWREQUEST, with the library id from the last segment.
			return flagColumns[type & 0xf] + " NOT NULL AND LIBRARYID =?";

		case 4864:
		case 5120:
		case 5376:
		case 5648:
		case 5664:
			// Item uris of likes, downloads, versions and shares bind both the parent source id
			// and the row id.
			return "SOURCEID =? AND ID =?";

		}
		return super.getIdSelection(uri);
	}

	@SuppressWarnings("fallthrough")
	@Override
	protected String[] getIdArgs(Uri uri) {

		int type = matchUri(uri);
		// Each case returns exactly as many arguments as the placeholders in getIdSelection, so
		// both switches must list the same codes.
		switch (type) {
		case 256:
		case 272:
		case 512:
		case 513:
		case 768:
		case 1024:
		case 1280:
		case 1552:
		case 1568:
		case 258:
		case 259:
		case 260:
			return new String[] { uri.getLastPathSegment() };
		case 4864:
		case 5120:
		case 5376:
		case 5648:
		case 5664:
			List<String> path = uri.getPathSegments();
			// The last two segments are the source id and the row id; file_likes/lib/file/like
			// gives {file, like}.
			return new String[] { path.get(path.size() - 2), path.get(path.size() - 1) };
		}
		return super.getIdArgs(uri);
	}

	@Override
	protected boolean isItemUri(Uri uri) {

		// Only the 0x1000 bit is tested, so 6144 (doctype item) and 5888 (info item) count as
		// items along with the others at 4096 and above.
		return (matchUri(uri) & 0x1000) != 0;
	}

	@SuppressWarnings("fallthrough")
	@Override
	protected void markRow(Uri uri, ContentValues cv) {

		// Base marking runs before the provider-specific columns below are put.
		super.markRow(uri, cv);

		switch (matchUri(uri)) {

		case 768:
		case 1024:
		case 1280:
		case 1552:
		case 1568:
			// Rows put under a likes, downloads, versions or shares collection get the last path
			// segment as SOURCEID, which getIdSelection later filters on. The comments codes 512
			// and 513 are not handled here.
			cv.put("SOURCEID", uri.getLastPathSegment());
			break;

		case 4353:
		case 4354:
			// Library entry and draft items default RECOMMENDATIONLINK to "NONE" when getAsBoolean
			// yields null, such as when the key is absent. The case then falls through on purpose
			// to the permissions copy.
			if (cv.getAsBoolean("RECOMMENDATIONLINK") == null) {
				cv.put("RECOMMENDATIONLINK", "NONE");
			}

		case 4369:
		case 4385:
			// File, folder, entry and draft items copy PERMISSIONS into ENTRYPERMISSIONS, putting
			// null when PERMISSIONS is absent.
			cv.put("ENTRYPERMISSIONS", cv.getAsString("PERMISSIONS"));
			break;
		}
	}

	@Override
	protected int updateInternal(Uri uri, ContentValues cv, String selection, String[] selectionArgs, boolean isRepository) {

		// Cleanup is limited to repository updates of item uris. A null ID, or one equal to the
		// last segment, skips it, and the update itself still proceeds through super.
		if (isRepository && isItemUri(uri)) {

			String newId = cv.getAsString("ID");

			if (newId != null && !newId.equals(uri.getLastPathSegment())) {
				// The id changed: remove metadata kept for the old uri and rows under the new file id.
				MetaDataStore.deleteMetaData(uri.toString(), getAccountId(uri));

				// file/newId matches code 4385, an item uri on the doclibrary table, so rows for
				// the new id are removed before the update writes it.
				deleteRows(buildFileUri(newId), null, null, true, true);
			}
		}
		return super.updateInternal(uri, cv, selection, selectionArgs, isRepository);
	}
}
