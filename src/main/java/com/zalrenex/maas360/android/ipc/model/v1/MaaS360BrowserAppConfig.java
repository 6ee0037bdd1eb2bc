/*
 * Holds browser settings (two flags, a default gateway, per-region gateways, and proxy allowed and
 * blocked lists) and converts them to and from bytes. writeToString lays them out as two booleans,
 * the default gateway string, a count followed by that many key/value string pairs, then a
 * count-prefixed string list for each proxy list. readFromString walks the same sequence, so
 * writeToString, writeHosts and readFromString must stay in step. In this class the fields are set
 * only by readFromString, and equals and hashCode both cover all six.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Model for the MaaS Browser App Config.
 */
public class MaaS360BrowserAppConfig implements IMaaS360Parcelable {

    private static final String LOG_TAG = MaaS360BrowserAppConfig.class.getSimpleName();

    private boolean mIsSecureBrowserPropertyEnabled;
    private boolean mMaaS360GatewayForIntranetAccessEnabled;
    private String mDefaultMaaS360EnterpriseGateway;
    /**
     * Keys are regions and values are gateways. After a read this is a HashMap, so its iteration
     * order need not match the writer's.
     */
    private Map<String, String> mRegionalMaaS360EnterpriseGateways;
    private List<String> mProxyAllowedList;
    private List<String> mProxyBlockedList;

    /**
     * Returns the setting for secure browser property
     * 
     * @return setting for secure browser property
     */
    public boolean isSecureBrowserPropertyEnabled() {
        return mIsSecureBrowserPropertyEnabled;
    }

    /**
     * Returns the setting for MaaS360 Enterprise Gateway for Intranet Access
     * 
     * @return setting for MaaS360 Enterprise Gateway for Intranet Access
     */
    public boolean isMaaS360GatewayForIntranetAccessEnabled() {
        return mMaaS360GatewayForIntranetAccessEnabled;
    }

    /**
     * Returns the default MaaS360 Enterprise Gateway
     * 
     * @return setting for default MaaS360 Enterprise Gateway
     */
    public String getDefaultMaaS360EnterpriseGateway() {
        return mDefaultMaaS360EnterpriseGateway;
    }

    /**
     * Returns the mapping of region and MaaS360 Enterprise Gateway
     * 
     * @return setting for regional MaaS360 Enterprise Gateway
     */
    public Map<String, String> getRegionalMaaS360EnterpriseGateways() {
        return mRegionalMaaS360EnterpriseGateways;
    }

    /**
     * Returns the list of allowed entries for the proxy
     * 
     * @return List of allowed entries
     */
    public List<String> getProxyAllowedList() {
        return mProxyAllowedList;
    }

    /**
     * Returns the list of blocked entries for the proxy
     * 
     * @return List of blocked entries
     */
    public List<String> getProxyBlockedList() {
        return mProxyBlockedList;
    }

    @Override
    public boolean equals(Object object) {
        // Reads the other object's values through its getters. The comparison uses the same six
        // fields as hashCode, so equal objects hash alike.
        if (object == null || !(object instanceof MaaS360BrowserAppConfig)) {
            return false;
        }
        MaaS360BrowserAppConfig appConfig = (MaaS360BrowserAppConfig) object;
        return  appConfig.isSecureBrowserPropertyEnabled() == mIsSecureBrowserPropertyEnabled
                && appConfig.isMaaS360GatewayForIntranetAccessEnabled() == mMaaS360GatewayForIntranetAccessEnabled
                && Objects.equals(appConfig.getDefaultMaaS360EnterpriseGateway(), mDefaultMaaS360EnterpriseGateway)
                && Objects.equals(appConfig.getRegionalMaaS360EnterpriseGateways(), mRegionalMaaS360EnterpriseGateways)
                && Objects.equals(appConfig.getProxyAllowedList(), mProxyAllowedList)
                && Objects.equals(appConfig.getProxyBlockedList(), mProxyBlockedList);
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(17, 31);
        // The map and lists contribute through their own hashCode, so two configs with equal
        // contents give the same result.
        HashCodeBuilder builderObj = builder.append(mIsSecureBrowserPropertyEnabled)
                .append(mMaaS360GatewayForIntranetAccessEnabled)
                .append(mDefaultMaaS360EnterpriseGateway)
                .append(mRegionalMaaS360EnterpriseGateways)
                .append(mProxyAllowedList)
                .append(mProxyBlockedList);
        return builderObj.toHashCode();
    }

