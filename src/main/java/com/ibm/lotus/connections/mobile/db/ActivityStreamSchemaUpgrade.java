/*
 * Builds, drops and re-encrypts one account's activity stream tables. Likes, comments, objects and
 * events are made through their model classes, and a URI table and a link table are written as raw
 * SQL. Events carry a foreign key to objects, so the objects table is created first. Only the four
 * model-backed tables go through re-encryption.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamComment;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamEntry;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamLike;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamObject;
import com.ibm.lotus.connections.mobile.providers.DataProvider;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Database schema definition for the per-account activity stream SQLite database tables.
 *
 */
public class ActivityStreamSchemaUpgrade extends BaseSchema {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5724-S68, " + //$NON-NLS-1$
										      "Copyright Acme Software 2015    All Rights Reserved. " + //$NON-NLS-1$
										      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " + //$NON-NLS-1$
										      "GSA ADP Schedule Contract with Acme Software."; //$NON-NLS-1$

	@Override
	public void createTables(SQLiteDatabase db, long accountId) {
		ActivityStreamLike.createTable(db, DataProvider.getAccountTableName("activityStreamLikes", accountId)); //$NON-NLS-1$
		ActivityStreamComment.createTable(db, DataProvider.getAccountTableName("activityStreamComments", accountId)); //$NON-NLS-1$
		// The extra clause makes ID unique in the objects table, which lets it serve as the target
		// of the events foreign key.
		ActivityStreamObject.createTable(db, DataProvider.getAccountTableName("activityStreamObjects", accountId), //$NON-NLS-1$
										 "UNIQUE(ID)"); //$NON-NLS-1$
		// Created after objects because its FOREIGN KEY names the objects table's ID column. The
		// account-specific objects name is rebuilt here so the reference points at this account's
		// table.
		ActivityStreamEntry.createTable(db, DataProvider.getAccountTableName("activityStreamEvents", accountId), //$NON-NLS-1$
										"FOREIGN KEY(OBJECTID) REFERENCES " + DataProvider.getAccountTableName("activityStreamObjects", accountId) + "(ID)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		final StringBuilder query = new StringBuilder();
		// IF NOT EXISTS lets createTables run again without failing on this table. URI_ID is an
		// AUTOINCREMENT key, so SQLite hands out ids that keep rising and are not reused after
		// deletes.
		query.append("CREATE TABLE" + " IF NOT EXISTS " + DataProvider.getAccountTableName("activityStreamUris", accountId) + " (" +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					  "URI" + " TEXT, " +  //$NON-NLS-1$ //$NON-NLS-2$
					  "URI_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT" + ")");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		try {
			db.execSQL(query.toString());
		} finally {
			// Clears the builder so the second CREATE statement starts from an empty buffer.
			query.setLength(0);
		}

		// Two UNIQUE constraints apply. A row is rejected if it repeats an existing row's (URI_ID,
		// EVENT_ID, STACK_ID) or its (URI_ID, ROLLUP_ID, STACK_ID). Example: rows (URI_ID 1, event
		// e1, stack s1) and (1, e2, s1) with the same rollup id clash on the second triple. SQLite
		// treats NULLs as distinct, so rows with a null column in a triple never clash on that
		// triple.
		query.append("CREATE TABLE" + " IF NOT EXISTS " + DataProvider.getAccountTableName("activityStreamLinks", accountId) + " (" +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					  "URI_ID" + " INTEGER, " +  //$NON-NLS-1$ //$NON-NLS-2$
					  "ROLLUP_ID" + " TEXT, " + //$NON-NLS-1$ //$NON-NLS-2$
					  "PUBLISHED" + " INTEGER, " + //$NON-NLS-1$ //$NON-NLS-2$
					  "EVENT_ID" + " TEXT, " + //$NON-NLS-1$ //$NON-NLS-2$
					  "TIMEBOX" + " INTEGER, " + //$NON-NLS-1$ //$NON-NLS-2$
					  "TIMEBOX_INDEX" + " INTEGER, " +  //$NON-NLS-1$ //$NON-NLS-2$
					  "STACK_ID" + " TEXT, " + //$NON-NLS-1$ //$NON-NLS-2$
					  "STACK_TYPE" + " TEXT, " + //$NON-NLS-1$ //$NON-NLS-2$
					  "STACK_TITLE" + " TEXT, " + "UNIQUE( " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					  "URI_ID" + ", " + //$NON-NLS-1$ //$NON-NLS-2$
					  "EVENT_ID" + ", " + //$NON-NLS-1$ //$NON-NLS-2$
					  "STACK_ID" + ")," + //$NON-NLS-1$ //$NON-NLS-2$
					  " UNIQUE( " + "URI_ID" + ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					  "ROLLUP_ID" + ", " + //$NON-NLS-1$ //$NON-NLS-2$
					  "STACK_ID" + ")" + ")");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$

		db.execSQL(query.toString());
	}

	@Override
	public void dropTables(SQLiteDatabase db, long accountId) {
		// Events are dropped before objects, the table they reference. URIs and links are dropped
		// last.
		dropTable(db, DataProvider.getAccountTableName("activityStreamLikes", accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("activityStreamComments", accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("activityStreamEvents", accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("activityStreamObjects", accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("activityStreamUris", accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("activityStreamLinks", accountId)); //$NON-NLS-1$
	}

	@Override
	public void reencryptTables(SQLiteDatabase db, long accountId) {
		// Each entry pairs an account table with its model's FIELDS. The events table uses the
		// ActivityStreamEntry list, matching the model that created it.
		reencryptColumns(db, DataProvider.getAccountTableName("activityStreamLikes", accountId), //$NON-NLS-1$
						 ActivityStreamLike.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("activityStreamComments", accountId), //$NON-NLS-1$
						 ActivityStreamComment.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("activityStreamEvents", accountId), //$NON-NLS-1$
						 ActivityStreamEntry.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("activityStreamObjects", accountId), //$NON-NLS-1$
				ActivityStreamObject.FIELDS);
	}
}
