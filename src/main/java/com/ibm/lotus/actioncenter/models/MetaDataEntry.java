/*
 * Holds an id, a hidden flag, an email and a TelephoneEntry for one entry, and can be passed in a
 * Parcel. writeToParcel and the Parcel constructor, which CREATOR calls, must handle the same
 * fields in the same order, or every later value is read from the wrong place.
 */
package com.ibm.lotus.actioncenter.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class MetaDataEntry implements Parcelable {
    String exId;
    boolean hidden;
    String email;
    TelephoneEntry tel;

    public String getExId() {
        return exId;
    }

    public void setExId(String exId) {
        this.exId = exId;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public TelephoneEntry getTel() {
        return tel;
    }

    public void setTel(TelephoneEntry tel) {
        this.tel = tel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.exId);
        // Parcel has no boolean write here, so the flag goes out as one byte, 1 for true and 0 for
        // false.
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        dest.writeString(this.email);
    }

    public MetaDataEntry() {
    }

    /**
     * Reads exId, hidden and email in the order writeToParcel wrote them; tel is left null.
     */
    protected MetaDataEntry(Parcel in) {
        this.exId = in.readString();
        // Any byte other than 0 counts as true.
        this.hidden = in.readByte() != 0;
        this.email = in.readString();
    }

    public static final Parcelable.Creator<MetaDataEntry> CREATOR = new Parcelable.Creator<MetaDataEntry>() {
        @Override
        public MetaDataEntry createFromParcel(Parcel source) {
            return new MetaDataEntry(source);
        }

        @Override
        public MetaDataEntry[] newArray(int size) {
            return new MetaDataEntry[size];
        }
    };
}