    @Override
    public byte[] writeToString() {
        // Returned as null when writing fails; the exception is only logged.
        byte[] outputByte = null;
        try {

            /*
             * Write each property sequentially; maps and lists are prefixed
             * by their size.
             */

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            
            objectOutputStream.writeBoolean(mIsSecureBrowserPropertyEnabled);
            objectOutputStream.writeBoolean(mMaaS360GatewayForIntranetAccessEnabled);
            // Written as an object, so a null gateway is read back as null, unlike the map and
            // lists.
            objectOutputStream.writeObject(mDefaultMaaS360EnterpriseGateway);
            
            // A null map is written as a count of 0. The reader then builds an empty map rather
            // than null, and equals treats empty and null as different.
            if (mRegionalMaaS360EnterpriseGateways != null) {
                final Set<String> keys = mRegionalMaaS360EnterpriseGateways.keySet();
                // The reader relies on this count to know how many pairs follow. For example, a
                // map with keys eu and us writes 2, then eu, its gateway, us, its gateway, in
                // keySet order.
                objectOutputStream.writeInt(keys.size());
                for (String key : keys) {
                    objectOutputStream.writeObject(key);
                    objectOutputStream.writeObject(mRegionalMaaS360EnterpriseGateways.get(key));
                }
            } else {
                objectOutputStream.writeInt(0);
            }
            
            // The allowed list is written before the blocked list, and the reader fills them in
            // that order.
            writeHosts(mProxyAllowedList, objectOutputStream);
            writeHosts(mProxyBlockedList, objectOutputStream);

            objectOutputStream.flush();
            outputByte = byteArrayOutputStream.toByteArray();

        } catch (Exception exception) {
            AppLogger.error(LOG_TAG, exception);
        }
        return outputByte;
    }

    /**
     * Writes a list as its size followed by each entry as an object. A null list is written as
     * size 0, the same as an empty list, so the reader returns an empty list for both. A null
     * entry is written as a null object and read back as null.
     */
    private static void writeHosts(List<String> hosts, ObjectOutputStream objectOutputStream) throws IOException {
        if (hosts == null) {
            objectOutputStream.writeInt(0);
            return;
        }
        objectOutputStream.writeInt(hosts.size());
        for (String host : hosts) {
            objectOutputStream.writeObject(host);
        }
    }

    @Override
    public void readFromString(byte[] binaryString, int verMajor) throws Exception {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(binaryString);
        // Accepts only String objects; any other class in the stream throws InvalidClassException.
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class");
                }
                return super.resolveClass(desc);
            }
        };
        
        // A writer below 515 yields no reads, and every field keeps its value. From 515 the
        // sequence mirrors writeToString exactly.
        if (verMajor >= 515) {
            mIsSecureBrowserPropertyEnabled = objectInputStream.readBoolean();
            mMaaS360GatewayForIntranetAccessEnabled = objectInputStream.readBoolean();
            mDefaultMaaS360EnterpriseGateway = (String) objectInputStream.readObject();
            
            // Fresh collections are built on each read, so earlier contents are replaced, not
            // merged.
            mRegionalMaaS360EnterpriseGateways = new HashMap<String, String>();
            // A count of zero or less reads no pairs. A count larger than the data that follows
            // ends in an exception from the stream.
            int size = objectInputStream.readInt();
            for (int i = 0; i < size; i++) {
                String key = (String) objectInputStream.readObject();
                String value = (String) objectInputStream.readObject();
                // If the stream repeats a key, the later value replaces the earlier one.
                mRegionalMaaS360EnterpriseGateways.put(key, value);
            }

            mProxyAllowedList = new ArrayList<String>();
            int allowedSize = objectInputStream.readInt();
            for (int i = 0; i < allowedSize; i++) {
                mProxyAllowedList.add((String) objectInputStream.readObject());
            }
            mProxyBlockedList = new ArrayList<String>();
            int blockedSize = objectInputStream.readInt();
            for (int i = 0; i < blockedSize; i++) {
                mProxyBlockedList.add((String) objectInputStream.readObject());
            }
        }
    }
}
