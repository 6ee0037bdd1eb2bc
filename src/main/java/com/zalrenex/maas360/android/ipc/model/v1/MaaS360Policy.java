/*
 * Holds an app-management policy as flags, app and document lists, gateway settings and proxy
 * lists, and converts it to and from a byte array for IPC. writeToString writes every field in one
 * fixed order through an ObjectOutputStream. readFromString reads that same order back, but only
 * the sections whose minimum format version is at or below the version passed in, so an older
 * payload fills a leading part of the fields. Reading goes through a stream that rejects any class
 * other than String. isSamePolicy compares two instances on name, version and a chosen subset of
 * the settings.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.types.DirectoryType;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MaaS360Policy implements IMaaS360Parcelable {

    /**
     * Tag passed to AppLogger when writing fails.
     */
    private static final String loggerName = MaaS360Policy.class.getSimpleName();

    private String mName;

    private int mVersion;

    private boolean mIsCopyPasteAllowed;

    private boolean mIsPrintAllowed;

    private boolean mIsSaveAsAllowed;

    /**
     * Travels as the enum ordinal, so FeatureState constants must keep their order for existing
     * payloads to decode to the same state.
     */
    private FeatureState mAllowScreenshot;

    private boolean mRestrictRootedDevice;

    /**
     * A null code is written as an empty string, so after a round trip it comes back empty rather
     * than null.
     */
    private String mEGAccessCode;

    private boolean mIsSecureEmailEnabled;

    private boolean mIsSecureBrowserEnabled;

    private boolean mIsSecureViewerEnabled;

    private boolean mIsSecureEditorEnabled;

    /**
     * Also travels as an ordinal, so the order of the DirectoryType constants is part of the byte
     * format.
     */
    private DirectoryType mEnterpriseGatewayAuthType;

    private boolean mIsRestrictNotificationsOnLock;

    private boolean mIsRestrictImport;

    private Set<String> whiteListedApps;

    private Set<String> mBlockedApps;

    private Set<String> mWhiteListedDocTypes;

    private boolean mIsMailAttachmentSharingDisabled;

    private boolean mMaaS360GatewayForAppSdkEnabled;

    private String mDefaultMaaS360EnterpriseGateway;

    /**
     * Maps a region id to its gateway value; the pairs are written in the map's iteration order
     * and read back into a HashMap, so that order is not kept.
     */
    private Map<String, String> mRegionalMaaS360EnterpriseGateways;

    private List<String> mProxyAllowedList;

    private List<String> mProxyBlockedList;

    private boolean mIsRestrictFromCamera;

    private boolean mIsRestrictFromGallery;

    private boolean mIsRestrictFromSDCard;

    private boolean mIsAllowImportFromApps;

    private Set<String> mFileImportAllowedApps;

    private List<String> mWorkplaceApps;

    private boolean mIsAppAnalyticsEnabled;

    /**
     * Starts true, so on a new instance read from a payload older than format 532, which carries
     * no such flag, diagnostics logging stays allowed.
     */
    private boolean mIsDiagnosticsLogAllowed = true;

    private boolean mIsShareAllowed;
    
    private boolean mIsRMSEnabled;

    private String mRMSClientId;
    
    public String getName() {
        return mName;
    }

    public int getVersion() {
        return mVersion;
    }

    public boolean isCopyPasteAllowed() {
        return mIsCopyPasteAllowed;
    }

    public boolean isSaveAsAllowed() {
        return mIsSaveAsAllowed;
    }

    /**
     * Print counts as allowed only when save-as is allowed too. For example, with save-as false
     * and print true this returns false, and with both true it returns true. writeToString still
     * stores the raw print flag.
     */
    public boolean isPrintAllowed() {
        return mIsSaveAsAllowed ? mIsPrintAllowed : false;
    }

    public FeatureState getAllowScreenshot() {
        return mAllowScreenshot;
    }

    public boolean isRestrictRootedDevice() {
        return mRestrictRootedDevice;
    }

    public String getEGAccessCode() {
        return mEGAccessCode;
    }

    public Set<String> getWhiteListedApps() {
        return whiteListedApps;
    }

    public boolean isSecureEmailEnabled() {
        return mIsSecureEmailEnabled;
    }

    public boolean isSecureBrowserEnabled() {
        return mIsSecureBrowserEnabled;
    }

    public boolean isSecureViewerEnabled() {
        return mIsSecureViewerEnabled;
    }

    public boolean isSecureEditorEnabled() {
        return mIsSecureEditorEnabled;
    }

    public DirectoryType getEnterpriseGatewayAuthType() {
        return mEnterpriseGatewayAuthType;
    }

    public boolean isRestrictNotificationsOnLock() {
        return mIsRestrictNotificationsOnLock;
    }

    public boolean isRestrictImport() {
        return mIsRestrictImport;
    }

    public boolean isRestrictFromCamera() {
        return mIsRestrictFromCamera;
    }

    public boolean isRestrictFromGallery() {
        return mIsRestrictFromGallery;
    }

    public boolean isRestrictFromSDCard() {
        return mIsRestrictFromSDCard;
    }

    public boolean isAllowImportFromApps() {
        return mIsAllowImportFromApps;
    }

    public Set<String> getFileImportAllowedApps() {
        return mFileImportAllowedApps;
    }

    public List<String> getWorkplaceApps() {
        return mWorkplaceApps;
    }

    public Set<String> getWhiteListedDocTypes() {
        return mWhiteListedDocTypes;
    }

    public boolean isMailAttachmentSharingDisabled() {
        return mIsMailAttachmentSharingDisabled;
    }

    public boolean isMaaS360GatewayForAppSdkEnabled() {
        return mMaaS360GatewayForAppSdkEnabled;
    }

    public String getDefaultMaaS360EnterpriseGateway() {
        return mDefaultMaaS360EnterpriseGateway;
    }

    public Map<String, String> getRegionalMaaS360EnterpriseGateways() {
        return mRegionalMaaS360EnterpriseGateways;
    }

    public List<String> getProxyAllowedList() {
        return mProxyAllowedList;
    }

    public List<String> getProxyBlockedList() {
        return mProxyBlockedList;
    }

    public boolean isAppAnalyticsEnabled() {
        return mIsAppAnalyticsEnabled;
    }

    public boolean isDiagnosticsLogAllowed() {
        return mIsDiagnosticsLogAllowed;
    }

    public boolean isShareAllowed() {
        return mIsShareAllowed;
    }
    
    public boolean isRMSEnabled(){
        return mIsRMSEnabled;
    }

    public String getRMSClientId() {
        return mRMSClientId;
    }

    @Override
    public String toString() {
        // Uses the getters, so PrintAllowed shows the value after the save-as check. The app,
        // document and proxy lists, the gateway addresses, the camera, gallery, SD card and import
        // flags and the RMS client id are not printed.
        StringBuffer buffer = new StringBuffer();
        buffer.append("\nPolicyName=").append(getName());
        buffer.append("\nPolicyVersion=").append(getVersion());
        buffer.append("\nCopyPasteEnabled=").append(isCopyPasteAllowed());
        buffer.append("\nSaveAsAllowed=").append(isSaveAsAllowed());
        buffer.append("\nPrintAllowed=").append(isPrintAllowed());
        buffer.append("\nScreenshotAllowed=").append(getAllowScreenshot());
        buffer.append("\nRestrictOnRoot=").append(isRestrictRootedDevice());
        buffer.append("\nEGAccessCode=").append(getEGAccessCode());
        buffer.append("\nEGAuthType=").append(getEnterpriseGatewayAuthType());
        buffer.append("\nSecureEmailEnabled=").append(isSecureEmailEnabled());
        buffer.append("\nSecureBrowserEnabled=").append(isSecureBrowserEnabled());
        buffer.append("\nSecureViewerEnabled=").append(isSecureViewerEnabled());
        buffer.append("\nSecureEditorEnabled=").append(isSecureEditorEnabled());
        buffer.append("\nSuppressNotificatoinOnLock=").append(isRestrictNotificationsOnLock());
        buffer.append("\nRestrictImport=").append(isRestrictImport());
        buffer.append("\nMailAttachmentSharingDisabled=").append(isMailAttachmentSharingDisabled());
        buffer.append("\nMaaS360GatewayForAppSdkEnabled=").append(
                isMaaS360GatewayForAppSdkEnabled());
        buffer.append("\nMaasS360AppAnalytics=").append(isAppAnalyticsEnabled());
        buffer.append("\nDiagnosticsLogAllowed=").append(isDiagnosticsLogAllowed());
        buffer.append("\nShareAllowed=").append(isShareAllowed());
        buffer.append("\nrmsenabled=").append(isRMSEnabled());
        return buffer.toString();
    }

    @Override
    public byte[] writeToString() {
        // Every enum and collection field must be non-null here, since each is dereferenced. Any
        // exception is caught and logged, and null is then returned instead of a partial array.
        byte[] serializedBytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            // Nothing in the stream labels the values, so this order must match readFromString
            // exactly. A new field belongs at the end, together with a new version block at the
            // end of the reader.
            oos.writeObject(mName);
            oos.writeInt(mVersion);
            oos.writeBoolean(mIsCopyPasteAllowed);
            oos.writeBoolean(mIsPrintAllowed);
            oos.writeBoolean(mIsSaveAsAllowed);
            // Only the ordinal is stored; readFromString indexes values() with it.
            oos.writeInt(mAllowScreenshot.ordinal());
            oos.writeBoolean(mRestrictRootedDevice);
            oos.writeObject(mEGAccessCode == null ? "" : mEGAccessCode);
            // Each collection is written as its size followed by its elements, which is the layout
            // the reader's counted loops expect.
            oos.writeInt(whiteListedApps.size());
            for (String appID : whiteListedApps) {
                oos.writeObject(appID);
            }
            oos.writeBoolean(mIsSecureEmailEnabled);
            oos.writeBoolean(mIsSecureBrowserEnabled);
            oos.writeBoolean(mIsSecureViewerEnabled);
            oos.writeBoolean(mIsSecureEditorEnabled);
            oos.writeInt(mEnterpriseGatewayAuthType.ordinal());
            oos.writeBoolean(mIsRestrictNotificationsOnLock);
            oos.writeBoolean(mIsRestrictImport);
            oos.writeInt(mBlockedApps.size());
            for (String appID : mBlockedApps) {
                oos.writeObject(appID);
            }
            oos.writeInt(mWhiteListedDocTypes.size());
            for (String appID : mWhiteListedDocTypes) {
                oos.writeObject(appID);
            }
            oos.writeBoolean(mIsMailAttachmentSharingDisabled);
            oos.writeBoolean(mMaaS360GatewayForAppSdkEnabled);
            // May be null; writeObject records a null reference and the reader's cast returns
            // null.
            oos.writeObject(mDefaultMaaS360EnterpriseGateway);
            // Each region is written as an id followed by its value, matching the pairs the reader
            // puts back into the map.
            Set<String> regionIdSet = mRegionalMaaS360EnterpriseGateways.keySet();
            oos.writeInt(regionIdSet.size());
            for (String regionId : regionIdSet) {
                oos.writeObject(regionId);
                oos.writeObject(mRegionalMaaS360EnterpriseGateways.get(regionId));
            }
            oos.writeInt(mProxyAllowedList.size());
            for (String proxAllowedUrl : mProxyAllowedList) {
                oos.writeObject(proxAllowedUrl);
            }
            oos.writeInt(mProxyBlockedList.size());
            for (String proxBlockedUrl : mProxyBlockedList) {
                oos.writeObject(proxBlockedUrl);
            }
            oos.writeBoolean(mIsRestrictFromCamera);
            oos.writeBoolean(mIsRestrictFromGallery);
            oos.writeBoolean(mIsRestrictFromSDCard);
            oos.writeBoolean(mIsAllowImportFromApps);
            oos.writeInt(mFileImportAllowedApps.size());
            for (String appId : mFileImportAllowedApps) {
                oos.writeObject(appId);
            }
            oos.writeInt(mWorkplaceApps.size());
            for (String appId : mWorkplaceApps) {
                oos.writeObject(appId);
            }

            // The last values belong to formats 530, 532 and 565. Every payload from this method
            // holds all sections, so only a read at version 565 or above consumes it fully.
            oos.writeBoolean(mIsAppAnalyticsEnabled);
            oos.writeBoolean(mIsDiagnosticsLogAllowed);
            oos.writeBoolean(mIsShareAllowed);
            oos.writeBoolean(mIsRMSEnabled);
            oos.writeObject(mRMSClientId);
            // ObjectOutputStream buffers its data, so without this flush toByteArray could miss
            // the trailing values.
            oos.flush();
            serializedBytes = bos.toByteArray();
        } catch (Exception e) {
            AppLogger.error(loggerName, e);
        }
        return serializedBytes;
    }

    @Override
    public void readFromString(byte[] bytes, int version) throws Exception {
        // Sections are read in rising version order. A section is read only when version reaches
        // its threshold, so for example version 515 reads the 500, 510 and 515 blocks and leaves
        // the camera flags and everything after them unread. Fields in skipped sections keep the
        // values the object already had, except the two collections reset before the 521 block.
        ObjectInputStream ois = createObjectInputStream(bytes);

        // Every later threshold is higher, so below 500 nothing is read at all.
        int vrsn500 = 500;
        if (version >= vrsn500) {

            mName = (String) ois.readObject();
            mVersion = ois.readInt();
            mIsCopyPasteAllowed = ois.readBoolean();
            mIsPrintAllowed = ois.readBoolean();
            mIsSaveAsAllowed = ois.readBoolean();
            // An ordinal outside FeatureState.values() throws ArrayIndexOutOfBoundsException. This
            // method does not catch it, so it reaches the caller.
            mAllowScreenshot = FeatureState.values()[ois.readInt()];
            mRestrictRootedDevice = ois.readBoolean();
            mEGAccessCode = (String) ois.readObject();
            int appSize = ois.readInt();
            // A new HashSet replaces any earlier contents, and a duplicate id in the payload
            // collapses into one entry.
            whiteListedApps = new HashSet<String>();
            for (int i = 0; i < appSize; i++) {
                whiteListedApps.add((String) ois.readObject());
            }
            mIsSecureEmailEnabled = ois.readBoolean();
            mIsSecureBrowserEnabled = ois.readBoolean();
            mIsSecureViewerEnabled = ois.readBoolean();
            mIsSecureEditorEnabled = ois.readBoolean();
            mEnterpriseGatewayAuthType = DirectoryType.values()[ois.readInt()];
            mIsRestrictNotificationsOnLock = ois.readBoolean();
            mIsRestrictImport = ois.readBoolean();
        }
        int vrsn510 = 510;
        if (version >= vrsn510) {
            int appSize = ois.readInt();
            mBlockedApps = new HashSet<String>();
            for (int i = 0; i < appSize; i++) {
                mBlockedApps.add((String) ois.readObject());
            }
            appSize = ois.readInt();
            mWhiteListedDocTypes = new HashSet<String>();
            for (int i = 0; i < appSize; i++) {
                mWhiteListedDocTypes.add((String) ois.readObject());
            }
            mIsMailAttachmentSharingDisabled = ois.readBoolean();
        }

        int vrsn515 = 515;
        if (version >= vrsn515) {
            mMaaS360GatewayForAppSdkEnabled = ois.readBoolean();
            mDefaultMaaS360EnterpriseGateway = (String) ois.readObject();
            // If a region id appears twice, the later value overwrites the earlier one.
            mRegionalMaaS360EnterpriseGateways = new HashMap<String, String>();
            int regionAPIUrlsSize = ois.readInt();
            for (int i = 0; i < regionAPIUrlsSize; i++) {
                String regionId = (String) ois.readObject();
                String regionAPIUrl = (String) ois.readObject();
                mRegionalMaaS360EnterpriseGateways.put(regionId, regionAPIUrl);
            }
            // These are lists, so payload order and duplicates are kept.
            mProxyAllowedList = new ArrayList<String>();
            int proxyAllowedSize = ois.readInt();
            for (int i = 0; i < proxyAllowedSize; i++) {
                String proxyInfo = (String) ois.readObject();
                mProxyAllowedList.add(proxyInfo);
            }
            mProxyBlockedList = new ArrayList<String>();
            int proxyBlockedSize = ois.readInt();
            for (int i = 0; i < proxyBlockedSize; i++) {
                String proxyInfo = (String) ois.readObject();
                mProxyBlockedList.add(proxyInfo);
            }

        }

        int vrsn521 = 521;
        // These two are reset before the version check. For versions below 521 they end up empty
        // rather than null or stale, so isSamePolicy and writeToString can dereference them.
        mFileImportAllowedApps = new HashSet<String>();
        mWorkplaceApps = new ArrayList<String>();
        if (version >= vrsn521) {
            mIsRestrictFromCamera = ois.readBoolean();
            mIsRestrictFromGallery = ois.readBoolean();
            mIsRestrictFromSDCard = ois.readBoolean();
            mIsAllowImportFromApps = ois.readBoolean();
            int importAllowedSize = ois.readInt();
            for (int i = 0; i < importAllowedSize; i++) {
                mFileImportAllowedApps.add((String) ois.readObject());
            }
            int workplaceAllowedSize = ois.readInt();
            for (int i = 0; i < workplaceAllowedSize; i++) {
                mWorkplaceApps.add((String) ois.readObject());
            }
        }

        int vrsn530 = 530;
        if (version >= vrsn530) {
            mIsAppAnalyticsEnabled = ois.readBoolean();
        }

        int vrsn532 = 532;
        if (version >= vrsn532) {
            // When skipped, the flag keeps its current value, which is true on a new instance.
            mIsDiagnosticsLogAllowed = ois.readBoolean();
        }
        int vrsn565 = 565;
        if (version >= vrsn565) {
            mIsShareAllowed = ois.readBoolean();
            mIsRMSEnabled = ois.readBoolean();
            // May be null, because the writer stores it without substituting a value.
            mRMSClientId = (String) ois.readObject();
        }
    }

    /**
     * Returns a stream whose resolveClass rejects every class descriptor except java.lang.String
     * and whose resolveProxyClass rejects every proxy. A payload carrying any other object type
     * therefore fails with InvalidClassException instead of being instantiated. Primitive values
     * and nulls carry no class descriptor and pass.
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
     * Returns false whenever this policy's name is null or empty or its version is 0, even against
     * an identical policy. Otherwise the argument must be non-null, and so must mBlockedApps on
     * this object, which only a read at version 510 or above sets. Print, save-as, root
     * restriction, access code, gateway, proxy, whitelist, document type, notification,
     * import-restriction, attachment and analytics settings are not compared, so policies
     * differing only in those count as the same.
     */
    public boolean isSamePolicy(MaaS360Policy policy) {
        boolean isSamePolicy = false;

        if (!TextUtils.isEmpty(getName()) && getVersion() != 0) {
            // mWorkplaceApps is compared as a List, so the same apps in a different order count as
            // different, while the sets ignore order. TextUtils.equals treats two null client ids
            // as equal.
            if (getName().equals(policy.getName()) && getVersion() == policy.getVersion()
                    && mIsSecureBrowserEnabled == policy.mIsSecureBrowserEnabled
                    && mIsSecureEditorEnabled == policy.mIsSecureEditorEnabled
                    && mIsSecureEmailEnabled == policy.mIsSecureEmailEnabled
                    && mIsSecureViewerEnabled == policy.mIsSecureViewerEnabled
                    && mIsCopyPasteAllowed == policy.mIsCopyPasteAllowed
                    && mAllowScreenshot == policy.mAllowScreenshot
                    && mBlockedApps.equals(policy.mBlockedApps)
                    && mIsRestrictFromCamera == policy.mIsRestrictFromCamera
                    && mIsRestrictFromGallery == policy.mIsRestrictFromGallery
                    && mIsRestrictFromSDCard == policy.mIsRestrictFromSDCard
                    && mIsAllowImportFromApps == policy.mIsAllowImportFromApps
                    && mFileImportAllowedApps.equals(policy.mFileImportAllowedApps)
                    && mWorkplaceApps.equals(policy.mWorkplaceApps)
                    && mIsDiagnosticsLogAllowed == policy.mIsDiagnosticsLogAllowed
                    && mIsShareAllowed == policy.mIsShareAllowed
                    && mIsRMSEnabled == policy.mIsRMSEnabled
                    && TextUtils.equals(mRMSClientId, policy.getRMSClientId())) {
                isSamePolicy = true;

            }
        }

        return isSamePolicy;
    }
}
