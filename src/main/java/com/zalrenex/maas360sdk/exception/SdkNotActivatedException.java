package com.zalrenex.maas360sdk.exception;

/**
 * Exception which is thrown when the SDK has not been activated.
 *
 */
public class SdkNotActivatedException extends Exception {

    /**
     * Always carries this fixed message and no cause.
     */
    public SdkNotActivatedException() {
        super("MaaS360 SDK not activated.");
    }

}
