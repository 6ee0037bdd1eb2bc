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

/**
 * Model for the MaaS360 context data.
 */
public class MaaS360Context implements IMaaS360Parcelable {

    private static final String loggerName = MaaS360Context.class.getSimpleName();
    private String mBillingId;
    private String mCsn;
    private String mUsername;
    private String mDomain;
    private String mEmailAddress;
    private boolean mIsMDM;
    private boolean mIsMailboxManaged;
    private boolean mIsOnPrem;
    private DeviceOwnership mDeviceOwnership;
    private boolean mIsSharedDevice;
    private boolean mIsUserSignedIn;
    private String mMaaS360PackageName;
    private String mUPN;
    private String mBrandedMaasAppName;

    public MaaS360Context() {
    }

    /**
     * Returns the branded MaaS360 app name
     * 
     * @return branded MaaS360 app name
     */
    public String getBrandedMaasAppName() {
        return mBrandedMaasAppName;
    }

    /**
     * Returns a device specific string for the current device
     * 
     * @return Device specific CSN string
     */
    public String getCsn() {
        return mCsn;
    }

    /**
     * Returns flag to indicate if the device is a shared device
     * 
     * @return flag to indicate if the device is a shared device
     */
    public boolean isSharedDevice() {
        return mIsSharedDevice;
    }

    /**
     * Returns flag to indicate if the user is signed in
     * 
     * @return flag to indicate if user is signed in
     */
    public boolean isUserSignedIn() {
        return mIsUserSignedIn;
    }

    /**
     * Returns the MaaS360 package name
     * 
     * @return MaaS360 package name
     */
    public String getMaaS360PackageName() {
        return mMaaS360PackageName;
    }

    @Override
    public byte[] writeToString() {
        byte[] outputByteArray = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

            objectOutputStream.writeObject(mBillingId);
            objectOutputStream.writeObject(mCsn);
            objectOutputStream.writeObject(mUsername);
            objectOutputStream.writeObject(mDomain);
            objectOutputStream.writeObject(mEmailAddress);
            objectOutputStream.writeBoolean(mIsMDM);
            objectOutputStream.writeInt(mDeviceOwnership.ordinal());
            objectOutputStream.writeBoolean(mIsMailboxManaged);
            objectOutputStream.writeBoolean(mIsOnPrem);
            objectOutputStream.writeBoolean(mIsSharedDevice);
            objectOutputStream.writeBoolean(mIsUserSignedIn);
            objectOutputStream.writeObject(mMaaS360PackageName);
            objectOutputStream.writeObject(mUPN);
            objectOutputStream.writeObject(mBrandedMaasAppName);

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
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class");
                }
                return super.resolveClass(desc);
            }
        };
        if (verMajor >= 500) {
            mBillingId = (String) objectInputStream.readObject();
            mCsn = (String) objectInputStream.readObject();
            mUsername = (String) objectInputStream.readObject();
            mDomain = (String) objectInputStream.readObject();
            mEmailAddress = (String) objectInputStream.readObject();
            mIsMDM = objectInputStream.readBoolean();
            mDeviceOwnership = DeviceOwnership.values()[objectInputStream.readInt()];
            mIsMailboxManaged = objectInputStream.readBoolean();
            mIsOnPrem = objectInputStream.readBoolean();
        }

        if (verMajor >= 510) {
            mIsSharedDevice = objectInputStream.readBoolean();
            mIsUserSignedIn = objectInputStream.readBoolean();
            mMaaS360PackageName = (String) objectInputStream.readObject();
        }

        if (verMajor >= 521) {
            mUPN = (String) objectInputStream.readObject();
        }
         if (verMajor >= 555) {
               mBrandedMaasAppName = (String) objectInputStream.readObject();
         }
    }

    /**
     * Enum describing the ownership characteristcs of the device
     */
    public enum DeviceOwnership {
        /**
         * The device is owned by the corporate
         */
        CORPORATE,

        /**
         * The device is not owned by the corporate
         */
        PERSONAL,

        /**
         * The device is owned by the corporate and shared across users
         */
        CORPORATE_SHARED,

        /**
         * The Device Ownership is not known
         */
        UNKNOWN,
        CORPORATE_THIRD_PARTY
    }
}
