/*
 * Carries email and PIM app settings across IPC as a byte array: an untrusted-certificate handling
 * choice, branded titles and icon flags for five apps, and email server certificate validation
 * with pinned certificates. writeToString writes them in one fixed order, and readFromString reads
 * the groups present at the sender's IPC version through a stream limited to the classes in
 * SERIALIZED_CLASS_NAMES. toString builds a multi-line summary that shows the titles, the handling
 * ordinal, the validation flag and a count of the certificates rather than their contents.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.utilities.UntrustedCertHandlingConfig;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MaaS360PIMAppConfig implements IMaaS360Parcelable {

    private static final String loggerName = MaaS360PIMAppConfig.class.getSimpleName();

    /**
     * ArrayList is listed because the pinned-certificate list is written as one object;
     * certificates arrive in their replacement form with a byte[] payload. Any other class ends
     * the read.
     */
    private static final Set<String> SERIALIZED_CLASS_NAMES = new HashSet<String>(Arrays.asList(
            String.class.getName(),
            ArrayList.class.getName(),
            "java.security.cert.Certificate$CertificateRep",
            byte[].class.getName()));

    /**
     * Every class descriptor is checked against the set, and proxies are refused. The header is
     * read on construction, so empty input throws before any field is read.
     */
    private static ObjectInputStream newObjectInputStream(byte[] data) throws IOException {
        return new ObjectInputStream(new ByteArrayInputStream(data)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                if (!SERIALIZED_CLASS_NAMES.contains(desc.getName())) {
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

    private UntrustedCertHandlingConfig mUntrustedCertHandlingConfig;
    private String mBrandedEmailTitle;
    private String mBrandedCalendarTitle;
    private String mBrandedContactsTitle;
    private String mBrandedNotesTitle;
    private String mBrandedTasksTitle;
    private boolean mBrandedEmailIconAvailable;
    private boolean mBrandedContactsIconAvailable;
    private boolean mBrandedCalendarIconAvailable;
    private boolean mBrandedNotesIconAvailable;
    private boolean mBrandedTasksIconAvailable;
    private boolean mValidateEmailServerCertificate;
    /**
     * The list starts empty so that writeToString and toString's size call have a list even when
     * nothing has been read.
     */
    private List<X509Certificate> mEmailServerPinnedCertificates = new ArrayList<X509Certificate>();

    public UntrustedCertHandlingConfig getUntrustedCertHandlingConfig() {
        return mUntrustedCertHandlingConfig;
    }

    public String getBrandedEmailTitle() {
        return mBrandedEmailTitle;
    }

    public String getBrandedContactsTitle() {
        return mBrandedContactsTitle;
    }

    public String getBrandedCalendarTitle() {
        return mBrandedCalendarTitle;
    }

    public String getBrandedNotesTitle() {
        return mBrandedNotesTitle;
    }

    public String getBrandedTasksTitle() {
        return mBrandedTasksTitle;
    }

    public boolean isValidateEmailServerCertificate() {
        return mValidateEmailServerCertificate;
    }

    /**
     * This returns the field's own list, not a copy.
     */
    public List<X509Certificate> getEmailServerPinnedCertificates() {
        return mEmailServerPinnedCertificates;
    }

    @Override
    public byte[] writeToString() {
        byte[] rv = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            // The handling choice is sent as its ordinal, so the order of the
            // UntrustedCertHandlingConfig constants is part of the format. If no config is set,
            // this call throws, and the catch makes the method return null.
            oos.writeInt(mUntrustedCertHandlingConfig.ordinal());
            oos.writeObject(mBrandedEmailTitle);
            oos.writeObject(mBrandedCalendarTitle);
            oos.writeObject(mBrandedContactsTitle);
            oos.writeObject(mBrandedNotesTitle);
            oos.writeObject(mBrandedTasksTitle);
            // The icon flags are written in email, contacts, calendar, notes, tasks order, unlike
            // the titles, which put calendar before contacts. The reader follows exactly this
            // order.
            oos.writeBoolean(mBrandedEmailIconAvailable);
            oos.writeBoolean(mBrandedContactsIconAvailable);
            oos.writeBoolean(mBrandedCalendarIconAvailable);
            oos.writeBoolean(mBrandedNotesIconAvailable);
            oos.writeBoolean(mBrandedTasksIconAvailable);
            oos.writeBoolean(mValidateEmailServerCertificate);
            // The whole list is written as one object, so the reader gets a list whose class must
            // be in SERIALIZED_CLASS_NAMES.
            oos.writeObject(mEmailServerPinnedCertificates);
            // The flush moves buffered block data, such as the booleans, into the array before it
            // is copied.
            oos.flush();

            rv = baos.toByteArray();
        } catch (Exception e) {
            AppLogger.error(loggerName, e);
        }

        return rv;
    }

    @Override
    public void readFromString(byte[] s, int version) throws Exception {
        ObjectInputStream ois = newObjectInputStream(s);
        // Each group of fields is only present from the given IPC version on
        if (version >= 510) {
            // An ordinal outside the range of the enum throws ArrayIndexOutOfBoundsException out
            // of readFromString.
            mUntrustedCertHandlingConfig = UntrustedCertHandlingConfig.values()[ois.readInt()];
            mBrandedEmailTitle = (String) ois.readObject();
            mBrandedCalendarTitle = (String) ois.readObject();
            mBrandedContactsTitle = (String) ois.readObject();
            mBrandedNotesTitle = (String) ois.readObject();
            mBrandedTasksTitle = (String) ois.readObject();
            mBrandedEmailIconAvailable = ois.readBoolean();
            mBrandedContactsIconAvailable = ois.readBoolean();
            mBrandedCalendarIconAvailable = ois.readBoolean();
            mBrandedNotesIconAvailable = ois.readBoolean();
            mBrandedTasksIconAvailable = ois.readBoolean();
        }
        if (version >= 535) {
            mValidateEmailServerCertificate = ois.readBoolean();
            // Unlike the list fields in similar models, this list is not reset first, so below
            // version 535 it keeps its earlier contents. The cast is unchecked and does not verify
            // element types.
            mEmailServerPinnedCertificates = (List<X509Certificate>) ois.readObject();
        }
    }

    @Override
    public String toString() {
        // Each entry starts with a newline, so the result also begins with one.
        StringBuffer buffer = new StringBuffer();
        buffer.append("\nBrandedCalendarTitle : ").append(getBrandedCalendarTitle());
        buffer.append("\nBrandedContactsTitle : ").append(getBrandedContactsTitle());
        buffer.append("\nBrandedEmailTitle : ").append(getBrandedEmailTitle());
        buffer.append("\nBrandedNotesTitle : ").append(getBrandedNotesTitle());
        buffer.append("\nBrandedTasksTitle : ").append(getBrandedTasksTitle());
        UntrustedCertHandlingConfig untrustedCertConfig = getUntrustedCertHandlingConfig();
        // This prints the ordinal rather than the constant name, and prints "null" when no config
        // has been set or read.
        buffer.append("\nUntrustedCert : ")
                .append(untrustedCertConfig == null ? "null" : String.valueOf(untrustedCertConfig.ordinal()));
        buffer.append("\nValidateEmailServerCertificate: ")
                .append(isValidateEmailServerCertificate());
        // Only the number of pinned certificates is shown, not their contents.
        buffer.append("\nNumPinnedCertificates: ")
                .append(getEmailServerPinnedCertificates().size());
        return buffer.toString();
    }
}
