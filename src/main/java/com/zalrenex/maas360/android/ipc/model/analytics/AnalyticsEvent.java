/*
 * Carries one analytics event (a date string, a name and an occurrence count) between processes as
 * a byte payload. writeToString writes the three fields with Java object streams in a fixed order,
 * and readFromString reads them back in exactly that order, so the two methods must change
 * together. The class is also Serializable, so it can travel as an element inside the lists that
 * MaaS360AnalyticsData writes; that path uses default field serialization, not these methods.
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
 * Model for Analytics events
 */
public class AnalyticsEvent implements IMaaS360Parcelable, Serializable {
    /**
     * Keeps the default serialized form stable, which matters when instances are written as list
     * elements by MaaS360AnalyticsData and read back elsewhere.
     */
    private static final long serialVersionUID = 7960886409562578930L;
    private static final String loggerName =
            AnalyticsEvent.class.getSimpleName();
    private String date;
    private String name;
    private int count;

    public AnalyticsEvent() {
    }

    /**
     * Constructor
     *
     * @param date the date of the event
     * @param name the name of the event
     * @param count the count of number of times this event occurred
     */
    public AnalyticsEvent(String date, String name, int count) {
        this.date  = date;
        this.name = name;
        this.count = count;
    }

    @Override
    public byte[] writeToString() {
        // Stays null if writing fails. The exception is only logged, so callers receive null and
        // must check for it.
        byte[] outputByteArray = null;

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream =
                    new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(date);
            objectOutputStream.writeObject(name);
            objectOutputStream.writeInt(count);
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
        // Refuses any serialized object whose class is not String with InvalidClassException,
        // since this format holds nothing else.
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
                }
                return super.resolveClass(desc);
            }
        };

        // A writer below 530 contributes no fields, so nothing is read and the fields keep their
        // current values. From 530 on, the reads must mirror writeToString: date, name, then
        // count, because the stream has no field tags.
        if (verMajor >= 530) {
            date  = (String) objectInputStream.readObject();
            name  = (String) objectInputStream.readObject();
            count = objectInputStream.readInt();
        }
    }
}
