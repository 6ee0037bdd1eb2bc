/*
 * Holds one mail item's id, subject and sender as strings and lets Android carry it between
 * components as a Parcelable. A Parcel stores no field names, so writeToParcel and the Parcel
 * constructor must handle the three fields in the same order (id, subject, from); CREATOR is what
 * the platform calls to rebuild single items and arrays.
 */
package com.ibm.lotus.actioncenter.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * A mail item of the Outlook mail feed.
 */
@Keep
public class OutlookMailItem implements Parcelable {
    /**
     * Package-private with no setters; within this class only the Parcel constructor assigns them,
     * and a null value survives a write and read unchanged.
     */
    String id;
    String subject;
    String from;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getFrom() {
        return from;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.subject);
        dest.writeString(this.from);
    }

    public OutlookMailItem() {
    }

    protected OutlookMailItem(Parcel in) {
        this.id = in.readString();
        this.subject = in.readString();
        this.from = in.readString();
    }

    public static final Parcelable.Creator<OutlookMailItem> CREATOR = new Parcelable.Creator<OutlookMailItem>() {
        @Override
        public OutlookMailItem createFromParcel(Parcel source) {
            return new OutlookMailItem(source);
        }

        @Override
        public OutlookMailItem[] newArray(int size) {
            return new OutlookMailItem[size];
        }
    };
}
