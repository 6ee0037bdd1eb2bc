/*
 * Checked exception whose only content is the detail message the caller supplies.
 */
package com.zalrenex.maas360sdk.exception;

public class SdkMessageException extends Exception {

    public SdkMessageException(String detailMessage) {
        super(detailMessage);
    }

}
