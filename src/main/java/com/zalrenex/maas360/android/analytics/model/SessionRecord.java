/*
 * Immutable session record with the time, name and start flag that SessionDao uses to pick its
 * table write.
 */
package com.zalrenex.maas360.android.analytics.model;

/**
 * An analytics record for a session.
 */
public class SessionRecord extends AnalyticsRecord {

    /**
     * SessionDao treats this as epoch milliseconds, dividing by 1000 for seconds.
     */
    private long sessionTime;

    private String name;

    /**
     * True records are counted by SessionDao, and false ones add duration.
     */
    private boolean isStartForegroundSession;

    public SessionRecord(long sessionTime, String name, boolean isStartForegroundSession) {
        this.isStartForegroundSession = isStartForegroundSession;
        this.sessionTime = sessionTime;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public RecordType getType() {
        return RecordType.SESSION;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public boolean isStartForegroundSession() {
        return isStartForegroundSession;
    }

}
