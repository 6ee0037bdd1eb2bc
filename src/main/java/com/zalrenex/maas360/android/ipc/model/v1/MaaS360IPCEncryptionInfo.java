/*
 * Carries two encoded strings, an encryption key and an IV, across IPC as a byte array, with
 * getters for the receiving side. writeToString writes the key and then the IV. readFromString
 * reads them back in that order when the sender's version is 525 or above, through a stream that
 * resolves nothing but String.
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

public class MaaS360IPCEncryptionInfo implements IMaaS360Parcelable {
    private static final String LOG_TAG = MaaS360IPCEncryptionInfo.class.getSimpleName();

    /**
     * Any class descriptor other than String, and any proxy, aborts the read with
     * InvalidClassException. The header is read on construction, so empty input throws here.
     */
    private static ObjectInputStream newObjectInputStream(byte[] data) throws IOException {
        return new ObjectInputStream(new ByteArrayInputStream(data)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unsupported class");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces)
                    throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unsupported proxy class");
            }
        };
    }

    public String getEncodedEncKey() {
        return mEncodedEncKey;
    }

    public String getEncodedIv() {
        return mEncodedIv;
    }

    /**
     * No constructor or setter here assigns these fields, so within this class they are filled
     * only by readFromString and are null otherwise.
     */
    private String mEncodedEncKey;
    private String mEncodedIv;

    @Override
    public byte[] writeToString() {
        // This stays null if serialization fails, since the exception is only logged.
        byte[] rv = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(mEncodedEncKey);
            oos.writeObject(mEncodedIv);
            oos.flush();
            rv = baos.toByteArray();
        } catch (Exception e) {
            AppLogger.error(LOG_TAG, e);
        }
        return rv;
    }

    @Override
    public void readFromString(byte[] data, int version) throws Exception {
        ObjectInputStream ois = newObjectInputStream(data);
        // The fields are only present from the given IPC version on
        if (version >= 525) {
            // Below version 525 nothing is read, and both fields keep their earlier values.
            mEncodedEncKey = (String) ois.readObject();
            mEncodedIv = (String) ois.readObject();
        }
    }
}
