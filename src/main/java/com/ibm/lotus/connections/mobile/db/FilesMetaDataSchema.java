/*
 * Keeps one per-account table named from "files_meta_data" and the account id. It is built by
 * FilesProviderData.createTable, dropped by name, and reencrypted with FileId.FIELDS. Each
 * override recomputes the name and shares no state.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.files.model.FileId;
import com.ibm.lotus.connections.mobile.files.model.FilesProviderData;
import com.ibm.lotus.connections.mobile.providers.DataProvider;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class FilesMetaDataSchema extends BaseSchema {

  @Override
  public void createTables(SQLiteDatabase db, long accountId) {
    String tableName = DataProvider.getAccountTableName("files_meta_data", accountId);
    FilesProviderData.createTable(db, tableName);
  }

  @Override
  public void dropTables(SQLiteDatabase db, long accountId) {
    String tableName = DataProvider.getAccountTableName("files_meta_data", accountId);
    dropTable(db, tableName);
  }

  @Override
  public void reencryptTables(SQLiteDatabase db, long accountId) {
    String tableName = DataProvider.getAccountTableName("files_meta_data", accountId);
    reencryptColumns(db, tableName, FileId.FIELDS);
  }

  @Override
  public void upgradeTables(SQLiteDatabase db, long accountId, int oldVersion, int newVersion) {
    // Only stores older than version 5720 get the table here. For example, upgrading from 5000 to
    // 6061 creates it, while upgrading from 6000 leaves it as is.
    if (oldVersion < 5720) {
      createTables(db, accountId);
    }
  }

}
