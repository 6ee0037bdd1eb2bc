package com.zalrenex.maas360.android.dlpsdk.connection;

/**
 * This enums defines the possible various states of a connection attempt.
 * */
public enum  ConnectionState {

    /**
     * The connection is disconnected
     * */
    STATE_DISCONNECTED,

    /**
     * The connection is currently being made
     * */
    STATE_CONNECTING,

    /**
     * The connection is successful
     * */
    STATE_CONNECTED,

    /**
     * The connection failed because the authentication is not valid
     * */
    STATE_FAILED_AUTH,

    /**
     * The connection failed because the request has been blocked
     * */
    STATE_FAILED_BLOCKED,

    /**
     * The connection failed because the device has no active network connection
     * */
    STATE_FAILED_NO_CONNECTION,

    /**
     * The connection request timed out
     * */
    STATE_REQUEST_TIMED_OUT,

    /**
     * The connection request was cancelled
     * */
    STATE_CANCELLED,

    /**
     * The connection failed because of a timestamp mismatch
     * */
    STATE_FAILED_TIMESTAMP,

    /**
     * The connection failed because a certificate download failed
     * */
    STATE_FAILED_CERT_DOWNLOAD,

    /**
     * The connection failed because a certificate couldn't be authenticated
     * */
    STATE_FAILED_CERT_AUTH,
}
