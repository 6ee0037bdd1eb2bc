/*
 * Turns an event broadcast by MaaS360 into an update for the app. RemoteIntentHandler builds one
 * of these from the parsed event and the original intent and hands it to SdkManager.connectToMaaS.
 * In most cases execute fetches the matching data from the remote service with the session key and
 * passes it, tagged with the same event, to MaaS360IPCUtils.handleUpdate. A few cases do other
 * work instead: they decrypt a gateway GUID taken from the intent, change SdkManager state, start
 * another handler, or send stored analytics data.
 */
package com.zalrenex.maas360sdk.ipc.service;

import android.content.Intent;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsData;
import com.zalrenex.maas360.android.ipc.remote.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.types.IpcUtils;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.gateway.ProxyFacade;
import com.zalrenex.maas360sdk.util.MaaS360AnalyticsUtils;
import com.zalrenex.maas360sdk.util.MaaS360IPCUtils;

/**
 * Generic class to fetch the data for a received event from MaaS360 and pass
 * it on as an update
 */
public class EventDispatchMethod extends MaaSConnectionHandler {

    /**
     * The event selects the branch in execute and is also what getEvent returns; only the two
     * gateway cases read the intent, and only its extras.
     */
    private final Event event;
    private final Intent intent;

    public EventDispatchMethod(Event event, Intent intent) {
        this.event = event;
        this.intent = intent;
    }

