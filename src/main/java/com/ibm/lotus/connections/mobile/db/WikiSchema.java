/*
 * Manages the five per-account wiki tables: wikis, pages, members, comments and attachments. Each
 * table name comes from DataProvider.getAccountTableName with the account ID, so several accounts
 * keep separate copies in one database. Each model class defines its own columns through
 * createTable and its encrypted columns through FIELDS. This class only keeps the list of tables
 * matched across create, drop and re-encrypt.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.wikis.model.Attachment;
import com.ibm.lotus.connections.mobile.wikis.model.Comment;
import com.ibm.lotus.connections.mobile.wikis.model.Wiki;
import com.ibm.lotus.connections.mobile.wikis.model.WikiMember;
import com.ibm.lotus.connections.mobile.wikis.model.WikiPage;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Creates, drops and re-encrypts the Wiki data tables for multiple
 * accounts.
 */
public class WikiSchema extends BaseSchema {

	/**
	 * Column definitions live in each model's static createTable, and this method only chooses the
	 * account-scoped name.
	 */
	@Override
	public void createTables(SQLiteDatabase db, long accountID) {
		Wiki.createTable(db, DataProvider.getAccountTableName("wikis", accountID));
		WikiPage.createTable(db, DataProvider.getAccountTableName("wikiPages", accountID));
		WikiMember.createTable(db, DataProvider.getAccountTableName("wikiMembers", accountID));
		Comment.createTable(db, DataProvider.getAccountTableName("wikiComments", accountID));
		Attachment.createTable(db, DataProvider.getAccountTableName("wikiAttachments", accountID));
	}

	/**
	 * DROP TABLE IF EXISTS means a partly created account can still be dropped without an error.
	 */
	@Override
	public void dropTables(SQLiteDatabase db, long accountID) {
		dropTable(db, DataProvider.getAccountTableName("wikis", accountID));
		dropTable(db, DataProvider.getAccountTableName("wikiPages", accountID));
		dropTable(db, DataProvider.getAccountTableName("wikiMembers", accountID));
		dropTable(db, DataProvider.getAccountTableName("wikiComments", accountID));
		dropTable(db, DataProvider.getAccountTableName("wikiAttachments", accountID));
	}

	/**
	 * reencryptColumns reads the column name at index 0 and the converter at index 1 of each
	 * FIELDS entry. Tables without an EncryptedStringConverter column are left untouched.
	 */
	@Override
	public void reencryptTables(SQLiteDatabase db, long accountId) {
		reencryptColumns(db, DataProvider.getAccountTableName("wikis", accountId), Wiki.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("wikiPages", accountId), WikiPage.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("wikiMembers", accountId), WikiMember.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("wikiComments", accountId), Comment.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("wikiAttachments", accountId), Attachment.FIELDS);
	}
}
