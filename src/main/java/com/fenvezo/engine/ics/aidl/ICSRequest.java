package com.fenvezo.engine.ics.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.fenvezo.engine.aidl.AidlRequest;
import com.fenvezo.engine.aidl.AidlResponse;

public class ICSRequest extends AidlRequest implements Parcelable {

    /**
     * Used by the Android framework to recreate requests from a Parcel
     **/
    public static final Parcelable.Creator<ICSRequest> CREATOR = new Parcelable.Creator () {
        public Object createFromParcel (Parcel in)
        {
            return fromParcel (in);
        }

        public Object[] newArray (int size)
        {
            return arrayOf (size);
        }

        public ICSRequest fromParcel (Parcel in)
        {
            return new ICSRequest(in);
        }

        public ICSRequest[] arrayOf (int size)
        {
            return new ICSRequest[size];
        }
    };

    /**
     * False for public requests, which other applications may send
     **/
    public boolean verifySignature = true;

    @Override
    public String getTag() {
        return "[ICSRequest]";
    }

    public ICSRequest(Parcel in) {

        super(in);
        checkPublic(); // is this a public request?

    }

    public ICSRequest (String commandType, String commandJson) {

        super(commandType, commandJson);
        checkPublic(); // is this a public request?

    }

    @Override
    public AidlResponse sendRequest(IBinder binder) throws RemoteException {

        // Get the interface for the ICS Service
        ICSService service = ICSService.ICSServiceStub.asInterface(binder);

        // Let the service process the request
        return service.processRequest(this);
    }

    private void checkPublic() {

        for(String cmdName : PublicCommands.publicCommands)
            if (cmdName.equals(this.commandType)) {
                this.verifySignature = false;
                break;
            }
    }
}
