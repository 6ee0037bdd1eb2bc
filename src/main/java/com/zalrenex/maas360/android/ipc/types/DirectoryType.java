package com.zalrenex.maas360.android.ipc.types;

/**
 * The user's directory type
 * 
 */
public enum DirectoryType {
    GLD, AD, LDAP
}
