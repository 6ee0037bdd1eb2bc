// Stand-in for SQLCipher for Android (net.sqlcipher), whose native library won't load on the JVM:
// the exception its database calls throw.
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
