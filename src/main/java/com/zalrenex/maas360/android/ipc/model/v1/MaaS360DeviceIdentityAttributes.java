/*
 * Carries a string-to-string attribute map as a Java serialization byte stream. The stream is an
 * int count followed by alternating key and value strings. readFromString rebuilds the map from
 * that layout only when the version is 500 or more. Reading goes through a stream that accepts
 * only java.lang.String class descriptors.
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
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MaaS360DeviceIdentityAttributes implements IMaaS360Parcelable {

    private static final String loggerName = MaaS360Context.class.getSimpleName();
    
    /**
     * Starts empty, so a fresh instance writes a count of 0.
     */
    private Map<String, String> mKeyValuePairs = new HashMap<String, String>();

    @Override
    public byte[] writeToString() {
        byte[] byteData = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            // The count tells the reader how many pairs follow. HashMap iteration order is not
            // fixed, but that does not matter here because the pairs go back into a map.
            oos.writeInt(mKeyValuePairs.size());

            Set<String> set = mKeyValuePairs.keySet();
            for (String kv : set) {
                oos.writeObject(kv);
                oos.writeObject(mKeyValuePairs.get(kv));
            }

            oos.flush();
            byteData = bos.toByteArray();
        } catch (Exception e) {
            // Failures are logged and swallowed, so the caller gets null instead of an exception.
            AppLogger.error(loggerName, e);
        }
        return byteData;
    }

    @Override
    public void readFromString(byte[] data, int version) throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        // The constructor reads the stream header even when the version check skips every field,
        // so data must still be a valid serialization stream.
        ObjectInputStream ois = newObjectInputStream(bis);
        // This map is replaced before the version check, so a version below 500 leaves an empty
        // map rather than the previous contents.
        mKeyValuePairs = new HashMap<String, String>();
        if (version >= 500) {
            int size = ois.readInt();
            for (int i = 0; i < size; i++) {
                String key = (String) ois.readObject();
                String value = (String) ois.readObject();
                // If a key repeats in the stream, the last value read for it wins.
                mKeyValuePairs.put(key, value);
            }
        }
    }

    private static ObjectInputStream newObjectInputStream(ByteArrayInputStream bis) throws IOException {
        return new ObjectInputStream(bis) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Any class other than String is refused with InvalidClassException, which
                // propagates out of readFromString.
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unsupported class");
                }
                return super.resolveClass(desc);
            }
        };
    }

}
