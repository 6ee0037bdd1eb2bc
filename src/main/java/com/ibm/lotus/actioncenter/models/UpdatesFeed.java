/*
 * Wraps a list of UpdateEntry objects as a Feed that can be passed in a Parcel. getEntries returns
 * the list or a fresh empty one, while getList returns the field as it is. setEntries copies its
 * argument and setList stores the reference. writeToParcel writes the list, and the Parcel
 * constructor, called through CREATOR, reads it back.
 */
package com.ibm.lotus.actioncenter.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class UpdatesFeed extends Feed {

    List<UpdateEntry> list;

    @Override
    public List<UpdateEntry> getEntries() {
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public void setEntries(List<?> list) {
        // A null argument throws NullPointerException; the cast is not checked, so the list must
        // hold UpdateEntry objects.
        this.list = new ArrayList<>((List<UpdateEntry>) list);
    }

    /**
     * Unlike getEntries, returns null when no list is set.
     */
    public List<UpdateEntry> getList() {
        return list;
    }

    /**
     * Stores the reference, so later changes to the caller's list also show up in this feed.
     */
    public void setList(List<UpdateEntry> list) {
        this.list = list;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written with its class name, so the reading side needs a class loader
        // that can find UpdateEntry.
        dest.writeList(this.list);
    }

    public UpdatesFeed() {
    }

    protected UpdatesFeed(Parcel in) {
        // readList adds to an existing list, so one is made first; a list written as null comes
        // back empty.
        this.list = new ArrayList<>();
        in.readList(this.list, UpdateEntry.class.getClassLoader());
    }

    public static final Parcelable.Creator<UpdatesFeed> CREATOR = new Parcelable.Creator<UpdatesFeed>() {
        @Override
        public UpdatesFeed createFromParcel(Parcel source) {
            return new UpdatesFeed(source);
        }

        @Override
        public UpdatesFeed[] newArray(int size) {
            return new UpdatesFeed[size];
        }
    };
}
