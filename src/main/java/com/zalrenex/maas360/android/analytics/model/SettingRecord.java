/*
 * Setting record whose name and value SettingsDao writes as one row; it reports SETTING as its
 * kind.
 */
package com.zalrenex.maas360.android.analytics.model;

/**
 * An analytics record for a setting.
 */
public class SettingRecord extends AnalyticsRecord {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public RecordType getType() {
        return RecordType.SETTING;
    }
}
