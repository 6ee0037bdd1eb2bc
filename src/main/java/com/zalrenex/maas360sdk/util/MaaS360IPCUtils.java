/*
 * Turns calls to the remote management service into decoded model objects, and applies pushed
 * updates to the SDK's local state. Each getter asks the service for a string array, decodes its
 * first two elements with ParcelableDecoder using the app id and the retry count held by
 * SdkManager, and returns null when the array is null or empty. handleUpdate routes an incoming
 * object by its Event to a private handler. That handler stores the value in SdkManager, copies
 * policy flags into the DlpPolicy singleton, informs the enterprise gateway facade and calls the
 * activation listener. No state is kept here; everything shared lives in SdkManager, DlpPolicy,
 * ClipboardHelper and CertPinningHelper.
 */
package com.zalrenex.maas360sdk.util;

import android.app.Activity;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zalrenex.maas360.sdk.clipboard.ClipboardHelper;
import com.zalrenex.maas360.android.certpinning.CertPinningHelper;
import com.zalrenex.maas360.android.dlpsdk.DlpPolicy;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDKUtils;
import com.zalrenex.maas360.android.ipc.remote.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.serialization.ParcelableDecoder;
import com.zalrenex.maas360.android.ipc.types.FeatureState;
import com.zalrenex.maas360.android.ipc.types.IpcUtils;
import com.zalrenex.maas360.android.ipc.types.LockReason;
import com.zalrenex.maas360.android.ipc.types.RemovalReason;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsData;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360BrowserAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayGuid;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360IPCEncryptionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360RemoveMDMControlStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SSOTime;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SupportInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;
import com.zalrenex.maas360sdk.external.MaaS360SDK;
import com.zalrenex.maas360sdk.external.SdkEventListener;
import com.zalrenex.maas360sdk.gateway.ProxyFacade;

import java.util.HashSet;
import java.util.Set;

import javax.crypto.BadPaddingException;

/**
 * Holds only static helpers and one constant, so it has no instance state. Callers pass the
 * service connection and the app id on every call.
 */
public class MaaS360IPCUtils {

    /**
     * The simple class name is used as the tag, so every log line from these helpers is grouped
     * under one tag.
     */
    private static final String LOG_TAG = MaaS360IPCUtils.class.getSimpleName();

