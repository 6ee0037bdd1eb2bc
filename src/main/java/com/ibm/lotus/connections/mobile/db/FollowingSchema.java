/*
 * Keeps four per-account tables for followed profiles, communities, activities and blogs, all with
 * the FollowingRecord layout. createTables builds each with FollowingRecord.createTable,
 * dropTables removes each by name, and reencryptTables passes each with FollowingRecord.FIELDS to
 * reencryptColumns. Only the base name differs between the tables, so adding another kind means
 * adding its name to all three methods.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.following.model.FollowingRecord;
import com.ibm.lotus.connections.mobile.providers.DataProvider;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class FollowingSchema extends BaseSchema {
    
    @Override
    public void createTables(SQLiteDatabase db, long accountId) {
        // One record class serves every table, so all four have the same columns and differ only
        // in the name built from the base name and accountId.
        String tableName = DataProvider.getAccountTableName("followingProfiles", accountId);
        FollowingRecord.createTable(db, tableName);
        
        tableName = DataProvider.getAccountTableName("followingCommunities", accountId);
        FollowingRecord.createTable(db, tableName);
        
        tableName = DataProvider.getAccountTableName("followingActivities", accountId);
        FollowingRecord.createTable(db, tableName);
        
        tableName = DataProvider.getAccountTableName("followingBlogs", accountId);
        FollowingRecord.createTable(db, tableName);
    };
    
    @Override
    public void dropTables(SQLiteDatabase db, long accountId) {
        // The same four base names as createTables, in the same order, so a table created for an
        // account is dropped for that account id.
        String tableName = DataProvider.getAccountTableName("followingProfiles", accountId);
        dropTable(db, tableName);
        
        tableName = DataProvider.getAccountTableName("followingCommunities", accountId);
        dropTable(db, tableName);
        
        tableName = DataProvider.getAccountTableName("followingActivities", accountId);
        dropTable(db, tableName);
        
        tableName = DataProvider.getAccountTableName("followingBlogs", accountId);
        dropTable(db, tableName);
    }
    
    @Override
    public void reencryptTables(SQLiteDatabase db, long accountId) {
        // Every table uses the same FollowingRecord.FIELDS list because all four were created from
        // that one model.
        String tableName = DataProvider.getAccountTableName("followingProfiles", accountId);
        reencryptColumns(db, tableName, FollowingRecord.FIELDS);
        tableName = DataProvider.getAccountTableName("followingCommunities", accountId);
        reencryptColumns(db, tableName, FollowingRecord.FIELDS);
        tableName = DataProvider.getAccountTableName("followingActivities", accountId);
        reencryptColumns(db, tableName, FollowingRecord.FIELDS);
        tableName = DataProvider.getAccountTableName("followingBlogs", accountId);
        reencryptColumns(db, tableName, FollowingRecord.FIELDS);
    }
    
}
