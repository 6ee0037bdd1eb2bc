package com.ibm.lotus.connections.mobile.support;

/**
 * Receives the library quota that UploadHelpers.loadLibraryQuota fetched, on the main thread,
 * with the token the caller passed in.
 */
public interface QuotaCallback {
    void onQuotaLoaded(LibraryUsage quota, long token);
}
