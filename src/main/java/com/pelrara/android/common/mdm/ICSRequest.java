/*
 * Request parcel that clears verifySignature when its command type appears in
 * PublicCommands.publicCommands, which makes ICSBinder pick its other sendCommand overload.
 * sendRequest delivers it through ICSService's processRequest.
 */
package com.pelrara.android.common.mdm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.fenvezo.engine.aidl.AidlResponse;
import com.fenvezo.engine.ics.aidl.ICSService;
import com.fenvezo.engine.ics.aidl.PublicCommands;

public class ICSRequest extends com.fenvezo.engine.ics.aidl.ICSRequest {
    /**
     * Rebuilds parcels as this subclass, so the receiving side works out verifySignature again
     * from the command type.
     */
    public static final Parcelable.Creator<ICSRequest> CREATOR = new Parcelable.Creator<ICSRequest>() {
        @Override
        public ICSRequest createFromParcel(Parcel in) {
            return new ICSRequest(in);
        }

        @Override
        public ICSRequest[] newArray(int size) {
            return new ICSRequest[size];
        }
    };

    /**
     * Indicates whether to verify if the caller is an internal or public command
     */
    public boolean verifySignature = true;

    public ICSRequest(String commandType, String permission) {
        super(commandType, permission);
        // Runs after super so that commandType is already set.
        checkPublic();
    }

    public ICSRequest(Parcel source) {
        super(source);
        checkPublic();
    }

    @Override
    public String getTag() {
        return "[ICSRequest]";
    }

    @Override
    public AidlResponse sendRequest(IBinder serviceBinder) throws RemoteException {
        return ICSService.Stub.asInterface(serviceBinder).processRequest(this);
    }

    private void checkPublic() {
        for (String publicCommand : PublicCommands.publicCommands) {
            // Exact, case-sensitive match; further matches leave the flag unchanged.
            if (publicCommand.equals(commandType)) {
                verifySignature = false;
            }
        }
    }

}
