/*
 * Unchecked exception that logs itself, including its stack trace, at fine level when it is
 * constructed.
 */
package com.pelrara.android.common.crypto;

import com.pelrara.android.common.logging.AppLogger;

public class CryptoRuntimeException extends RuntimeException {

    public CryptoRuntimeException() {
        this.logCreation();
    }

    private void logCreation() {
        AppLogger.logFineThrowable(this);
    }

}
