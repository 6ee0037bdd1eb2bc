package com.zalrenex.maas360sdk.exception;

/**
 * Exception which is thrown when the Enterprise Gateway is not enabled in the policy.
 *
 */
public class GatewayDisabledException extends Exception {

    /**
     * Always carries this fixed message and no cause.
     */
    public GatewayDisabledException() {
        super("Enterprise Gateway not enabled in policy");
    }
}
