/*
 * Creates, drops and re-encrypts the three Activities tables for one account. Each table is named
 * by passing a base name and the account id to DataProvider.getAccountTableName, so every account
 * gets its own copies.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.activities.model.ActivityMember;
import com.ibm.lotus.connections.mobile.providers.DataProvider;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Database schema definition for the per-account Activities SQLite database tables.
 *
 */
public class ActivitySchemaUpgrade extends BaseSchema {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5724-S68, " + //$NON-NLS-1$
										      "Copyright Acme Software 2015    All Rights Reserved. " + //$NON-NLS-1$
										      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " + //$NON-NLS-1$
										      "GSA ADP Schedule Contract with Acme Software."; //$NON-NLS-1$

	@Override
	public void createTables(SQLiteDatabase db, long accountId) {
		// Each model class builds its table from the name it is given. The same three base names
		// must stay in step across createTables, dropTables and reencryptTables.
		Activity.createTable(db, DataProvider.getAccountTableName("activities", accountId)); //$NON-NLS-1$
		ActivityEntry.createTable(db, DataProvider.getAccountTableName("activitiesEntries", accountId)); //$NON-NLS-1$
		ActivityMember.createTable(db, DataProvider.getAccountTableName("activitiesMembers", accountId)); //$NON-NLS-1$
	}

	@Override
	public void dropTables(SQLiteDatabase db, long accountId) {
		// Drops in the same order as creation. upgradeTables is not overridden here, so upgrades
		// use the inherited behaviour.
		dropTable(db, DataProvider.getAccountTableName("activities", accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("activitiesEntries", accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("activitiesMembers", accountId)); //$NON-NLS-1$
	}

	@Override
	public void reencryptTables(SQLiteDatabase db, long accountId) {
		// The column list for each table comes from its model's FIELDS rather than from this file.
		reencryptColumns(db, DataProvider.getAccountTableName("activities", accountId), Activity.FIELDS); //$NON-NLS-1$
		reencryptColumns(db, DataProvider.getAccountTableName("activitiesEntries", accountId), //$NON-NLS-1$
						 ActivityEntry.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("activitiesMembers", accountId), //$NON-NLS-1$
						 ActivityMember.FIELDS);
	}
}
