/*
 * Snapshot of device security and compliance state that round-trips through a Java serialization
 * byte stream. writeToString always writes every field in one fixed order. readFromString reads
 * that order in three blocks gated at versions 500, 510 and 532, so an older reader stops early
 * and leaves later fields at their defaults. Enums travel as ordinals, and the reason list travels
 * as a count followed by strings. equals and hashCode cover the same ten fields, so decoded
 * snapshots compare by value.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.types.ComplianceState;
import com.zalrenex.maas360.android.ipc.types.FeatureState;
import com.zalrenex.maas360.logging.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MaaS360DeviceSecurityInfo implements IMaaS360Parcelable {
    
    private boolean mIsDeviceRooted;
    private ComplianceState mDevicePassCodeStatusCompliant;
    private FeatureState mHardwareEncryptionEnabled;
    private boolean mIsMasterKeyVulnerabilityPresent;
    private boolean mIsInCompliance;
    private boolean mIsPolicyCompliant;

    private List<String> mOocReasons;
    private boolean mIsContainerBlockOnOOC;
    private boolean mIsRulesCompliant;
    
    /**
     * Defaults to 4 and keeps that value whenever the reader's facadeVersion is below 532.
     */
    private int mLogLevel = 4;
    
    private static final String loggerName = MaaS360DeviceSecurityInfo.class.getSimpleName();
    
    public boolean isDeviceRooted() {
        return mIsDeviceRooted;
    }
    
    public int getLogLevel() {
    	return mLogLevel;
    }

    @Override
    public byte[] writeToString() {
        byte data[] = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            
            oos.writeBoolean(mIsDeviceRooted);
            // Ordinals tie the byte layout to the declaration order of ComplianceState and
            // FeatureState. If a state is null, ordinal() throws, the catch logs it, and the
            // method returns null.
            oos.writeInt(mDevicePassCodeStatusCompliant.ordinal());
            oos.writeInt(mHardwareEncryptionEnabled.ordinal());
            oos.writeBoolean(mIsMasterKeyVulnerabilityPresent);
            oos.writeBoolean(mIsInCompliance);
            
            // A null list is written as count 0, so it reads back as an empty list, not null.
            if(mOocReasons != null){
                oos.writeInt(mOocReasons.size());
                for(String s : mOocReasons){
                    oos.writeObject(s);
                }
            }else{
                oos.writeInt(0);
            }
            oos.writeBoolean(mIsContainerBlockOnOOC);
            
            oos.writeBoolean(mIsPolicyCompliant);
            oos.writeBoolean(mIsRulesCompliant);
            
            // Written last, so readers below version 532 stop before it.
            oos.writeInt(mLogLevel);
            
            oos.flush();
            
            data = bos.toByteArray();
            
        } catch (Exception e) {
            AppLogger.error(loggerName, e);
        }
        return data;
    }

    @Override
    public void readFromString(byte[] data, int facadeVersion) throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        ObjectInputStream ois = newObjectInputStream(bis);
        if(facadeVersion >= 500){
            mIsDeviceRooted = ois.readBoolean();
            // The int indexes values(), so an ordinal outside the enum's range throws
            // ArrayIndexOutOfBoundsException out of readFromString.
            mDevicePassCodeStatusCompliant = ComplianceState.values()[ois.readInt()];
            mHardwareEncryptionEnabled = FeatureState.values()[ois.readInt()];
            mIsMasterKeyVulnerabilityPresent = ois.readBoolean();
            mIsInCompliance = ois.readBoolean();
            
            int size = ois.readInt();
            // Presized from the stream count; a count of 0 gives an empty list.
            mOocReasons = new ArrayList<String>(size);
            for(int i = 0; i < size; i++){
                mOocReasons.add((String) ois.readObject());
            }
            mIsContainerBlockOnOOC = ois.readBoolean();
        }
        if(facadeVersion >= 510){
            mIsPolicyCompliant = ois.readBoolean();
            mIsRulesCompliant = ois.readBoolean();
        }
        // Example: facadeVersion 510 reads the 500 and 510 blocks and skips this int, so mLogLevel
        // stays 4.
        if(facadeVersion >= 532){
            mLogLevel = ois.readInt();
        }
    }

    private static ObjectInputStream newObjectInputStream(ByteArrayInputStream bis) throws IOException {
        return new ObjectInputStream(bis) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unsupported class");
                }
                return super.resolveClass(desc);
            }
        };
    }

    @Override
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof MaaS360DeviceSecurityInfo){
            MaaS360DeviceSecurityInfo other = (MaaS360DeviceSecurityInfo) obj;
            // Compares all ten serialized fields; enum states compare by identity, which is how
            // equal constants compare.
            if(other.mDevicePassCodeStatusCompliant == mDevicePassCodeStatusCompliant &&
                    other.mIsDeviceRooted == mIsDeviceRooted &&
                    other.mHardwareEncryptionEnabled == mHardwareEncryptionEnabled &&
                    other.mIsMasterKeyVulnerabilityPresent == mIsMasterKeyVulnerabilityPresent &&
                    other.mIsInCompliance == mIsInCompliance &&
                    other.mIsPolicyCompliant == mIsPolicyCompliant &&
                    other.mIsRulesCompliant == mIsRulesCompliant &&
                    other.mIsContainerBlockOnOOC == mIsContainerBlockOnOOC &&
                    areStringListsEqual(other.mOocReasons, mOocReasons) &&
                    other.mLogLevel == mLogLevel){
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Appends the same ten fields that equals compares, so equal objects hash alike. The list
        // contributes its own hashCode, which is consistent with element-by-element List equality.
        return new HashCodeBuilder(17, 31).
                append(mDevicePassCodeStatusCompliant).
                append(mIsDeviceRooted).
                append(mHardwareEncryptionEnabled).
                append(mIsMasterKeyVulnerabilityPresent).
                append(mIsInCompliance).
                append(mIsPolicyCompliant).
                append(mIsRulesCompliant).
                append(mIsContainerBlockOnOOC).
                append(mOocReasons).
                append(mLogLevel).
                toHashCode();
    }
    
    /**
     * Two null lists are equal and one null list is not. Otherwise this falls back to List.equals,
     * which compares elements in order. A null list and an empty list are therefore unequal, even
     * though both serialize as count 0.
     */
    private boolean areStringListsEqual(List<String> l1, List<String> l2){
        if(l1 == null && l2 == null) return true;
        if(l1 == null && l2 != null || l1 != null && l2 == null){
            return false;
        }
        if(l1.size() != l2.size()){
            return false;
        }
        return l1.equals(l2);
    }
}
