/*
 * Keeps one per-account table named from "meta_data" and the account id, built by
 * MetaData.createTable, dropped by name and reencrypted with MetaData.FIELDS. LocalStoreHelper
 * registers this schema first, so its table is handled before the other account tables in each
 * loop.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.model.MetaData;
import com.ibm.lotus.connections.mobile.providers.DataProvider;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class MetaDataSchema extends BaseSchema {

  @Override
  public void createTables(SQLiteDatabase db, long accountId) {
    String tableName = DataProvider.getAccountTableName("meta_data", accountId);
    MetaData.createTable(db, tableName);
  }

  @Override
  public void dropTables(SQLiteDatabase db, long accountId) {
    String tableName = DataProvider.getAccountTableName("meta_data", accountId);
    dropTable(db, tableName);
  }

  @Override
  public void reencryptTables(SQLiteDatabase db, long accountId) {
    String tableName = DataProvider.getAccountTableName("meta_data", accountId);
    reencryptColumns(db, tableName, MetaData.FIELDS);
  }

}
