/*
 * Carries one task's id, subject and due value as strings across a Parcel, in the fixed order id,
 * subject, due, which writeToParcel and the Parcel constructor must both keep. CREATOR rebuilds
 * items and arrays for the platform.
 */
package com.ibm.lotus.actioncenter.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * A task of the Outlook task feed.
 */
@Keep
public class OutlookTaskItem implements Parcelable {
    String id;
    String subject;
    /**
     * Kept as the raw string from the feed; no date is parsed here, so its format is whatever was
     * stored.
     */
    String due;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getDue() {
        return due;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.subject);
        dest.writeString(this.due);
    }

    /**
     * Leaves all three fields null; within this class only the Parcel constructor fills them.
     */
    public OutlookTaskItem() {
    }

    protected OutlookTaskItem(Parcel in) {
        this.id = in.readString();
        this.subject = in.readString();
        this.due = in.readString();
    }

    public static final Parcelable.Creator<OutlookTaskItem> CREATOR = new Parcelable.Creator<OutlookTaskItem>() {
        @Override
        public OutlookTaskItem createFromParcel(Parcel source) {
            return new OutlookTaskItem(source);
        }

        @Override
        public OutlookTaskItem[] newArray(int size) {
            return new OutlookTaskItem[size];
        }
    };
}
