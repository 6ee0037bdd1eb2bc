package com.pelrara.android.common.auth;

import android.content.Context;

/**
 * Checks, before signing in, that the client certificate chosen for the account is still
 * available; the key manager suited to the platform does the check.
 */
public final class ClientCertificateChecker {

    /**
     * Told whether sign-in can proceed; on the UI thread when the check started there.
     */
    public interface Callback extends BaseKeyManager.KeyCheckCallback {
    }

    private ClientCertificateChecker() {
    }

    public static void check(Callback callback, Context context) {
        BaseKeyManager.initialize(callback, context);
    }
}