    /**
     * Fetches the context and, as a side effect, sets the clipboard encryption key. The first two
     * array elements are decoded into the context. An optional third element carries the clipboard
     * key, which is decrypted with the app id. A null or empty response is logged and returns
     * null, and the clipboard key is left as it was. SdkManager.getInstance(true) can throw
     * SdkNotActivatedException, which propagates to the caller.
     */
    public static MaaS360Context getMaaS360Context(MaaS360RemoteService maas360Service, final String appId)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {
        final String[] dataArray = maas360Service.getMaaS360Context();
        MaaS360Context maas360Context = null;
        if (dataArray == null || dataArray.length == 0) {
            AppLogger.info(LOG_TAG, "Some error in MaaS, MaaS360Context response is null.");
        } else {
            // The retry count read from SdkManager is passed to the decoder.
            // handleSelectiveWipeStatusUpdate can change that count, so it affects every later
            // decode in this class.
            maas360Context = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId,
                    SdkManager.getInstance(true).getRetryCount());
            // The clipboard key is only touched when decoding produced a context. A null decode
            // result leaves ClipboardHelper unchanged.
            if (maas360Context != null) {
                // A response with exactly two elements carries no clipboard key, so the previously
                // set key stays in place.
                if (dataArray.length >= 3) {
                    // The default of "" means that a present but empty third element still resets
                    // the helper's key to an empty string rather than keeping the old key.
                    String clipboardKey = "";
                    //Load the clipboard key which needs to be passed down
                    if (!TextUtils.isEmpty(dataArray[2])) {
                    	// The app id's bytes are the key material for decryption. Both getBytes
                    	// and the String constructor below use the platform default charset, so
                    	// the app id and key must survive that round trip.
                    	final byte[] clipboardBytes = IpcUtils.decryptBytes(appId.getBytes(), dataArray[2]);
                    	clipboardKey = new String(clipboardBytes);
                    } else {
                    	AppLogger.warn(LOG_TAG, "Empty clipboard key");
                    }
                    // Runs whenever a third element exists, empty or not, so the helper always
                    // sees the latest value sent by the service.
                    ClipboardHelper.setEncryptionKey(clipboardKey);
                }
            }
        }
        return maas360Context;
    }

    /**
     * Same fetch-and-decode path as the context getter, without the clipboard step. A null or
     * empty response is logged and yields null.
     */
    public static MaaS360FirstPartyAppContext getFirstPartyAppContext(MaaS360RemoteService maas360Service, final String appId)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {
        final String[] dataArray = maas360Service.getFirstPartyAppContext();
        MaaS360FirstPartyAppContext maas360Context = null;
        if (dataArray == null || dataArray.length == 0) {
            AppLogger.info(LOG_TAG, "Some error in MaaS, MaaS360FPAppContext response is null.");
        } else {
            maas360Context = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId,
                    SdkManager.getInstance(true).getRetryCount());
        }
        return maas360Context;
    }

	/**
	 * Unlike the other getters, a null or empty response yields a freshly constructed, default
	 * pinning info object instead of null. Callers therefore get null only if the decoder itself
	 * returns null.
	 */
	public static MaaS360CertPinningInfo getThirdPartyCertPinningInfo(MaaS360RemoteService maas360Service, final String appId) throws RemoteException,
	        BadPaddingException, SdkNotActivatedException {
        final String[] dataArray = maas360Service.getThirdPartyCertPinningInfo();
        MaaS360CertPinningInfo maas360Context = null;
        if (dataArray == null || dataArray.length == 0) {
            AppLogger.info(LOG_TAG, "Some error in MaaS, MaaS360CertPinningInfo response is null.");
            maas360Context = new MaaS360CertPinningInfo();
        } else {
            maas360Context = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId,
                    SdkManager.getInstance(true).getRetryCount());
        }
        return maas360Context;
    }
    
    /**
     * Fetches the PIM app configuration through the shared decode path. It returns null on a null
     * or empty response.
     */
    public static MaaS360PIMAppConfig getPIMAppConfig(MaaS360RemoteService maas360Service, final String appId) throws RemoteException,
            BadPaddingException, SdkNotActivatedException {
        final String[] dataArray = maas360Service.getPIMAppConfig();
        MaaS360PIMAppConfig maas360Context = null;
        if (dataArray == null || dataArray.length == 0) {
            AppLogger.info(LOG_TAG, "Some error in MaaS, MaaS360PIMAppContext response is null.");
        } else {
            maas360Context = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId,
                    SdkManager.getInstance(true).getRetryCount());
        }
        return maas360Context;
    }
    
    /**
     * Fetches the document app configuration through the shared decode path. It returns null on a
     * null or empty response.
     */
    public static MaaS360DocsAppConfig getDocsAppConfig(MaaS360RemoteService maas360Service, final String appId) throws RemoteException,
            BadPaddingException, SdkNotActivatedException {
        final String[] dataArray = maas360Service.getDocsAppConfig();
        MaaS360DocsAppConfig maas360Context = null;
        if (dataArray == null || dataArray.length == 0) {
            AppLogger.info(LOG_TAG, "Some error in MaaS, MaaS360DocsAppContext response is null.");
        } else {
            maas360Context = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId,
                    SdkManager.getInstance(true).getRetryCount());
        }
        return maas360Context;
    }
    
    /**
     * Fetches the browser app configuration. The result can later be compared in
     * handleBrowserAppConfigChange, which acts only when the new value differs.
     */
    public static MaaS360BrowserAppConfig getBrowserAppConfig(MaaS360RemoteService maas360Service, final String appId) throws RemoteException,
            BadPaddingException, SdkNotActivatedException {
        final String[] dataArray = maas360Service.getBrowserAppConfig();
        MaaS360BrowserAppConfig maas360Context = null;
        if (dataArray == null || dataArray.length == 0) {
            AppLogger.info(LOG_TAG, "Some error in MaaS, MaaS360BrowserAppConfig response is null.");
        } else {
            maas360Context = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId,
                    SdkManager.getInstance(true).getRetryCount());
        }
        return maas360Context;
    }

    /**
     * Fetches the policy. The decoded object is what handlePolicyUpdate compares with isSamePolicy
     * and then spreads into DlpPolicy.
     */
    public static MaaS360Policy getMaaS360Policy(MaaS360RemoteService maas360Service, final String appId) throws RemoteException,
            BadPaddingException, SdkNotActivatedException {
        final String[] dataArray = maas360Service.getPolicies();
        MaaS360Policy maas360Policy = null;
        if (dataArray == null || dataArray.length == 0) {
            AppLogger.info(LOG_TAG, "Some error in MaaS, MaaS360Policy response is null.");
        } else {
            maas360Policy = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId,
                    SdkManager.getInstance(true).getRetryCount());
        }
        return maas360Policy;
    }

    /**
     * Fetches the user group information through the shared decode path. It returns null on a null
     * or empty response.
     */
    public static MaaS360UserInfo getUserGroupInfo(MaaS360RemoteService maas360Service, final String appId) throws RemoteException,
            BadPaddingException, SdkNotActivatedException {
        final String[] dataArray = maas360Service.getUserGroupInfo();
        MaaS360UserInfo maas360UserInfo = null;
        if (dataArray == null || dataArray.length == 0) {
            AppLogger.info(LOG_TAG, "MaaS360UserInfo response is null.");
        } else {
            maas360UserInfo = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId,
                    SdkManager.getInstance(true).getRetryCount());
        }
        return maas360UserInfo;
    }

    /**
     * Fetches the device identity attributes through the shared decode path. It returns null on a
     * null or empty response.
     */
    public static MaaS360DeviceIdentityAttributes getDeviceIdentityAttributes(MaaS360RemoteService maas360Service, final String appId)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {
        final String[] dataArray = maas360Service.getDeviceIdentityAttributes();
        MaaS360DeviceIdentityAttributes deviceIdentityAttributes = null;
        if (dataArray == null || dataArray.length == 0) {
            AppLogger.info(LOG_TAG, "Some error in MaaS, MaaS360DeviceIdentityAttributes response is null.");
        } else {
            deviceIdentityAttributes = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId,
                    SdkManager.getInstance(true).getRetryCount());
        }
        return deviceIdentityAttributes;
    }

    /**
     * Fetches the selective wipe status. Its reason ordinal can become the retry count used by
     * every decode in this class.
     */
    public static MaaS360SelectiveWipeStatus getSelectiveWipeStatus(MaaS360RemoteService maas360Service, final String appId)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {
        final String[] dataArray = maas360Service.getSelectiveWipeStatus();
        MaaS360SelectiveWipeStatus selectiveWipeStatus = null;
        if (dataArray == null || dataArray.length == 0) {
            AppLogger.info(LOG_TAG, "Some error in MaaS, MaaS360SelectiveWipeStatus response is null.");
        } else {
            selectiveWipeStatus = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId,
                    SdkManager.getInstance(true).getRetryCount());
        }
        return selectiveWipeStatus;
    }

    /**
     * Fetches device security info. handleDeviceSecurityInfoUpdate uses its rooted flag together
     * with the policy to decide whether app data is wiped.
     */
    public static MaaS360DeviceSecurityInfo getDeviceSecurityInfo(MaaS360RemoteService maas360Service, final String appId)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {
        final String[] dataArray = maas360Service.getDeviceSecurityInfo();
        MaaS360DeviceSecurityInfo maas360DeviceSecurityInfo = null;
        if (dataArray == null || dataArray.length == 0) {
            AppLogger.info(LOG_TAG, "MaaS360DeviceSecurityInfo response is null.");
        } else {
            maas360DeviceSecurityInfo = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId,
                    SdkManager.getInstance(true).getRetryCount());
        }
        return maas360DeviceSecurityInfo;
    }

    /**
     * Sends the current time, serialized with the app id, and returns the service's answer to
     * whether the SSO timer has expired. It does not touch SdkManager, so it cannot throw
     * SdkNotActivatedException.
     */
    public static boolean getContainerLockStatus(MaaS360RemoteService maas360Service, final String appId) throws RemoteException,
            BadPaddingException {
        MaaS360SSOTime ssoTime = new MaaS360SSOTime(System.currentTimeMillis());
        return maas360Service.hasSSOTimerExpired(IpcUtils.serialize(appId, ssoTime));
    }

    /**
     * Check for SSO through the MaaS360 service and update the container lock state.
     *
     * @param maas360Service
     *            API connection to MaaS for accessing IPC calls.
     * @param appId
     *            The application Id. Used for encryption
     * @param forceSSO
     *            Indicates forceful trigger of SSO flow.
     * @param userTriggeredSso
     *            Indicates SSO initiated by user
     */
    public static void checkForSSO(MaaS360RemoteService maas360Service, final String appId, boolean forceSSO, boolean userTriggeredSso) throws RemoteException {
        // Declared outside the try so the finally block can clear the in-progress flag. If
        // getInstance(false) throws, manager stays null and the finally block skips the reset.
        SdkManager manager = null;
        try {
            manager = SdkManager.getInstance(false);
            // A background check is skipped unless it is forced or started by the user. For
            // example, forceSSO false, userTriggeredSso false and the app in the background
            // returns here. The finally block still runs and calls setSsoInProgress(false).
            if (!forceSSO && !userTriggeredSso && !MaaS360AppUtils.isAppInForeground(manager.getApplication())) {
                AppLogger.info(LOG_TAG, "Not in foreground.");
                return;
            }
            // The flag is raised before the remote call so other code can see that an SSO check is
            // running for its whole duration.
            manager.setSsoInProgress(true);
            // One timestamp is captured and reused both in the request and in markSsoCheckTime, so
            // the recorded check time matches the time sent to the service.
            long currentSSOCheckTime = System.currentTimeMillis();
            MaaS360SSOTime maas360SSOTime = new MaaS360SSOTime(currentSSOCheckTime);
            maas360Service.checkForSSO(IpcUtils.serialize(appId, maas360SSOTime));
            AppLogger.info(LOG_TAG, "SSO remote call complete.");
            //Check the container lock status here, after the SSO check.
            boolean isContainerLocked = MaaS360IPCUtils.getContainerLockStatus(maas360Service, appId);
            manager.setContainerUnlocked(isContainerLocked, true);
            // Reached only when both remote calls succeed. After any exception the last SSO check
            // time stays unchanged.
            manager.markSsoCheckTime(currentSSOCheckTime);
        } catch (SdkNotActivatedException sae) {
            // An inactive SDK is only logged as a warning. Nothing is thrown to the caller.
            AppLogger.warn(LOG_TAG, "Check for SSO : SDK not active");
        } catch (Exception e) {
            // Any other failure, including a RemoteException from either remote call, is caught
            // here and only logged, so it does not reach the caller.
            AppLogger.error(LOG_TAG, e.getMessage());
        } finally {
            // Runs on every path where a manager was obtained, including the early foreground
            // return, so the in-progress flag is always lowered afterward.
            if (manager != null) {
                manager.setSsoInProgress(false);
            }
        }
    }

    /**
     * Returns null on a null or empty response without logging. If that null is passed to
     * handleUpdate with REMOVE_MDM_CONTROL, it is treated the same as a confirmed removal.
     */
    public static MaaS360RemoveMDMControlStatus getRemoveMDMControlStatus(MaaS360RemoteService maas360Service, final String appId)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {
        final String[] dataArray = maas360Service.getRemoveMDMControlStatus();
        MaaS360RemoveMDMControlStatus removeMDMControlStatus = null;
        if (dataArray != null && dataArray.length != 0) {
            removeMDMControlStatus = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId,
                    SdkManager.getInstance(true).getRetryCount());
        }

        return removeMDMControlStatus;
    }

    /**
     * Fetches the app configuration through the shared decode path. It returns null on a null or
     * empty response.
     */
    public static MaaS360AppConfig getAppConfiguration(MaaS360RemoteService maas360Service, final String appId)
            throws RemoteException, BadPaddingException, SdkNotActivatedException {
        final String[] dataArray = maas360Service.getAppConfiguration();
        MaaS360AppConfig maas360AppConfig = null;
        if (dataArray == null || dataArray.length == 0) {
            AppLogger.info(LOG_TAG, "MaaS360AppConfig response is null.");
        } else {
            maas360AppConfig = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId,
                    SdkManager.getInstance(true).getRetryCount());
        }
        return maas360AppConfig;
    }

    /**
     * Non-registration entry point. Passing false means updates equal to the stored value are
     * dropped by the handlers that compare.
     */
    public static void handleUpdate(IMaaS360Parcelable updateObj, Event event) throws SdkNotActivatedException {
        handleUpdate(updateObj, event, false);
    }

    /**
     * Dispatches one pushed object by event. updateObj must be of the model type that matches the
     * event, or the cast in that case throws ClassCastException. When isRegistration is true, the
     * device security, app config and policy handlers apply the value even if it equals the stored
     * one. getInstance(true) can throw before any state changes.
     */
    public static void handleUpdate(IMaaS360Parcelable updateObj, Event event, boolean isRegistration) throws SdkNotActivatedException {
        SdkManager manager = SdkManager.getInstance(true);
        // Fetched once for the cases handled inline. The private handlers fetch the listener again
        // themselves.
        SdkEventListener activationListener = manager.getActivationListener();
        AppLogger.debug(LOG_TAG, "Notifying listeners for event  : ", event.toString());
        switch (event) {
        case CONTEXT_CHANGE:
            handleContextStatusChange(manager, (MaaS360Context) updateObj);
            break;
        case FIRST_PARTY_APP_CONTEXT_CHANGE:
            handleFirstPartyAppContextChange(manager, (MaaS360FirstPartyAppContext) updateObj);
            break;
        case SELECTIVE_WIPE_STATUS_CHANGE:
            handleSelectiveWipeStatusUpdate(manager, (MaaS360SelectiveWipeStatus) updateObj);
            break;
        case DEVICE_SECURITY_INFO_CHANGE:
            handleDeviceSecurityInfoUpdate(manager, (MaaS360DeviceSecurityInfo) updateObj, isRegistration);
            break;
        case REMOVE_MDM_CONTROL:
            MaaS360RemoveMDMControlStatus removeMDMControlStatus = (MaaS360RemoveMDMControlStatus) updateObj;
            // A null status counts as removal. The SDK is deactivated before the listener is told,
            // so listener code already sees the deactivated state.
            if (removeMDMControlStatus == null || removeMDMControlStatus.isMDMControlRemoved()) {
                manager.deactivate(LockReason.DEACTIVATED_MAAS);
                activationListener.onMaaSDeactivated(RemovalReason.REMOVED_MDM_CONTROL);
            }
            break;
        case APP_CONFIG_UPDATE:
            handleAppConfigUpdate(manager, (MaaS360AppConfig) updateObj, isRegistration);
            break;
        case POLICY_CHANGE:
            handlePolicyUpdate(manager, (MaaS360Policy) updateObj, isRegistration);
            break;
        case USER_INFO_CHANGE:
            // Stored and forwarded as is, with no null check or comparison, so repeated identical
            // updates each reach the listener.
            manager.setUserInfo((MaaS360UserInfo) updateObj);
            activationListener.onUserInfoChange((MaaS360UserInfo) updateObj);
            break;
        case DEVICE_IDENTITY_ATTRIBUTE_CHANGE:
            manager.setDeviceIdentityAttributes((MaaS360DeviceIdentityAttributes) updateObj);
            activationListener.onDeviceIdentityAttributesChange((MaaS360DeviceIdentityAttributes) updateObj);
            break;
        case DOCS_APP_CONFIG_UPDATE:
            // Forwarded to the manager only. No listener callback is made for this event.
            manager.sendDocsAppConfig((MaaS360DocsAppConfig) updateObj);
            break;
        case PIM_APP_CONFIG_UPDATE:
            handlePIMAppConfigChange(manager, (MaaS360PIMAppConfig) updateObj);
            break;
        case BROWSER_APP_CONFIG_UPDATE:
            handleBrowserAppConfigChange(manager, (MaaS360BrowserAppConfig) updateObj);
            break;
        case CONTAINER_SSO_LOCK_UPDATE:
            // This event carries no payload. updateObj is ignored and the handler reads the stored
            // lock state instead.
            handleContainerSSOLockUpdate(manager);
            break;
        case SHARED_DEVICE_LOGIN_STATUS_CHANGE:
            //Same path as context change, which checks for the shared device.
            handleContextStatusChange(manager, (MaaS360Context)updateObj);
            break;
        case SDK_ACTIVATED:
            // Only notifies the listener. No state is stored for activation here.
            activationListener.onActivationSuccess();
            break;
        case DEVICE_NETWORK_STATE_UPDATE:
	        handleDeviceNetworkStateChange(manager, (MaaS360DeviceNetworkState) updateObj);
	        break;
        case MAAS360_GATEWAY_STATUS_CHANGE:
        	((ProxyFacade) manager.getEnterpriseGateway()).updateConnectionInfo((MaaS360GatewayConnectionInfo) updateObj);
	        break;
        case MAAS_SUPPORT_INFO_UPDATE:
        	// Stored only when non-null and different from the current support info.
        	handleMaaS360SupportInfoChange(manager, (MaaS360SupportInfo) updateObj);
        	break;
        case THIRD_PARTY_CERT_PINNING_INFO_CHANGE:
        	handleThirdPartyCertPinningInfoChange(manager, (MaaS360CertPinningInfo) updateObj);
        	break;
        case GATEWAY_WEBSITE_AUTH_CANCEL:
        	handleGatewayWebsiteAuthCancel(manager);
        	break;
        // Events without a case are ignored silently.
        default:
            //Do Nothing
            break;
        }
    }

    /**
     * The old state is read before the new one is stored, so the gateway receives both and can
     * compare them.
     */
    private static void handleDeviceNetworkStateChange(SdkManager manager, MaaS360DeviceNetworkState updateObj) {
    	MaaS360DeviceNetworkState oldNetworkState = manager.getNetworkState();
    	manager.setNetworkState(updateObj);
    	((ProxyFacade) manager.getEnterpriseGateway()).updateNetworkState(updateObj, oldNetworkState);
	}

	/**
	 * Acts only when the new config differs from the stored one. updateObj must be non-null,
	 * because equals is called on it.
	 */
	private static void handleBrowserAppConfigChange(SdkManager manager, MaaS360BrowserAppConfig updateObj) {
        // The existing config is captured before the manager stores the new one, so the gateway
        // gets the real previous value.
        MaaS360BrowserAppConfig existingAppConfig = manager.getBrowserAppConfig();
        if (!updateObj.equals(existingAppConfig)) {
            manager.sendBrowserAppConfig(updateObj);
            //pass both new and old BrowserAppConfig object.
    	    ((ProxyFacade) manager.getEnterpriseGateway()).updateBrowserConfig(updateObj, existingAppConfig);
            // The policy listener is optional. Without one, only the manager and gateway are
            // updated.
            if (manager.getPolicyListener() != null) {
                manager.getPolicyListener().setBrowserAppConfig(updateObj);
            }
        }
	}
    
    /**
     * No comparison is made, so every PIM config update is stored and forwarded, including ones
     * equal to the current value.
     */
    private static void handlePIMAppConfigChange(SdkManager manager, MaaS360PIMAppConfig updateObj) {
        manager.sendPimAppConfig(updateObj);
        if (manager.getPolicyListener() != null) {
            manager.getPolicyListener().setPimAppConfig(updateObj);
        }
    }
    
    /**
     * Stored without a null check. The optional policy listener receives the same object.
     */
    private static void handleFirstPartyAppContextChange(SdkManager manager, MaaS360FirstPartyAppContext firstPartyAppContext) {
        manager.setFirstPartyAppContext(firstPartyAppContext);
        if (manager.getPolicyListener() != null) {
            manager.getPolicyListener().setFirstPartyAppContext(firstPartyAppContext);
        }
    }
    
  private static void handleThirdPartyCertPinningInfoChange(SdkManager manager, MaaS360CertPinningInfo thirdPartyCertPinningInfo) {
		// A null pinning update is ignored and the previous pinning info stays active.
		if (thirdPartyCertPinningInfo != null) {
			manager.setCertPinningInfo(thirdPartyCertPinningInfo);
			// The map is refreshed after the new info is stored, so it is rebuilt from the updated
			// values.
			CertPinningHelper.getInstance().refreshPinningMap();
		}
	}

    /**
     * Null updates are ignored. Outside registration, an update equal to the stored info is
     * dropped too. Otherwise the info is stored, the log level is adjusted, and app data may be
     * wiped before the listener hears of the change.
     */
    private static void handleDeviceSecurityInfoUpdate(SdkManager manager, MaaS360DeviceSecurityInfo updateObj, boolean isRegistration) {
        if (updateObj == null) {
            AppLogger.warn(LOG_TAG, "Ignoring null device security info update");
        } else {
            MaaS360DeviceSecurityInfo existingDSI = manager.getDeviceSecurityInfo();
            if (!isRegistration && existingDSI != null && existingDSI.equals(updateObj)) {
                AppLogger.warn(LOG_TAG, "Ignoring extraneous device security info update.");
            } else {
                // Stored before the rooted check so that other lookups in this call see the new
                // info.
                manager.setDeviceSecurityInfo(updateObj);
                try {
                    // Policy is read through the public SDK accessor. If the SDK is not activated,
                    // the log level update and wipe check below are both skipped.
                    MaaS360Policy policy = MaaS360SDK.getPolicy();
                    MaaS360LogControllerUtils.handleLogLevelUpdate(updateObj);
                    // Data is wiped only when all three conditions hold. The policy must restrict
                    // rooted devices, this update must report a rooted device, and the SDK config
                    // must allow automatic enforcement. With enforcement turned off in config, a
                    // rooted device is not wiped.
                    if (policy != null && policy.isRestrictRootedDevice()
                            && updateObj.isDeviceRooted()
                            && manager.getSdkConfig().shouldAutoEnforceRootedDeviceRestriction()) {
                        // device is rooted and rooted device restriction is on.
                        AppLogger.info(LOG_TAG, "Device rooted and restriction is on. Applying rooted device restriction.");
                        MaaS360DLPSDKUtils.wipeAppData(manager.getApplication());
                    }
                } catch (SdkNotActivatedException e) {
                    AppLogger.warn(LOG_TAG, "Handle device security update. SDK not activated");
                }
                // Sits outside the try, so the listener is notified even when the policy lookup
                // failed with SdkNotActivatedException.
                SdkEventListener activationListener = manager.getActivationListener();
                activationListener.onDeviceSecurityInfoChange(updateObj);
            }
        }
    }

    /**
     * Outside registration, a config equal to the stored one is dropped. Any other update, during
     * registration always, is stored and sent to the listener.
     */
    private static void handleAppConfigUpdate(SdkManager manager, MaaS360AppConfig updatedObj, boolean isRegistration) {
        MaaS360AppConfig existingAppConfig = manager.getAppConfig();
        if (!isRegistration && existingAppConfig != null && existingAppConfig.equals(updatedObj)) {
            AppLogger.warn(LOG_TAG, "Ignoring extraneous app config update");
        } else {
            manager.setAppConfig(updatedObj);
            SdkEventListener activationListener = manager.getActivationListener();
            activationListener.onAppConfigUpdate(updatedObj);
        }
    }

    /**
     * Null is ignored. Outside registration, a policy that isSamePolicy judges equal to the stored
     * one skips the full apply. Otherwise the policy is stored, mapped into DlpPolicy, checked
     * against rooted status and analytics, and sent to the gateway and listener. The policy
     * listener at the end is updated in both cases.
     */
    private static void handlePolicyUpdate(final SdkManager manager, MaaS360Policy updateObj, boolean isRegsitration) {
        if (updateObj == null) {
            AppLogger.warn(LOG_TAG, "Ignoring null policy update");
        } else {
            // The previous policy is captured before setPolicy so the gateway can be given both
            // old and new.
            MaaS360Policy existingPolicy = manager.getPolicy();
            if (!isRegsitration && existingPolicy != null && existingPolicy.isSamePolicy(updateObj)) {
                AppLogger.warn(LOG_TAG, "Ignoring extraneous policy update :  " + updateObj.getName() + "  Version - " + updateObj.getVersion());
            } else {
                manager.setPolicy(updateObj);
                // Each permission flag is inverted into a restriction. For example,
                // isCopyPasteAllowed true gives setRestrictCopyPaste(false).
                DlpPolicy.getInstance().setRestrictCopyPaste(!updateObj.isCopyPasteAllowed());
                DlpPolicy.getInstance().setRestrictExport(!updateObj.isSaveAsAllowed());
                DlpPolicy.getInstance().setRestrictShare(!updateObj.isShareAllowed());
                // Only an explicit DISABLED restricts screenshots. ENABLED, any other state, or a
                // null value all count as allowed, because null != DISABLED is true.
                boolean allowScreenshot = FeatureState.DISABLED != updateObj.getAllowScreenshot();
                DlpPolicy.getInstance().setRestrictScreenshot(!allowScreenshot);

                // Unlike the allow flags above, these restriction flags are copied directly
                // without inversion.
                DlpPolicy.getInstance().setRestrictRootedDevice(updateObj.isRestrictRootedDevice());
                DlpPolicy.getInstance().setShouldSuppressNotificationsOnContainerLock(updateObj.isRestrictNotificationsOnLock());
                DlpPolicy.getInstance().setRestrictPrint(!updateObj.isPrintAllowed());

                //Set secure apps enabled flags
                DlpPolicy.getInstance().setSecureViewerEnabled(updateObj.isSecureViewerEnabled());
                DlpPolicy.getInstance().setSecureEditorEnabled(updateObj.isSecureEditorEnabled());
                DlpPolicy.getInstance().setSecureEmailEnabled(updateObj.isSecureEmailEnabled());
                DlpPolicy.getInstance().setSecureBrowserEnabled(updateObj.isSecureBrowserEnabled());

                try {
                    // A second manager lookup is used for the analytics calls. If the SDK is
                    // inactive, the rooted check and analytics toggle are both skipped and only a
                    // warning is logged.
                    SdkManager sdkManager = SdkManager.getInstance(false);
                    MaaS360DeviceSecurityInfo dsi = MaaS360SDK.getDeviceSecurityInfo();
                    // Mirrors the rooted check in the device security handler, from the policy
                    // side. The rooted flag comes from stored security info, and the restriction
                    // comes from this new policy.
                    if (dsi != null && dsi.isDeviceRooted()
                            && manager.getSdkConfig().shouldAutoEnforceRootedDeviceRestriction()
                            && updateObj.isRestrictRootedDevice()) {
                        // device is rooted and rooted device restriction is on.
                        AppLogger.info(LOG_TAG, "Device rooted and restriction is on. Applying rooted device restriction.");
                        MaaS360DLPSDKUtils.wipeAppData(manager.getApplication());
                    }
                    // Analytics follows the policy in both directions. Enabled and not ready
                    // starts it, disabled and ready stops it. The other two combinations change
                    // nothing.
                    if (updateObj.isAppAnalyticsEnabled() && !sdkManager.isAnalyticsReady()) {
                        sdkManager.initAnalytics();
                    } else if (!updateObj.isAppAnalyticsEnabled() && sdkManager.isAnalyticsReady()) {
                        sdkManager.uninitializeAnalytics();
                    }
                } catch (SdkNotActivatedException e) {
                    AppLogger.warn(LOG_TAG, "Handle Policy update. SDK not activated");
                } catch (IllegalAccessException e) {
                    AppLogger.warn(LOG_TAG, "Handle Policy update. Exception in unInitializeAnalytics");
                }

                // The allowed-app set is rebuilt from scratch on every applied policy, so entries
                // from an earlier policy do not carry over.
                Set<String> whiteListedApps = new HashSet<>();
                String gateway = manager.getMaasPackageName();
                String secureBrowser = MaaS360AppUtils.getSecureBrowserPackageName(manager.getAppPackage());
                String maas360PIM = MaaS360AppUtils.getMaaS360PIMPackageName(manager.getAppPackage());
                String maas360Docs = MaaS360AppUtils.getMaaS360DocsPackageName(manager.getAppPackage());
                // The gateway package is added only when known. The three package names derived
                // from the app package are added as returned.
                if (gateway != null) {
                    whiteListedApps.add(gateway);
                }
                whiteListedApps.add(secureBrowser);
                whiteListedApps.add(maas360PIM);
                whiteListedApps.add(maas360Docs);

                // The policy's own list is merged into the set, and duplicates of the built-in
                // names collapse.
                if (updateObj.getWhiteListedApps() != null) {
                    whiteListedApps.addAll(updateObj.getWhiteListedApps());
                }
                //Add the app itself to white listed apps
                whiteListedApps.add(manager.getApplication().getApplicationInfo().packageName);
                // Set after the app's own package is added, so the host app is always in its own
                // allowed list.
                DlpPolicy.getInstance().setWhitelistedApps(whiteListedApps);
                // Import restrictions are copied directly from the policy, unlike the inverted
                // allow flags earlier.
                DlpPolicy.getInstance().setRestrictImportFromCamera(updateObj.isRestrictFromCamera());
                DlpPolicy.getInstance().setRestrictImportFromGallery(updateObj.isRestrictFromGallery());
                DlpPolicy.getInstance().setRestrictImportFromSDCard(updateObj.isRestrictFromSDCard());
                //Configuration to import from approved apps.
                DlpPolicy.getInstance().setAllowImportFromApps(updateObj.isAllowImportFromApps());
                DlpPolicy.getInstance().setFileImportAllowedApps(updateObj.getFileImportAllowedApps());
                DlpPolicy.getInstance().setRestrictImport(updateObj.isRestrictImport());
                DlpPolicy.getInstance().setWorkplaceApps(updateObj.getWorkplaceApps());
                // Repeats only the disable half of the analytics rule, with its own manager lookup
                // and error logging.
                handleAppAnalyticsPolicyChange(updateObj);
        	    ((ProxyFacade) manager.getEnterpriseGateway()).updatePolicy(updateObj, existingPolicy);
        	    // The listener is called after DlpPolicy and the gateway are updated, so it
        	    // observes the applied policy.
        	    SdkEventListener activationListener = manager.getActivationListener();
                activationListener.onPolicyChange(updateObj);
            }
            // Runs for every non-null non-registration update, including duplicates skipped above,
            // so the policy listener always receives the latest object.
            if (manager.getPolicyListener() != null && !isRegsitration) {
                manager.getPolicyListener().setPolicy(updateObj);
            }
        }
    }

    /**
     * Stops analytics when the policy disables it and analytics is ready. Both possible exceptions
     * are logged as errors and never thrown.
     */
    private static void handleAppAnalyticsPolicyChange(MaaS360Policy policy) {
        SdkManager manager;
        try {
            manager = SdkManager.getInstance(false);
            if (!policy.isAppAnalyticsEnabled() && manager.isAnalyticsReady()) {
                manager.uninitializeAnalytics();
            }
        } catch (IllegalAccessException e) {
            AppLogger.error(LOG_TAG, e.getMessage());
        } catch (SdkNotActivatedException e) {
            AppLogger.error(LOG_TAG, e.getMessage());
        }
    }

    /**
     * The context is stored and sent to the listener before the null check, so a null context
     * reaches both. Only a shared device whose user is signed out triggers deactivation. For
     * example, shared true and signed-in false deactivates with SHARED_DEVICE_SIGNED_OUT, while a
     * non-shared device is never deactivated here.
     */
    private static void handleContextStatusChange(SdkManager manager, MaaS360Context updateObj) {
        manager.setContext(updateObj);
        SdkEventListener activationListener = manager.getActivationListener();
        activationListener.onContextChange(updateObj);

        if (updateObj == null) {
            AppLogger.warn(LOG_TAG, "Received null update for shared device status update.");
        } else if (updateObj.isSharedDevice()) {
            if (!updateObj.isUserSignedIn()) {
                AppLogger.info(LOG_TAG, "Shared device. User not signed in. Selective wipe data.");
                manager.deactivate(LockReason.SHARED_DEVICE_SIGNED_OUT);
                // Deactivation happens before the listener callback, in the same order as the MDM
                // removal case.
                activationListener.onMaaSDeactivated(RemovalReason.SHARED_DEVICE_SIGNED_OUT);
            }
        }
    }

    /**
     * Null is ignored. Otherwise the status is stored and reported to the listener, and then up to
     * two effects follow. An enforced wipe sets the retry count, and a blocking wipe deactivates
     * the SDK. A status can trigger both.
     */
    private static void handleSelectiveWipeStatusUpdate(SdkManager manager, MaaS360SelectiveWipeStatus updateObj) {
        if (updateObj == null) {
            AppLogger.warn(LOG_TAG, "Received null for selective wipe status update");
        } else {
            manager.setSelectiveWipeStatus(updateObj);
            SdkEventListener activationListener = manager.getActivationListener();
            activationListener.onSelectiveWipeStatusChange(updateObj);

            if (updateObj.isSelectiveWipeEnforced()) {
                // The retry count becomes the reason's ordinal, so it depends on the declaration
                // order of the reason constants. That count feeds every later
                // ParcelableDecoder.decode call in this class.
                manager.setRetryCount(updateObj.getReason().ordinal());
            }
            if (updateObj.isBlockContainerOnSelectiveWipe()) {
                // The status reason is passed straight to deactivate as the lock reason. The
                // listener is then given CONTAINER_BLOCKED, whatever the reason was.
                manager.deactivate(updateObj.getReason());
                activationListener.onMaaSDeactivated(RemovalReason.CONTAINER_BLOCKED);
            }
        }
    }
    
    /**
     * Only asks the gateway facade to notify its own listeners. Nothing is stored.
     */
    private static void handleGatewayWebsiteAuthCancel(SdkManager manager) {
    	 ((ProxyFacade) manager.getEnterpriseGateway()).notifyListeners();
	}

    /**
     * Reads the stored lock flag and the app's visibility state, starts SSO or a masking activity
     * as they require, and then always reports the flag to the listener.
     */
    private static void handleContainerSSOLockUpdate(SdkManager manager) {
        boolean containerLocked = manager.getContainerUnlocked();
        boolean appInForeground = MaaS360AppUtils.isAppInForeground(manager.getApplication());
        boolean isInMultiWindowMode = MaaS360SSOActivityUtils.isInMultiWindowMode();
        boolean isAppVisible = MaaS360AppUtils.isAppVisible();

        AppLogger.debug(LOG_TAG, "isContainerLocked - " + containerLocked, " isAppInForeground - " + appInForeground,
                " isInMultiWindowMode - " + isInMultiWindowMode, " isAppVisible - " + isAppVisible);

        // When automatic SSO enforcement is off in config, neither branch runs, but the listener
        // below is still called.
        boolean autoEnforceSSO = manager.getSdkConfig().shouldAutoEnforceSSO();
        //If container locked and in foreground
        if (containerLocked && autoEnforceSSO && appInForeground) {
            MaaS360SDK.checkForSSO();
        } //If container locked in MultiWindow mode & if App is visible then start SSO masking activity
        else if (containerLocked && autoEnforceSSO && isInMultiWindowMode && isAppVisible) {
            Activity currentActivity = manager.getCurrentActivity();
            // Without a current activity, the masking screen cannot be shown, and the case is only
            // logged.
            if (currentActivity != null) {
                MaaS360SSOActivityUtils.startMaskingActivity(currentActivity);
            } else {
                AppLogger.warn(LOG_TAG, "Unable to retrieve current running activity");
            }
        }
        // Reached on every path, so the listener hears the lock state whether or not SSO or
        // masking was started.
        SdkEventListener activationListener = manager.getActivationListener();
        activationListener.onContainerLockUpdate(containerLocked);
    }

    /**
     * Returns Maas360DeviceNetworkState
     */
	public static MaaS360DeviceNetworkState getMaaS360DeviceNetworkState(MaaS360RemoteService maas360Service, final String appId)
	        throws RemoteException, BadPaddingException, SdkNotActivatedException {
        // Fetches the network state through the shared decode path. It returns null on a null or
        // empty response.
        final String[] dataArray = maas360Service.getMaaS360DeviceNetworkState();
        MaaS360DeviceNetworkState networkState = null;
        if (dataArray == null || dataArray.length == 0) {
            AppLogger.info(LOG_TAG, "MaaS360GatewayConfig response is null.");
        } else {
        	networkState = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId, SdkManager.getInstance(true).getRetryCount());
        }
        return networkState;
	}
    
    /**
     * Returns MaaS360GatewayConnectionInfo
     */
	public static MaaS360GatewayConnectionInfo getMaaS360GatewayConnectionInfo(MaaS360RemoteService maas360Service, final String appId,
	        SdkManager manager, String gatewayCorpUserId) throws RemoteException, BadPaddingException, SdkNotActivatedException {
        // Unlike most getters, this one sends a request body: the corporate user id wrapped in a
        // GUID object and serialized with the app id.
        final String[] dataArray = maas360Service.getMaaS360GatewayConnectionInfo(IpcUtils.serialize(appId, new MaaS360GatewayGuid(
                gatewayCorpUserId)));
        MaaS360GatewayConnectionInfo gatewayGuid = null;
        if (dataArray == null || dataArray.length == 0) {
            AppLogger.info(LOG_TAG, "MaaS360GatewayConnectionInfo response is null.");
        } else {
        	gatewayGuid = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId, SdkManager.getInstance(true).getRetryCount());
        }
        return gatewayGuid;
	}

    /**
     * Returns MaaS360SupportInfo
     */
	public static MaaS360SupportInfo getMaaS360SupportInfoForApp(MaaS360RemoteService maas360Service, final String appId)
	        throws RemoteException, BadPaddingException, SdkNotActivatedException {
        // Fetches support info through the shared decode path. It returns null on a null or empty
        // response.
        final String[] dataArray = maas360Service.getMaaS360SupportInfoForApp();
        MaaS360SupportInfo maas360SupportInfo = null;
        if (dataArray == null || dataArray.length == 0) {
            AppLogger.info(LOG_TAG, "MaaS360SupportInfo response is null.");
        } else {
        	maas360SupportInfo = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId, SdkManager.getInstance(true).getRetryCount());
        }
        return maas360SupportInfo;
	}

    /**
     * Prompts user for PIN
     */
	public static void promptForPIN(MaaS360RemoteService maas360Service, final String appId, boolean isAuthenticatorOn) 
			throws RemoteException {
		AppLogger.info(LOG_TAG, "Prompting for PIN from SDK.");
		// A one-way call. There is no response to decode, and only a RemoteException can come
		// back.
		maas360Service.promptForPIN();
	}

    /**
     * Displays a notification to user about PIN expiry
     */
	public static void showPINExpiryNotification(MaaS360RemoteService maas360Service, final String appId) 
			throws RemoteException {
		AppLogger.info(LOG_TAG, "Showing notification for PIN expiry from SDK.");
		// A one-way call with no response. A RemoteException from the service propagates to the
		// caller.
		maas360Service.showPINExpiryNotification();
	}

    /**
     * Compares the MaaS360SupportInfo currently set with the new one and stores the new one if it differs
     */
	private static void handleMaaS360SupportInfoChange(SdkManager sdkManager, MaaS360SupportInfo supportInfo) {
		MaaS360SupportInfo currentSupportInfo = sdkManager.getSupportInfo();
		// A null update is ignored. An equal one is skipped, so the stored object changes only
		// when the content differs.
		if (supportInfo != null && !supportInfo.equals(currentSupportInfo)) {
			sdkManager.setSupportInfo(supportInfo);
		}
	}
	
	
	/**
     * Returns MaaS360IPCEncryptionInfo
	 */
	public static MaaS360IPCEncryptionInfo getMaaS360IPCEncryptionInfo(MaaS360RemoteService maas360Service, final String appId)
	        throws RemoteException, BadPaddingException, SdkNotActivatedException {
        // Uses the service method name exactly as the remote interface spells it. The response is
        // decoded the same way as the other getters.
        final String[] dataArray = maas360Service.getMaaS360IPCEncrypyionInfo();
        MaaS360IPCEncryptionInfo maas360IPCEncryptionInfo = null;
        if (dataArray == null || dataArray.length == 0) {
            AppLogger.info(LOG_TAG, "MaaS360IPCEncryptionInfo response is null.");
        } else {
        	maas360IPCEncryptionInfo = ParcelableDecoder.decode(dataArray[0], dataArray[1], appId, SdkManager.getInstance(true).getRetryCount());
        }
        return maas360IPCEncryptionInfo;
	}

	
    public static boolean updateAnalyticsData(final String appId, MaaS360RemoteService maas360Service, MaaS360AnalyticsData analyticsData) 
			throws RemoteException, BadPaddingException, SdkNotActivatedException {
		// The analytics data is serialized with the app id, and the service's boolean answer is
		// returned unchanged.
		return maas360Service.updateAnalyticsData(IpcUtils.serialize(appId, analyticsData));
	}
}
