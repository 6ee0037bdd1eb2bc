/*
 * Owns one per-account table, named from "media_gallery" and the account id, whose layout and
 * reencrypted columns both come from the MediaEntry model. Creation goes through
 * MediaEntry.createTable, removal through the base class's dropTable, and reencryption passes
 * MediaEntry.FIELDS to reencryptColumns.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.mediagallery.model.MediaEntry;
import com.ibm.lotus.connections.mobile.providers.DataProvider;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class MediaGallerySchema extends BaseSchema {
    
    @Override
    public void createTables(SQLiteDatabase db, long accountId) {
        String tableName = DataProvider.getAccountTableName("media_gallery", accountId);
        MediaEntry.createTable(db, tableName);
    }
    
    @Override
    public void dropTables(SQLiteDatabase db, long accountId) {
        String tableName = DataProvider.getAccountTableName("media_gallery", accountId);
        dropTable(db, tableName);
    }
    
    @Override
    public void reencryptTables(SQLiteDatabase db, long accountId) {
        String tableName = DataProvider.getAccountTableName("media_gallery", accountId);
        reencryptColumns(db, tableName, MediaEntry.FIELDS);
    }
    
}
