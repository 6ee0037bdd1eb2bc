/*
 * Exposes a CommandBinder as an MDMService binder. Each asBinder call builds a new stub that
 * routes requests to this binder's sendCommand overloads and reports its version. Subclasses
 * implement process to run the named command.
 */
package com.pelrara.android.common.mdm;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenvezo.engine.binders.CommandBinder;

public abstract class ICSBinder extends CommandBinder<ICSRequest, ICSResponse> {

    public ICSBinder(Context context) {
        super(context);
    }

    @Override
    public ICSResponse newInstance(int response, long responseId, String message) {
        return new ICSResponse(response, responseId, message);
    }

    @Override
    public IBinder asBinder() {
        return new MDMService.Stub() {

            // A request whose verifySignature is false goes to the overload with a true second
            // argument; all others use the one-argument overload.
            @Override
            public ICSResponse sendCommand(ICSRequest request) throws RemoteException {
                // requests for public commands are sent without verifying the calling app signature
                return (!request.verifySignature) ?
                        ICSBinder.this.sendCommand(request, true) : ICSBinder.this.sendCommand(request);
            }

            @Override
            public int getVersion() throws RemoteException {
                return ICSBinder.this.getVersion();
            }
        };
    }

    @Override
    public abstract ICSResponse process(Context context, String commandName, long requestId, String requestVersionName) throws Exception;
}
