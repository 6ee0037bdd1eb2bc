/*
 * Carries the single MDM-control-removed flag and converts it to and from bytes through Java
 * object streams for IPC.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MaaS360RemoveMDMControlStatus implements IMaaS360Parcelable {
    
    private static final String loggerName = MaaS360RemoveMDMControlStatus.class.getSimpleName();

    private boolean mIsMDMControlRemoved;

    public boolean isMDMControlRemoved() {
        return mIsMDMControlRemoved;
    }

    @Override
    public byte[] writeToString() {
        // Returns null, after logging, if writing fails.
        byte[] serializedBytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            oos.writeBoolean(mIsMDMControlRemoved);
            oos.flush();
            serializedBytes = bos.toByteArray();
        } catch (Exception e) {
            AppLogger.error(loggerName, e);
        }
        return serializedBytes;
    }

    @Override
    public void readFromString(byte[] parcel, int version) throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(parcel);
        ObjectInputStream ois = new ObjectInputStream(bis);
        int vrsn500 = 500;
        // Below version 500 nothing is read, and the flag keeps its current value, which is false
        // on a new instance.
        if (version >= vrsn500) {
            mIsMDMControlRemoved = ois.readBoolean();
        }
    }
}
