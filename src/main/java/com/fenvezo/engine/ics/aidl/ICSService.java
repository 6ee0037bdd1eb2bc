/*
 * Binder interface for sending ICS requests and reading the service version, laid out the way AIDL
 * generates it: the nested stub unpacks incoming transactions on the service side, and a private
 * proxy packs calls on the client side. Both sides must write and read each parcel in the same
 * order: the interface token, then a 1/0 flag for a non-null object, then the object itself.
 * asInterface picks between the local stub and the proxy, so callers use the same interface in or
 * out of process.
 */
package com.fenvezo.engine.ics.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICSService extends IInterface {

    public abstract ICSResponse processRequest(ICSRequest request) throws RemoteException;

    /**
     * Returns the version of the service
     **/
    public abstract int getVersion() throws RemoteException;

    public abstract class ICSServiceStub extends Binder implements ICSService
    {
        /**
         * Interface token that the proxy writes and the stub checks with enforceInterface; both
         * ends must share this exact string or calls are rejected.
         */
        private static final String DESCRIPTOR = "com.fenvezo.engine.ics.aidl.ITemICSService";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION, and the stub's switch and the proxy's
         * transact calls must agree on them.
         */
        static final int TRANSACTION_processRequest = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Cast an IBinder object into an ICSService interface, generating a proxy if needed.
         */
        public static ICSService asInterface(IBinder obj)
        {
            if (obj == null) return null;

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            // queryLocalInterface returns the stub itself when the binder lives in this process,
            // so calls reach it directly without parceling.
            if ((iin != null) && (iin instanceof ICSService)) return (ICSService) iin;

            // Remote object: wrap it in a proxy
            return new ICSServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() { return this; }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_processRequest:
                {
                    data.enforceInterface(DESCRIPTOR);

                    ICSRequest request = null;

                    // A leading 0 means the client sent null, which is passed to processRequest
                    // unchanged.
                    if (0 != data.readInt()) request = ICSRequest.CREATOR.createFromParcel(data);

                    ICSResponse response = this.processRequest(request);

                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the object as a return
                        // value.
                        response.writeToParcel(reply, 1);

                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                case TRANSACTION_getVersion:
                {
                    data.enforceInterface(DESCRIPTOR);

                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);

                    return true;
                }
            }

            // Any other code, including system ones, goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class ICSServiceProxy implements ICSService
        {
            private IBinder remote;

            ICSServiceProxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() { return remote; }

            @Override
            public ICSResponse processRequest(ICSRequest request) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);

                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);

                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(TRANSACTION_processRequest, data, reply, 0);

                    // Rethrows here any exception the stub recorded in the reply, before the
                    // result is read.
                    reply.readException();

                    ICSResponse _result;
                    if (0 != reply.readInt()) { _result = ICSResponse.CREATOR.createFromParcel(reply); }
                    else { _result = null; }

                    return _result;

                } finally {
                    // Parcels come from a shared pool, so both are recycled in finally even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException
            {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getVersion, data, reply, 0);

                    reply.readException();
                    return reply.readInt();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * The stub under its usual binder name.
     */
    public abstract class Stub extends ICSServiceStub
    {
    }
}
