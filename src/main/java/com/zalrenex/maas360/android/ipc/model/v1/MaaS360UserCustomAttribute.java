/*
 * Holds a custom attribute as four strings (display name, key, value and type) and exposes only
 * the value. writeToString and readFromString move the four strings in that fixed order through
 * object streams, and reading accepts no class other than String.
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
import java.io.Serializable;

public class MaaS360UserCustomAttribute implements IMaaS360Parcelable, Serializable {


    /**
     * Fixes the identity used by standard Java serialization, a path separate from the
     * writeToString format. Changing it makes earlier standard-serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -3039686398658520705L;
    
    private static final String loggerName = MaaS360UserCustomAttribute.class.getSimpleName();

    private String displayName;

    private String key;

    private String value;
    
    private String type;

    public String getValue() {
        return value;
    }

    @Override
    public byte[] writeToString() {
        // Any of the four fields may be null, since writeObject records null references. On
        // failure it logs and returns null.
        byte[] serializedBytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            oos.writeObject(displayName);
            oos.writeObject(key);
            oos.writeObject(value);
            oos.writeObject(type);
            oos.flush();
            serializedBytes = bos.toByteArray();
        } catch (Exception e) {
            AppLogger.error(loggerName, e);
        }
        return serializedBytes;
    }

    @Override
    public void readFromString(byte[] parcel, int version) throws Exception {
        ObjectInputStream ois = createObjectInputStream(parcel);
        int vrsn525 = 525;
        // Below version 525 nothing is read, and all four fields stay as they were, which is null
        // on a new instance.
        if (version >= vrsn525) {
            displayName = (String) ois.readObject();
            key = (String) ois.readObject();
            value = (String) ois.readObject();
            type = (String) ois.readObject();
        }
    }

    /**
     * Rejects any class descriptor other than java.lang.String and every proxy with
     * InvalidClassException, so only the four strings or nulls can be read back.
     */
    private static ObjectInputStream createObjectInputStream(byte[] bytes) throws IOException {
        return new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in parcel");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces)
                    throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in parcel");
            }
        };
    }
}
