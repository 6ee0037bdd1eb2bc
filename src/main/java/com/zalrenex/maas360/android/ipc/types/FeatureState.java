package com.zalrenex.maas360.android.ipc.types;

/**
 * Various possible feature states
 */
public enum FeatureState {
    ENABLED,
    DISABLED,
    NOT_APPLICABLE;
}
