/*
 * Holds one important entry, with its id, name, type, image and metadata, as plain fields with
 * getters and setters. It implements Parcelable so that it can travel in a Bundle, as
 * ActionDrawerFragment does with its arguments. writeToParcel and the Parcel constructor must
 * handle the fields in the same order. The nested image and metadata are written as parcelables of
 * their own, so each of those classes must be Parcelable too.
 */
package com.ibm.lotus.actioncenter.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * An "important to me" entry: a person ("people") or a community ("community").
 */
@Keep
public class ITMEntry implements Parcelable {
    String id;
    String name;
    String type;
    ImageEntry image;
    MetaDataEntry metadata;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ImageEntry getImage() {
        return image;
    }

    public void setImage(ImageEntry image) {
        this.image = image;
    }

    public MetaDataEntry getMetadata() {
        return metadata;
    }

    public void setMetadata(MetaDataEntry metadata) {
        this.metadata = metadata;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.type);
        // Null image or metadata can be written; readParcelable then gives null back.
        dest.writeParcelable(this.image, flags);
        dest.writeParcelable(this.metadata, flags);
    }

    /**
     * Lets an entry be built empty and filled through the setters.
     */
    public ITMEntry() {
    }

    protected ITMEntry(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.type = in.readString();
        // Each nested object is read with its own class's loader so its CREATOR can be found.
        this.image = in.readParcelable(ImageEntry.class.getClassLoader());
        this.metadata = in.readParcelable(MetaDataEntry.class.getClassLoader());
    }

    /**
     * Parcelable requires this field, named CREATOR, to rebuild entries and arrays of them.
     */
    public static final Parcelable.Creator<ITMEntry> CREATOR = new Parcelable.Creator<ITMEntry>() {
        @Override
        public ITMEntry createFromParcel(Parcel source) {
            return new ITMEntry(source);
        }

        @Override
        public ITMEntry[] newArray(int size) {
            return new ITMEntry[size];
        }
    };
}
