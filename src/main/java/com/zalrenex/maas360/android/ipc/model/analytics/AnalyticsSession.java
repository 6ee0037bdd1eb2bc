/*
 * Carries one analytics session (date, name, count, total duration and network type) as a byte
 * payload. writeToString always writes all five fields in a fixed order. readFromString reads them
 * back in that order but gates each group on the writer's version, so newer fields sit at the end
 * of the stream and are read last. Being Serializable, it can also be written as a list element
 * inside MaaS360AnalyticsData.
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

/*
 * Model class for analytics session
 */
public class AnalyticsSession implements IMaaS360Parcelable, Serializable {
    private static final long serialVersionUID = 7325930146160096916L;
    private static final String loggerName =
            AnalyticsSession.class.getSimpleName();
    private String date;
    private String name;
    private int count;
    private long duration;
    private String network;

    public AnalyticsSession() {
    }

    /**
     * Constructor
     *
     * @param date the date on which the session occurred
     * @param name the name of the session
     * @param count the count of the number of times this session occurred
     * @param duration the total duration of this session
     * @param network the type of network
     */
    public AnalyticsSession(String date, String name, int count, long duration,
                            String network) {
        this.date = date;
        this.name = name;
        this.count = count;
        this.duration = duration;
        this.network = network;
    }

    @Override
    public byte[] writeToString() {
        // Returned as null when writing fails; the exception is only logged.
        byte[] outputByteArray = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream =
                    new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(date);
            objectOutputStream.writeObject(name);
            objectOutputStream.writeInt(count);
            objectOutputStream.writeLong(duration);
            objectOutputStream.writeObject(network);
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
        // Accepts only String objects from the stream; any other class fails with
        // InvalidClassException.
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
                }
                return super.resolveClass(desc);
            }
        };

        // For example, with verMajor 560 this block reads date, name, count and duration, the next
        // block is skipped, and network keeps its earlier value. The reads must stay in
        // writeToString's order because positions alone identify the fields.
        if (verMajor >= 530) {
            date = (String) objectInputStream.readObject();
            name = (String) objectInputStream.readObject();
            count = objectInputStream.readInt();
            duration = objectInputStream.readLong();
        }
        // Network comes last in the stream, so it is read only for writers at 575 or later. Any
        // newer field would go after it in both methods, behind its own version check.
        if (verMajor >= 575) {
            network = (String) objectInputStream.readObject();
        }
    }
}
