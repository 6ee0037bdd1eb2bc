/*
 * Checks a password by hashing it with SHA-256 and handing the digest, the app's package name and
 * a file-required flag to native code, whose boolean answer is returned. The native methods are
 * static synchronized, so calls to them serialize on the class.
 */
package com.pelrara.android.common.storage;

import android.content.Context;

import java.security.MessageDigest;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class SQLiteEncryption {

    static {
        // org.sqlite package is loaded first
        SQLiteDatabase.create(null).close();
        // Then sqlencrypt library
        System.loadLibrary("sqlencrypt");
    }

    /**
     * A null input gives a null digest, which is passed on as a null key.
     */
    private static byte[] sha256(String str) {
        try {
            byte[] out = null;
            if (str != null) {
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                out = sha256.digest(str.getBytes("UTF-8"));
            }
            return out;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean verifyPassword(Context context, String password, boolean fileRequired) {
        boolean result = false;
        // Any exception here, including one rethrown by sha256, is printed and yields false.
        try {
            result = verifyKey(context, sha256(password), fileRequired);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean verifyKey(Context context, byte[] key, boolean fileRequired) {
        return a(context.getPackageName(), key, fileRequired);
    }

    public static boolean isLibraryReady() {
        return b();
    }

    public static synchronized native boolean a(String packageName, byte[] key, boolean fileRequired);

    public static synchronized native boolean b();
}
