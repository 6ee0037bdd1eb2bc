/*
 * Wraps one related person (id, display name and photo address) as a Parcelable so it can be
 * passed between components. The three strings are written and read back in one fixed order
 * (personId, personName, profilePhotoUrl); changing the order in only one of the two methods would
 * swap the values on the receiving side.
 */
package com.ibm.lotus.actioncenter.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * A person related to the user, from the related-people search.
 */
@Keep
public class RelatedPeople implements Parcelable {
    String personId;
    String personName;
    /**
     * Kept as a plain string; nothing here loads or checks the address, and it may be null.
     */
    String profilePhotoUrl;

    public String getPersonId() {
        return personId;
    }

    public String getPersonName() {
        return personName;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.personId);
        dest.writeString(this.personName);
        dest.writeString(this.profilePhotoUrl);
    }

    public RelatedPeople() {
    }

    protected RelatedPeople(Parcel in) {
        this.personId = in.readString();
        this.personName = in.readString();
        this.profilePhotoUrl = in.readString();
    }

    public static final Parcelable.Creator<RelatedPeople> CREATOR = new Parcelable.Creator<RelatedPeople>() {
        @Override
        public RelatedPeople createFromParcel(Parcel source) {
            return new RelatedPeople(source);
        }

        @Override
        public RelatedPeople[] newArray(int size) {
            return new RelatedPeople[size];
        }
    };
}