    @Override
    protected void execute(SdkManager sdkManager, String sessionKey,
            MaaS360RemoteService remoteService) throws Exception {
        switch (event) {
        case REMOVE_MDM_CONTROL:
            MaaS360IPCUtils.handleUpdate(MaaS360IPCUtils
                    .getRemoveMDMControlStatus(remoteService, sessionKey), event);
            break;
        case DEVICE_SECURITY_INFO_CHANGE:
            MaaS360IPCUtils.handleUpdate(MaaS360IPCUtils
                    .getDeviceSecurityInfo(remoteService, sessionKey), event);
            break;
        case SELECTIVE_WIPE_STATUS_CHANGE:
            MaaS360IPCUtils.handleUpdate(MaaS360IPCUtils.getSelectiveWipeStatus(remoteService,
                    sessionKey), event);
            break;
        case POLICY_CHANGE:
            MaaS360IPCUtils.handleUpdate(
                    MaaS360IPCUtils.getMaaS360Policy(remoteService, sessionKey), event);
            break;
        case CONTEXT_CHANGE:
            MaaS360IPCUtils.handleUpdate(
                    MaaS360IPCUtils.getMaaS360Context(remoteService, sessionKey), event);
            break;
        case FIRST_PARTY_APP_CONTEXT_CHANGE:
            MaaS360IPCUtils.handleUpdate(MaaS360IPCUtils
                    .getFirstPartyAppContext(remoteService, sessionKey), event);
            break;
        case USER_INFO_CHANGE:
            MaaS360IPCUtils.handleUpdate(
                    MaaS360IPCUtils.getUserGroupInfo(remoteService, sessionKey), event);
            break;
        case DEVICE_IDENTITY_ATTRIBUTE_CHANGE:
            MaaS360IPCUtils.handleUpdate(MaaS360IPCUtils.getDeviceIdentityAttributes(remoteService,
                    sessionKey), event);
            break;
        // The lock status is stored in SdkManager before the update is sent, and the update itself
        // carries a null payload; the second argument is false here, while InitSdkMethod passes
        // true when it stores the same status.
        case CONTAINER_SSO_LOCK_UPDATE:
            boolean containerLocked = MaaS360IPCUtils.getContainerLockStatus(remoteService,
                    sessionKey);
            sdkManager.setContainerUnlocked(containerLocked, false);
            MaaS360IPCUtils.handleUpdate(null, event);
            break;
        case APP_CONFIG_UPDATE:
            MaaS360IPCUtils.handleUpdate(
                    MaaS360IPCUtils.getAppConfiguration(remoteService, sessionKey), event);
            break;
        case PIM_APP_CONFIG_UPDATE:
            MaaS360IPCUtils.handleUpdate(
                    MaaS360IPCUtils.getPIMAppConfig(remoteService, sessionKey), event);
            break;
        case DOCS_APP_CONFIG_UPDATE:
            MaaS360IPCUtils.handleUpdate(
                    MaaS360IPCUtils.getDocsAppConfig(remoteService, sessionKey), event);
            break;
        case BROWSER_APP_CONFIG_UPDATE:
            MaaS360IPCUtils.handleUpdate(
                    MaaS360IPCUtils.getBrowserAppConfig(remoteService, sessionKey), event);
            break;
        // Shared-device login changes are answered with the full MaaS360 context, the same fetch
        // as CONTEXT_CHANGE, but the update is tagged with this event.
        case SHARED_DEVICE_LOGIN_STATUS_CHANGE:
            MaaS360IPCUtils.handleUpdate(
                    MaaS360IPCUtils.getMaaS360Context(remoteService, sessionKey), event);
            break;
        case DEVICE_NETWORK_STATE_UPDATE:
            MaaS360IPCUtils.handleUpdate(
                    MaaS360IPCUtils.getMaaS360DeviceNetworkState(remoteService, sessionKey), event);
            break;
        // The GUID arrives encrypted in the intent extras and is decrypted with the session key.
        // Connection info is fetched and sent only when the enterprise gateway, cast to
        // ProxyFacade, reports proxied usage for that GUID.
        case MAAS360_GATEWAY_STATUS_CHANGE:
            String encryptedGatewayGuid = intent.getExtras().getString(
                    "GATEWAY_GUID_INTENT_EXTRA_STRING");
            String decryptedGatewayGuid = new String(IpcUtils.decrypt(sessionKey,
                    encryptedGatewayGuid));
            if (((ProxyFacade) sdkManager.getEnterpriseGateway())
                    .isProxiedUsage(decryptedGatewayGuid)) {
                MaaS360IPCUtils.handleUpdate(MaaS360IPCUtils.getMaaS360GatewayConnectionInfo(
                        remoteService, sessionKey, sdkManager, decryptedGatewayGuid), event);
            }
            break;
        // No data is fetched here; a new ForceAuthMethod is passed to connectToMaaS as a separate
        // handler.
        case FORCE_AUTHENTICATION:
            sdkManager.connectToMaaS(new ForceAuthMethod());
            break;
        // Support info is passed on only when this app's package and the MaaS360 package mark it
        // as an internal MaaS360 app; the cert pinning case below uses the opposite test.
        case MAAS_SUPPORT_INFO_UPDATE:
            String maaS360Pkg = sdkManager.getAppPackage();
            boolean isInternalMaaS360App = MaaS360AppUtils.isInternalMaaS360App(sdkManager
                    .getApplication().getPackageName(), maaS360Pkg);
            if (isInternalMaaS360App) {
                MaaS360IPCUtils.handleUpdate(MaaS360IPCUtils.getMaaS360SupportInfoForApp(
                        remoteService, sessionKey), event);
            }
            break;
        // Here data goes the other way. Locally stored analytics are sent to MaaS360 when at least
        // one of the event, setting or session lists is non-null. They are deleted only after
        // updateAnalyticsData reports success, so a failed send leaves them stored.
        case UPDATE_ANALYTICS_INFO:
            MaaS360AnalyticsData analyticsData = MaaS360AnalyticsUtils.getAnalyticsData();
            if (analyticsData != null && (analyticsData.getEventList() != null
                    || analyticsData.getSettingList() != null
                    || analyticsData.getSessionList() != null)) {
                boolean isSuccess = MaaS360IPCUtils.updateAnalyticsData(sessionKey, remoteService,
                        analyticsData);
                if (isSuccess) {
                    MaaS360AnalyticsUtils.deleteAnalyticsData();
                }
            }
            break;
        case THIRD_PARTY_CERT_PINNING_INFO_CHANGE:
            if (!MaaS360AppUtils.isInternalMaaS360App(sdkManager.getApplication().getPackageName(),
                    sdkManager.getAppPackage())) {
                MaaS360IPCUtils.handleUpdate(MaaS360IPCUtils.getThirdPartyCertPinningInfo(
                        remoteService, sessionKey), event);
            }
            break;
        // Uses the same GUID decryption and proxied-usage check as the gateway status case, but
        // the update carries no payload.
        case GATEWAY_WEBSITE_AUTH_CANCEL:
            String encryptedGuid = intent.getExtras().getString(
                    "GATEWAY_GUID_INTENT_EXTRA_STRING");
            String decryptedGuid = new String(IpcUtils.decrypt(sessionKey, encryptedGuid));
            if (((ProxyFacade) sdkManager.getEnterpriseGateway()).isProxiedUsage(decryptedGuid)) {
                MaaS360IPCUtils.handleUpdate(null, event);
            }
            break;
        // Any event without a case is ignored.
        default:
            break;
        }
    }

    @Override
    protected Event getEvent() {
        return event;
    }
}
