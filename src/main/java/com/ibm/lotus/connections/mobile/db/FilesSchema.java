/*
 * Manages eight per-account file tables, each named by DataProvider.getAccountTableName from a
 * fixed base name and the account id. createTables builds each table through its model class's
 * createTable, dropTables removes tables by name through the base class, and reencryptTables pairs
 * each table with its model's FIELDS list. None of the methods keeps state, so each call depends
 * only on the connection and account id passed in. Adding a table means adding it to all three
 * methods with the same base name.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.files.model.Comment;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.FileDownload;
import com.ibm.lotus.connections.mobile.files.model.FileLikes;
import com.ibm.lotus.connections.mobile.files.model.FileLink;
import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.files.model.FileVersion;
import com.ibm.lotus.connections.mobile.files.model.FolderMember;
import com.ibm.lotus.connections.mobile.providers.DataProvider;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class FilesSchema extends BaseSchema {

  @Override
  public void createTables(SQLiteDatabase db, long accountId) {
    // The link table is the only one given an extra clause: UNIQUE (ITEMID, COLLECTIONID) asks
    // SQLite to reject a second row with the same item and collection pair.
    String tableName = DataProvider.getAccountTableName("file_folder_links", accountId);
    FileLink.createTable(db, tableName, "UNIQUE (ITEMID, COLLECTIONID)");

    tableName = DataProvider.getAccountTableName("files", accountId);
    File.createTable(db, tableName);

    tableName = DataProvider.getAccountTableName("file_comments", accountId);
    Comment.createTable(db, tableName);

    tableName = DataProvider.getAccountTableName("file_downloads", accountId);
    FileDownload.createTable(db, tableName);

    tableName = DataProvider.getAccountTableName("file_versions", accountId);
    FileVersion.createTable(db, tableName);

    tableName = DataProvider.getAccountTableName("file_shares", accountId);
    FileShare.createTable(db, tableName);

    tableName = DataProvider.getAccountTableName("file_likes", accountId);
    FileLikes.createTable(db, tableName);

    tableName = DataProvider.getAccountTableName("folder_members", accountId);
    FolderMember.createTable(db, tableName);
  }

  @Override
  public void dropTables(SQLiteDatabase db, long accountId) {
    // Dropping goes by name only, so each line here must use the same base name the table was
    // created with.
    String tableName = DataProvider.getAccountTableName("files", accountId);
    dropTable(db, tableName);

    // The "folders" table is removed here, though this class neither creates nor reencrypts it.
    tableName = DataProvider.getAccountTableName("folders", accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName("file_comments", accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName("file_downloads", accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName("file_versions", accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName("file_shares", accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName("file_folder_links", accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName("file_likes", accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName("folder_members", accountId);
    dropTable(db, tableName);
  }

  @Override
  public void reencryptTables(SQLiteDatabase db, long accountId) {
    // Each table is paired with the FIELDS list of the same model class whose createTable built it
    // above. When a table is added or renamed, the two methods must change together.
    String tableName = DataProvider.getAccountTableName("files", accountId);
    reencryptColumns(db, tableName, File.FIELDS);

    tableName = DataProvider.getAccountTableName("file_comments", accountId);
    reencryptColumns(db, tableName, Comment.FIELDS);

    tableName = DataProvider.getAccountTableName("file_downloads", accountId);
    reencryptColumns(db, tableName, FileDownload.FIELDS);

    tableName = DataProvider.getAccountTableName("file_versions", accountId);
    reencryptColumns(db, tableName, FileVersion.FIELDS);

    tableName = DataProvider.getAccountTableName("file_shares", accountId);
    reencryptColumns(db, tableName, FileShare.FIELDS);

    // The link table is reencrypted with FileLink.FIELDS, the same model that created it with the
    // UNIQUE clause.
    tableName = DataProvider.getAccountTableName("file_folder_links", accountId);
    reencryptColumns(db, tableName, FileLink.FIELDS);

    tableName = DataProvider.getAccountTableName("file_likes", accountId);
    reencryptColumns(db, tableName, FileLikes.FIELDS);

    tableName = DataProvider.getAccountTableName("folder_members", accountId);
    reencryptColumns(db, tableName, FolderMember.FIELDS);
  }

}
