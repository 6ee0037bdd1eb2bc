package com.zalrenex.maas360.android.ipc.types;

/**
 * Describes reasons for lock
 * 
 * ADMIN_ACTION - Admin lock action performed
 * 
 * PERSONA_OOC - When persona policy deactivated
 * 
 * MDM_OOC - When MDM policy deactivated
 * 
 * TIMEBOMB - When device stayed idle too long in enrolled state
 * 
 * WRONG_PIN - After too many failed logins
 * 
 * MAAS_NOT_INSTALLED - When MaaS is not installed
 * 
 * DEACTIVATED_MAAS - When MaaS is deactivated
 * 
 * AUTH_FAILED - When user authentication failed
 * 
 * SHARED_DEVICE_SIGNED_OUT - Shared device user signed out
 * 
 */
public enum LockReason {
    ADMIN_ACTION, MDM_OOC, PERSONA_OOC, TIMEBOMB, WRONG_PIN, MAAS_NOT_INSTALLED, DEACTIVATED_MAAS, AUTH_FAILED, SHARED_DEVICE_SIGNED_OUT, UNSUPPORTED_MAAS_VERSION, INVALID_SDK_VERSION
}
