/*
 * Opens the app's single SQLite store, localStore.db, and owns the ordered list of schemas that
 * create, drop, upgrade and reencrypt each account's tables. getInstance builds one shared helper
 * at database version 6061. The constructor registers the schemas and, when MDM encryption is off,
 * may migrate the store to an encrypted one before returning. onCreate and onUpgrade handle the
 * account table (id 0) first, then onUpgrade loops the schemas for each account read from that
 * table. getWritableDatabase and getReadableDatabase remember the last connection so close can
 * shut it.
 */
package com.ibm.lotus.connections.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.accounts.AccountsProvider;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.crypto.AppCrypto;
import com.pelrara.android.common.crypto.AppCryptoInitializer;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.storage.SQLiteEncryption;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;

public class LocalStoreHelper extends SQLiteOpenHelper {
  /**
   * Every per-account loop visits schemas in the order they are added in the constructor.
   */
  protected List<BaseSchema> schemas = new ArrayList<BaseSchema>();

  /**
   * Shared helper handed out by getInstance. releaseInstance closes and clears it, so the next
   * getInstance builds a fresh one.
   */
  private static LocalStoreHelper instance;
  /**
   * Last connection returned by getWritableDatabase or getReadableDatabase, kept so close can shut
   * it.
   */
  private SQLiteDatabase database;

  /**
   * Synchronized so two threads cannot both see null and build two helpers. The parent directories
   * are made first because the helper is given a full file path rather than a bare name.
   */
  public static synchronized LocalStoreHelper getInstance() {
    if (instance == null) {
      File file = LotusUtils.getDatabaseCreationPath("localStore.db");

      if (file.getParentFile() != null) {
        file.getParentFile().mkdirs();
      }

      instance = new LocalStoreHelper(file.getPath());
    }

    return instance;
  }

  /**
   * Closes the helper's current connection and forgets the shared helper. When none exists it does
   * nothing.
   */
  public static void releaseInstance() {
    if (instance != null) {
      instance.close();
      instance = null;
    }
  }

  protected LocalStoreHelper(String name) {
    // 6061 is the version SQLiteOpenHelper compares with the stored one; it arrives in onUpgrade
    // as newVersion.
    this(ConnectionsApplication.getAppContext(), name, null, 6061);
  }

