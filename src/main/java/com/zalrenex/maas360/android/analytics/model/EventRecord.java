/*
 * Immutable event record holding a time and a name, and reporting EVENT as its kind.
 */
package com.zalrenex.maas360.android.analytics.model;

/**
 * An analytics record for an event.
 */
public class EventRecord extends AnalyticsRecord {

    private long eventTime;

    private String name;

    /**
     * Both values are stored exactly as passed, with no checks.
     */
    public EventRecord(long eventTime, String name) {
        this.eventTime = eventTime;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public RecordType getType() {
        return RecordType.EVENT;
    }

    public long getEventTime() {
        return eventTime;
    }

}
