/*
 * Defines a two-call Binder interface for an MDM service: one call sends a request and gets a
 * response back, and the other asks for the service's version. Stub is the receiving side:
 * onTransact checks the interface token, unmarshals the arguments, calls the subclass's
 * implementation and writes the reply. Proxy is the calling side: it writes the same token,
 * marshals the arguments, transacts with the matching code and unpacks the reply. Both sides must
 * agree on the codes 1 and 2, the descriptor string and the int presence flag in front of each
 * parcelable, so changing one side alone breaks the protocol.
 */
package com.pelrara.android.common.mdm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MDMService extends IInterface
{
  public abstract ICSResponse sendCommand(ICSRequest request)
    throws RemoteException;

  public abstract int getVersion()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements MDMService
  {
    private static final String DESCRIPTOR = "com.pelrara.android.common.mdm.MDMService";
    static final int TRANSACTION_sendCommand = 1;
    static final int TRANSACTION_getVersion = 2;

    public Stub()
    {
      // Registering under the descriptor lets asInterface, in the same process, get this object
      // back directly instead of a Proxy.
      attachInterface(this, "com.pelrara.android.common.mdm.MDMService");
    }

    public static MDMService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.pelrara.android.common.mdm.MDMService");
      // A local object found under the descriptor is returned directly, so no marshalling happens;
      // any other binder is wrapped in a Proxy that sends transactions.
      if ((localInterface != null) && ((localInterface instanceof MDMService))) {
        return (MDMService)localInterface;
      }
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code) {
      // Answers a descriptor query by writing the descriptor string, with no token check.
      case 1598968902:
        reply.writeString("com.pelrara.android.common.mdm.MDMService");
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
      case 1:
        data.enforceInterface("com.pelrara.android.common.mdm.MDMService");
        // A leading int of 0 means the caller passed null, and sendCommand then receives null;
        // otherwise the request data follows in the parcel.
        ICSRequest request = data.readInt() != 0 ? ICSRequest.CREATOR.createFromParcel(data) : null;
        ICSResponse response = sendCommand(request);
        reply.writeNoException();
        if (response != null) {
          reply.writeInt(1);
          response.writeToParcel(reply, 1);
        } else {
          reply.writeInt(0);
        }
        return true;
      case 2:
        data.enforceInterface("com.pelrara.android.common.mdm.MDMService");
        int version = getVersion();
        reply.writeNoException();
        reply.writeInt(version);
        return true;
      }
    }

    private static class Proxy
      implements MDMService
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor() {
        return "com.pelrara.android.common.mdm.MDMService";
      }

      public ICSResponse sendCommand(ICSRequest request)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.pelrara.android.common.mdm.MDMService");
          if (request != null) {
            data.writeInt(1);
            request.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          this.mRemote.transact(1, data, reply, 0);
          // Rethrows any exception the remote side wrote into the reply, so it must come before
          // the result is read.
          reply.readException();
          return reply.readInt() != 0 ? ICSResponse.CREATOR.createFromParcel(reply) : null;
        }
        finally
        {
          // Both parcels are recycled in finally, so they go back to the pool even when transact
          // or readException throws.
          reply.recycle();
          data.recycle();
        }
      }

      public int getVersion() throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.pelrara.android.common.mdm.MDMService");
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
