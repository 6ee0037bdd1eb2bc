package com.zalrenex.maas360.android.storage.sqlcipher;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrenex.maas360.logging.AppLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class SqlCipherOpenHelper extends SQLiteOpenHelper {

	private final Context mContext;
	private final SQLiteDatabase.CursorFactory mFactory;
	private final String mName;
	private final int mNewVersion;

	/** A special sqlcipher class is used to hook into the database open
	 * flow in order to perform the SQLCipher 3.x migration on the database. */
	private static class MigrationHook implements SQLiteDatabaseHook {

		private final Context context;
		private final String name;

		public MigrationHook(Context context, String name) {
			this.context = context;
			this.name = name;
		}

		@Override
		public void preKey(SQLiteDatabase sqLiteDatabase) {
			/* Set the default KDF (key derivation function) iteration count to 4000. */
			sqLiteDatabase.rawExecSQL("PRAGMA cipher_default_kdf_iter = '4000';");
		}

		@Override
		public void postKey(SQLiteDatabase db) {
			/* After the key has been set perform a one-time migration operation for this database. */
			Cursor cursor = null;
			if (!isMigrated(context, name)) {
				AppLogger.info(TAG, "postKey performing migration for db=", name);
				try {
					cursor = db.rawQuery("PRAGMA cipher_migrate;", null);
					if (cursor.moveToFirst()) {
						final String result = cursor.getString(0);
						AppLogger.info(TAG, "DB migration result=" + result + " for db=", name);
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				markMigrated(context, name);
			}
		}
	}

	private static final String TAG = SqlCipherOpenHelper.class.getSimpleName();
	private static final String PREFS = "com.zalrenex.maas360.android.sqlcipher.database.SQLiteDatabaseHook";

	private static HashMap<String, Boolean> sSqlCipher3xMigrationState = null;

	/**
	 * Creates a database helper
	 *
	 * @param context   :   A Context
	 * @param name  :   Name for the the database
	 * @param factory   : A factory for instances of the database
	 * @param newVersion    : Version of the database
	 */
	public SqlCipherOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int newVersion) {
		super(context, name, factory, newVersion, new MigrationHook(context, name));
		this.mName = name;
		this.mContext = context;
		this.mFactory = factory;
		this.mNewVersion = newVersion;

		// Must run before the database is opened, because the migration hook reads the shared map
		// and would fail while it is still null.
		loadMigrationState(context);
	}

	/** Returns a bool representing if migration has been performed on this database */
	private static synchronized boolean isMigrated(Context context, String databaseName) {
		Boolean result = sSqlCipher3xMigrationState.get(databaseName);

		/* To prevent doing this migration repeatedly we mark migrated always if the DB does not exist
		on the device even if the migration result was false */
		if (result == null || result.equals(Boolean.FALSE)) {
			File file = context.getDatabasePath(databaseName);
			if (!file.exists()) {
				AppLogger.info(TAG, "DB doesn't exist so marking as already migrated: ", databaseName);
				markMigrated(context, databaseName);
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	private static synchronized void markMigrated(Context context, String databaseName) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
		// commit() writes synchronously, so the flag is persisted before the in-memory map is
		// updated.
		prefs.edit().putBoolean(databaseName, true).commit();
		sSqlCipher3xMigrationState.put(databaseName, true);
	}

	/** Load the stored migration state once from the shared preferences */
	private static synchronized void loadMigrationState(Context context) {
		// State is loaded once per process and shared by all helpers; later constructors reuse it
		// regardless of the context passed.
		if (sSqlCipher3xMigrationState == null) {
			sSqlCipher3xMigrationState = new HashMap<String, Boolean>();
			SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
			Map<String, ?> preferencesMap = prefs.getAll();
			Set<String> prefsKeySet = preferencesMap.keySet();
			for (String prefsKey : prefsKeySet) {
				// Assumes every entry in this preferences file is a Boolean; any other value type
				// throws ClassCastException here.
				sSqlCipher3xMigrationState.put(prefsKey, (Boolean) preferencesMap.get(prefsKey));
			}
		}
	}
}
