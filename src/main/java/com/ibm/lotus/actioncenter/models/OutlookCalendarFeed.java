/*
 * Holds a count and a list of OutlookCalendarItem objects as a Feed that can be passed in a
 * Parcel. getEntries and setEntries reach the same list as getItems and setItems, but setEntries
 * copies its argument while setItems stores the reference. writeToParcel writes the count and then
 * the list, and the Parcel constructor, called through CREATOR, reads them back in that order.
 */
package com.ibm.lotus.actioncenter.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class OutlookCalendarFeed extends Feed implements Parcelable {

    /**
     * Stored apart from the list and never worked out from it, so it need not match the number of
     * items.
     */
    int count;
    List<OutlookCalendarItem> items;

    @Override
    public List<OutlookCalendarItem> getEntries() {
        // A null list gives a fresh empty list, so items added to that result are not kept.
        return items == null ? new ArrayList<>() : items;
    }

    @Override
    public void setEntries(List<?> list) {
        // A null argument throws NullPointerException; the cast is not checked, so the list must
        // hold OutlookCalendarItem objects.
        items = new ArrayList<>((List<OutlookCalendarItem>) list);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<OutlookCalendarItem> getItems() {
        return items;
    }

    /**
     * Stores the reference, so later changes to the caller's list also show up in this feed.
     */
    public void setItems(List<OutlookCalendarItem> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        // Each element is written with its class name, so readList needs a class loader that can
        // find OutlookCalendarItem.
        dest.writeList(this.items);
    }

    public OutlookCalendarFeed() {
    }

    protected OutlookCalendarFeed(Parcel in) {
        this.count = in.readInt();
        // readList fills an existing list, so one is made here first; a null list written by
        // writeToParcel comes back as this empty list.
        this.items = new ArrayList<>();
        in.readList(this.items, OutlookCalendarItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<OutlookCalendarFeed> CREATOR = new Parcelable.Creator<OutlookCalendarFeed>() {
        @Override
        public OutlookCalendarFeed createFromParcel(Parcel source) {
            return new OutlookCalendarFeed(source);
        }

        @Override
        public OutlookCalendarFeed[] newArray(int size) {
            return new OutlookCalendarFeed[size];
        }
    };
}
