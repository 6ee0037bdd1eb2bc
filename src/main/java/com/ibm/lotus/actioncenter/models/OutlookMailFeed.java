/*
 * Holds a count and a list of OutlookMailItem objects as a Feed that can be passed in a Parcel.
 * getEntries and getItems read the same list; setEntries copies its argument while setmItems
 * stores the reference. writeToParcel writes the count and then the list, and the Parcel
 * constructor, called through CREATOR, reads them back in that order.
 */
package com.ibm.lotus.actioncenter.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class OutlookMailFeed extends Feed implements Parcelable {
    /**
     * Stored apart from the list and never worked out from it, so it may differ from the number of
     * items.
     */
    int count;
    List<OutlookMailItem> items;

    @Override
    public List<OutlookMailItem> getEntries() {
        // A null list gives a fresh empty list, while getItems returns null in that case.
        return items == null ? new ArrayList<>() : items;
    }

    @Override
    public void setEntries(List<?> list) {
        // A null argument throws NullPointerException; the cast is not checked, so the list must
        // hold OutlookMailItem objects.
        items = new ArrayList<>((List<OutlookMailItem>) list);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<OutlookMailItem> getItems() {
        return items;
    }

    /**
     * Stores the reference, so later changes to the caller's list also show up in this feed.
     */
    public void setmItems(List<OutlookMailItem> mItems) {
        this.items = mItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        // Each element is written with its class name, so the reading side needs a class loader
        // that can find OutlookMailItem.
        dest.writeList(this.items);
    }

    public OutlookMailFeed() {
    }

    protected OutlookMailFeed(Parcel in) {
        this.count = in.readInt();
        // readList adds to an existing list, so one is made first; a list written as null comes
        // back empty.
        this.items = new ArrayList<>();
        in.readList(this.items, OutlookMailItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<OutlookMailFeed> CREATOR = new Parcelable.Creator<OutlookMailFeed>() {
        @Override
        public OutlookMailFeed createFromParcel(Parcel source) {
            return new OutlookMailFeed(source);
        }

        @Override
        public OutlookMailFeed[] newArray(int size) {
            return new OutlookMailFeed[size];
        }
    };
}