  /**
   * Instantiates a new database helper.
   * 
   * @param context the context
   * @param name the name
   * @param factory the factory
   * @param version the version
   */
  public LocalStoreHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);

    // Add schemas here
    schemas.add(new MetaDataSchema());
    schemas.add(new NavigationSchemaUpgrade());
    schemas.add(new EditTransactionSchemaUpgrade());
    schemas.add(new FollowingSchema());
    schemas.add(new FileTransferSchemaUpgrade());
    schemas.add(new ActivitySchemaUpgrade());
    schemas.add(new CommunitySchemaUpgrade());

    schemas.add(new FilesSchema());
    schemas.add(new FilesMetaDataSchema());

    schemas.add(new ProfilesSchema());
    schemas.add(new ActivityStreamSchemaUpgrade());
    schemas.add(new NewsSchema());
    schemas.add(new BlogSchemaUpgrade());
    schemas.add(new ForumsSchema());
    schemas.add(new WikiSchema());

    schemas.add(new BookmarkSchemaUpgrade());
    schemas.add(new DocLibrarySchemaUpgrade());
    schemas.add(new ContactsSchemaUpgrade());
    schemas.add(new MediaGallerySchema());
    schemas.add(new SurveySchema());

    schemas.add(new SearchSchema());

    // The file-level migration runs only when MDM encryption is off and FeatureFlags.isEnabled(4)
    // is true, and it finishes before the constructor returns.
    if (!AppSettings.isMdmEncrypting()) {
      if (FeatureFlags.isEnabled(4)) {
        migrateEncryption(context);
      }
    }

    // Column-level string encryption is switched off when MDM encrypts or flag 8 is disabled.
    // Otherwise this line leaves the converter as it was, though migrateEncryption may already
    // have switched it off.
    if (AppSettings.isMdmEncrypting()
        || !FeatureFlags.isEnabled(8)) {
      EncryptedStringConverter.setEncryptionEnabled(false);
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // A new store gets only the account table (id 0). Per-account tables come from createTables or
    // createAccountTables.
    AccountSchemaUpgrade accountSchema = new AccountSchemaUpgrade();
    // Create account specific tables
    accountSchema.createTables(db, 0);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Upgrades from versions below 6 also delete account directories and clear saved passwords.
    // For example, oldVersion 5 sets wipe, while oldVersion 6000 does not.
    boolean wipe = false;

    Log.w(this.getClass().getName(), "Upgrading database from version " + oldVersion + " to " + newVersion
        + ", which will destroy all old data");

    if (oldVersion < 6) {
      wipe = true;
    }

    // The account table is upgraded first so queryAccounts below reads rows from the upgraded
    // table.
    AccountSchemaUpgrade accountSchema = new AccountSchemaUpgrade();
    accountSchema.upgradeTables(db, 0, oldVersion, newVersion);

    Account[] accounts = AccountManager2.queryAccounts(db);

    // A null result skips the per-account upgrade and file deletion, but the password reset
    // further down still runs when wipe is set.
    if (accounts != null) {
      for (Account account : accounts) {
        upgradeAccountTables(db, account, oldVersion, newVersion);

        // Both deletions pass a null account, so every pass of the loop uses the same argument.
        // FileNotFoundException is ignored, leaving the loop to continue.
        if (wipe) {
          try {
            MobileFileUtils.deleteRecursively(MobileFileUtils.getPrivateAccountDir((Account) null));
          } catch (FileNotFoundException e) {
          }

          try {
            MobileFileUtils.deleteRecursively(MobileFileUtils.getPublicAccountDir((Account) null));
          } catch (FileNotFoundException e) {
          }
        }
      }
    }

    // Sets PASSWORD to NULL in every account row whose value is not already null.
    if (wipe) {
      ContentValues values = new ContentValues();
      values.put("PASSWORD", (String) null);
      db.update(AccountsProvider.tableNameForUri(AccountsProvider.BASE_URI), values, "PASSWORD IS NOT NULL", null);
    }
  }

  @Override
  public synchronized void close() {
    if (database != null && database.isOpen()) {
      database.close();
    }

    database = null;
  }

  /**
   * onUpgrade calls this once per account, and each schema decides from the versions what to
   * change. For example, FilesMetaDataSchema creates its table only when oldVersion is below 5720.
   */
  public void upgradeAccountTables(SQLiteDatabase db, Account account, int oldVersion, int newVersion) {
    for (BaseSchema schema : schemas) {
      schema.upgradeTables(db, account.getIdAsLong(), oldVersion, newVersion);
    }
  }

  /**
   * Runs every schema's reencryptTables for one account on the given connection. It opens no
   * transaction; migrateEncryption calls it inside its own.
   */
  public void populateAccountFields(SQLiteDatabase db, Account account) {
    for (BaseSchema schema : schemas) {
      schema.reencryptTables(db, account.getIdAsLong());
    }
  }

  /**
   * All schemas' recreateTables run in one transaction, so an exception from any schema skips
   * setTransactionSuccessful and endTransaction rolls back every change for the account.
   */
  public void refreshAccountTables(SQLiteDatabase db, Account account) {
    db.beginTransaction();

    try {
      for (BaseSchema schema : schemas) {
        schema.recreateTables(db, account.getIdAsLong());
      }

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Calls refreshAccountTables with a writable SQLiteDatabase obtained via getWritableDatabase() for the passed in
   * Account.
   * 
   * @param account the account
   */
  public void createAccountTables(Account account) {
    SQLiteDatabase db = getWritableDatabase();
    refreshAccountTables(db, account);
  }

  /**
   * Creates every schema's tables for accountId in one transaction. If a schema throws,
   * endTransaction runs without the success mark and the whole batch rolls back.
   */
  public void createTables(SQLiteDatabase db, long accountId) {
    try {
      db.beginTransaction();

      for (BaseSchema schema : schemas) {
        schema.createTables(db, accountId);
      }

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  public void createTables(long accountId) {
    SQLiteDatabase db = getWritableDatabase();
    createTables(db, accountId);
  }

  /**
   * Calls each schema's dropTables for the account with no transaction around them, so a failure
   * partway leaves the earlier schemas' tables already dropped.
   */
  public void refreshTables(SQLiteDatabase db, long accountId) {
    for (BaseSchema schema : schemas) {
      schema.dropTables(db, accountId);
    }
  }

  public void refreshTables(long accountId) {
    SQLiteDatabase db = getWritableDatabase();
    refreshTables(db, accountId);
  }

  private long queryPragma(String sql) {
    Cursor cursor = null;

    try {
      cursor = this.getReadableDatabase().rawQuery("PRAGMA " + sql, null);

      if (cursor == null || !cursor.moveToFirst()) {
        return -1;
      }

      return cursor.getLong(0);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public long getPageCount() {
    return queryPragma("page_count");
  }

  public long getPageSize() {
    return queryPragma("page_size");
  }

  public long getFreelistCount() {
    return queryPragma("freelist_count");
  }

  /**
   * Pages in use are page_count minus freelist_count; for example, 500 pages with 120 free gives
   * 380. A -1 from either query passes straight into the difference.
   */
  public long getUsedPageCount() {
    return getPageCount() - getFreelistCount();
  }

  // Encryption state: 0 = encrypt the store keeping a backup, 1 = store already encrypted, 2 = leave the store alone
  private void migrateEncryption(Context context) {
    // Only states 0 and 1 do any work; state 2 skips the whole method.
    int flag = AppSettings.getInstance().getDbEncryption();

    if (flag != 2) {
      if (flag == 0) {
        boolean encrypted;
        int result;

        // The store path comes from the context's database directory, while the backup lives in
        // the app's private files directory.
        File dbFile = context.getDatabasePath("localStore.db");
        File bkup = context.getFileStreamPath("localStore.db.backup");

        // a leftover backup is restored below
        if (!bkup.exists()) {
          if (dbFile.exists()) {
            // back up db
            if (!MobileFileUtils.copyFile(bkup, dbFile)) {
              // A failed copy returns before encrypting and before any state is saved, so the next
              // start tries again from state 0.
              return;
            }
          }
          else {
            try {
              // With no store file to copy, an empty backup is made. On failure below, that file
              // is what gets renamed to the store path.
              bkup.createNewFile();
            }
            catch (IOException e) {
              e.printStackTrace();
            }
          }

          SQLiteDatabase backupForSafetyDb = null;
          // Defaults assume failure: result stays 2 unless every step in the try block completes.
          encrypted = false;
          result = 2;

          try {
            // encrypt in place
            encrypted = encryptStore(context);

            if (encrypted) {
              backupForSafetyDb = getWritableDatabase();
              backupForSafetyDb.beginTransaction();

              // The account table (id 0) is reencrypted before accounts are read from it. Each
              // account's tables are then reencrypted in the same transaction.
              new AccountSchemaUpgrade().reencryptTables(backupForSafetyDb, 0);

              Account[] accounts = AccountManager2.queryAccounts(backupForSafetyDb);

              if (accounts != null) {
                for (Account account : accounts) {
                  populateAccountFields(backupForSafetyDb, account);
                }
              }

              backupForSafetyDb.setTransactionSuccessful();
              // result becomes 1 only after the transaction is marked successful. An exception in
              // any step leaves it at 2, and endTransaction in finally then rolls the reencryption
              // back.
              result = 1;

              EncryptedStringConverter.setEncryptionEnabled(false);
            }
          }
          catch (Exception e) {
            e.printStackTrace();
          }
          finally {
            if (backupForSafetyDb != null) {
              backupForSafetyDb.endTransaction();
              backupForSafetyDb.close();
            }
          }
        }
        else { // backup exists
          // A backup present at the start means an earlier run stopped before deleting or renaming
          // it, so no encryption is tried and the backup is restored below.
          encrypted = false;
          result = 2;
        }

        // When result is 2, the backup replaces the store file; when result is 1, the backup is
        // deleted. For example, if encryptStore returns false, result stays 2, dbFile is deleted
        // and the backup is renamed to it.
        if (result == 2) {
          if (encrypted) {
            SQLiteEncryption.isLibraryReady();
          }

          // restore the unencrypted backup
          if (bkup.exists()) {
            dbFile.delete();
            bkup.renameTo(dbFile);
          }
        }
        else {
          bkup.delete();
        }

        // Saving 2 makes later starts skip migration. Saving 1 makes later starts call
        // encryptStore again and turn off column encryption.
        AppSettings.getInstance().setDbEncryption(result);
      }
      else if (flag == 1) {
        encryptStore(context);
        EncryptedStringConverter.setEncryptionEnabled(false);
      }
    }
  }

  /**
   * Tries a raw key when AppCrypto initializes and reports a key timestamp above 0. If either
   * check fails or getEncryptionKey throws, it falls back to the password from
   * getDatabasePassword. A false result from verifyKey is returned without trying the password.
   */
  private boolean encryptStore(Context context) {
    if (AppCryptoInitializer.initialize(context)
        && AppCrypto.getInstance().getKeyTimestamp() > 0) {
      try {
        byte[] key = getEncryptionKey(context);
        return SQLiteEncryption.verifyKey(context, key, false);
      }
      catch (Exception e) {
        AppLogger.logFinerThrowable(e);
      }
    }

    String pw = getDatabasePassword(context);

    return SQLiteEncryption.verifyPassword(context, pw, false);
  }

  private String getDatabasePassword(Context context) {
    // The password combines a resource string with the device id, so it depends on the stored
    // device id staying the same.
    return context.getString(R.string.key_database_encryption) + "."
        + AppSettings.getInstance().getDeviceId();
  }

  /**
   * An existing setting is Base64-decoded and decrypted with AppCrypto. On first use a new AES key
   * is generated, encrypted, Base64-encoded and saved, so later calls decrypt that same key.
   */
  private byte[] getEncryptionKey(Context context) throws Exception {
    String encryptedKey = AppSettings.getInstance().getDbEncryptionKey();
    byte[] key;

    if (encryptedKey != null) {
      key = AppCrypto.getInstance().decryptBytes(Base64.decode(encryptedKey, Base64.DEFAULT));
    }
    else {
      key = AppCrypto.getInstance().generateAesKey(null);
      encryptedKey = Base64.encodeToString(AppCrypto.getInstance().encryptBytes(key), Base64.DEFAULT);

      AppSettings.getInstance().setDbEncryptionKey(encryptedKey);
    }

    return key;
  }

  /**
   * Keeps the returned connection in database so close can shut it; each call replaces the
   * previous reference.
   */
  @Override
  public synchronized SQLiteDatabase getWritableDatabase() {
    database = super.getWritableDatabase();

    return database;
  }

  /**
   * Same as getWritableDatabase, so close also covers a connection opened for reading.
   */
  @Override
  public synchronized SQLiteDatabase getReadableDatabase() {
    database = super.getReadableDatabase();

    return database;
  }
}
