package com.pelrara.android.common.crypto;

/**
 * Base class for crypto models; each instance is queued and registered with AppCrypto once it is ready.
 */
public abstract class CryptoModelBase implements CryptoModel {
    public CryptoModelBase() {
        // Every instance queues itself on construction, so readiness is checked later on the
        // queue's handler.
        PendingModelQueue.getInstance().register(this);
    }

    public void registerWithAppCrypto() {
        // Has no effect until AppCrypto is initialized.
        AppCrypto.getInstance().upgradeModel(this);
    }
}
