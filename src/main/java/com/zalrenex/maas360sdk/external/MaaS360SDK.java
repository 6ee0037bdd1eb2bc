package com.zalrenex.maas360sdk.external;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zalrenex.maas360.android.dlpsdk.BlockingNotification;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360IPCEncryptionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.android.utilities.MaaS360Constants;
import com.zalrenex.maas360.android.utilities.MimeTypeUtils;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.exception.SdkMessageException;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;
import com.zalrenex.maas360sdk.gateway.WebViewProxy;
import com.zalrenex.maas360sdk.util.MaaS360AnalyticsUtils;
import com.zalrenex.maas360sdk.util.MaaS360ResourceInfo;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * A static entry point for client apps. Each public call first logs a usage event, then fetches
 * the SdkManager instance, which throws SdkNotActivatedException while the SDK is inactive.
 */
public class MaaS360SDK {

    private static final String logTag = MaaS360SDK.class.getSimpleName();
    
    /**
     * Boolean extra set to true on the secure mail intent, so the receiver can tell the launch
     * came through this SDK.
     */
    public static final String EXTRA_FROM_SDK = "from_SDK";

    /**
     * Public API to be used by MaaS360 SDK client apps.
     * Init SDK with the given credentials and handle the state management.
     *
     * @param application
     * @param activationPassword
     * @param activationId
     * @param sdkEventListener
     * @param ssoEnforcementSettings
     */
    public static synchronized void initSDK(Application application, String activationPassword,
            String activationId, SdkEventListener sdkEventListener,
            SsoEnforcementSettings ssoEnforcementSettings) throws SdkMessageException {
        // All initSDK overloads are synchronized on this class, so concurrent activations run one
        // at a time. This overload passes no blocking notification.
        SdkManager.activate(application, activationPassword,
                activationId, sdkEventListener, ssoEnforcementSettings, null);
    }

    /**
     * Public API to be used by MaaS360 SDK client apps.
     * Init SDK with the given credentials and handle the state management.
     *
     * @param application
     * @param activationPassword
     * @param activationId
     * @param sdkEventListener
     * @param ssoEnforcementSettings
     * @param blockingNotification
     */
    public static synchronized void initSDK(Application application, String activationPassword,
            String activationId, SdkEventListener sdkEventListener,
            SsoEnforcementSettings ssoEnforcementSettings,
            BlockingNotification blockingNotification)
                    throws SdkMessageException {
        SdkManager.activate(application, activationPassword,
                activationId, sdkEventListener, ssoEnforcementSettings, blockingNotification);
    }

    /**
     * Public API to be used by MaaS360 SDK client apps.
     * Init SDK with the given credentials and handle the state management.
     *
     * @param application
     * @param activationPassword
     * @param activationId
     * @param sdkEventListener
     * @param ssoEnforcementSettings
     * @param blockingNotification
     * @param retryCount
     */
    public static synchronized void initSDK(Application application, String activationPassword, String activationId, SdkEventListener sdkEventListener, SsoEnforcementSettings ssoEnforcementSettings,
            BlockingNotification blockingNotification, int retryCount)
                    throws SdkMessageException {
        // Unlike the other overloads, this one activates with an initial state and forwards
        // retryCount to SdkManager.
        SdkManager.activateWithInitialState(application, activationPassword, activationId,
                sdkEventListener, ssoEnforcementSettings, blockingNotification, retryCount);
    }
    
    /**
     * Returns SDK Version
     */
    public static int getSDKVersion() {
        MaaS360AnalyticsUtils.logAPIUsageEvent("getSDKVersion");
        return 575;
    }

    /**
     * Sdk activation state
     */
    public static boolean isSDKActivated() {
        MaaS360AnalyticsUtils.logAPIUsageEvent("isSDKActivated");
        return SdkManager.isSdkActivated();
    }

