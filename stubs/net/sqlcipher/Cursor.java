// Stand-in for SQLCipher for Android (net.sqlcipher), whose native library won't load on the JVM:
// the cursor type its queries return, here a plain android.database.Cursor handed on from
// android.database.sqlite.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
