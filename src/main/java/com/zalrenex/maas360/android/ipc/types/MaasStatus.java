package com.zalrenex.maas360.android.ipc.types;

/**
 * Status values for the SDK initialize call.
 * 
 * 
 * MAAS_NOT_INSTALLED - Set when MAAS mdm app is not installed.
 * 
 * UNABLE_TO_CONNECT_MAAS - Unable to connect to MAAS application.
 * 
 * MAAS_NOT_ENROLLED - MAAS mdm app installed, but user not enrolled.
 * 
 * INVALID_SDK_VERSION - Library version on client is different from what is present on MaaS360 SDK
 * 
 * SDK_ACTIVATION_BLOCKED - Activation is blocked.
 * 
 * SDK_NOT_ACTIVATED - SDK is not activated. Its retry-able.
 * 
 * SHARED_USER_NOT_SIGNED_IN - Shared device user not signed in.
 * 
 * AUTHENTICATION_SUCCESSFUL - Authentication was successful
 * 
 * AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED - Authentication was successful, but SDK/MaaS client not yet
 * synchronized with key exchange
 * 
 * AUTHENTICATION_FAILED - Authentication failed
 * 
 * CONNECTION_NOT_PERMITTED - Client library not permitted to use MaaS Services.
 * 
 * MAAS_CONTAINER_BLOCKED - MaaS container is blocked.
 * 
 * MAAS_NOT_INITIALIZED - Set when maas application not in proper state. Check for LockReason to know more reason as
 * to why this is not initialized.
 * 
 * WORKPLACE_SDK_INTEGRATION_NOT_ENABLED - Workplace SDK integration is not enabled.
 * 
 * FORCE_AUTHENTICATION - Authentication of user is forced.
 * 
 * DEVICE_TIME_NOT_COMPLIANT - When invalid device time found, Authentication will not be performed.
 * 
 * NEED_PERMISSION - When there are permissions required by MaaS, this status is returned.
 * 
 * APP_SIGNATURE_INVALID - When App Signature integrity check by client failed
 * 
 * APP_SIGNATURE_VALIDATION_PENDING - When App Signature check is in progress
 */
public enum MaasStatus {
    MAAS_NOT_INSTALLED,
    MAAS_NOT_INITIALIZED,
    MAAS_NOT_ENROLLED,
    UNABLE_TO_CONNECT_MAAS,
    INVALID_SDK_VERSION,
    AUTHENTICATION_FAILED,
    AUTHENTICATION_SUCCESSFUL,
    AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED,
    MAAS_CONTAINER_BLOCKED,
    CONNECTION_NOT_PERMITTED,
    UNKNOWN_ERROR,
    SDK_NOT_ACTIVATED,
    SHARED_USER_NOT_SIGNED_IN,
    UNSUPPORTED_MAAS_VERSION,
    WORKPLACE_SDK_INTEGRATION_NOT_ENABLED,
    POLICY_NOT_AVAILABLE,
    FORCE_AUTHENTICATION,
    MAAS_NOT_OPERATIONAL,
    DEVICE_TIME_NOT_COMPLIANT,
    DEVICE_LOCATION_NOT_COMPLIANT,
    APP_SIGNATURE_INVALID,
    APP_SIGNATURE_VALIDATION_PENDING,
    NEED_PERMISSION,
    SDK_ACTIVATION_BLOCKED;
}
