/*
 * Base for the three record kinds, each reporting its kind through getType.
 */
package com.zalrenex.maas360.android.analytics.model;

public abstract class AnalyticsRecord {

    /**
     * Kind of analytics record.
     */
    public enum RecordType {
        SESSION, EVENT, SETTING
    }

    public abstract RecordType getType();
}
