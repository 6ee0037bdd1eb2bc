package com.pelrara.android.common.crypto;

import com.pelrara.android.common.logging.AppLogger;

/**
 * Marks the point in AppCrypto initialization where the key material (stored or newly created)
 * is in place, before the encryption key is derived from it.
 */
final class KeyMaterialEvents
{
    private static volatile boolean keyMaterialReady;

    private KeyMaterialEvents()
    {
    }

    static void onKeyMaterialReady()
    {
        keyMaterialReady = true;
        AppLogger.logFine("AppCrypto key material ready");
    }
}
