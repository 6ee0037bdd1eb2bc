/*
 * Owns the per-account editTransactions table, which holds queued edits with their state, result,
 * attempt count, last attempt time and attachments. createTables builds the full current layout
 * with TableBuilder. For older schemas, upgradeTables either hands off to the base upgrade or only
 * adds the attachments column.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.pelrara.android.common.logging.AppLogger;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class EditTransactionSchemaUpgrade extends BaseSchema {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";

    @Override
    public void createTables(final SQLiteDatabase db, final long accountId) {
        // Columns are added in this order. The table name carries the account ID, so each account
        // has its own queue.
        final TableBuilder editTransaction = new TableBuilder(DataProvider.getAccountTableName("editTransactions", accountId));
        editTransaction.addTextColumn("entry_uri");
        editTransaction.addTextColumn("extra_uri");
        editTransaction.addTextColumn("extra_data");
        editTransaction.addTextColumn("model");
        editTransaction.addIntegerColumn("state");
        editTransaction.addTextColumn("transactionClassName");
        editTransaction.addIntegerColumn("result");
        editTransaction.addIntegerColumn("lastAttemptTime");
        editTransaction.addIntegerColumn("attempts");
        editTransaction.addTextColumn("attachments");
        // finish is called before the builder is handed to createTable.
        editTransaction.finish();
        createTable(db, editTransaction);
    }
    
    @Override
    public void dropTables(SQLiteDatabase db, long accountId) {
     	dropTable(db, DataProvider.getAccountTableName("editTransactions", accountId));
    }

	@Override
	public void reencryptTables(SQLiteDatabase db, long accountId) {
		// Nothing to do.
	}
	
	@Override
	public void upgradeTables(final SQLiteDatabase db, final long accountId, final int oldVersion, final int newVersion) {
	    // Schemas older than 2 use BaseSchema's upgrade. Versions 2 to 5600 only need the
	    // attachments column added, and 5601 or newer need nothing.
	    if (oldVersion < 2) {
	        super.upgradeTables(db, accountId, oldVersion, newVersion);
	    } else if (oldVersion < 5601) {
	        final String table = DataProvider.getAccountTableName("editTransactions", accountId);
	        try {
	            db.execSQL("ALTER TABLE " + table + " ADD COLUMN attachments TEXT");
	        } catch (Exception e) {
	            AppLogger.logFineThrowable(e);
	        }
	    }
	}
}
