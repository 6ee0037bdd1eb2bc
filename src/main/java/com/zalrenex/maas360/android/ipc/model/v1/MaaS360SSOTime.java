/*
 * Wraps one long time value, given through the constructor or filled in by readFromString, and
 * serializes it as a single long in an object stream.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MaaS360SSOTime implements IMaaS360Parcelable {
    
    private static final String loggerName = MaaS360SSOTime.class.getSimpleName();
    private long mTime;
    
    /**
     * Leaves mTime at 0 until readFromString fills it.
     */
    public MaaS360SSOTime() {
        
    }
    
    public MaaS360SSOTime(long time) {
        mTime = time;
    }

    @Override
    public void readFromString(byte[] parcel, int version) throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(parcel);
        ObjectInputStream ois = new ObjectInputStream(bis);
        int vrsn500 = 500;
        // Below version 500 nothing is read, and mTime keeps its current value.
        if (version >= vrsn500) {
            mTime = ois.readLong();
        }
    }

    @Override
    public byte[] writeToString() {
        // Returns null, after logging, if writing fails.
        byte[] serializedBytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeLong(mTime);
            oos.flush();
            serializedBytes = bos.toByteArray();
        } catch (Exception e) {
            AppLogger.error(loggerName, e);
        }
        return serializedBytes;
    }

}
