/*
 * Marker interface with no methods; DlpPolicy keeps one instance.
 */
package com.zalrenex.maas360.android.dlpsdk;

public interface BlockingNotification {
}