    /**
     * Returns the current log level.
     * If SDK is not activated then SdkNotActivatedException is thrown
     *
     * @throws SdkNotActivatedException
     */
    public static int getLogLevel() throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("getLogLevel");
        // Called only for its activation check: the returned instance is discarded, and
        // getInstance throws SdkNotActivatedException before an inactive SDK can report a level.
        SdkManager.getInstance(false);
        return AppLogger.getLogLevel();
    }

    /**
     * Sets verbosity for logging. Ignored while logging is turned off (level 1000).
     *
     * @param loglevel
     */
    public static void setLogLevel(int loglevel) throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("setLogLevel");
        // At level 1000 the activation check below is skipped too, so this call never throws in
        // that state, even when the SDK is not activated.
        if (AppLogger.getLogLevel() != 1000) {
            SdkManager.getInstance(false);
            AppLogger.setLogLevel(loglevel);
        }
    }

    /**
     * Retrieves context information.
     *
     * @throws SdkNotActivatedException
     */
    public static MaaS360Context getContext() throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("getContext");
        return SdkManager.getInstance(false).getContext();
    }

    /**
     * Get DeviceSecurity info
     *
     * @throws SdkNotActivatedException
     */
    public static MaaS360DeviceSecurityInfo getDeviceSecurityInfo() throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("getDeviceSecurityInfo");
        return SdkManager.getInstance(false).getDeviceSecurityInfo();
    }

    /**
     * Get application policy for hybrid app.
     *
     * @throws SdkNotActivatedException
     */
    public static MaaS360Policy getPolicy() throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("getPolicy");
        return SdkManager.getInstance(false).getPolicy();
    }
    
    /**
     * Get SelectiveWipe status
     *
     * @throws SdkNotActivatedException
     */
    public static MaaS360SelectiveWipeStatus getSelectiveWipeStatus()
            throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("getSelectiveWipeStatus");
        return SdkManager.getInstance(true).getSelectiveWipeStatus();
    }

    /**
     * Get UserInfo
     *
     * @throws SdkNotActivatedException
     */
    public static MaaS360UserInfo getUserInfo() throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("getUserInfo");
        return SdkManager.getInstance(false).getUserInfo();
    }

    /**
     * Get the attributes in use as device identities.
     *
     * @throws SdkNotActivatedException when SDK is not activated.
     */
    public static MaaS360DeviceIdentityAttributes getDeviceIdentityAttributes() throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("getDeviceIdentityAttributes");
        return SdkManager.getInstance(false).getDeviceIdentityAttributes();
    }

    /**
     * Get EnterpriseGatewayProxy
     *
     * @return WebViewProxy
     * @throws SdkNotActivatedException
     */
    public static WebViewProxy getEnterpriseGatewayService() throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("getEnterpriseGatewayService");
        return SdkManager.getInstance(false).getEnterpriseGateway();
    }

    /**
     * Checks if secure browser feature is enabled and apk is installed
     * 
     * @return <code>true</code> if secure browser can be launched, otherwise <code>false</code>
     * @throws SdkNotActivatedException
     */
    public static boolean isSecureBrowserEnabled() throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("isSecureBrowserEnabled");
        SdkManager sdkInstance = SdkManager.getInstance(false);
        // Short-circuits: the install check runs only when policy enables the feature.
        return sdkInstance.getPolicy().isSecureBrowserEnabled() && MaaS360AppUtils
                .isSecureBrowserAppInstalled(sdkInstance.getApplication(),
                        sdkInstance.getAppPackage());
    }

    /**
     * Checks if secure viewer feature is enabled and apk is installed
     *
     * @return <code>true</code> if secure viewer can be launched, otherwise <code>false</code>
     * @throws SdkNotActivatedException
     */
    public static boolean isSecureViewerEnabled() throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("isSecureViewerEnabled");
        SdkManager sdkInstance = SdkManager.getInstance(false);
        return sdkInstance.getPolicy().isSecureViewerEnabled() && MaaS360AppUtils
                .isSecureViewerAppInstalled(sdkInstance.getApplication(),
                        sdkInstance.getAppPackage());
    }
    
    /**
     * Checks if secure editor feature is enabled and apk is installed
     *
     * @return <code>true</code> if secure editor can be launched, otherwise <code>false</code>
     * @throws SdkNotActivatedException
     */
    public static boolean isSecureEditorEnabled() throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("isSecureEditorEnabled");
        SdkManager sdkInstance = SdkManager.getInstance(false);
        return sdkInstance.getPolicy().isSecureEditorEnabled() && MaaS360AppUtils
                .isSecureEditorAppInstalled(sdkInstance.getApplication(),
                        sdkInstance.getAppPackage());
    }

    /**
     * Launch Secure Browser with the web url passed in.
     * 
     * @param context
     * @param weburl
     * @return <code>true</code> if the browser was launched else <code>false</code>.
     * @throws SdkNotActivatedException
     *             if SDK not activated.
     */
    public static boolean openURLInSecureBrowser(Context context, String weburl)
            throws SdkNotActivatedException {

        MaaS360AnalyticsUtils.logAPIUsageEvent("openURLInSecureBrowser");
        SdkManager sdkInstance = SdkManager.getInstance(false);

        // if the app is being wiped, return failed.
        if (sdkInstance.getSelectiveWipeStatus().isSelectiveWipeEnforced()) {
            AppLogger.info(logTag,"Cannot open URL in Secure Browser when app is in selective wipe state");
            return false;
        }

        // This nested public call logs its own usage event and fetches the SDK instance again.
        if (!isSecureBrowserEnabled()) {
            AppLogger.error(logTag,"Secure Browser not enabled");
            return false;
        }

        // Uri.parse does not accept null, so weburl must be non-null. No other validation of the
        // URL happens here.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weburl));
        intent.setPackage(MaaS360AppUtils.getSecureBrowserPackageName(sdkInstance.getAppPackage()));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Identifies the calling app to the browser by package name.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, sdkInstance.getAppPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ActivityNotFoundException is not caught in this method, so it reaches the caller. The
        // other launch methods return false in that case.
        context.startActivity(intent);
        AppLogger.debug(logTag,"Launched ", weburl," in Secure Browser");
        return true;
    }

    /**
     * Launch secure Email Editor (Maas360Mail) for user to compose in secure mail. /Pass in
     * <code>null</code> parameter wherever values are not available.
     * 
     * @param context
     * @param toArray
     * @param ccArray
     * @param bccArray
     * @param subject
     * @param body
     * @param attachment
     * @return <code>true</code> if processed without any errors.
     * @throws SdkNotActivatedException
     *             if SDK not activated.
     */
    public static boolean composeInSecureMail(Context context, String[] toArray, String[] ccArray,
            String[] bccArray, String subject, String body,
            ArrayList<Uri> attachment)
            throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("composeInSecureMail");
        SdkManager sdkInstance = SdkManager.getInstance(false);

        // if the app is being wiped, return failed.
        if (sdkInstance.getSelectiveWipeStatus().isSelectiveWipeEnforced()) {
            AppLogger.info(logTag, "Cannot compose email when app is in selective wipe state");
            return false;
        }

        // The install prompt is launched, but the result is still false: false here means nothing
        // was composed, not that no activity started.
        if(!isMaaS360MailInstalled()) {
            AppLogger.info(logTag, "Maas360Mail is not installed. Will Prompt");
            Intent installIntent = new Intent(
                    "com.zalrenex.maas360.INSTALL_FIRST_PARTY_APP");
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.putExtra("INSTALL_ACTIVITY_APP_IDENTIFIER", 
                    4);
            context.startActivity(installIntent);
            return false;
        }
        try {
            Intent intent = new Intent();
            // The type is text/plain even when attachments are present; the action chosen below
            // decides how streams are read.
            intent.putExtra(EXTRA_FROM_SDK, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setType("text/plain");
            // Each field is added only when non-null, so callers pass null for anything they don't
            // have.
            if (toArray != null) {
                    intent.putExtra(Intent.EXTRA_EMAIL, toArray);
            }
            if (ccArray != null) {
                    intent.putExtra(Intent.EXTRA_CC, ccArray);
            }
            if (bccArray != null) {
                    intent.putExtra(Intent.EXTRA_BCC, bccArray);
            }
            if (subject != null) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (body != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, body);
            }

            // Two or more attachments go through the multiple-send action with the whole list as
            // EXTRA_STREAM. Exactly one goes through the single-send action as a lone Uri. A null
            // or empty list adds no stream. For example, three Uris use SENDMULTIPLETO, and one
            // Uri uses SENDTO with attachments.get(0).
            if (attachment != null && attachment.size() > 1) {
                intent.setAction("com.zalrenex.maas360.email.intent.action.SENDMULTIPLETO");
                intent.putExtra(Intent.EXTRA_STREAM, attachment);
            } else {
                intent.setAction("com.zalrenex.maas360.email.intent.action.SENDTO");

                if( attachment!= null && !attachment.isEmpty()) {
                    intent.putExtra(Intent.EXTRA_STREAM, attachment.get(0));
                }
            }
            // Read access is granted per Uri to the mail package derived from the SDK's app
            // package. This happens before startActivity, so the mail app can open
            // the streams once it starts.
            if(attachment != null) {
                for (Uri uri2 : attachment) {
                    context.grantUriPermission(MaaS360AppUtils.getMaaS360PIMPackageName(
                            sdkInstance.getAppPackage()), uri2,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Launch Secure Editor activity to edit files.
     * 
     * @param context
     * @param uri
     * @return <code>true</code> if activity was launched else <code>false</code>
     * @throws SdkNotActivatedException
     *             if SDK not activated.
     */
    public static boolean editDocument(Context context, Uri uri) throws SdkNotActivatedException {
        // Stays false on every early return; only a successful startActivity sets it true.
        boolean isEditSuccess = false;
        MaaS360AnalyticsUtils.logAPIUsageEvent("editDocument");
        SdkManager sdkInstance = SdkManager.getInstance(false);
        if (sdkInstance.getSelectiveWipeStatus().isSelectiveWipeEnforced()) {
            AppLogger.info(logTag,"Cannot edit document when app is in selective wipe state");
            return isEditSuccess;
        }
        
        if (uri == null) {
            AppLogger.info(logTag,"Uri is null.");
            return isEditSuccess;
        }

        if(!isSecureEditorEnabled()) {
            AppLogger.error(logTag,"Secure editor is not enabled");
            return false;
        }
        
        // The extension comes from the last path segment only, so the query and earlier segments
        // play no part. A name with no dot gives an empty extension, which must then appear in the
        // supported set to pass.
        String fileExt = FilenameUtils.getExtension(uri.getLastPathSegment());
        if (!MaaS360Constants.SECURE_EDITOR_SUPPORTED_EXT.contains(fileExt)) {
            AppLogger.error(logTag,"Secure editor does not support extension: ", fileExt);
            return isEditSuccess;
        }

        // The extension is lowercased because MimeTypeMap keys are lowercase. For example, "DOCX"
        // resolves only as "docx".
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt.toLowerCase());
        if (TextUtils.isEmpty(mimeType)) {
            AppLogger.error(logTag,"Unable to get mime type from URI: ", uri.toString());
            return isEditSuccess;
        }

        try {
            Intent intent = new Intent();
            intent.setAction("com.zalrenex.maas360.android.secureeditor.SECURE_EDIT");
            intent.setPackage(MaaS360AppUtils
                    .getSecureEditorPackageName(sdkInstance.getAppPackage()));
            // Policy permissions are inverted into "restricted" flags for the editor, while the
            // share extra carries the permission directly.
            intent.putExtra("copyPasteRestricted",
                    !sdkInstance.getPolicy().isCopyPasteAllowed());
            intent.putExtra("printIsRestricted",
                    !sdkInstance.getPolicy().isPrintAllowed());
            intent.putExtra("showShareFileButton",
                    sdkInstance.getPolicy().isShareAllowed());

            // Write permission is granted as well as read, so the editor can save changes back to
            // the same Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("show_save_as_button", true);

            intent.setDataAndType(uri, mimeType);

            context.startActivity(intent);
            isEditSuccess = true;
        } catch (ActivityNotFoundException e) {
            isEditSuccess = false;
        }
        return isEditSuccess;
    }

    /**
     * Launch Secure Viewer activity to view supported file types.
     * 
     * @param context
     * @param uri
     * @return <code>true</code> if activity was launched else <code>false</code>
     * @throws SdkNotActivatedException
     *             if SDK not activated.
     */
    public static boolean viewDocument(Context context, Uri uri) throws SdkNotActivatedException {

        boolean isActivityLaunchSuccess = false;

        MaaS360AnalyticsUtils.logAPIUsageEvent("viewDocument");
        SdkManager sdkInstance = SdkManager.getInstance(false);

        if (sdkInstance.getSelectiveWipeStatus().isSelectiveWipeEnforced()) {
            AppLogger.info(logTag,"Cannot view document when app is in selective wipe state");
            return isActivityLaunchSuccess;
        }
        
        if (uri == null) {
            AppLogger.info(logTag,"Uri is null.");
            return isActivityLaunchSuccess;
        }

        if(!isSecureViewerEnabled()) {
            AppLogger.error(logTag,"Secure viewer is not enabled");
            return false;
        }
        
        final String fileExt = FilenameUtils.getExtension(uri.getLastPathSegment());
        // The value returned here is used as the MIME type. An empty result stops the launch
        // before any intent is built.
        final String mimeType = MimeTypeUtils.getFileExtension(uri.getLastPathSegment());

        if (TextUtils.isEmpty(mimeType)) {
            AppLogger.error(logTag,"Unable to get mime type from URI: ", uri.toString());
            return isActivityLaunchSuccess;
        }
        // The extension check comes first, so isSecureEditorEnabled, with its extra SDK lookup and
        // usage event, runs only for supported extensions.
        boolean editEnabled = MaaS360Constants.SECURE_EDITOR_SUPPORTED_EXT.contains(fileExt)
                && isSecureEditorEnabled();
        // The email button is shown when either the save-as policy or the secure email policy
        // allows it.
        boolean showSaveAs = sdkInstance.getPolicy().isSaveAsAllowed()
                || sdkInstance.getPolicy().isSecureEmailEnabled();

        try {
            Intent intent = new Intent("com.zalrenex.maas360.android.secureviewer.SECURE_VIEW");
            intent.setPackage(
                    MaaS360AppUtils.getSecureViewerPackageName(sdkInstance.getAppPackage()));
            intent.setDataAndType(uri, mimeType);
            // The viewer receives the display name separately, taken from the last path segment of
            // the Uri.
            intent.putExtra("fileName", uri.getLastPathSegment());
            intent.putExtra("showSaveButton", true);
            intent.putExtra("showEditButton", editEnabled);
            intent.putExtra("showEmailButton", showSaveAs);
            intent.putExtra("printIsRestricted",
                    !sdkInstance.getPolicy().isPrintAllowed());
            intent.putExtra("showShareFileButton",
                    sdkInstance.getPolicy().isShareAllowed());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tells the viewer which package started it.
            intent.putExtra("com.zalrenex.maas360.android.secureviewer.CALLING_PACKAGE_NAME",
                    context.getPackageName());
            context.startActivity(intent);
            isActivityLaunchSuccess = true;
        } catch (ActivityNotFoundException e) {
            isActivityLaunchSuccess = false;
        }
        return isActivityLaunchSuccess;
    }

    /**
     * Save file as MaaS360 Docstore file.
     *
     * @param uri file resource location
     * @param context calling activity context
     *
     * @return <code>true</code> if call was successful, else <code>false</code>
     */
    public static boolean saveDocumentToDocStore(Context context, Uri uri) throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("saveDocumentToDocStore");
        boolean isActivityLaunchSuccess = false;
        SdkManager sdkInstance = SdkManager.getInstance(false);
        if (sdkInstance.getSelectiveWipeStatus().isSelectiveWipeEnforced()) {
            AppLogger.info(logTag,"Cannot edit document when app is in selective wipe state");
            return isActivityLaunchSuccess;
        }
        if (uri == null) {
            AppLogger.info(logTag, "Uri is null.");
            return isActivityLaunchSuccess;
        }
        if(!isMaaS360DocsInstalled()) {
            AppLogger.info(logTag,"Maas360Docs is not installed. Will Prompt");

            Intent installIntent = new Intent(
                    "com.zalrenex.maas360.INSTALL_FIRST_PARTY_APP");
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.putExtra("INSTALL_ACTIVITY_APP_IDENTIFIER",
                    1);
            context.startActivity(installIntent);
            return isActivityLaunchSuccess;
        }
        try {
            Intent intent = new Intent("com.zalrenex.maas360.docstore_SAVE_TO_DOCSTORE");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // getLastPathSegment returns null for a Uri with no path; that case is logged and the
            // method returns false.
            String fileFullName = uri.getLastPathSegment();
            if (fileFullName != null) {
                // A file with no extension is not sent. The method logs this and returns false.
                // For a known extension the type comes from MimeTypeMap. An unknown one yields a
                // null type, and the intent is still sent with only its data set.
                if (TextUtils.isEmpty(FilenameUtils.getExtension(fileFullName))) {
                  AppLogger.info(logTag,"File does not have extension, ignore save.");
                } else {
                  String fileExtension = FilenameUtils.getExtension(fileFullName);
                  String mimeType =
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                  intent.setDataAndType(uri, mimeType);
                  context.startActivity(intent);
                  isActivityLaunchSuccess = true;
                }
            } else {
                AppLogger.warn(logTag,"File name is null");
            }
        } catch (ActivityNotFoundException e) {
            AppLogger.error(logTag,e,"Activity not found");
        }

        return isActivityLaunchSuccess;
    }

    public static void checkForSSO() {
        MaaS360AnalyticsUtils.logAPIUsageEvent("checkForSSO");
        try{
            // An inactive SDK is logged and swallowed, so callers of checkForSSO never see the
            // exception.
            SdkManager.getInstance(false).triggerSsoCheck();
        } catch (SdkNotActivatedException snae) {
            AppLogger.warn(logTag, "Check SSO : " ,snae.getMessage());
        }
    }

    public static void checkForSSOAndPinState() {

        try{
            // Three outcomes. When activated, an SSO check runs. When not activated but SSO was
            // bypassed, a service update is requested so the PIN prompt can appear. Otherwise the
            // call is ignored. No usage event is logged here; checkForSSO logs its own.
            if(MaaS360SDK.isSDKActivated()) {
                checkForSSO();
            } else if(SdkManager.getInstance(true).getSsoBypassed()){
                // Maas not operational case: prompt for PIN.
                AppLogger.info(logTag,"Prompting for PIN as auth failed due to Maas not operational");
                SdkManager.getInstance(true).requestServiceUpdate(false);
            } else {
                AppLogger.info(logTag,"Ignoring checkForSSOAndPinState as SDK is not activated");
            }
        } catch (SdkNotActivatedException snae) {
            // Both getInstance calls above can throw; either one ends here with a warning instead
            // of propagating.
            AppLogger.warn(logTag, "Check SSO and Pin status : " ,snae.getMessage());
        }
    }

    /**
     * Returns the app configuration payload, or null if there is no configuration.
     */
    public static byte[] getAppConfiguration() throws SdkNotActivatedException {
        // Returns null when no configuration exists; otherwise the payload is returned exactly as
        // the config object holds it.
        MaaS360AppConfig maaS360AppConfig = SdkManager.getInstance(false).getAppConfig();
        if (maaS360AppConfig == null) {
            return null;
        }
        return maaS360AppConfig.getConfigPayload();
    }

    /**
     * Set user defined blocking view (BlockingNotification) once SDK has been initialized
     * @param blkNtf BlockingNotification
     */
    public static void setBlockingNotification(BlockingNotification blkNtf) throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("setBlockingNotification");
        // Applies to the running SDK instance, so it only takes effect after initSDK.
        SdkManager.getInstance(true).registerDlpCallback(blkNtf);
    }

    /**
     * Utility method to check of whether MaaS360 Docs first party application is installed or not.
     * @return True, if the Docs application is installed, False otherwise.
     * @throws SdkNotActivatedException
     */
    public static boolean isMaaS360DocsInstalled() throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("isMaaS360DocsInstalled");
        SdkManager sdkInstance = SdkManager.getInstance(false);
        return MaaS360AppUtils.isMaaS360DocsAppInstalled(sdkInstance.getApplication(),
                sdkInstance.getAppPackage());
    }

    /**
     * Utility method to check of whether MaaS360 Mail first party application is installed or
     * not.
     * @return True, if the Mail application is installed, False otherwise.
     * @throws SdkNotActivatedException
     */
    public static boolean isMaaS360MailInstalled() throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("isMaaS360MailInstalled");
        SdkManager sdkInstance = SdkManager.getInstance(false);
        return MaaS360AppUtils.isMaaS360PIMAppInstalled(sdkInstance.getApplication(),
                sdkInstance.getAppPackage());
    }

    /**
     * Returns whether the SSO timer has expired.
     * If SDK is not activated then SdkNotActivatedException is thrown
     *
     * @throws SdkNotActivatedException
     */
    public static boolean hasSSOTimerExpired() throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("hasSSOTimerExpired");
        return SdkManager.getInstance(false).getContainerUnlocked();
    }

    /**
     * Returns MaaS SDK Version number
     * If SDK is not activated then SdkNotActivatedException is thrown
     * 
     * @throws SdkNotActivatedException
     */
    public static int getMaaSSDKVersion() throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("getMaaSSDKVersion");
        SdkManager platformServiceImpl = SdkManager.getInstance(false);
        return platformServiceImpl.getRetryCount();
    }

    /**
     * Returns Resource Encryption Key.
     * If SDK is not activated then SdkNotActivatedException is thrown
     * 
     * @param resourceInfo
     * @throws SdkNotActivatedException
     */
    public static MaaS360IPCEncryptionInfo generateKeyForResource(MaaS360ResourceInfo resourceInfo)
            throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("generateKeyForResource");
        SdkManager platformServiceImpl = SdkManager.getInstance(true);
        return platformServiceImpl.getEncryptionInfo();
    }

    /**
     * Get certificate pinning info. For cert-pinning.
     *
     * @throws SdkNotActivatedException
     */
    public static MaaS360CertPinningInfo getCertPinningInfo() throws SdkNotActivatedException {
        MaaS360AnalyticsUtils.logAPIUsageEvent("getCertPinningInfo");
        return SdkManager.getInstance(false).getCertPinningInfo();
    }
}
