/*
 * Serves a per-account SQLite store of files, folders and their side feeds (comments, downloads,
 * versions, shares, likes, folder members) through content URIs, turning each URI into a code with
 * uriMatcher and from that code's bits into a table, selection and projection. All file and folder
 * list URIs share one files table. Membership of a list is a row in file_folder_links whose
 * COLLECTIONID is the list URI's path: onPreBulkInsert writes one link per incoming row, and
 * deleteRows removes links and then any file no link still names. Reads join files with those
 * links and, by a left outer join, with filetransfers, so list rows also carry local download
 * state.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileSyncRefreshRequest;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileSyncRemoveRequest;

import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class FilesProvider extends DataProvider {
    private final static String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";

    public static final String AUTHORITY = ProviderAuthorities.filesAuthority;

    private static final Uri baseUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY);

    public static final Uri filesUri = Uri.withAppendedPath(baseUri, "files");
    public static final Uri favoriteFilesUri = Uri.withAppendedPath(baseUri, "favoriteFiles");
    public static final Uri favoriteFilesRefUri = Uri.withAppendedPath(baseUri, "favoriteFilesRef");
    public static final Uri publicFilesUri = Uri.withAppendedPath(baseUri, "publicFiles");
    public static final Uri orgFilesUri = Uri.withAppendedPath(baseUri, "orgFiles");
    public static final Uri filesSharedWithMeUri = Uri.withAppendedPath(baseUri, "filesSharedWithMe");
    public static final Uri filesSharedByMeUri = Uri.withAppendedPath(baseUri, "filesSharedByMe");
    public static final Uri filesFoldersUri = Uri.withAppendedPath(baseUri, "filesFolders");
    public static final Uri communityCollectionUri = Uri.withAppendedPath(baseUri, "communitycollection");
    public static final Uri trashUri = Uri.withAppendedPath(baseUri, "trash");
    public static final Uri userCommunityFilesUri = Uri.withAppendedPath(baseUri, "userCommunityFiles");
    public static final Uri usersFilesUri = Uri.withAppendedPath(baseUri, "usersFiles");
    public static final Uri foldersUri = Uri.withAppendedPath(baseUri, "folders");
    public static final Uri favoriteFoldersUri = Uri.withAppendedPath(baseUri, "favoriteFolders");
    public static final Uri favoriteFoldersRefUri = Uri.withAppendedPath(baseUri, "favoriteFoldersRef");
    public static final Uri foldersSharedWithMeUri = Uri.withAppendedPath(baseUri, "foldersSharedWithMe");
    public static final Uri publicFoldersUri = Uri.withAppendedPath(baseUri, "publicFolders");
    public static final Uri orgFoldersUri = Uri.withAppendedPath(baseUri, "orgFolders");
	public static final Uri folderFilesUri = Uri.withAppendedPath(baseUri, "folderFiles");
	public static final Uri communityFoldersUri = Uri.withAppendedPath(baseUri, "communityFolders");
	public static final Uri folderFoldersUri = Uri.withAppendedPath(baseUri, "folderFolders");
	public static final Uri folderFilesFoldersUri = Uri.withAppendedPath(baseUri, "folderFilesFolders");
	public static final Uri syncFilesFoldersUri = Uri.withAppendedPath(baseUri, "syncFilesFolders");

    // The names the pages ask for, joined to the URIs above.
    public static final Uri FILES_URI = filesUri;
    public static final Uri FOLDERS_URI = foldersUri;
    public static final Uri PINNED_FILES_URI = favoriteFilesUri;
    public static final Uri PINNED_FILE_IDS_URI = favoriteFilesRefUri;
    public static final Uri PINNED_FOLDERS_URI = favoriteFoldersUri;
    public static final Uri PINNED_FOLDER_IDS_URI = favoriteFoldersRefUri;
    public static final Uri FOLDER_CONTENTS_URI = folderFilesFoldersUri;
    public static final Uri COMMUNITY_FILES_URI = communityCollectionUri;
    public static final Uri TRASH_URI = trashUri;
    // File and folder lists also refresh and watch the pinned ids, so their pin marks stay current.
    public static final Uri FILES_REFRESH_URI = favoriteFilesRefUri;
    public static final Uri FOLDERS_REFRESH_URI = favoriteFoldersRefUri;
    public static final Uri PINNED_URI = favoriteFilesRefUri;
    // The local folder list the folder picker searches beside the server feeds.
    public static final Uri searchUri = foldersSharedWithMeUri;

    /**
     * Side-feed roots; callers reach them through the helper builders near the end, which add the
     * id segments the matcher patterns need.
     */
    private static final Uri fileCommentsUri = Uri.withAppendedPath(baseUri, "file_comments");
    private static final Uri fileDownloadsUri = Uri.withAppendedPath(baseUri, "file_downloads");
    private static final Uri fileVersionsUri = Uri.withAppendedPath(baseUri, "file_versions");
    private static final Uri fileSharesUri = Uri.withAppendedPath(baseUri, "file_shares");
    private static final Uri fileLikesUri = Uri.withAppendedPath(baseUri, "file_likes");
    public static final Uri folderMembersUri = Uri.withAppendedPath(baseUri, "folder_members");

    /**
     * Filled once in the static block; match returns UriMatcher.NO_MATCH (-1) for unregistered
     * URIs, and every mask test below runs on that code.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Codes pack three parts: bits 0xF00 name the backing table (0x100 the files table, 0x200 to
     * 0x700 the side tables), the low byte tells apart lists over the same table, and ITEM_MASK
     * marks a single-row URI. Every file and folder list, including folders, trash and pinned
     * lists, sits in 0x1xx, so all of them read and write the files table through links.
     */
    private static final int FILES = 0x100;
    private static final int FAVORITE_FILES = 0x102;
    private static final int FAVORITE_FILES_REF = 0x103;
    private static final int PUBLIC_FILES = 0x104;
    private static final int ORG_FILES = 0x105;
    private static final int FILES_SHARED_WITH_ME = 0x106;
    private static final int FILES_SHARED_BY_ME = 0x107;
    private static final int FILES_FOLDERS = 0x108;
    private static final int COMMUNITY_COLLECTION = 0x109;
    private static final int TRASH = 0x10A;  
    private static final int USER_COMMUNITY_FILES = 0x10B;
    private static final int USERS_FILES = 0x10C;
    private static final int FOLDERS = 0x110;
    private static final int FAVORITE_FOLDERS = 0x112;
    private static final int FAVORITE_FOLDERS_REF = 0x113;
    private static final int FOLDERS_SHARED_WITH_ME = 0x116;
    private static final int PUBLIC_FOLDERS = 0x114;
    private static final int ORG_FOLDERS = 0x115;
	private static final int FOLDER_FILES = 0x117;
	private static final int COMMUNITY_FOLDERS = 0x118;
	private static final int FOLDER_FOLDERS = 0x119;
	private static final int FOLDER_FILES_FOLDERS = 0x131;
	private static final int SYNC_FILES_FOLDERS = 0x132;

    private static final int FILE_COMMENTS = 0x200;
    private static final int FILE_DOWNLOADS = 0x300;
    private static final int FILE_VERSIONS = 0x400;
    private static final int FILE_SHARES = 0x500;
    private static final int FILE_LIKES = 0x600;
    private static final int FOLDER_MEMBERS = 0x700;

    /**
     * Isolates the table bits, e.g. FOLDERS 0x110 & 0xF00 = 0x100 = FILES, which is why folder
     * URIs take the files-table paths.
     */
    private static final int TABLE_MASK = 0xF00;

    /**
     * Set on single-row codes; OR-ing it keeps the table bits, e.g. FAVORITE_FOLDERS_ITEM = 0x1112
     * still masks to FILES.
     */
    private static final int ITEM_MASK = 0x1000;

    private static final int USERS_FILES_USER_ITEM = USERS_FILES | ITEM_MASK;

    private static final int FILES_ITEM = FILES | ITEM_MASK;
    private static final int FOLDERS_ITEM = FOLDERS | ITEM_MASK;
    private static final int FAVORITE_FOLDERS_ITEM = FAVORITE_FOLDERS | ITEM_MASK;
    private static final int FAVORITE_FOLDERS_REF_ITEM = FAVORITE_FOLDERS_REF | ITEM_MASK;
    private static final int FAVORITE_FILES_ITEM = FAVORITE_FILES | ITEM_MASK;
    private static final int FAVORITE_FILES_REF_ITEM = FAVORITE_FILES_REF | ITEM_MASK;

    private static final int FILE_COMMENTS_ITEM = FILE_COMMENTS | ITEM_MASK;
    private static final int FILE_DOWNLOADS_ITEM = FILE_DOWNLOADS | ITEM_MASK;
    private static final int FILE_VERSIONS_ITEM = FILE_VERSIONS | ITEM_MASK;
    private static final int FILE_SHARES_ITEM = FILE_SHARES | ITEM_MASK;
    private static final int FILE_LIKES_ITEM = FILE_LIKES | ITEM_MASK;

    private static final int FOLDER_MEMBERS_ITEM = FOLDER_MEMBERS | ITEM_MASK;

    static {
        uriMatcher.addURI(AUTHORITY, "files", FILES);
        uriMatcher.addURI(AUTHORITY, "files/*", FILES_ITEM);
        uriMatcher.addURI(AUTHORITY, "favoriteFiles", FAVORITE_FILES);
        uriMatcher.addURI(AUTHORITY, "favoriteFiles/*", FAVORITE_FILES_ITEM);
        uriMatcher.addURI(AUTHORITY, "favoriteFilesRef", FAVORITE_FILES_REF);
        uriMatcher.addURI(AUTHORITY, "favoriteFilesRef/*", FAVORITE_FILES_REF_ITEM);
        uriMatcher.addURI(AUTHORITY, "publicFiles", PUBLIC_FILES);
        uriMatcher.addURI(AUTHORITY, "orgFiles", ORG_FILES);
        uriMatcher.addURI(AUTHORITY, "filesSharedWithMe", FILES_SHARED_WITH_ME);
        uriMatcher.addURI(AUTHORITY, "filesSharedByMe", FILES_SHARED_BY_ME);
        uriMatcher.addURI(AUTHORITY, "filesFolders/*", FILES_FOLDERS);
        uriMatcher.addURI(AUTHORITY, "communitycollection/*", COMMUNITY_COLLECTION);
        uriMatcher.addURI(AUTHORITY, "trash", TRASH); 
        uriMatcher.addURI(AUTHORITY, "userCommunityFiles", USER_COMMUNITY_FILES);
        uriMatcher.addURI(AUTHORITY, "usersFiles/*", USERS_FILES);
        uriMatcher.addURI(AUTHORITY, "usersFiles/*/*", USERS_FILES_USER_ITEM);
        uriMatcher.addURI(AUTHORITY, "folders", FOLDERS);
        uriMatcher.addURI(AUTHORITY, "folders/*", FOLDERS_ITEM);
        uriMatcher.addURI(AUTHORITY, "favoriteFolders", FAVORITE_FOLDERS);
        uriMatcher.addURI(AUTHORITY, "favoriteFolders/*", FAVORITE_FOLDERS_ITEM);
        uriMatcher.addURI(AUTHORITY, "favoriteFoldersRef", FAVORITE_FOLDERS_REF);
        uriMatcher.addURI(AUTHORITY, "favoriteFoldersRef/*", FAVORITE_FOLDERS_REF_ITEM);
        uriMatcher.addURI(AUTHORITY, "foldersSharedWithMe", FOLDERS_SHARED_WITH_ME);
        uriMatcher.addURI(AUTHORITY, "publicFolders", PUBLIC_FOLDERS);
        uriMatcher.addURI(AUTHORITY, "orgFolders", ORG_FOLDERS);
		uriMatcher.addURI(AUTHORITY, "folderFiles/*", FOLDER_FILES);
		uriMatcher.addURI(AUTHORITY, "communityFolders/*", COMMUNITY_FOLDERS);
		uriMatcher.addURI(AUTHORITY, "folderFolders/*", FOLDER_FOLDERS);
		uriMatcher.addURI(AUTHORITY, "folderFilesFolders/*", FOLDER_FILES_FOLDERS);
		uriMatcher.addURI(AUTHORITY, "syncFilesFolders", SYNC_FILES_FOLDERS);

        // Downloads and shares lists take two id segments and their items three; getIdArgs reads
        // the last two of those.
        uriMatcher.addURI(AUTHORITY, "file_comments/*", FILE_COMMENTS);
        uriMatcher.addURI(AUTHORITY, "file_comments/*/*", FILE_COMMENTS_ITEM);
        uriMatcher.addURI(AUTHORITY, "file_downloads/*/*", FILE_DOWNLOADS);
        uriMatcher.addURI(AUTHORITY, "file_downloads/*/*/*", FILE_DOWNLOADS_ITEM);
        uriMatcher.addURI(AUTHORITY, "file_versions/*", FILE_VERSIONS);
        uriMatcher.addURI(AUTHORITY, "file_versions/*/*", FILE_VERSIONS_ITEM);
        uriMatcher.addURI(AUTHORITY, "file_shares/*/*", FILE_SHARES);
        uriMatcher.addURI(AUTHORITY, "file_shares/*/*/*", FILE_SHARES_ITEM);
        uriMatcher.addURI(AUTHORITY, "file_likes/*", FILE_LIKES);
        uriMatcher.addURI(AUTHORITY, "file_likes/*/*", FILE_LIKES_ITEM);
        uriMatcher.addURI(AUTHORITY, "folder_members/*", FOLDER_MEMBERS);
        uriMatcher.addURI(AUTHORITY, "folder_members/*/*", FOLDER_MEMBERS_ITEM);
    }

    /**
     * Before a bulk insert into any file or folder list, records each incoming row's membership of
     * that list and updates local transfer rows for newer document versions. Side-table URIs, and
     * a null or empty values array, return at once with no writes.
     */
    @Override
    protected void onPreBulkInsert(Uri uri, ContentValues[] values, boolean isSync) {
        if (values == null || values.length <= 0)
            return;

    	int matchedUri = getUriCode(uri);

    	// Only 0x1xx codes go on; an unmatched URI gives -1, whose table bits 0xF00 fail this test
    	// too.
    	if ((matchedUri & TABLE_MASK) != FILES) {
    		return;
    	}

    	ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();

    	// One ContentValues is refilled per element: COLLECTIONID is fixed for the whole batch,
    	// while ITEMID, and for folder-content URIs ADDED and PARENTID, are overwritten on each
    	// pass.
    	ContentValues reused = new ContentValues(4);
    	SQLiteDatabase db = getWritableDb();
    	String table = getAccountTable("file_folder_links", uri);
    	// COLLECTIONID is the URI path, e.g. /folderFiles/f1, the same string getTable and
    	// getSelection compare against, so the links written here are what later reads find.
    	String itemId, versionId, category, collectionId = uri.getPath();
    	Long added;
    	Integer localVersionLabel;
    	reused.put("COLLECTIONID", collectionId);

    	for (ContentValues element : values) {
    		itemId = element.getAsString("ID");
    		reused.put("ITEMID", itemId);
    		// Only folder-scoped lists get a PARENTID (the URI's last segment); deleteRows follows
    		// PARENTID to drop links under an item whose own link is gone.
    		if (matchedUri == FILES_FOLDERS || matchedUri == FOLDER_FILES_FOLDERS || matchedUri == FOLDER_FOLDERS) {

				added = element.getAsLong("ADDED");
				reused.put("ADDED", added);
				reused.put("PARENTID", uri.getLastPathSegment());
    		}

    		// CONFLICT_IGNORE makes a link row that breaks a table constraint, such as one already
    		// written by an earlier refresh, get skipped instead of failing the batch.
    		db.insertWithOnConflict(table, null, reused, SQLiteDatabase.CONFLICT_IGNORE);
    		// Versioned documents: update the matching managed transfer row

    		localVersionLabel = element.getAsInteger("VERSIONLABEL");
    		category = element.getAsString("CATEGORY");
    		// Only rows carrying a version label in the document category touch transfer rows.
    		if (localVersionLabel != null && "document".equals(category))
    		{
    			itemId = element.getAsString("ID");
				versionId = element.getAsString("VERSIONID");
    			int refreshIcon = 0;
    			ContentValues values2 = new ContentValues(3);
    			Uri item = FileTransferProvider.getManagedUri(itemId);
    			values2.put("VERSIONID", versionId);
    			values2.put("VERSIONLABEL", localVersionLabel);
    			values2.put("LASTMODIFIEDTIME", element.getAsLong("MODIFIED"));
    			// The where clause makes the update conditional: a managed row stored with
    			// VERSIONLABEL '3' and an incoming label 4 gives 3 < 4, so its version id, label
    			// and time are replaced; an equal or higher stored label leaves it and returns 0.
    			// The label is an Integer, so the concatenated text is a plain number.
    			int numRowsUpdated = resolver.update(item, values2, " CAST( VERSIONLABEL AS INT ) < " + localVersionLabel, null);
    			// icon change needed
    			if (numRowsUpdated > 0) {
    				refreshIcon = 1;
    			}
    			// When a managed row changed, a FileSyncRefreshRequest is started through
    			// EditService with the item id in extra_data.
    			if (refreshIcon == 1) {
    				Intent intent = EditService.createIntent(ConnectionsApplication.getAppContext(), FileSyncRefreshRequest.class, (String) null, null);
    				intent.putExtra("extra_data", itemId);
    				ConnectionsApplication.getAppContext().startService(intent);
    			}
				
				// set isdetached to null on the local transfer row
				item = FileTransferProvider.getLocalUri(itemId);
    			// The local-row update below runs whatever the managed update returned; clearing
    			// first keeps the version fields out of it so only ISDETACHED is nulled.
    			values2.clear();
    			values2.putNull("ISDETACHED");
    			resolver.update(item, values2, null, null);
    		}
    	}

    }

    /**
     * Keeps links pointing at a file or folder whose ID an update rewrites, then lets the base
     * class update the row. The mask test matches every item code in the files group, e.g.
     * FOLDERS_ITEM 0x1110 masks to 0x1100 = FILES_ITEM.
     */
    @Override
    protected int updateInternal(Uri uri, ContentValues values, String where, String[] whereArgs, boolean increment) {
        int matchedUri = getUriCode(uri);

        if ((matchedUri & (TABLE_MASK | ITEM_MASK)) == FILES_ITEM) {
            String id = uri.getLastPathSegment();
            String newId = values.getAsString("ID");

            // Links are moved first so that, e.g., updating files/old with ID 'new' leaves link
            // rows with ITEMID 'new'; without this the row would have no links and the unused-file
            // delete in deleteRows would remove it.
            if (newId != null && !newId.equals(id)) {
                // The ID has changed, update reference
                String table = getAccountTable("file_folder_links", uri);
                ContentValues reused = new ContentValues(1);
                reused.put("ITEMID", newId);
                SQLiteDatabase db = getWritableDb();
                db.update(table, reused, "ITEMID = ?", new String[]{ id });
            }
        }

        return super.updateInternal(uri, values, where, whereArgs, increment);
    }

	/**
	 * For the files group, removes list membership rather than file rows, then deletes file rows
	 * no link names any more, all in one transaction; other tables go straight to the base class.
	 * With overriding set, the base delete runs first and links are then pruned to the rows that
	 * remain.
	 */
	@Override
    public int deleteRows(Uri uri, String where, String[] whereArgs, boolean deleteThis, boolean overriding) {
        int matchedUri = getUriCode(uri);
        String collectionId;
        int rows;

        if ((matchedUri & TABLE_MASK) == FILES) {
            String table = getAccountTable("file_folder_links", uri);
            String tableFiles = getAccountTable("files", uri);

            SQLiteDatabase db = getWritableDb();
            // Every link and file delete below shares this transaction, so a failure in any step
            // rolls back all of them.
            db.beginTransaction();

            try {
                if (overriding) { // Special case: replacing existing ROWS

                    rows = super.deleteRows(uri, where, whereArgs, deleteThis, overriding);

                    // Hide unknown files
                    ContentValues values = new ContentValues(1);
                    // A null COLLECTIONID serves as a hidden mark; first it goes on every link
                    // whose item no longer exists in the files table.
                    values.putNull("COLLECTIONID");
                    // The loop after this marks links whose PARENTID is a hidden item, one level
                    // per pass: hiding folder F hides its children's links, the next pass their
                    // children's, until an update changes 0 rows; then every marked link is
                    // deleted.
                    db.update(table, values, "ITEMID NOT IN (SELECT ID FROM " + tableFiles + ")", null);

                    // Hide found orphans
                    while (db.update(table, values,
                    		"COLLECTIONID NOT NULL AND PARENTID IN (SELECT ITEMID FROM "+
                    			table + " WHERE COLLECTIONID IS NULL)", null) != 0) {
                    	// Calling update on table to loop over more orphaned rows
                    }
                    // Delete all hidden
                    db.delete(table, "COLLECTIONID IS NULL", null);
                }
                else {
                	// Masking with 0xFFF matches both list and item forms of the pinned-reference
                	// URIs; PINNED is cleared through updateInternal with the same selection
                	// before the links are deleted.
                	if (((matchedUri & 0xFFF) == FAVORITE_FILES_REF)
                			|| ((matchedUri & 0xFFF) == FAVORITE_FOLDERS_REF)) {
                		// unpin ref table rows ids before deleting
                		ContentValues reused = new ContentValues(1);
                		reused.put("PINNED",(String)null);
                		// set pinned to null for all rows matching this uri and selection
						updateInternal(uri, reused, where, whereArgs, false);
                	}
                    // The link where clause comes from the URI: a list such as
                    // /foldersSharedWithMe matches its own path, while an item such as /files/abc
                    // matches ITEMID 'abc' inside parent path /files.
                    collectionId = uri.getPath();
                    if ((matchedUri & ITEM_MASK) == ITEM_MASK) {
                        // Deleting an item?
                        collectionId = collectionId.substring(0, collectionId.lastIndexOf('/')); // Parent collection path
                        collectionId = "COLLECTIONID = " + DatabaseUtils.sqlEscapeString(collectionId) + " AND ITEMID =" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                    }
                    else {
                        collectionId = "COLLECTIONID = " + DatabaseUtils.sqlEscapeString(collectionId);
                    }
                    // collectionId should now be a valid SQLite 'expression' which will be used as a 'where' clause
                    if (!TextUtils.isEmpty(where)) {
                        // The caller's where names files-table columns, so it is wrapped in a
                        // subquery over the files table, and whereArgs bind only inside it.
                        collectionId += " AND ITEMID IN (SELECT ID FROM " + tableFiles + " WHERE " + where + ")";
                    }
                    else {
                        // With no caller where there are no placeholders for whereArgs to fill, so
                        // they are dropped.
                        whereArgs = null; // Not necessary
                    }

                    rows = db.delete(table, collectionId, whereArgs);
                }

                // Delete unused files
                db.delete(tableFiles, "ID NOT IN (SELECT ITEMID FROM " + table + ")", null);
                // Reached only if every statement above succeeded; otherwise endTransaction rolls
                // all of them back.
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }

            // Notify of changes
            notifyChange(uri, null);
            // Replacing a single file row also starts a FileSyncRemoveRequest through EditService
            // for its managed transfer URI, with implicit=true added as a query parameter.
            if (matchedUri == FILES_ITEM && overriding) {
            	Uri modifyUri = FileTransferProvider.getManagedUri(uri.getLastPathSegment()).buildUpon()
            		.appendQueryParameter("implicit", "true").build();
            	EditService.startTransactionForUri(getContext(), FileSyncRemoveRequest.class, modifyUri);
            }
        }
        else {
            // Call super implementation directly
            rows = super.deleteRows(uri, where, whereArgs, deleteThis, overriding);
        }

        return rows;
    }

    /**
     * Files-group list URIs return null because getTable's join on the links table already limits
     * rows to the collection; files-group items and every other table use getSelection.
     */
    @Override
    protected String getIdSelection(Uri uri) {
        return (getUriCode(uri) & (TABLE_MASK | ITEM_MASK)) == FILES ? null : getSelection(uri);
    }

    /**
     * For a files-group list, selects files linked to the URI path, e.g. ID IN (SELECT ITEMID FROM
     * links WHERE COLLECTIONID = '/publicFiles'). Side-table lists match SOURCEID or FOLDERID to
     * the last segment; their two-key item forms return ? placeholders that getIdArgs fills.
     * Everything else, comment and version items included, falls back to the base class.
     */
    @Override
    protected String getSelection(Uri uri) {
        int matchedUrl = getUriCode(uri);
        String tableFilesLink, result;

        if ((matchedUrl & (TABLE_MASK | ITEM_MASK)) == FILES) {
            // Items linked to this collection
        	tableFilesLink = getAccountTable("file_folder_links", uri);
        	result = "COLLECTIONID = " + DatabaseUtils.sqlEscapeString(uri.getPath());
            result = "ID IN (SELECT ITEMID FROM " + tableFilesLink + " WHERE " + result + ")";
        }
        else switch (matchedUrl) {
            // This first section has the SOURCEID field
            case FILE_COMMENTS:
            case FILE_DOWNLOADS:
            case FILE_VERSIONS:
            case FILE_SHARES:
            case FILE_LIKES:
                // For two-segment lists such as file_shares/{a}/{b} the last segment is the second
                // id, b.
                result = "SOURCEID = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                break;

            case FILE_DOWNLOADS_ITEM:
            case FILE_SHARES_ITEM:
            case FILE_LIKES_ITEM:
                result = "SOURCEID = ? AND ID = ?";
                break;

            case FOLDER_MEMBERS:
            	result = "FOLDERID=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
            	break;

            case FOLDER_MEMBERS_ITEM:
            	result = "FOLDERID = ? AND UUID = ?";
            	break;

            default:
                result = super.getIdSelection(uri);
        }

        return result;
    }

    /**
     * Supplies the two values in the placeholder order of getSelection, taken as the last two path
     * segments, e.g. file_shares/lib/doc/s1 gives {doc, s1} and folder_members/f1/u1 gives {f1,
     * u1}.
     */
    @Override
    protected String[] getIdArgs(Uri uri) {
        switch (getUriCode(uri)) {
            case FILE_DOWNLOADS_ITEM:
            case FILE_SHARES_ITEM:
            case FILE_LIKES_ITEM:
            case FOLDER_MEMBERS_ITEM:
                List<String> segments = uri.getPathSegments();
                return new String[]{ segments.get(segments.size() - 2), segments.get(segments.size() - 1) };

            default:
                return super.getIdArgs(uri);
        }
    }

    /**
     * For the files group, returns a FROM expression rather than a table name, aliasing files A,
     * filetransfers C and links B; getProjection's prefixes depend on these aliases. Putting
     * ISTRANSIENT IS NULL in the ON clause keeps files that have only transient transfer rows,
     * with C columns null, instead of dropping them. Other tables read their write table.
     */
    @Override
    protected String getTable(Uri uri) {
    	int matchedUri = getUriCode(uri);
    	String tableName;

    	if ((matchedUri & TABLE_MASK) == FILES) {
    		String filesTable = getAccountTable("files", uri);
    		String filesLinkTable = getAccountTable("file_folder_links", uri);
    		String filesTransferTable = getAccountTable("filetransfers", uri);

    		// Joins the original table with its links table and the left-outer join with the filetransfers table.
    		tableName = filesTable+" AS A "
    				+"LEFT OUTER JOIN "+filesTransferTable+" AS C "
    				+"ON ( A.ID = C.FILEID AND C.ISTRANSIENT IS NULL)";

    		// Item URIs are not restricted to a collection.
    		if ((matchedUri & ITEM_MASK) == 0) {
    			// Filter the collection with a JOIN. Associated fields can be prefixed with 'B.'.
    			tableName = "("+tableName+") JOIN "+filesLinkTable+" AS B ON ( A.ID = B.ITEMID AND B.COLLECTIONID = "+DatabaseUtils.sqlEscapeString(uri.getPath())+")";
    		}
    	}
    	else {
            tableName = getWriteTable(uri);
    	}

        return tableName;
    }

    /**
     * Files-group reads return all file columns plus local transfer state from C; the two AS
     * aliases give C's TRANSACTIONSTATE and VERSIONLABEL their own names in the cursor, apart from
     * any same-named column in A.*.
     */
    @Override
    protected String[] getProjection(Uri uri) {
        return (getUriCode(uri) & TABLE_MASK) == FILES
        		? new String[]
        				{ "A.*", "C.LOCALVERSIONID",
						"C.LOCALVERSIONLABEL",
						"C.LOCALLASTMODIFIEDTIME",
                        "C.LOCALMEDIAPATH",
                        "C.LOCALMEDIASIZE",
                        "C.BYTESTRANSFERRED",
                        "C.ISEXCEPTION",
                        "C.ISCANCELLED",
                        "C.ISCOMPLETE",
                        "C.ISMANAGED",
                        "C.DEVICEIDS",
                        "C.TRANSACTIONSTATE AS TRANSFERTRANSACTIONSTATE",
                        "C.VERSIONLABEL AS TRANSFERVERSIONLABEL", }
        		: super.getProjection(uri);
    }

    /**
     * Writes always target one real table chosen by table bits only, so every file or folder URI
     * writes the per-account files table; any other code, unmatched -1 included, throws
     * IllegalArgumentException.
     */
    @Override
    protected String getWriteTable(Uri uri) {
        String tableName;

        switch (getUriCode(uri) & TABLE_MASK) {
            case FILES:
                tableName = "files";
                break;
            case FILE_COMMENTS:
                tableName = "file_comments";
                break;
            case FILE_DOWNLOADS:
                tableName = "file_downloads";
                break;
            case FILE_VERSIONS:
                tableName = "file_versions";
                break;
            case FILE_SHARES:
                tableName = "file_shares";
                break;
            case FILE_LIKES:
                tableName = "file_likes";
                break;
            case FOLDER_MEMBERS:
            	tableName = "folder_members";
            	break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return getAccountTable(tableName, uri);
    }

    @Override
    protected boolean isItemUri(Uri uri) {
        return (getUriCode(uri) & ITEM_MASK) != 0;
    }

    /**
     * For list URIs, builds the new row's URI by appending its id value. Files-group rows are
     * rebased onto filesUri, so an insert through /publicFiles with ID 'x' yields files/x, while
     * side-table rows keep their list path, e.g. file_likes/doc plus /l1. Folder members append
     * UUID, giving the FOLDER_MEMBERS_ITEM form. Any other code gives null, and item URIs are
     * returned unchanged.
     */
    @Override
    public Uri getItemUri(Uri uri, ContentValues values) {
        Uri itemUri = null;
        int matchedUri = getUriCode(uri);

        if ((matchedUri & ITEM_MASK) == 0) {
            String idColumn;
            switch (matchedUri & TABLE_MASK) {
                case FILES:
                    idColumn = "ID";
                    uri = filesUri;
                    break;

                case FILE_COMMENTS:
                case FILE_DOWNLOADS:
                case FILE_VERSIONS:
                case FILE_SHARES:
                case FILE_LIKES:
                    idColumn = "ID";
                    break;

                case USERS_FILES:
                	idColumn = "ID";
                	break;

                case FOLDER_MEMBERS:
                	idColumn = "UUID";
                	break;

                default:
                    idColumn = null;
            }

            uri = idColumn != null ? Uri.withAppendedPath(uri, values.getAsString(idColumn)) : itemUri;
        }

        return uri;
    }

    /**
     * After the base class marks the row, strips fields that only some list views keep and fills
     * key fields from the URI so getSelection can match them later, e.g. SOURCEID and FOLDERID
     * come from the last path segment.
     */
    @Override
    protected void markRow(Uri uri, ContentValues values) {
        super.markRow(uri, values);
        int matchedUri = getUriCode(uri);

        // Clear fields not part of view model
        if (matchedUri != FILES_SHARED_WITH_ME && matchedUri != FILES_SHARED_BY_ME) {
            values.remove("SHARED");
        }
        if (matchedUri != FILES_SHARED_WITH_ME && matchedUri != USERS_FILES) {
            values.remove("SHAREDBY_");
        }
        // For these codes PERMISSIONS is also stored as ENTRYPERMISSIONS; other codes leave
        // ENTRYPERMISSIONS as given.
        if (matchedUri == FOLDERS_ITEM || matchedUri == FILES_ITEM || matchedUri == FILES || matchedUri == FILES_SHARED_WITH_ME || matchedUri == FAVORITE_FILES || matchedUri == ORG_FILES || matchedUri == PUBLIC_FILES) {
        	values.put("ENTRYPERMISSIONS", values.getAsString("PERMISSIONS"));
        }
        if(matchedUri != FOLDERS_ITEM) {
        	values.remove("ANCESTORS");
        }
        if(matchedUri != FILES_ITEM) {
        	values.remove("MEDIANOTIFICATION");
        	values.remove("COMMENTNOTIFICATION");
        }

        switch (matchedUri) {
            case FAVORITE_FILES_REF:
            case FAVORITE_FOLDERS_REF:
            case FAVORITE_FILES_REF_ITEM:
            case FAVORITE_FOLDERS_REF_ITEM:
                 // Rows written through pinned-reference URIs are flagged here; deleteRows clears
                 // the flag again before removing their links.
                 values.put("PINNED", true);
               break;

            case USERS_FILES:
                // A shared file in a user's list was shared by that user, so copy the user ID
                // from the URI to this 'shared by' reference field.
                if ("shared".equals(values.getAsString("VISIBILITY")))
                	values.put("SHAREDBY_USERID", uri.getLastPathSegment());
                break;

            // Set convenience/index fields
			case COMMUNITY_FOLDERS:
                // communityFolders/{community} stores the community id on each row.
                values.put("COMMUNITYID", uri.getLastPathSegment());
                break;

            case FILE_COMMENTS:
            case FILE_DOWNLOADS:
            case FILE_VERSIONS:
            case FILE_SHARES:
            case FILE_LIKES:
                values.put("SOURCEID", uri.getLastPathSegment());
                break;

            case FOLDER_MEMBERS:
            	values.put("FOLDERID", uri.getLastPathSegment());
            	break;

            case FILES_ITEM:
                // getAsBoolean yields null when the key is absent, in which case the single file
                // row gets 'NONE'.
                if (values.getAsBoolean("RECOMMENDATIONLINK") == null) {
                    values.put("RECOMMENDATIONLINK", "NONE");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Public so other classes can test URIs against the same codes; returns UriMatcher.NO_MATCH
     * (-1) for unregistered URIs.
     */
    public static int getUriCode(Uri uri) {
        return uriMatcher.match(uri);
    }

    // Helper URIs
    public static Uri fileShareUri(String fileId, String id) {
        // Two segments give file_shares/{fileId}/{id}, the FILE_SHARES list pattern rather than an
        // item; getSelection then keys SOURCEID to id.
        return Uri.withAppendedPath(fileSharesUri, fileId+"/"+id);
    }

    public static Uri folderMemberUri(String folderId) {
    	return Uri.withAppendedPath(folderMembersUri, folderId);
    }

    public static Uri folderMemberItemUri(String folderId, String userId) {
    	// folder_members/{folderId}/{userId} matches FOLDER_MEMBERS_ITEM, whose selection binds
    	// FOLDERID and UUID from these two segments.
    	return Uri.withAppendedPath(folderMemberUri(folderId), userId);
    }

    public static Uri folderUri(String id) {
    	return Uri.withAppendedPath(foldersUri, id);
    }

    public static Uri folderFilesUri(String folderId) {
    	return Uri.withAppendedPath(folderFilesUri, folderId);
    }

    public static Uri filesFolderUri(String id) {
    	return Uri.withAppendedPath(filesFoldersUri, id);
    }

    public static Uri folderFoldersUri(String id) {
    	return Uri.withAppendedPath(folderFoldersUri, id);
    }

    public static Uri folderFilesFoldersUri(String id) {
    	return Uri.withAppendedPath(folderFilesFoldersUri, id);
    }

    public static Uri fileCommentUri(String fileId, String id) {
        // Only id becomes a segment, giving file_comments/{id}, the FILE_COMMENTS list whose
        // SOURCEID is id.
        return Uri.withAppendedPath(fileCommentsUri, id);
    }

    public static Uri fileCommentPathUri(String fileId, String id, String commentId) {
    	// file_comments/{id}/{commentId} matches FILE_COMMENTS_ITEM.
    	return Uri.withAppendedPath(fileCommentsUri, id+"/"+commentId);
    }

    public static Uri fileDownloadUri(String fileId, String id) {
        // file_downloads/{fileId}/{id} matches the two-segment FILE_DOWNLOADS list.
        return Uri.withAppendedPath(fileDownloadsUri, fileId+"/"+id);
    }

    public static Uri fileVersionUri(String fileId, String id) {
        // Only id is used: file_versions/{id} is the FILE_VERSIONS list with SOURCEID id.
        return Uri.withAppendedPath(fileVersionsUri, id);
    }

    public static Uri fileLikeUri(String id) {
        return Uri.withAppendedPath(fileLikesUri, id);
    }

    public static Uri optionalFolderFilesFoldersUri(String folderId) {
    	// A null or empty id gives the bare folderFilesFolders URI, with no id segment.
    	return !TextUtils.isEmpty(folderId) ? Uri.withAppendedPath(folderFilesFoldersUri, folderId) : folderFilesFoldersUri;
    }

    /**
     * After the normal notification, also notifies lists built from the same rows: a single file
     * change reaches observers of communityCollectionUri, and a filesFolders change reaches
     * observers of foldersUri.
     */
    @Override
    protected void notifyChange(Uri uri, ContentValues values) {
    	super.notifyChange(uri, values);
        int matchedUri = getUriCode(uri);

        switch (matchedUri)
        {
	        case FILES_ITEM:
	        	super.notifyChange(communityCollectionUri, values);
	        break;
	        case FILES_FOLDERS:
	        	super.notifyChange(foldersUri, null);
	        default:
        }
    }

    public static Uri fileUri(String id) {
        return Uri.withAppendedPath(filesUri, id);
    }

    public static Uri communityCollectionUri(String communityId) {
        // communitycollection/{id} is a COMMUNITY_COLLECTION list; this path is the COLLECTIONID
        // its links carry.
        return Uri.withAppendedPath(communityCollectionUri, communityId);
    }

  public static Uri communityFoldersUri(String communityId) {
        return Uri.withAppendedPath(communityFoldersUri, communityId);
    }

    // The names the pages ask for, joined to the helpers above.

    public static Uri getFileUri(String id) {
        return fileUri(id);
    }

    public static Uri communityFilesUri(String communityId) {
        return communityCollectionUri(communityId);
    }

    public static Uri userFilesUri(String userId) {
        return Uri.withAppendedPath(usersFilesUri, userId);
    }

    public static Uri folderContentsUri(String folderId) {
        return folderFilesFoldersUri(folderId);
    }

    public static Uri getFoldersUri(String fileId) {
        return filesFolderUri(fileId);
    }

    public static Uri fileCommentsUri(String containerId, String fileId) {
        // Arguments shift here: fileId is passed as fileCommentUri's id, so the URI is
        // file_comments/{fileId} and containerId is not part of it.
        return fileCommentUri(containerId, fileId);
    }

    public static Uri commentUri(String containerId, String fileId, String commentId) {
        // Gives file_comments/{fileId}/{commentId}; containerId is not used.
        return fileCommentPathUri(containerId, fileId, commentId);
    }

    public static Uri getFileSharesUri(String containerId, String fileId) {
        // Gives file_shares/{containerId}/{fileId}, with fileId as SOURCEID.
        return fileShareUri(containerId, fileId);
    }

    // The permissions feed of a file is its shares feed (/library/{id}/document/{id}/permissions/feed).
    public static Uri getPermissionsUri(String containerId, String fileId) {
        return fileShareUri(containerId, fileId);
    }


}
