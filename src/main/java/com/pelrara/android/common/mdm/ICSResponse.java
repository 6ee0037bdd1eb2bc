package com.pelrara.android.common.mdm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The response to an ICSRequest sent through the MDM service.
 */
public class ICSResponse extends com.fenvezo.engine.ics.aidl.ICSResponse {
    /**
     * Android looks up this field by the name CREATOR when unmarshalling the response.
     */
    public static final Parcelable.Creator<ICSResponse> CREATOR = new Parcelable.Creator<ICSResponse>() {
        @Override
        public ICSResponse createFromParcel(Parcel in) {
            return new ICSResponse(in);
        }

        @Override
        public ICSResponse[] newArray(int size) {
            return new ICSResponse[size];
        }
    };

    public ICSResponse(int commandStatus, long commandId, String commandJson) {
        super(commandStatus, commandId, commandJson);
    }

    public ICSResponse(Parcel source) {
        super(source);
    }
}
