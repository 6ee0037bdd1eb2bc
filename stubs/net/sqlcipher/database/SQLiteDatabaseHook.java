// Stand-in for SQLCipher for Android (net.sqlcipher), whose native library won't load on the JVM:
// the hook called around keying a database (here: before and after opening it, no key is applied).
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
