package com.zalrenex.maas360.android.ipc.types;

/**
 * Describes reasons for removal
 * 
 * REMOVED_MDM_CONTROL - Remove mdm control action
 * 
 * CONTAINER_BLOCKED - Container change from allow to block
 * 
 * SHARED_DEVICE_SIGNED_OUT - Shared device user signed out
 * 
 * MAAS_UNINSTALLED - Maas application uninstalled
 * 
 */
public enum RemovalReason {
    REMOVED_MDM_CONTROL,
    CONTAINER_BLOCKED,
    SHARED_DEVICE_SIGNED_OUT,
    MAAS_UNINSTALLED;
}
