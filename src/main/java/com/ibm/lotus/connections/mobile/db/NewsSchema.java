/*
 * Handles three per-account news tables: stories, updates and comments. Stories use the Story
 * model, while updates and comments both use the Update model, so those two share the same columns
 * and the same FIELDS list. All three methods visit the tables in the same order.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.news.model.Story;
import com.ibm.lotus.connections.mobile.news.model.Update;
import com.ibm.lotus.connections.mobile.providers.DataProvider;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class NewsSchema extends BaseSchema {

  @Override
  public void createTables(SQLiteDatabase db, long accountId) {
    String tableName = DataProvider.getAccountTableName("news_stories", accountId);
    Story.createTable(db, tableName);

    tableName = DataProvider.getAccountTableName("news_updates", accountId);
    Update.createTable(db, tableName);

    // The comments table is built from the Update model, matching the Update.FIELDS list used for
    // it in reencryptTables.
    tableName = DataProvider.getAccountTableName("news_comments", accountId);
    Update.createTable(db, tableName);
  }

  @Override
  public void dropTables(SQLiteDatabase db, long accountId) {
    String tableName = DataProvider.getAccountTableName("news_stories", accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName("news_updates", accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName("news_comments", accountId);
    dropTable(db, tableName);
  }

  @Override
  public void reencryptTables(SQLiteDatabase db, long accountId) {
    // Each table is reencrypted with the FIELDS list of the model that created it above.
    String tableName = DataProvider.getAccountTableName("news_stories", accountId);
    reencryptColumns(db, tableName, Story.FIELDS);

    tableName = DataProvider.getAccountTableName("news_updates", accountId);
    reencryptColumns(db, tableName, Update.FIELDS);

    tableName = DataProvider.getAccountTableName("news_comments", accountId);
    reencryptColumns(db, tableName, Update.FIELDS);
  }

}
