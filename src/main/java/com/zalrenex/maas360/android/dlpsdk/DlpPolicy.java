/*
 * Holds data protection flags and lists as plain mutable fields that callers set after
 * construction; until then every boolean is false and the lists are null. Constructing a DlpPolicy
 * publishes it through a static field, so the last instance built is the one getInstance returns.
 * ActivityDlpHandler and CopyPasteRestrictChecker read it through getInstance on each call. The
 * whitelist starts out holding the host application's own package.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.app.Application;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the data protection policy settings.
 */
public class DlpPolicy {

    // Core security policy name.
    private static final String CORE_SECURITY_POLICY_NAME = "Core Security Policy";

    // Data members of the dlp policy
    private boolean mRestrictCopyPaste;
    private boolean mRestrictScreenshot;
    private boolean mRestrictExport;
    /**
     * Starts as a set holding only the host package; setWhitelistedApps replaces the whole set.
     */
    private Set<String> mWhitelistedApps;
    private boolean mRestrictRootedDevice;
    private boolean shouldSuppressNotificationsOnContainerLock;
    private BlockingNotification mBlockingNotification;
    private boolean isContainerLocked;
    private boolean isSecureBrowserEnabled;
    private boolean isSecureViewerEnabled;
    private boolean isSecureEditorEnabled;
    private boolean isSecureEmailEnabled;
    private boolean isRestrictImportFromCamera;
    private boolean isRestrictImportFromGallery;
    private boolean isRestrictImportFromSDCard;
    private boolean isAllowImportFromApps;
    private Set<String> fileImportAllowedApps;
    private boolean restrictImport;
    private boolean restrictPrint;
    private boolean restrictShare;
    private List<String> workplaceApps;
    
    /**
     * The three final fields are fixed at construction; only the flags and lists change
     * afterwards.
     */
    private final PolicyAutoEnforceInfo mPolicyAutoEnforceInfo;
    private final Application mApplication;
    private final String mMaaS360AppPackageName;

    /**
     * Volatile so that a policy built on one thread is seen by UI-thread callers. It is null until
     * the first constructor call, and each later construction replaces it.
     */
    private static volatile DlpPolicy mDefaultInstance;

    /**
     * The application must be non-null, since its package name seeds the whitelist. Constructing a
     * second policy silently makes it the shared instance.
     */
    public DlpPolicy(final Application application,
            final PolicyAutoEnforceInfo policyAutoEnforceInfo,
            final BlockingNotification blockingNotification,
            final String maas360AppPackageName) {
        mDefaultInstance = this;
        mPolicyAutoEnforceInfo = policyAutoEnforceInfo;
        mApplication = application;
        mBlockingNotification = blockingNotification;
        mMaaS360AppPackageName = maas360AppPackageName;
        // Must run after mApplication is assigned, because it reads the package name from it.
        addOwnPackageToWhitelist();
    }
    public PolicyAutoEnforceInfo getPolicyAutoEnforceInfo() {
        return mPolicyAutoEnforceInfo;
    }
    /**
     * Returns null before any policy is built; every caller in this package checks for that.
     */
    public static DlpPolicy getInstance() {
        return mDefaultInstance;
    }

    /**
     * Read by CopyPasteRestrictChecker and by both action-mode menu filters.
     */
    public boolean isRestrictCopyPaste() {
        return mRestrictCopyPaste;
    }

    public void setRestrictCopyPaste(final boolean restrictCopyPaste) {
        this.mRestrictCopyPaste = restrictCopyPaste;
    }

    /**
     * Read on each onCreate, onResume and onNewIntent to decide whether FLAG_SECURE is set or
     * cleared.
     */
    public boolean isRestrictScreenshot() {
        return mRestrictScreenshot;
    }

    public void setRestrictScreenshot(final boolean restrictScreenshot) {
        this.mRestrictScreenshot = restrictScreenshot;
    }

    public boolean isRestrictExport() {
        return mRestrictExport;
    }

    public void setRestrictExport(final boolean restrictExport) {
        this.mRestrictExport = restrictExport;
    }

    /**
     * Returns the stored set itself, so changes made through it alter the policy directly.
     */
    public Set<String> getWhitelistedApps() {
        return mWhitelistedApps;
    }

    /**
     * A set that omits the host package removes it from the whitelist, because the initial set is
     * discarded rather than merged.
     */
    public void setWhitelistedApps(final Set<String> whitelistedApps) {
        this.mWhitelistedApps = whitelistedApps;
    }

