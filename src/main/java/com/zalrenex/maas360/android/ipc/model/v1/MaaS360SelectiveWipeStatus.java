/*
 * Reports whether a selective wipe is enforced and whether the container is blocked on it, and
 * gives the LockReason when the wipe is enforced. It serializes these in that order, and the
 * reason is present only when the wipe is enforced.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.types.LockReason;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MaaS360SelectiveWipeStatus implements IMaaS360Parcelable {
    
    private static final String loggerName = MaaS360SelectiveWipeStatus.class.getSimpleName();

    private boolean mIsSelectiveWipeEnforced;

    private boolean mIsBlockContainerOnSelectiveWipe;

    /**
     * After a read this is null whenever the wipe is not enforced.
     */
    private LockReason mReason;

    public boolean isSelectiveWipeEnforced() {
        return mIsSelectiveWipeEnforced;
    }

    public boolean isBlockContainerOnSelectiveWipe() {
        return mIsBlockContainerOnSelectiveWipe;
    }

    public LockReason getReason() {
        return mReason;
    }

    @Override
    public byte[] writeToString() {
        byte[] serializedBytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            oos.writeBoolean(mIsSelectiveWipeEnforced);
            oos.writeBoolean(mIsBlockContainerOnSelectiveWipe);
            // The reason is written only when the wipe is enforced, so mReason must then be
            // non-null. Otherwise the exception is logged and null is returned. The payload is two
            // booleans, followed by an int ordinal when enforced.
            if (mIsSelectiveWipeEnforced) {
                oos.writeInt(mReason.ordinal());
            }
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
        if (version >= vrsn500) {
            mIsSelectiveWipeEnforced = ois.readBoolean();
            mIsBlockContainerOnSelectiveWipe = ois.readBoolean();
            // Mirrors the writer: the ordinal exists only when the first boolean is true, so
            // reading it otherwise would run past the data. An unknown ordinal throws
            // ArrayIndexOutOfBoundsException to the caller.
            if (mIsSelectiveWipeEnforced) {
                mReason = LockReason.values()[ois.readInt()];
            } else {
                mReason = null;
            }
        }
    }
}
