/*
 * Settings and flags for the documents app, carried as a Java serialization byte stream.
 * writeToString always writes twelve base values followed by four gateway flags. readFromString
 * reads the base values when facadeVersion is 510 or more, and the gateway flags only from 515;
 * anything not read keeps its default. Fields are positional, so the write and read sequences must
 * list them in exactly the same order. On read, only String objects are accepted.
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

public class MaaS360DocsAppConfig implements IMaaS360Parcelable {

    private boolean mCorpDocsEnabled;

    private boolean mWFSEnabled;
    private boolean mSharePointEnabled;
    private boolean mPublicCloudEnabled;
    private boolean mIBMConnectionsEnabled;

    private boolean mUserSyncEnabled;
    private boolean mCMISEnabled;

    /**
     * Stored and sent as a raw int; nothing here maps it back to an enum or checks its range.
     */
    private int mDocURLSharingRestrictionOrdinal;

    private boolean mNotificationsAllowed;
    private boolean mWidgetsAllowed;

    /**
     * The only object in the stream; a null title is written and read back as null.
     */
    private String mBrandedDocsTitle;
    private boolean mBrandedDocsIconAvailable;

    private boolean mMaaS360GatewayForWFSEnabled;
    private boolean mMaaS360GatewayForISPEnabled;
    private boolean mMaaS360GatewayForCMISEnabled;
    private boolean mMaaS360GatewayForIBMConnEnabled;


    private static final String loggerName = MaaS360DocsAppConfig.class.getSimpleName();

    public boolean isMaaS360GatewayForWFSEnabled() {
        return mMaaS360GatewayForWFSEnabled;
    }

    public boolean isMaaS360GatewayForISPEnabled() {
        return mMaaS360GatewayForISPEnabled;
    }

    public boolean isMaaS360GatewayForCMISEnabled() {
        return mMaaS360GatewayForCMISEnabled;
    }

    public boolean isMaaS360GatewayForIBMConnEnabled() {
        return mMaaS360GatewayForIBMConnEnabled;
    }

    @Override
    public byte[] writeToString() {
        byte data[] = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            oos.writeBoolean(mCorpDocsEnabled);
            oos.writeBoolean(mWFSEnabled);
            oos.writeBoolean(mSharePointEnabled);
            // Written fourth, between SharePoint and public cloud, which differs from the
            // declaration order; readFromString mirrors this exact sequence.
            oos.writeBoolean(mUserSyncEnabled);
            oos.writeBoolean(mPublicCloudEnabled);
            oos.writeBoolean(mIBMConnectionsEnabled);
            oos.writeBoolean(mCMISEnabled);
            oos.writeInt(mDocURLSharingRestrictionOrdinal);
            oos.writeBoolean(mNotificationsAllowed);
            oos.writeBoolean(mWidgetsAllowed);
            oos.writeObject(mBrandedDocsTitle);
            oos.writeBoolean(mBrandedDocsIconAvailable);

            // The gateway flags come last, so a reader below 515 stops after the icon flag.
            oos.writeBoolean(mMaaS360GatewayForWFSEnabled);
            oos.writeBoolean(mMaaS360GatewayForISPEnabled);
            oos.writeBoolean(mMaaS360GatewayForCMISEnabled);
            oos.writeBoolean(mMaaS360GatewayForIBMConnEnabled);

            oos.flush();

            data = bos.toByteArray();
        } catch (Exception e) {
            // The failure is logged and null is returned.
            AppLogger.error(loggerName, e);
        }
        return data;
    }

    @Override
    public void readFromString(byte[] data, int facadeVersion) throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        // Only String class descriptors resolve. The stream header is read here whatever
        // facadeVersion is.
        ObjectInputStream ois = newObjectInputStream(bis);
        if (facadeVersion >= 510) {
            mCorpDocsEnabled = ois.readBoolean();
            mWFSEnabled = ois.readBoolean();
            mSharePointEnabled = ois.readBoolean();
            mUserSyncEnabled = ois.readBoolean();
            mPublicCloudEnabled = ois.readBoolean();
            mIBMConnectionsEnabled = ois.readBoolean();
            mCMISEnabled = ois.readBoolean();
            mDocURLSharingRestrictionOrdinal = ois.readInt();
            mNotificationsAllowed = ois.readBoolean();
            mWidgetsAllowed = ois.readBoolean();
            mBrandedDocsTitle = (String) ois.readObject();
            mBrandedDocsIconAvailable = ois.readBoolean();
        }
        // Example: facadeVersion 512 reads the twelve base values and leaves all four gateway
        // flags false.
        if (facadeVersion >= 515) {
            mMaaS360GatewayForWFSEnabled = ois.readBoolean();
            mMaaS360GatewayForISPEnabled = ois.readBoolean();
            mMaaS360GatewayForCMISEnabled = ois.readBoolean();
            mMaaS360GatewayForIBMConnEnabled = ois.readBoolean();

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
}