    /**
     * @return Whether rooted device is to be restricted
     */
    public boolean isRestrictRootedDevice() {
        // Used together with a rooted-device check and an auto-enforce flag to decide whether app
        // data is wiped.
        return mRestrictRootedDevice;
    }

    /**
     * Sets the property for rooted device restriction.
     * 
     * @param restrictRoot
     *            Whether rooted devices are to be restricted.
     */
    public void setRestrictRootedDevice(final boolean restrictRoot) {
        this.mRestrictRootedDevice = restrictRoot;
    }

    /**
     * Sets whether DLP SDK based notifications are to be suppressed while the
     * container is locked.
     * 
     * @param suppress
     *            Whether the notifications are to be suppressed.
     */
    public void setShouldSuppressNotificationsOnContainerLock(
            final boolean suppress) {
        shouldSuppressNotificationsOnContainerLock = suppress;
    }

    /**
     * Sets the blocking notification.
     * 
     * @param blockingNotification
     *            The blocking notification object.
     */
    public void setBlockingNotification(
            final BlockingNotification blockingNotification) {
        mBlockingNotification = blockingNotification;
    }

    /**
     * @param containerLocked
     *            Whether the container is locked or not.
     */
    public void setContainerLocked(final boolean containerLocked) {
        isContainerLocked = containerLocked;
    }

    public boolean isSecureEmailEnabled() {
        return isSecureEmailEnabled;
    }

    public void setSecureEmailEnabled(final boolean secureEmailEnabled) {
        isSecureEmailEnabled = secureEmailEnabled;
    }

    public boolean isSecureBrowserEnabled() {
        return isSecureBrowserEnabled;
    }

    public void setSecureBrowserEnabled(final boolean secureBrowserEnabled) {
        isSecureBrowserEnabled = secureBrowserEnabled;
    }

    public boolean isSecureViewerEnabled() {
        return isSecureViewerEnabled;
    }

    public void setSecureViewerEnabled(final boolean secureViewerEnabled) {
        isSecureViewerEnabled = secureViewerEnabled;
    }

    public boolean isSecureEditorEnabled() {
        return isSecureEditorEnabled;
    }

    public void setSecureEditorEnabled(final boolean secureEditorEnabled) {
        isSecureEditorEnabled = secureEditorEnabled;
    }

    public void setRestrictImportFromCamera(
            final boolean isRestrictImportFromCamera) {
        this.isRestrictImportFromCamera = isRestrictImportFromCamera;
    }

    public boolean isRestrictImportFromGallery() {
        return isRestrictImportFromGallery;
    }

    public void setRestrictImportFromGallery(
            final boolean isRestrictImportFromGallery) {
        this.isRestrictImportFromGallery = isRestrictImportFromGallery;
    }

    public void setRestrictImportFromSDCard(
            final boolean isRestrictImportFromSDCard) {
        this.isRestrictImportFromSDCard = isRestrictImportFromSDCard;
    }

    public boolean isAllowImportFromApps() {
        return isAllowImportFromApps;
    }

    public void setAllowImportFromApps(boolean isAllowImportFromApps) {
        this.isAllowImportFromApps = isAllowImportFromApps;
    }

    /**
     * Null until setFileImportAllowedApps is called.
     */
    public Set<String> getFileImportAllowedApps() {
        return fileImportAllowedApps;
    }

    public void setFileImportAllowedApps(Set<String> fileImportAllowedApps) {
        this.fileImportAllowedApps = fileImportAllowedApps;
    }

    /**
     * Builds a fresh HashSet, so any whitelist set earlier is replaced.
     */
    private void addOwnPackageToWhitelist() {
        final Set<String> whilistedApps = new HashSet<String>();
        whilistedApps.add(mApplication.getPackageName());
        setWhitelistedApps(whilistedApps);
    }

    public boolean isRestrictImport() {
        return restrictImport;
    }
    public void setRestrictImport(boolean restrictImport) {
        this.restrictImport = restrictImport;
    }
    public void setWorkplaceApps(List<String> workplaceApps){
        this.workplaceApps = workplaceApps;
    }

    /**
     * Null until setWorkplaceApps is called; the stored list is returned as is.
     */
    public List<String> getWorkplaceApps(){
        return workplaceApps;
    }

    public void setRestrictPrint(boolean restrictPrint){
        this.restrictPrint = restrictPrint;
    }
    public boolean isRestrictShare() {
        return restrictShare;
    }
    public void setRestrictShare(boolean restrictShare) {
        this.restrictShare = restrictShare;
    }

    /**
     * Fixed at construction and may be whatever the creator passed, including null.
     */
    public String getMaaS360AppPackageName() {
        return mMaaS360AppPackageName;
    }

}
