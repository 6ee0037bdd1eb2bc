/*
 * Initialises the SDK over an open MaaS360 connection. It fetches context, wipe status, security
 * info, policy, user info, identity attributes, app config, network state and IPC encryption info
 * from the remote service, stores them in SdkManager, and sets up the key manager. Only after
 * onSdkActivated and the stored container lock status does it send the stored values as updates,
 * so every store happens before any notification. App-specific extras depend on whether this app's
 * package matches a MaaS360 package name derived from the context.
 */
package com.zalrenex.maas360sdk.ipc.service;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360IPCEncryptionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.ipc.remote.MaaS360RemoteService;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.android.certpinning.CertPinningHelper;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.util.MaaS360AnalyticsUtils;
import com.zalrenex.maas360sdk.util.MaaS360IPCUtils;
import com.zalrenex.maas360sdk.util.WorkplaceCertPinningCallback;

/**
 * Simple class to initialize the SDK and fetch MaaS360 data from MaaS360
 * 
 */
public class InitSdkMethod extends MaaSConnectionHandler {

	private static final String logTag = InitSdkMethod.class.getSimpleName();

	@Override
	protected void execute(SdkManager sdkManager, String sessionKey,
			MaaS360RemoteService remoteService) throws Exception {
		// The context is fetched first because its MaaS360 package name drives the package checks
		// below; if it is null, nothing else is fetched, stored or sent.
		MaaS360Context context = MaaS360IPCUtils.getMaaS360Context(
				remoteService, sessionKey);
		if (context == null) {
			AppLogger.error(logTag, "MaaS context is null");
			return;
		} else {
			sdkManager.setContext(context);
		}
		MaaS360SelectiveWipeStatus selectiveWipeStatus = MaaS360IPCUtils
				.getSelectiveWipeStatus(remoteService, sessionKey);
		sdkManager.setSelectiveWipeStatus(selectiveWipeStatus);

		MaaS360DeviceSecurityInfo securityInfo = MaaS360IPCUtils
				.getDeviceSecurityInfo(remoteService, sessionKey);
		sdkManager.setDeviceSecurityInfo(securityInfo);

		MaaS360Policy policy = MaaS360IPCUtils.getMaaS360Policy(remoteService,
				sessionKey);
		sdkManager.setPolicy(policy);

		MaaS360UserInfo userGroupInfo = MaaS360IPCUtils.getUserGroupInfo(
				remoteService, sessionKey);
		sdkManager.setUserInfo(userGroupInfo);

		MaaS360DeviceIdentityAttributes deviceIdentityAttributes = MaaS360IPCUtils
				.getDeviceIdentityAttributes(remoteService, sessionKey);
		sdkManager.setDeviceIdentityAttributes(deviceIdentityAttributes);

		MaaS360AppConfig appConfig = MaaS360IPCUtils
				.getAppConfiguration(remoteService, sessionKey);
		sdkManager.setAppConfig(appConfig);

		// The lock status is only read here; it is stored and announced after the SDK is marked
		// active.
		boolean isContainerLocked = MaaS360IPCUtils.getContainerLockStatus(
				remoteService, sessionKey);

		String packageName = sdkManager.getApplication().getPackageName();

		// Each derived PIM, Docs or Browser package name that equals this app's package triggers
		// its own config update at once, before the general updates further down.
		String maaS360PimPackageName = MaaS360AppUtils.getMaaS360PIMPackageName(
		            context.getMaaS360PackageName());
		String maaS360DocsPackageName = MaaS360AppUtils.getMaaS360DocsPackageName(
                context.getMaaS360PackageName());
		String maaS360BrowserPackageName = MaaS360AppUtils.getSecureBrowserPackageName(
                context.getMaaS360PackageName());
		
		if (maaS360PimPackageName.equals(packageName)) {
			MaaS360IPCUtils.handleUpdate(MaaS360IPCUtils.getPIMAppConfig(remoteService, sessionKey),
			    Event.PIM_APP_CONFIG_UPDATE);
		}
		if (maaS360DocsPackageName.equals(packageName)) {
            MaaS360IPCUtils.handleUpdate(MaaS360IPCUtils.getDocsAppConfig(remoteService, sessionKey),
                Event.DOCS_APP_CONFIG_UPDATE);
        }
		if (maaS360BrowserPackageName.equals(packageName)) {
            MaaS360IPCUtils.handleUpdate(MaaS360IPCUtils.getBrowserAppConfig(remoteService, sessionKey),
                Event.BROWSER_APP_CONFIG_UPDATE);
        }
		
		MaaS360CertPinningInfo certInfo = null;
		// Internal MaaS360 apps get first-party context and support info. Any other app gets
		// third-party cert pinning info, which adds or removes the workplace pinning callback. For
		// internal apps certInfo stays null, yet it is still passed to handleUpdate at the end.
		boolean isInternalMaaS360App = MaaS360AppUtils.isInternalMaaS360App(packageName,
				context.getMaaS360PackageName());
		if (isInternalMaaS360App) {
			MaaS360IPCUtils.handleUpdate(MaaS360IPCUtils
			    .getFirstPartyAppContext(remoteService, sessionKey), Event.FIRST_PARTY_APP_CONTEXT_CHANGE);
			MaaS360IPCUtils.handleUpdate(MaaS360IPCUtils.getMaaS360SupportInfoForApp(
                        remoteService, sessionKey), Event.MAAS_SUPPORT_INFO_UPDATE);
		} else {
			certInfo = MaaS360IPCUtils.getThirdPartyCertPinningInfo(
					remoteService, sessionKey);
			// If cert pinning is turned on connect our pinning policy to sdk
			if (certInfo.isCertPinningEnabled()) {
				CertPinningHelper.getInstance().addCallback(
						WorkplaceCertPinningCallback.getInstance());
			} else {
				CertPinningHelper.getInstance().removeCallback(
						WorkplaceCertPinningCallback.getInstance());
			}
		}
		MaaS360DeviceNetworkState deviceNetworkState = MaaS360IPCUtils
				.getMaaS360DeviceNetworkState(remoteService, sessionKey);
		sdkManager.setNetworkState(deviceNetworkState);

		MaaS360IPCEncryptionInfo encryptionInfo = MaaS360IPCUtils
				.getMaaS360IPCEncryptionInfo(remoteService, sessionKey);
		sdkManager.setEncryptionInfo(encryptionInfo);
		sdkManager.initKeyManager(encryptionInfo);

		// Disable API usage counting for internal apps
        boolean isWorkPlaceAppPkg = MaaS360AppUtils.isInternalMaaS360App(sdkManager
                .getApplication().getPackageName(), sdkManager.getAppPackage());
        if (isWorkPlaceAppPkg) {
            MaaS360AnalyticsUtils.setIsAPIUsageCountEnabled(false);
        }

		// The SDK is marked active before the lock status is stored and the updates are sent;
		// setContainerUnlocked receives true here, while EventDispatchMethod passes false for the
		// same status.
		sdkManager.onSdkActivated();
		sdkManager.setContainerUnlocked(isContainerLocked, true);

		MaaS360IPCUtils.handleUpdate(null, Event.CONTAINER_SSO_LOCK_UPDATE,
				true);
		// An SSO check starts only when the container is locked and the SDK config asks for
		// automatic SSO enforcement; both flags passed to checkForSSO are false, unlike
		// CheckSsoMethod, which takes them from its caller.
		if (isContainerLocked
				&& sdkManager.getSdkConfig().shouldAutoEnforceSSO()) {
			MaaS360IPCUtils.checkForSSO(remoteService, sessionKey, false, false);
		}

		// The stored values are now sent as updates, each with a third argument of true; the cert
		// pinning update below omits that argument.
		MaaS360IPCUtils.handleUpdate(context, Event.CONTEXT_CHANGE, true);
		MaaS360IPCUtils.handleUpdate(selectiveWipeStatus,
				Event.SELECTIVE_WIPE_STATUS_CHANGE, true);
		MaaS360IPCUtils.handleUpdate(policy, Event.POLICY_CHANGE, true);
		MaaS360IPCUtils.handleUpdate(securityInfo,
				Event.DEVICE_SECURITY_INFO_CHANGE, true);

		MaaS360IPCUtils.handleUpdate(appConfig, Event.APP_CONFIG_UPDATE, true);
		MaaS360IPCUtils.handleUpdate(userGroupInfo, Event.USER_INFO_CHANGE,
				true);
		MaaS360IPCUtils.handleUpdate(deviceIdentityAttributes,
				Event.DEVICE_IDENTITY_ATTRIBUTE_CHANGE, true);
		MaaS360IPCUtils.handleUpdate(deviceNetworkState,
				Event.DEVICE_NETWORK_STATE_UPDATE, true);
		MaaS360IPCUtils
				.handleUpdate(certInfo, Event.THIRD_PARTY_CERT_PINNING_INFO_CHANGE);

	    // make callback if old version of MaaS app installed
        if (sdkManager.getRetryCount() != 0
                && sdkManager.getRetryCount() < 575) {
            // The listener hears of an old MaaS360 version only when the retry count is non-zero
            // and below 575, and it receives that count; for example, a count of 3 fires the
            // callback, while 0 or 575 do not.
            sdkManager.getActivationListener().onOldMaaSVersion(sdkManager.getRetryCount());
        }
	}

	@Override
	protected Event getEvent() {
		return Event.INIT_SDK;
	}
}
