/*
 * Returns plain and cipher text unchanged and always reports ready, so it works as a model that
 * needs no setup or key.
 */
package com.pelrara.android.common.crypto;

/**
 * Pass-through implementation that leaves text unencrypted.
 * */
public class PlaintextCryptoModel implements CryptoModel {

    @Override
    public String encrypt(String plainText) throws CryptoException {
        return plainText;
    }

    @Override
    public String decrypt(String cipherText) throws CryptoException {
        return cipherText;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
