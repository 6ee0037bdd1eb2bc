/*
 * An abstract Parcelable command that carries a type, a numeric id and a JSON payload. Instances
 * built from strings get a fresh id from a shared counter and an empty listener list. sendCommand
 * locks on the binder, hands the actual transaction to the subclass's sendRequest, then passes any
 * non-null response to every listener. Only the three data fields cross a Parcel, so an instance
 * rebuilt from a Parcel has no listener list, and addListener needs one built with the string
 * constructor.
 */
package com.fenvezo.engine.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.pelrara.android.common.logging.AppLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This is the Parcelable superclass for all AidlRequest classes
 */
public abstract class AidlRequest implements Parcelable {

    // Atomically increment this value every time a new AidlRequest object is created
    private static AtomicLong COMMAND_ID = new AtomicLong();
    
    // Command type
    public String commandType;

    // Identifies this request; responses carry the same id
    public long commandId;

    // The JSON string which represents the command
    public String commandJson;

    // List of listeners - we support multiple listeners
    private List<ResponseListener> listeners;
    
    
    public AidlRequest(Parcel in) {
        readFromParcel(in);
    }
    
    /**
     * Reads in the same order writeToParcel writes: string, long, string. Any change to one side
     * must be mirrored in the other.
     */
    private void readFromParcel(Parcel i_parcel) {
        commandType = i_parcel.readString();
        commandId = i_parcel.readLong();
        commandJson = i_parcel.readString();
    }

    public AidlRequest(String i_commandType, String i_commandJsonStrings) {
        commandType = i_commandType;
        // incrementAndGet on a counter starting at zero gives 1 to the first request, then 2, and
        // so on, with no duplicates across threads in one process.
        commandId = COMMAND_ID.incrementAndGet();
        commandJson = i_commandJsonStrings;
        listeners = new LinkedList<ResponseListener>();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel o_parcel, int i_flags) {
        o_parcel.writeString(commandType);
        o_parcel.writeLong(commandId);
        o_parcel.writeString(commandJson);
    }

    public void addListener(ResponseListener i_listener) {
        listeners.add(i_listener);
    }

    public abstract String getTag();
    /**
     * Subclasses perform the real binder call here; sendCommand wraps it with locking, logging and
     * listener dispatch.
     */
    public abstract AidlResponse sendRequest(IBinder i_binder) throws RemoteException;

    public boolean sendCommand(IBinder i_binder) {
        // Locking on the binder object serialises commands from every request that shares the same
        // binder.
        synchronized (i_binder) {
            try {
                AppLogger.logFine("%s Sending a [%s] command with JSON [%s]", getTag(), commandType, commandJson);
                AidlResponse response = sendRequest(i_binder);
                if (response == null) {
                    // somebody returned null
                    AppLogger.logFine("%s Service returned null", getTag());
                    // A null response counts as failure, and no listener is told about it.
                    return false;
                } else {
                    AppLogger.logFine("%s Service returned reponse code [%d] and message [%s]", getTag(),
                            response.getResponseCode(), response.getResponseJson());
                    // do we have listeners?
                    if (listeners != null) {
                        // send the response to the listeners
                        for (ResponseListener listener : listeners) {
                            // Listeners run in the order they were added, on the calling thread,
                            // while the binder lock is still held.
                            listener.onResponse(response);
                        }
                    }
                    return true;
                }
            } catch (RemoteException remoteException) {
                AppLogger.logFine("%s Got an exception while sending a command to service", getTag());
                AppLogger.logFineThrowable(remoteException);
                // A RemoteException is logged and turned into false, so listeners are not called.
                return false;
            }
        }
    }
    
    @Override
    public String toString() {
        return getTag() + "[commandType=" + commandType + ", commandId=" + commandId 
                + ", commandJson=" + commandJson + "]";
    }

}
