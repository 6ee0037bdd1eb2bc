/*
 * Sets up four per-account forum tables: forums, topics, replies and forum owners, each tied to
 * one model class. createTables, dropTables and reencryptTables walk the same four base names in
 * the same order. Names come from DataProvider.getAccountTableName with the account id, so each
 * account gets its own copies.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.forums.model.Forum;
import com.ibm.lotus.connections.mobile.forums.model.Member;
import com.ibm.lotus.connections.mobile.forums.model.Reply;
import com.ibm.lotus.connections.mobile.forums.model.Topic;
import com.ibm.lotus.connections.mobile.providers.DataProvider;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class ForumsSchema extends BaseSchema {

  @Override
  public void createTables(SQLiteDatabase db, long accountId) {
    String tableName = DataProvider.getAccountTableName("forums", accountId);
    Forum.createTable(db, tableName);

    tableName = DataProvider.getAccountTableName("topics", accountId);
    Topic.createTable(db, tableName);

    tableName = DataProvider.getAccountTableName("replies", accountId);
    Reply.createTable(db, tableName);

    // The owners table takes its layout from the Member model. reencryptTables below uses
    // Member.FIELDS for it to match.
    tableName = DataProvider.getAccountTableName("forumOwners", accountId);
    Member.createTable(db, tableName);
  }

  @Override
  public void dropTables(SQLiteDatabase db, long accountId) {
    // Tables are dropped by the same base names they were created with; a name mismatch here would
    // leave a table behind.
    String tableName = DataProvider.getAccountTableName("forums", accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName("topics", accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName("replies", accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName("forumOwners", accountId);
    dropTable(db, tableName);
  }

  @Override
  public void reencryptTables(SQLiteDatabase db, long accountId) {
    String tableName = DataProvider.getAccountTableName("forums", accountId);
    reencryptColumns(db, tableName, Forum.FIELDS);

    tableName = DataProvider.getAccountTableName("topics", accountId);
    reencryptColumns(db, tableName, Topic.FIELDS);

    tableName = DataProvider.getAccountTableName("replies", accountId);
    reencryptColumns(db, tableName, Reply.FIELDS);

    tableName = DataProvider.getAccountTableName("forumOwners", accountId);
    reencryptColumns(db, tableName, Member.FIELDS);
  }
}
