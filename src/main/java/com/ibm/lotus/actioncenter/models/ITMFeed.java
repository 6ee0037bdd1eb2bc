/*
 * Wraps a list of ITMEntry objects as a Feed that can be passed in a Parcel. writeToParcel writes
 * the list as a typed list, and the Parcel constructor, called through CREATOR, rebuilds it with
 * ITMEntry.CREATOR.
 */
package com.ibm.lotus.actioncenter.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ITMFeed extends Feed {

    List<ITMEntry> entries;

    @Override
    public List<ITMEntry> getEntries() {
        // A null list gives a fresh empty list, so anything added to that result is not kept in
        // this feed.
        return entries == null ? new ArrayList<>() : entries;
    }

    @Override
    public void setEntries(List<?> list) {
        // Copies the given list, so later changes to the caller's list don't reach this feed; a
        // null argument throws NullPointerException, and the cast is not checked, so the list must
        // hold ITMEntry objects.
        entries = new ArrayList<>((List<ITMEntry>) list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a length of -1, and createTypedArrayList then gives null back
        // rather than an empty list.
        dest.writeTypedList(entries);
    }

    public ITMFeed() {
    }

    protected ITMFeed(Parcel in) {
        this.entries = in.createTypedArrayList(ITMEntry.CREATOR);
    }

    public static final Parcelable.Creator<ITMFeed> CREATOR = new Parcelable.Creator<ITMFeed>() {
        @Override
        public ITMFeed createFromParcel(Parcel source) {
            return new ITMFeed(source);
        }

        @Override
        public ITMFeed[] newArray(int size) {
            return new ITMFeed[size];
        }
    };
}
