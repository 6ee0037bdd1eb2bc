/*
 * Opens SQLCipher-encrypted databases with a password fixed for the helper's lifetime, taken by
 * default from SdkKeyManager. The no-argument getWritableDatabase and getReadableDatabase pass
 * that stored password to the password-taking variants, so subclasses never handle it.
 */
package com.zalrenex.maas360.android.dlpsdk.database;

import android.content.Context;

import com.zalrenex.maas360.android.dlpsdk.security.SdkKeyManager;
import com.zalrenex.maas360.android.storage.sqlcipher.SqlCipherOpenHelper;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class EncryptedSQLiteOpenHelper extends SqlCipherOpenHelper {

    /**
     * Process-wide flag, set after the first SQLiteDatabase.loadLibs call, so later constructions
     * skip loading the native libraries.
     */
    private static boolean hasLoadedSqlCipherLibraries = false;

    private final String mPassword;

    public EncryptedSQLiteOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version)
            throws IllegalStateException {
        // Throws IllegalStateException from SdkKeyManager when activate has not run or the stored
        // key is empty, so activation must come first.
        this(context, name, factory, version, SdkKeyManager.getInstance()
                .getEncryptionKey());
    }

    /**
     * Constructor for EncryptedSQLiteOpenHelper.
     * 
     */
    public EncryptedSQLiteOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version, String password) {
        super(context, name, factory, version);
        if (!hasLoadedSqlCipherLibraries) {
            SQLiteDatabase.loadLibs(context);
            hasLoadedSqlCipherLibraries = true;
        }
        // The version check runs after the libraries are loaded.
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was "
                    + version);
        }
        mPassword = password;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return getWritableDatabase(mPassword);
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return getReadableDatabase(mPassword);
    }
}
