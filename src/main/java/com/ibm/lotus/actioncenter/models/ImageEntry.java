/*
 * Holds an entry image's URL and alternative text as two strings. It is parcelled inside ITMEntry,
 * with the URL written before the alternative text, the same order the Parcel constructor reads
 * them back in.
 */
package com.ibm.lotus.actioncenter.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * The image of an important entry: its URL and alternative text.
 */
@Keep
public class ImageEntry implements Parcelable {
    String url;
    String alt;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    @Override
    public int describeContents() {
        // Only strings are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: url, alt.
        dest.writeString(this.url);
        dest.writeString(this.alt);
    }

    public ImageEntry() {
    }

    protected ImageEntry(Parcel in) {
        this.url = in.readString();
        this.alt = in.readString();
    }

    /**
     * Used by ITMEntry's Parcel constructor, through readParcelable, to rebuild the image.
     */
    public static final Parcelable.Creator<ImageEntry> CREATOR = new Parcelable.Creator<ImageEntry>() {
        @Override
        public ImageEntry createFromParcel(Parcel source) {
            return new ImageEntry(source);
        }

        @Override
        public ImageEntry[] newArray(int size) {
            return new ImageEntry[size];
        }
    };
}
