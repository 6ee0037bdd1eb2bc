package com.zalrenex.maas360.android.certpinning;

/**
 * Holder for the remote host name
 */
public final class RemoteHostHolder {

    /*
     * Host name of the outgoing request, kept per thread
     */
    private static final ThreadLocal<String> REMOTE_HOST_THREAD_LOCAL = new ThreadLocal<String>();
    private static final String LOG_TAG = RemoteHostHolder.class.getSimpleName();

    /**
     * Returns the name of the host for the outgoing request.
     *
     * @return The name of the remote host
     */
    public static String getRemoteHost() {
        // Returns null on a thread where no host has been stored, or once clearRemoteHost has run
        // on that thread.
        return REMOTE_HOST_THREAD_LOCAL.get();
    }

    /**
     * Clears result from thread local storage
     */
    public static void clearRemoteHost() {
        // Removing the entry keeps a pooled thread from carrying one request's host into a later
        // handshake.
        REMOTE_HOST_THREAD_LOCAL.remove();
    }

}
