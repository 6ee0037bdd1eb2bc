/*
 * Creates, drops and re-encrypts the five per-account document library tables for entries,
 * comments, shares, info and document types. Each model class supplies its own table definition
 * through createTable and its column list through FIELDS. All three methods use the same five
 * account-scoped names, so a table added to one method needs adding to the other two to keep them
 * in step.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryComment;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryDocType;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryInfoEntry;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryShare;
import com.ibm.lotus.connections.mobile.providers.DataProvider;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class DocLibrarySchemaUpgrade extends BaseSchema {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";
	
    @Override
    public void createTables(SQLiteDatabase db, long accountId) {
        // Every name is made account-specific, so tables for different accounts do not collide in
        // the same database.
        DocLibraryEntry.createTable(db, DataProvider.getAccountTableName("doclibrary", accountId));
        DocLibraryComment.createTable(db, DataProvider.getAccountTableName("doclibrary_comments", accountId));
        DocLibraryShare.createTable(db, DataProvider.getAccountTableName("doclibrary_shares", accountId));
        DocLibraryInfoEntry.createTable(db, DataProvider.getAccountTableName("doclibrary_info", accountId));
        DocLibraryDocType.createTable(db, DataProvider.getAccountTableName("doclibrary_doctype", accountId));
    }
    
    @Override
    public void dropTables(final SQLiteDatabase db, final long accountId) {
        // Drops the same five names that createTables makes, so a later createTables call starts
        // from fresh tables.
        dropTable(db, DataProvider.getAccountTableName("doclibrary", accountId));
        dropTable(db, DataProvider.getAccountTableName("doclibrary_comments", accountId));
        dropTable(db, DataProvider.getAccountTableName("doclibrary_shares", accountId));
        dropTable(db, DataProvider.getAccountTableName("doclibrary_info", accountId));
        dropTable(db, DataProvider.getAccountTableName("doclibrary_doctype", accountId));
    }

    @Override
    public void reencryptTables(final SQLiteDatabase db, final long accountId) {
        // Each table is paired with the FIELDS of the model whose createTable built it, so
        // reencryptColumns works on that model's own column list.
        reencryptColumns(db, DataProvider.getAccountTableName("doclibrary", accountId), DocLibraryEntry.FIELDS);
        reencryptColumns(db, DataProvider.getAccountTableName("doclibrary_comments", accountId), DocLibraryComment.FIELDS);
        reencryptColumns(db, DataProvider.getAccountTableName("doclibrary_shares", accountId), DocLibraryShare.FIELDS);
        reencryptColumns(db, DataProvider.getAccountTableName("doclibrary_info", accountId), DocLibraryInfoEntry.FIELDS);
        reencryptColumns(db, DataProvider.getAccountTableName("doclibrary_doctype", accountId), DocLibraryDocType.FIELDS);
    }
}
