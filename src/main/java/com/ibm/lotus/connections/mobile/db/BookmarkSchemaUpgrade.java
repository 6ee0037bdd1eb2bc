package com.ibm.lotus.connections.mobile.db;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.providers.DataProvider;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Database schema definition for the per-account bookmarks SQLite database table.
 *
 */
public class BookmarkSchemaUpgrade extends BaseSchema {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5724-S68, " + //$NON-NLS-1$
									    "Copyright Acme Software 2015    All Rights Reserved. " + //$NON-NLS-1$
									    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " + //$NON-NLS-1$
									    "GSA ADP Schedule Contract with Acme Software."; //$NON-NLS-1$

	@Override
	public void createTables(SQLiteDatabase db, long accountId) {
		// The name is combined with accountId. dropTables and reencryptTables reach this table
		// only because they use the same base name "bookmarks".
		Bookmark.createTable(db, DataProvider.getAccountTableName("bookmarks", accountId)); //$NON-NLS-1$
	}

	@Override
	public void dropTables(SQLiteDatabase db, long accountId) {
		dropTable(db, DataProvider.getAccountTableName("bookmarks", accountId)); //$NON-NLS-1$
	}
	@Override
	public void reencryptTables(SQLiteDatabase db, long accountId) {
		reencryptColumns(db, DataProvider.getAccountTableName("bookmarks", accountId), Bookmark.FIELDS); //$NON-NLS-1$
	}
	
	/**
	 * Generates a uri-specific path that specifies this provider's bookmarks database table.
	 *
	 * @return See method description
	 */
	public static String getBookmarksPathFor(Uri uri) {
		// The table is resolved from the uri, not from an account id.
		return DataProvider.getAccountTable("bookmarks", uri); //$NON-NLS-1$
	}
}
