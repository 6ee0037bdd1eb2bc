/*
 * Bundles the analytics settings, sessions and events into one byte payload. writeToString writes
 * the three lists as whole objects in setting, session, event order, so each element goes through
 * default Java serialization of its fields rather than its own writeToString. readFromString reads
 * the lists back in the same order, and a class allowlist limits what the stream may create. The
 * getters return the stored list references, so callers share those lists with this object.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Model for the analytics settings, sessions and events.
 */
public class MaaS360AnalyticsData implements IMaaS360Parcelable {
    private static final String loggerName =
            AnalyticsSession.class.getSimpleName();
    /**
     * These are the only classes the reader will resolve. The lists must be java.util.ArrayList or
     * null to be readable here. A list from Arrays.asList or a LinkedList has a different class
     * name, so readFromString throws InvalidClassException on it. Strings inside elements need no
     * entry because the stream writes them without a class lookup.
     */
    private static final List<String> ALLOWED_CLASSES = Arrays.asList(
            ArrayList.class.getName(),
            AnalyticsSetting.class.getName(),
            AnalyticsSession.class.getName(),
            AnalyticsEvent.class.getName());
    private List<AnalyticsSetting> maaS360AnalyticsSettingList;
    private List<AnalyticsSession> maaS360AnalyticsSessionList;
    private List<AnalyticsEvent> maaS360AnalyticsEventList;
    private String applicationId;

    public MaaS360AnalyticsData() {
    }

    /**
     * Constructor
     *
     * @param maaS360AnalyticsSettingList List of all the settings characteristics
     * @param maaS360AnalyticsSessionList List of all the sessions
     * @param maaS360AnalyticsEventList List of all the event counters
     */
     public MaaS360AnalyticsData(List<AnalyticsSetting> maaS360AnalyticsSettingList,
                                List<AnalyticsSession> maaS360AnalyticsSessionList,
                                List<AnalyticsEvent> maaS360AnalyticsEventList) {
        // Stores the caller's references as given, so later changes to those lists appear in what
        // writeToString emits.
        this.maaS360AnalyticsSettingList = maaS360AnalyticsSettingList;
        this.maaS360AnalyticsSessionList = maaS360AnalyticsSessionList;
        this.maaS360AnalyticsEventList = maaS360AnalyticsEventList;
    }

    /**
     * @return the list of settings
     */
    public List<AnalyticsSetting> getSettingList() {
        return maaS360AnalyticsSettingList;
    }

    /**
     * @return the list of sessions
     */
    public List<AnalyticsSession> getSessionList() {
        return maaS360AnalyticsSessionList;
    }

    /**
     * @return the list of events
     */
    public List<AnalyticsEvent> getEventList() {
        return maaS360AnalyticsEventList;
    }

    @Override
    public byte[] writeToString() {
        // Returned as null when writing fails; the exception is only logged.
        byte[] outputByteArray = null;

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream =
                    new ObjectOutputStream(byteArrayOutputStream);

            //Writing the setting data into stream for sharing
            objectOutputStream.writeObject(maaS360AnalyticsSettingList);

            //Writing the session data into stream for sharing
            objectOutputStream.writeObject(maaS360AnalyticsSessionList);

            //Writing the event data into stream for sharing
            objectOutputStream.writeObject(maaS360AnalyticsEventList);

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
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Each class descriptor in the stream, including those of the nested elements,
                // must be on the allowlist before it is loaded; otherwise reading stops with
                // InvalidClassException.
                if (!ALLOWED_CLASSES.contains(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
                }
                return super.resolveClass(desc);
            }
        };

        // A writer below 530 gives no reads, and the previous lists remain. The casts are
        // unchecked, so only the allowlist limits what kind of elements the lists can hold.
        if (verMajor >= 530) {
            maaS360AnalyticsSettingList = (List<AnalyticsSetting>) objectInputStream.readObject();
            maaS360AnalyticsSessionList = (List<AnalyticsSession>) objectInputStream.readObject();
            maaS360AnalyticsEventList = (List<AnalyticsEvent>) objectInputStream.readObject();
        }
    }
}
