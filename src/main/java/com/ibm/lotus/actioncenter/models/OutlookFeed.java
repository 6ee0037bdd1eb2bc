/*
 * Groups a mail feed, a task feed and a calendar feed into one object that can be passed in a
 * Parcel. writeToParcel writes the three sub-feeds in order as Parcelables, and the Parcel
 * constructor, called through CREATOR, reads them back in the same order. Each sub-feed then
 * writes and reads its own count and items.
 */
package com.ibm.lotus.actioncenter.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

@Keep
public class OutlookFeed extends Feed implements Parcelable {

    private OutlookMailFeed mail;
    private OutlookTaskFeed tasks;
    private OutlookCalendarFeed calendar;

    @Override
    public List<?> getEntries() {
        return null;
    }

    @Override
    public void setEntries(List<?> list) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also writes the class name, and a null sub-feed is written so that it
        // reads back as null.
        dest.writeParcelable(this.mail, flags);
        dest.writeParcelable(this.tasks, flags);
        dest.writeParcelable(this.calendar, flags);
    }

    public OutlookFeed() {
    }

    /**
     * The mail, task, calendar order must match writeToParcel; each read uses the class loader of
     * the type it expects.
     */
    protected OutlookFeed(Parcel in) {
        this.mail = in.readParcelable(OutlookMailFeed.class.getClassLoader());
        this.tasks = in.readParcelable(OutlookTaskFeed.class.getClassLoader());
        this.calendar = in.readParcelable(OutlookCalendarFeed.class.getClassLoader());
    }

    public static final Parcelable.Creator<OutlookFeed> CREATOR = new Parcelable.Creator<OutlookFeed>() {
        @Override
        public OutlookFeed createFromParcel(Parcel source) {
            return new OutlookFeed(source);
        }

        @Override
        public OutlookFeed[] newArray(int size) {
            return new OutlookFeed[size];
        }
    };
}
