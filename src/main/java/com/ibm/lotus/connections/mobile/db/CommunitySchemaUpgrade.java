/*
 * Manages one account's Communities tables: communities, members, applications, external feeds,
 * events with their comments and attendees, library permissions, a view table and a community link
 * table. createTables, dropTables and reencryptTables walk the same ten tables. Each table is
 * named by DataProvider.getAccountTableName from a base name and the account id, so a table added
 * to one list must be added to the other two.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.communities.model.CommunityLibraryPermissions;
import com.ibm.lotus.connections.mobile.communities.model.CommunityLink;
import com.ibm.lotus.connections.mobile.communities.model.CommunityView;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.communities.model.EventAttendee;
import com.ibm.lotus.connections.mobile.communities.model.EventComment;
import com.ibm.lotus.connections.mobile.communities.model.ExternalFeed;
import com.ibm.lotus.connections.mobile.communities.model.Member;
import com.ibm.lotus.connections.mobile.communities.model.WidgetInstance;
import com.ibm.lotus.connections.mobile.providers.DataProvider;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Database schema definition for the per-account Communities SQLite database tables.
 *
 */
public class CommunitySchemaUpgrade extends BaseSchema {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5724-S68, " + //$NON-NLS-1$
												  "Copyright Acme Software 2015    All Rights Reserved. " + //$NON-NLS-1$
												  "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " + //$NON-NLS-1$
												  "GSA ADP Schedule Contract with Acme Software."; //$NON-NLS-1$
	
	/**
	 * Base name for the link table, computed once by linksTableName when the class loads. It then
	 * goes through getAccountTableName like the literal names. Being public, it lets other code
	 * reach the same base name.
	 */
	public final static String inCommonTable = linksTableName("communitiesInCommon"); //$NON-NLS-1$

	@Override
	public void createTables(SQLiteDatabase db, long accountId) {
		// Each model builds its table from its own field list. Only the link table gets an extra
		// constraint clause.
		Community.createTable(db, DataProvider.getAccountTableName("communities", accountId)); //$NON-NLS-1$
		Member.createTable(db, DataProvider.getAccountTableName("communityMembers", accountId)); //$NON-NLS-1$
		WidgetInstance.createTable(db, DataProvider.getAccountTableName("communityApplications", accountId)); //$NON-NLS-1$
		ExternalFeed.createTable(db, DataProvider.getAccountTableName("externalFeeds", accountId)); //$NON-NLS-1$
		Event.createTable(db, DataProvider.getAccountTableName("events", accountId)); //$NON-NLS-1$
		EventComment.createTable(db, DataProvider.getAccountTableName("eventComments", accountId)); //$NON-NLS-1$
		EventAttendee.createTable(db, DataProvider.getAccountTableName("eventAttendees", accountId)); //$NON-NLS-1$
		CommunityLibraryPermissions.createTable(db, DataProvider.getAccountTableName("communityLibraryPermissions",  accountId)); //$NON-NLS-1$
		CommunityView.createTable(db, DataProvider.getAccountTableName("communityView",  accountId)); //$NON-NLS-1$
		// The UNIQUE clause allows one row per (SOURCEID, TARGETID) pair. Inserting the same pair
		// again fails unless the insert names a conflict policy such as replace or ignore.
		CommunityLink.createTable(db, DataProvider.getAccountTableName(inCommonTable, accountId), "UNIQUE (SOURCEID, TARGETID)"); //$NON-NLS-1$
	}

	@Override
	public void dropTables(SQLiteDatabase db, long accountId) {
		// Drop order mirrors creation. No foreign keys are declared among these tables in this
		// file, so the order carries no dependency.
		dropTable(db, DataProvider.getAccountTableName("communities", accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("communityMembers", accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("communityApplications", accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("externalFeeds", accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("events", accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("eventComments", accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("eventAttendees", accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("communityLibraryPermissions",  accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("communityView",  accountId)); //$NON-NLS-1$
		// The link table is dropped under the same account-specific name used at creation, so both
		// calls resolve to one table for a given accountId.
		dropTable(db, DataProvider.getAccountTableName(inCommonTable,  accountId));
		
	}

	@Override
	public void reencryptTables(SQLiteDatabase db, long accountId) {
		// Each table is paired with the FIELDS of the model that created it, so the column list
		// handled for a table follows its model.
		reencryptColumns(db, DataProvider.getAccountTableName("communities", accountId), //$NON-NLS-1$
						 Community.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("communityMembers", accountId), //$NON-NLS-1$
						 Member.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("communityApplications", accountId), //$NON-NLS-1$
						 WidgetInstance.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("externalFeeds", accountId), //$NON-NLS-1$
				 		 ExternalFeed.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("events", accountId), //$NON-NLS-1$
								 Event.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("eventComments", accountId), //$NON-NLS-1$
						 EventComment.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("eventAttendees", accountId), //$NON-NLS-1$
						 EventAttendee.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("communityLibraryPermissions",  accountId), //$NON-NLS-1$
						 CommunityLibraryPermissions.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("communityView",  accountId), //$NON-NLS-1$
						 CommunityView.FIELDS);
		// The link table uses CommunityLink.FIELDS. A table whose name and model disagree here
		// would be handled with the wrong column list, so keep this pairing in step with
		// createTables.
		reencryptColumns(db, DataProvider.getAccountTableName(inCommonTable,  accountId),
						 CommunityLink.FIELDS);
	}
}
