/*
 * Holds a corporate-network flag and a country code, written as a Java serialization stream: a
 * boolean, then a string object. readFromString reads them back in that order only when
 * facadeVersion is 515 or more. Below 515 they keep their defaults of false and null.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class MaaS360DeviceNetworkState implements IMaaS360Parcelable {

    private final static String LOG_TAG = MaaS360DeviceNetworkState.class.getSimpleName();
    
    private boolean mIsInCorpNetwork;
    private String mCurrentCountryCode;
    
    public boolean isInCorpNetwork() {
        return mIsInCorpNetwork;
    }
    
    public String getCurrentCountryCode() {
        return mCurrentCountryCode;
    }
    
    @Override
    public byte[] writeToString() {
        byte byteData[] = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            
            oos.writeBoolean(mIsInCorpNetwork);
            // A null code is written as a serialized null and reads back as null.
            oos.writeObject(mCurrentCountryCode);
            
            oos.flush();
            
            byteData = bos.toByteArray();
        } catch (Exception e) {
            // The error is logged and writeToString returns null.
            AppLogger.error(LOG_TAG, e);
        }
        return byteData;
    }

    @Override
    public void readFromString(byte[] data, int facadeVersion) throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        // Only String class descriptors resolve. The stream header is read here whatever
        // facadeVersion is, so data must be a valid stream even when nothing else is read.
        ObjectInputStream ois = newObjectInputStream(bis);
        if(facadeVersion >= 515){
            mIsInCorpNetwork = ois.readBoolean();
            mCurrentCountryCode = (String) ois.readObject();
        }
    }

    private static ObjectInputStream newObjectInputStream(ByteArrayInputStream bis) throws IOException {
        return new ObjectInputStream(bis) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unsupported class");
                }
                return super.resolveClass(desc);
            }
        };
    }
}
