package com.zalrenex.maas360.android.ipc.types;

/**
 * Various possible compliance states
 */
public enum ComplianceState {
    COMPLIANT,
    NOT_COMPLIANT,
    NOT_APPLICABLE
}
