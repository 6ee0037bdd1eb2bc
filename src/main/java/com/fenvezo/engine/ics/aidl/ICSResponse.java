/*
 * Parcelable response type for the ICS binder interface, carrying a status, a command id and a
 * JSON payload through the AidlResponse constructors. CREATOR rebuilds instances on the receiving
 * side of a transaction. The two constructors cover reading a response from a parcel and building
 * one locally.
 */
package com.fenvezo.engine.ics.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvezo.engine.aidl.AidlResponse;

public class ICSResponse extends AidlResponse implements Parcelable {

    @Override
    public String getTag() {

        return "[SafeResponse]";
    }

    /**
     * Used by the Android framework to recreate responses from a Parcel
     */
    public static final Parcelable.Creator<ICSResponse> CREATOR = new Parcelable.Creator () {
        public Object createFromParcel (Parcel in)
        {
            return fromParcel (in);
        }

        public Object[] newArray (int size)
        {
            return arrayOf (size);
        }

        public ICSResponse fromParcel (Parcel in)
        {
            return new ICSResponse(in);
        }

        public ICSResponse[] arrayOf (int size)
        {
            return new ICSResponse[size];
        }
    };

    public ICSResponse (Parcel in) {
        super(in);
    }

    public ICSResponse(int commandStatus, long commandId, String commandJson) {
        super(commandStatus, commandId, commandJson);
    }
}
