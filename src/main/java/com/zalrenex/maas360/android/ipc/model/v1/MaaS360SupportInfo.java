/*
 * Holds an app's version code, status, the time a blocked status arrived and an upgrade message,
 * and converts them to and from bytes through a String-only object stream. equals and hashCode use
 * only the status and version code, so instances that differ only in time or message count as
 * equal in hash collections.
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

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MaaS360SupportInfo implements IMaaS360Parcelable {

    private static final String loggerName = MaaS360SupportInfo.class.getSimpleName();

    private String versionCode;

    private String appStatus;

    private long blockedStatusReceivedTime;

    /**
     * Starts empty, but a read replaces it with whatever was written, including null.
     */
    private String upgradeMsg = "";

    public byte[] writeToString() {

        // Writes the four fields in the order readFromString expects. On failure it logs the
        // exception and returns null.
        byte[] serializedBytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            oos.writeObject(versionCode);
            oos.writeObject(appStatus);
            oos.writeLong(blockedStatusReceivedTime);
            oos.writeObject(upgradeMsg);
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
        // Format 525 is the first that carries these fields. Below it nothing is read, and all
        // four keep their current values.
        if (version >= vrsn525) {
            versionCode = (String) ois.readObject();
            appStatus = (String) ois.readObject();
            blockedStatusReceivedTime = ois.readLong();
            upgradeMsg = (String) ois.readObject();
        }
    }

    /**
     * Same filter as the policy model: any class descriptor other than java.lang.String, and any
     * proxy, makes reading fail with InvalidClassException.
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

    /**
     * Equality looks only at appStatus and versionCode, so the time and upgrade message are
     * ignored. appStatus and versionCode may each be null on either side.
     */
    public boolean equals(Object object) {

        boolean isEqual = false;
        if (object != null && object instanceof MaaS360SupportInfo) {
            MaaS360SupportInfo other = (MaaS360SupportInfo) object;
            boolean sameStatus = this.appStatus == null ? other.appStatus == null
                    : this.appStatus.equals(other.appStatus);
            boolean sameVersion = this.versionCode == null ? other.versionCode == null
                    : this.versionCode.equals(other.versionCode);
            if (sameStatus && sameVersion) {
                isEqual = true;
            }
        }

        return isEqual;
    }

    public int hashCode() {

        // Hashes the same two fields that equals compares, so equal instances always get equal
        // hash codes, and HashCodeBuilder accepts null fields. 17 and 31 are the builder's initial
        // value and multiplier, which it requires to be odd.
        HashCodeBuilder builder = new HashCodeBuilder(17, 31);
        HashCodeBuilder hashCodeBuilder = builder.append(this.appStatus).append(this.versionCode);
        return hashCodeBuilder.toHashCode();
    }

}
