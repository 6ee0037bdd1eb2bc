package com.pelrara.android.common.auth;

import android.content.Context;

import com.pelrara.android.common.logging.AppLogger;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Key manager used on platforms where the KeyChain API is not used. It provides no client certificates.
 */
public class LegacyKeyManager extends BaseKeyManager
{
    /**
     * Constructor. One should normally use {@link BaseKeyManager#create} to instantiate this class
     */
    protected LegacyKeyManager()
    {
        // intentionally empty
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias)
    {
        AppLogger.logFine("getCertificateChain called for alias '%s'", alias);
        return null;
    }

    @Override
    public PrivateKey getPrivateKey(String alias)
    {
        AppLogger.logFine("getPrivateKey called for alias '%s'", alias);
        return null;
    }

    @Override
    protected void checkAvailability(KeyCheckCallback callback, Context context)
    {
        // nothing to check on this path
        callback.onResult(true);
    }
}
