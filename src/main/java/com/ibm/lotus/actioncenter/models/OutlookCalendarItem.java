/*
 * Holds one calendar meeting: id, subject, location, start and end strings, a conflict count, and
 * flags for cancelled and online meetings. The fields have plain getters and setters, and the
 * boolean setters drop the "is" prefix from the field name. writeToParcel writes the fields in a
 * fixed order that differs from the order they are declared in, and the Parcel constructor, which
 * CREATOR calls, must read them in exactly that order. Adding a field means adding it at the same
 * position in both methods, or each later value is read from the wrong place.
 */
package com.ibm.lotus.actioncenter.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class OutlookCalendarItem implements Parcelable {
    String id;
    boolean isCancelled;
    String location;
    int numConflicting;
    String subject;
    /**
     * Kept as a string, exactly as set; this class never parses start or end, or compares them.
     */
    String start;
    String end;
    boolean isOnlineMeeting;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getNumConflicting() {
        return numConflicting;
    }

    public void setNumConflicting(int numConflicting) {
        this.numConflicting = numConflicting;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public boolean isOnlineMeeting() {
        return isOnlineMeeting;
    }

    public void setOnlineMeeting(boolean onlineMeeting) {
        isOnlineMeeting = onlineMeeting;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both flags are written right after the id, ahead of location, so the order here is not
        // the order of the field declarations.
        dest.writeString(this.id);
        // Each flag is written as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isCancelled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOnlineMeeting ? (byte) 1 : (byte) 0);
        dest.writeString(this.location);
        dest.writeInt(this.numConflicting);
        dest.writeString(this.subject);
        dest.writeString(this.start);
        dest.writeString(this.end);
    }

    public OutlookCalendarItem() {
    }

    /**
     * Reads the values back in the order writeToParcel wrote them: id, the two flags, location,
     * numConflicting, subject, start, end.
     */
    protected OutlookCalendarItem(Parcel in) {
        this.id = in.readString();
        // Any byte other than 0 counts as true.
        this.isCancelled = in.readByte() != 0;
        this.isOnlineMeeting = in.readByte() != 0;
        this.location = in.readString();
        this.numConflicting = in.readInt();
        this.subject = in.readString();
        this.start = in.readString();
        this.end = in.readString();
    }

    public static final Parcelable.Creator<OutlookCalendarItem> CREATOR = new Parcelable.Creator<OutlookCalendarItem>() {
        @Override
        public OutlookCalendarItem createFromParcel(Parcel source) {
            return new OutlookCalendarItem(source);
        }

        @Override
        public OutlookCalendarItem[] newArray(int size) {
            return new OutlookCalendarItem[size];
        }
    };
}
