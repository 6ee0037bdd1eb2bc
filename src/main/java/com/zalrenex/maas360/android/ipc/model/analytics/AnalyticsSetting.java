/*
 * Holds one analytics setting as a name/value string pair and turns it into bytes and back. Both
 * strings are written as objects in name-then-value order. The reader expects exactly that order
 * from writers at version 530 or later. As a Serializable class it also travels inside
 * MaaS360AnalyticsData's setting list.
 */
package com.zalrenex.maas360.android.ipc.model.analytics;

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

/**
 * Name/value pair of an analytics setting.
 */
public class AnalyticsSetting implements IMaaS360Parcelable, Serializable {
    private static final long serialVersionUID = 365082604354665088L;
    private static final String loggerName =
            AnalyticsEvent.class.getSimpleName();
    private String name;
    private String value;

    public AnalyticsSetting() {
    }

    /**
     * Constructor
     *
     * @param name the name of the analytics setting
     * @param value the value of the analytics setting
     */
    public AnalyticsSetting(String name, String value) {
        this.name  = name;
        this.value = value;
    }

    @Override
    public byte[] writeToString() {
        // Returned as null when writing fails; the exception is only logged, so callers must
        // handle null.
        byte[] outputByteArray = null;

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream =
                    new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(name);
            objectOutputStream.writeObject(value);
            objectOutputStream.flush();
            outputByteArray = byteArrayOutputStream.toByteArray();
        } catch (Exception exception) {
            AppLogger.error(loggerName, exception);
        }
        return outputByteArray;
    }

    @Override
    public void readFromString(byte[] binaryString, int verMajor) throws Exception {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(binaryString);
        // Restricts the stream to String objects, the only kind this payload contains; anything
        // else throws InvalidClassException.
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
                }
                return super.resolveClass(desc);
            }
        };

        // A writer below 530 yields no reads, and name and value stay as they were. Otherwise name
        // is read before value, matching writeToString.
        if (verMajor >= 530) {
            name  = (String) objectInputStream.readObject();
            value = (String) objectInputStream.readObject();
        }
    }
}
