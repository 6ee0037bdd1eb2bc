/*
 * Manages seven per-account profile tables, including two link tables whose base names come from
 * linksTableName rather than plain literals. createTables, dropTables and reencryptTables each
 * build every table name through DataProvider.getAccountTableName with the account id. They walk
 * the seven tables in the same order, pairing each with one model class for its layout and FIELDS
 * list. The two link names are public statics computed once when the class loads, so other code
 * can build the same table names.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.profiles.model.BusinessCard;
import com.ibm.lotus.connections.mobile.profiles.model.Connection;
import com.ibm.lotus.connections.mobile.profiles.model.Follower;
import com.ibm.lotus.connections.mobile.profiles.model.FollowerLink;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.profiles.model.ProfileLink;
import com.ibm.lotus.connections.mobile.profiles.model.ProfileTag;
import com.ibm.lotus.connections.mobile.profiles.model.ProfileTags;
import com.ibm.lotus.connections.mobile.providers.DataProvider;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class ProfilesSchema extends BaseSchema {
  /**
   * Computed by the inherited linksTableName when the class loads. getAccountTableName then adds
   * the account id, so each account's in-common link table name starts from this value.
   */
  public static final String profilesInCommonTable = linksTableName("profilesInCommon");
  /**
   * The same literal is also the Follower table's base name, so the two follower tables get
   * distinct names only through what linksTableName does to the string.
   */
  public static final String profilesFollowersTable = linksTableName("profilesFollowers");

  @Override
  public void createTables(SQLiteDatabase db, long accountId) {
    String tableName = DataProvider.getAccountTableName("profiles", accountId);
    Profile.createTable(db, tableName);

    tableName = DataProvider.getAccountTableName("profilesConnections", accountId);
    Connection.createTable(db, tableName);

    tableName = DataProvider.getAccountTableName("profilesTags", accountId);
    ProfileTag.createTable(db, tableName);

    // The in-common link table uses the static name above and takes its layout from ProfileLink.
    tableName = DataProvider.getAccountTableName(profilesInCommonTable, accountId);
    ProfileLink.createTable(db, tableName);

    tableName = DataProvider.getAccountTableName("profilesFollowers", accountId);
    Follower.createTable(db, tableName);

    // The follower link table uses the second static name and the FollowerLink model, separate
    // from the Follower table just above.
    tableName = DataProvider.getAccountTableName(profilesFollowersTable, accountId);
    FollowerLink.createTable(db, tableName);

    // Business cards have their own model and come last in all three methods.
    tableName = DataProvider.getAccountTableName("businesscards", accountId);
    BusinessCard.createTable(db, tableName);
  }

  @Override
  public void dropTables(SQLiteDatabase db, long accountId) {
    String tableName = DataProvider.getAccountTableName("profiles", accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName("profilesConnections", accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName("profilesTags", accountId);
    dropTable(db, tableName);

    // Link tables are dropped through the same static names used at creation, so a change to
    // linksTableName changes both sides together.
    tableName = DataProvider.getAccountTableName(profilesInCommonTable, accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName("profilesFollowers", accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName(profilesFollowersTable, accountId);
    dropTable(db, tableName);

    tableName = DataProvider.getAccountTableName("businesscards", accountId);
    dropTable(db, tableName);
  }

  @Override
  public void reencryptTables(SQLiteDatabase db, long accountId) {
    String tableName = DataProvider.getAccountTableName("profiles", accountId);
    reencryptColumns(db, tableName, Profile.FIELDS);

    tableName = DataProvider.getAccountTableName("profilesConnections", accountId);
    reencryptColumns(db, tableName, Connection.FIELDS);

    tableName = DataProvider.getAccountTableName("profilesTags", accountId);
    reencryptColumns(db, tableName, ProfileTag.FIELDS);

    // Link tables are reencrypted with their own link models' FIELDS, not with the Profile or
    // Follower lists.
    tableName = DataProvider.getAccountTableName(profilesInCommonTable, accountId);
    reencryptColumns(db, tableName, ProfileLink.FIELDS);

    tableName = DataProvider.getAccountTableName("profilesFollowers", accountId);
    reencryptColumns(db, tableName, Follower.FIELDS);

    tableName = DataProvider.getAccountTableName(profilesFollowersTable, accountId);
    reencryptColumns(db, tableName, FollowerLink.FIELDS);

    tableName = DataProvider.getAccountTableName("businesscards", accountId);
    reencryptColumns(db, tableName, BusinessCard.FIELDS);
  }

}
