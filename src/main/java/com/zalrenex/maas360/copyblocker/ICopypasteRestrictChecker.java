package com.zalrenex.maas360.copyblocker;

/**
 * Tells the copy blocker whether the data protection policy restricts copy and paste.
 */
public interface ICopypasteRestrictChecker {

    boolean isDataProtectionRestrictCopyPaste();
}
