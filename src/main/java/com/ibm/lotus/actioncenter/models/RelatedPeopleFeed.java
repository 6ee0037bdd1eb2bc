/*
 * Wraps a list of RelatedPeople objects as a Feed that can be passed in a Parcel. getEntries and
 * getRelatedPeople both return the list, or a fresh empty list when none is set. setEntries stores
 * a copy of its argument. writeToParcel writes the list, and the Parcel constructor, which CREATOR
 * calls, reads it back.
 */
package com.ibm.lotus.actioncenter.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class RelatedPeopleFeed extends Feed {

    List<RelatedPeople> relatedPeople;

    @Override
    public List<RelatedPeople> getEntries() {
        return relatedPeople == null ? new ArrayList<>() : relatedPeople;
    }

    @Override
    public void setEntries(List<?> list) {
        // A null argument throws NullPointerException; the cast is not checked, so the list must
        // hold RelatedPeople objects.
        relatedPeople = new ArrayList<>((List<RelatedPeople>) list);
    }

    /**
     * Works the same way as getEntries, so the empty list it returns for a null field is not
     * stored and anything added to it is lost.
     */
    public List<RelatedPeople> getRelatedPeople() {
        return relatedPeople == null ? new ArrayList<>() : relatedPeople;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element with its type, so the elements must be of a kind Parcel
        // can write, such as Parcelable.
        dest.writeList(this.relatedPeople);
    }

    public RelatedPeopleFeed() {
    }

    protected RelatedPeopleFeed(Parcel in) {
        // readList fills a list it is given, so one is made first; the class loader lets it find
        // RelatedPeople by name.
        this.relatedPeople = new ArrayList<>();
        in.readList(this.relatedPeople, RelatedPeople.class.getClassLoader());
    }

    public static final Parcelable.Creator<RelatedPeopleFeed> CREATOR = new Parcelable.Creator<RelatedPeopleFeed>() {
        @Override
        public RelatedPeopleFeed createFromParcel(Parcel source) {
            return new RelatedPeopleFeed(source);
        }

        @Override
        public RelatedPeopleFeed[] newArray(int size) {
            return new RelatedPeopleFeed[size];
        }
    };
}
