/*
 * Tracks one gateway connection for the hosting app and runs the local proxy that routes its
 * traffic through that gateway. Every public method first branches on appType: DOCS calls go to
 * GatewayManager, and the secure browser and workplace app use the state kept here. reconnect()
 * marks the state CONNECTING and sends a GatewayConnectMethod. The reply arrives in
 * onGatewayConnectionInfoUpdated, which either builds a GatewayConfig and starts the proxy through
 * setupGatewaySdk or tears the connection down. Policy, browser config and network updates compare
 * old and new values and then rebuild the proxy, disconnect, or switch gateway routing on or off.
 * The proxy's auth, SSL and website-credential listeners feed back into the same disconnect and
 * reconnect paths, which share connectionInfo, connectionState and reconnectPending.
 */
package com.zalrenex.maas360sdk.gateway;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.zalrenex.maas360.android.dlpsdk.connection.ConnectionState;
import com.zalrenex.maas360.android.gateway.config.ProxyConfigStore.AuthFailureListener;
import com.zalrenex.maas360.android.gateway.config.ProxyConfigStore.GatewayConfig;
import com.zalrenex.maas360.android.gateway.config.ProxyConfigStore.RequestorApp;
import com.zalrenex.maas360.android.gateway.config.ProxyConfigStore.SslFailureListener;
import com.zalrenex.maas360.android.gateway.config.ProxyConfigStore.WebsiteAuthFailureListener;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360BrowserAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayGuid;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.utilities.ProxyUtils;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;
import com.zalrenex.maas360sdk.ipc.service.GatewayConnectMethod;
import com.zalrenex.maas360sdk.ipc.service.GatewayDisconnectMethod;
import com.zalrenex.maas360sdk.ipc.service.PromptUserMethod;
import com.zalrenex.maas360sdk.ipc.service.WebsiteAuthPromptService;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Singleton class managing connection state and SDK for MaaS360 Enterprise
 * Gateway
 * 
 * <p>
 * This class currently supports the following:
 * </p>
 * <ul>
 * <li>Disconnection and automatic/manual reconnect on detecting auth failures
 * from the proxy
 * <li>Invalidating the connection on detecting policy/config, gateway or
 * device network updates
 * </ul>
 */
public class GatewayManager2 extends ProxyHelper {
    private static final String LOG_TAG = GatewayManager2.class.getSimpleName();

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * reads a reference to a half-built manager.
     */
    private static volatile GatewayManager2 instance = null;

    /**
     * Model object for the gateway
     */
    private MaaS360GatewayConnectionInfo connectionInfo;

    /**
     * Listener for authentication failures
     */
    private AuthFailureHandler authListener;

    /**
     * Listener for certificate errors
     */
    private UntrustedSitePromptListener untrustedSiteListener;

    /**
     * Listener for web credentials failures
     */
    private CredentialPromptListener credentialListener;

    /**
     * Denotes gateway connection state
     */
    private ConnectionState connectionState;

    /**
     * Denotes if a reconnect request has been queued or not
     */
    private boolean reconnectPending;

    /**
     * Domains which have been prompted as untrusted sites
     */
    List<String> promptedDomains;

    /**
     * Starts DISCONNECTED, and creates the three proxy listeners once so that each setupGatewaySdk
     * call attaches the same instances again. appType is set here from detectAppType, and every
     * later method branches on it.
     */
    private GatewayManager2() {
        connectionState = ConnectionState.STATE_DISCONNECTED;
        authListener = new AuthFailureHandler();
        untrustedSiteListener = new UntrustedSitePromptListener();
        credentialListener = new CredentialPromptListener();
        promptedDomains = new ArrayList<String>();
        appType = detectAppType();
        AppLogger.info(LOG_TAG, "Current app: ", appType.name());
    }

    /**
     * Double-checked locking: the unsynchronized null test avoids taking the lock once the
     * instance exists, and the second test inside the lock stops two racing threads from each
     * building a manager.
     */
    public static GatewayManager2 getInstance() {
        if (instance == null) {
            synchronized (GatewayManager2.class) {
                if (instance == null) {
                    instance = new GatewayManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Checks if the gateway is enabled and relevant for the caller app
     * 
     * @return boolean denoting whether the gateway is enabled
     */
    public boolean isEnabled() {
        // Only the secure browser, docs and workplace app types can report true, each from its own
        // config source. Any other app type, a missing config or an SDK that is not activated
        // falls through to false.
        try {
            SdkManager sdkContext = SdkManager.getInstance(true);
            if (appType == AppType.SECURE_BROWSER) {
                MaaS360BrowserAppConfig bab = sdkContext.getBrowserAppConfig();
                if (bab != null
                        && bab.isMaaS360GatewayForIntranetAccessEnabled()) {
                    return true;
                }
            } else if (appType == AppType.DOCS) {
                MaaS360DocsAppConfig docsConfig = sdkContext.getDocsAppConfig();
                // For DOCS, any one of the four per-backend gateway flags is enough to count as
                // enabled.
                if (docsConfig != null
                        && (docsConfig.isMaaS360GatewayForCMISEnabled()
                                || docsConfig
                                        .isMaaS360GatewayForIBMConnEnabled()
                                || docsConfig.isMaaS360GatewayForISPEnabled() || docsConfig
                                .isMaaS360GatewayForWFSEnabled())) {
                    return true;
                }
            } else if (appType == AppType.WORKPLACE_APP) {
                MaaS360Policy policy = sdkContext.getPolicy();
                if (policy != null
                        && policy.isMaaS360GatewayForAppSdkEnabled()) {
                    return true;
                }
            }
        } catch (SdkNotActivatedException ex) {
            AppLogger.error(LOG_TAG,
                    "MaaS360SDKNotActivatedException - isEnabled");
        }
        return false;
    }

    /**
     * Triggers gateway reconnect request. Does nothing while a connection
     * attempt is in progress and notifies the caller if already connected.
     * Marks the gateway as connecting before issuing the connect request
     */
    public void reconnect() {
        // DOCS connections are driven through GatewayManager, so this single-connection path
        // rejects that app type with an exception.
        if (appType == AppType.DOCS) {
            throw new RuntimeException("Method not valid");
        }
        try {
            SdkManager sdkContext = SdkManager.getInstance(false);
            // Does nothing while CONNECTING, so repeated calls never send a second connect
            // request. When already CONNECTED it only repeats the current state to the activation
            // listener.
            if (connectionState != ConnectionState.STATE_CONNECTING) {
                if (connectionState == ConnectionState.STATE_CONNECTED) {
                    sdkContext.getActivationListener()
                            .onEnterpriseGatewayStateUpdated(connectionState);
                } else {
                    // A placeholder info that holds only the chosen guid. It lets the policy,
                    // config and network handlers compare guids while the connection is still
                    // pending, and the full info from onGatewayConnectionInfoUpdated replaces it
                    // later.
                    MaaS360GatewayConnectionInfo connInfo = new MaaS360GatewayConnectionInfo();
                    String guid = getCurrentGatewayGuid();
                    connInfo.setGatewayConnectionGuid(guid);
                    connectionInfo = connInfo;
                    // The state must be CONNECTING before the request goes out.
                    // onGatewayConnectionInfoUpdated ignores replies unless the state is
                    // CONNECTING or CONNECTED, so a reply that came back before this assignment
                    // would be dropped.
                    connectionState = ConnectionState.STATE_CONNECTING;
                    sdkContext.getActivationListener()
                            .onEnterpriseGatewayStateUpdated(connectionState);
                    AppLogger.info(LOG_TAG,
                            "Reconnecting to gateway: ", guid);
                    // onGatewayConnectionInfoUpdated is the only method here that moves the state
                    // to CONNECTED, so the outcome of this request has to come back through it.
                    sdkContext.connectToMaaS(new GatewayConnectMethod(guid));
                }
            }
        } catch (SdkNotActivatedException ex) {
            AppLogger.error(LOG_TAG,
                    "MaaS360SDKNotActivatedException - reconnect");
        }
    }

    /**
     * Disconnects the gateway. Marks the gateway as disconnected, notifies the
     * listener and stops the gateway proxy
     */
    public void disconnect() {
        // For DOCS, every connection kept by GatewayManager is dropped instead.
        if (appType == AppType.DOCS) {
            GatewayManager.getInstance().disconnectAll();
        } else {
            // A null connectionInfo means nothing is connected or pending, so a repeated
            // disconnect neither notifies the listener again nor stops the proxy a second time.
            if (connectionInfo != null) {
                AppLogger.info(LOG_TAG, "Disconnecting gateway: ", 
                        connectionInfo.getGatewayConnectionGuid());
                // The state is cleared before the listener is told, so a listener that calls back
                // into reconnect() passes its CONNECTING/CONNECTED guard and starts a new attempt.
                connectionInfo = null;
                connectionState = ConnectionState.STATE_DISCONNECTED;
                try {
                    SdkManager sdkContext = SdkManager.getInstance(false);
                    sdkContext
                            .getActivationListener()
                            .onEnterpriseGatewayStateUpdated(
                                    ConnectionState.STATE_DISCONNECTED);
                } catch (SdkNotActivatedException ex) {
                    AppLogger
                            .error(LOG_TAG,
                                    "MaaS360SDKNotActivatedException - disconnect");
                }
                // Runs even when the notification failed because the SDK was not activated, so the
                // proxy never keeps running after the local state says DISCONNECTED.
                getDelegate().stopProxy();
            }
        }
    }

    /**
     * Disconnects the gateway. Marks the gateway as disconnected, notifies the
     * listener with the given state and stops the gateway proxy
     */
    public void disconnectWithState(ConnectionState state) {
        // Same teardown as disconnect(), except that the caller's state (for example
        // STATE_FAILED_AUTH) is what the listener sees, while the internal state is always set to
        // DISCONNECTED.
        if (appType == AppType.DOCS) {
            GatewayManager.getInstance().disconnectAll();
        } else {
            if (connectionInfo != null) {
                AppLogger.info(LOG_TAG, "Disconnecting gateway: ", 
                        connectionInfo.getGatewayConnectionGuid());
                connectionInfo = null;
                connectionState = ConnectionState.STATE_DISCONNECTED;
                try {
                    SdkManager sdkContext = SdkManager.getInstance(false);
                    sdkContext.getActivationListener()
                            .onEnterpriseGatewayStateUpdated(state);
                } catch (SdkNotActivatedException ex) {
                    AppLogger
                            .error(LOG_TAG,
                                    "MaaS360SDKNotActivatedException - disconnect");
                }
                // Stops the proxy whether or not the listener could be notified.
                getDelegate().stopProxy();
            }
        }
    }

    /**
     * Sends disconnect command to MaaS360 App
     */
    private void disconnectInMaaSApp() {
        // Changes no local state. It only sends a GatewayDisconnectMethod for the current guid
        // through connectToMaaS, and the local teardown follows when the resulting connection info
        // update arrives.
        try {
            SdkManager sdkContext = SdkManager.getInstance(false);
            MaaS360GatewayGuid gatewayGuid = new MaaS360GatewayGuid(getCurrentGatewayGuid(), true);
            sdkContext.connectToMaaS(new GatewayDisconnectMethod(gatewayGuid));
        } catch (SdkNotActivatedException ex) {
            AppLogger.error(LOG_TAG,
                    "MaaS360SDKNotActivatedException - disconnectInMaaSApp");
        }
    }

    /**
     * Sends prompt user command to MaaS360 App
     */
    private void promptUntrustedSite(String domainName, int port) {
        // The int argument comes from UntrustedSitePromptListener, which passes the SSL error code
        // it received. The request goes out as a PromptUserMethod through connectToMaaS.
        try {
            SdkManager sdkContext = SdkManager.getInstance(false);
            AppLogger.info(LOG_TAG, 
                    "prompting user for untrusted site with domain name ", 
                    domainName);
            sdkContext.connectToMaaS(new PromptUserMethod(domainName, port));
        } catch (SdkNotActivatedException ex) {
            AppLogger.error(LOG_TAG,
                    "MaaS360SDKNotActivatedException - promptInMaaSApp");
        }
    }

    /**
     * Sets gateway proxy on the given webview when the gateway is connected
     * 
     * @param webview
     *            The webview on which the proxy has to be set
     */
    public void setProxyOnWebView(WebView webview) {
        // Also rejected for DOCS, which has no single connection here to point a webview at.
        if (appType == AppType.DOCS) {
            throw new RuntimeException("Method not valid");
        }
        try {
            // Only a CONNECTED gateway changes the webview, and in any other state the webview is
            // left as it was. resultCode is the value startProxy returned in setupGatewaySdk, and
            // it is passed along with the host "localhost".
            if (connectionState == ConnectionState.STATE_CONNECTED) {
                AppLogger.info(LOG_TAG, 
                        "Setting proxy on webview: " + 
                                webview.toString() + 
                                " for gateway: " + 
                                connectionInfo.getGatewayConnectionGuid());
                SdkManager sdkContext = SdkManager.getInstance(false);
                ProxyUtils.setWebViewProxy(sdkContext
                        .getApplication(), webview, "localhost",
                        resultCode);
            }
        } catch (SdkNotActivatedException ex) {
            AppLogger.error(LOG_TAG,
                    "MaaS360SDKNotActivatedException - proxy");
        }
    }

    /**
     * Handles policy updates. Detects if an important change has been made for
     * current connection. Invalidates existing settings if so
     * 
     * @param newPolicy
     *            The updated policy
     * @param oldPolicy
     *            The previous policy
     */
    public void onPolicyUpdated(MaaS360Policy newPolicy, MaaS360Policy oldPolicy) {
        AppLogger.info(LOG_TAG, "Received policy update");
        // Only the workplace app takes its gateway settings from the policy. Other app types and a
        // null new policy are logged and ignored.
        if (appType != AppType.WORKPLACE_APP || newPolicy == null) {
            AppLogger.info(LOG_TAG, "Policy null or not relevant");
        } else {
            // With no connection pending or active there is nothing to invalidate. The next
            // reconnect() reads the new policy anyway.
            if (connectionState == ConnectionState.STATE_CONNECTING
                    || connectionState == ConnectionState.STATE_CONNECTED) {
                AppLogger.info(LOG_TAG, 
                        "Policy update relevant for MaaS360 Gateway");
                // The guid is worked out again from the new policy and the current country. If the
                // gateway is switched off, or the guid no longer matches the one being used, the
                // connection is dropped without reconnecting.
                String gatewayGuid = getAppSdkGatewayGuid();
                if (newPolicy.isMaaS360GatewayForAppSdkEnabled()
                        && gatewayGuid.equals(connectionInfo.getGatewayConnectionGuid())) {
                    // With no old policy to compare against, the proxy config is always rebuilt.
                    if (oldPolicy == null) {
                        AppLogger.info(LOG_TAG, "Old policy not present");
                        setupGatewaySdk();
                    } else {
                        List<String> newPolicyAllowedHosts = newPolicy
                                .getProxyAllowedList();
                        List<String> oldPolicyAllowedHosts = oldPolicy
                                .getProxyAllowedList();
                        List<String> newPolicyBlockedHosts = newPolicy
                                .getProxyBlockedList();
                        List<String> oldPolicyBlockedHosts = oldPolicy
                                .getProxyBlockedList();
                        // List.equals compares elements in order, so a reorder also counts as a
                        // change: an old list [a, b] and a new list [b, a] are not equal and
                        // trigger setupGatewaySdk.
                        if (!oldPolicyAllowedHosts
                                .equals(newPolicyAllowedHosts)) {
                            AppLogger
                                    .info(LOG_TAG,
                                            "Proxy allowed list changed after policy update");
                            // setupGatewaySdk reads the lists from sdkContext.getPolicy(), not
                            // from newPolicy, and registers the config and starts the proxy again.
                            setupGatewaySdk();
                        } else if (!oldPolicyBlockedHosts
                                .equals(newPolicyBlockedHosts)) {
                            AppLogger
                                    .info(LOG_TAG,
                                            "Proxy blocked list changed after policy update");
                            setupGatewaySdk();
                        }
                    }
                } else {
                    AppLogger
                            .info(LOG_TAG,
                                    "Gateway disabled/changed after policy update");
                    // Only disconnects. Nothing here reconnects to the newly selected gateway.
                    disconnect();
                }
            } else {
                AppLogger.info(LOG_TAG, "Policy not relevant");
            }
        }
    }

    /**
     * Handles browser app configuration updates. Detects if an important change
     * has been made for current connection. Invalidates existing settings if so
     * 
     * @param newConfig
     *            The updated config
     * @param oldConfig
     *            The previous config
     */
    public void onBrowserAppConfigUpdated(MaaS360BrowserAppConfig newConfig,
            MaaS360BrowserAppConfig oldConfig) {
        AppLogger.info(LOG_TAG, "Received browser app config update");
        // Mirrors onPolicyUpdated for the secure browser: the gate is the intranet-access flag,
        // and the guid comes from getBrowserGatewayGuid.
        if (appType != AppType.SECURE_BROWSER || newConfig == null) {
            AppLogger.info(LOG_TAG, "Browser app config null or not relevant");
        } else {
            if (connectionState == ConnectionState.STATE_CONNECTING
                    || connectionState == ConnectionState.STATE_CONNECTED) {
                AppLogger.info(LOG_TAG, 
                        "Browser app config update relevant for MaaS360 Gateway");
                // Compared against the guid of the connection in progress. A different regional or
                // default gateway in the new config leads to disconnect below.
                String gatewayGuid = getBrowserGatewayGuid();
                if (newConfig.isMaaS360GatewayForIntranetAccessEnabled()
                        && gatewayGuid.equals(connectionInfo
                                .getGatewayConnectionGuid())) {
                    if (oldConfig == null) {
                        AppLogger
                                .info(LOG_TAG,
                                        "Old browser app config not present");
                        setupGatewaySdk();
                    } else {
                        List<String> newPolicyAllowedHosts = newConfig
                                .getProxyAllowedList();
                        List<String> oldPolicyAllowedHosts = oldConfig
                                .getProxyAllowedList();
                        List<String> newPolicyBlockedHosts = newConfig
                                .getProxyBlockedList();
                        List<String> oldPolicyBlockedHosts = oldConfig
                                .getProxyBlockedList();
                        // As in the policy handler, a change in order alone counts as a change and
                        // leads to a rebuild.
                        if (!oldPolicyAllowedHosts
                                .equals(newPolicyAllowedHosts)) {
                            AppLogger
                                    .info(LOG_TAG,
                                            "Proxy allowed list changed after policy update");
                            setupGatewaySdk();
                        } else if (!oldPolicyBlockedHosts
                                .equals(newPolicyBlockedHosts)) {
                            AppLogger
                                    .info(LOG_TAG,
                                            "Proxy blocked list changed after policy update");
                            setupGatewaySdk();
                        }
                    }
                } else {
                    AppLogger
                            .info(LOG_TAG,
                                    "Gateway disabled/changed after browser app config update");
                    // The browser is left disconnected until something calls reconnect() again.
                    disconnect();
                }
            } else {
                AppLogger.info(LOG_TAG, "Browser app config not relevant");
            }
        }
    }

    /**
     * Handles device network state updates. Detects if an important change has
     * been made for current connection. Invalidates existing settings if so
     * 
     * @param newState
     *            The updated device network state
     * @param oldState
     *            The previous device network state
     */
    public void onDeviceNetworkStateUpdated(MaaS360DeviceNetworkState newState,
            MaaS360DeviceNetworkState oldState) {
        AppLogger.info(LOG_TAG, "Received device network state update");
        // A null update carries no information and is ignored before any app-type branching.
        if (newState == null) {
            AppLogger.info(LOG_TAG, "Device network state update null");
        } else if (appType == AppType.DOCS) {
            // DOCS updates are forwarded whatever the local state, because GatewayManager keeps
            // its own connections.
            GatewayManager.getInstance().onDeviceNetworkChanged(newState,
                    oldState);
        } else if (connectionState == ConnectionState.STATE_CONNECTING
                || connectionState == ConnectionState.STATE_CONNECTED) {
            AppLogger.info(LOG_TAG, 
                    "Device network state update relevant for MaaS360 Gateway");
            // When the corporate-network flag is unchanged, only a country change matters, because
            // the country picks the regional gateway. For example, a move from country "US" to
            // "DE", with "DE" mapped to a different guid, leads to disconnect.
            if (oldState != null
                    && newState.isInCorpNetwork() == oldState
                            .isInCorpNetwork()) {
                if (oldState == null
                        || !newState.getCurrentCountryCode().equals(
                                oldState.getCurrentCountryCode())) {
                    // getCurrentGatewayGuid reads the country from sdkContext.getNetworkState(),
                    // not from newState.
                    String gatewayGuid = getCurrentGatewayGuid();
                    if (!gatewayGuid.equals(connectionInfo.getGatewayConnectionGuid())) {
                        AppLogger
                                .info(LOG_TAG,
                                        "Gateway changed due to change in current country");
                        // Only disconnects. The new regional gateway is not connected here.
                        disconnect();
                    }
                }
            } else if (newState.isInCorpNetwork()) {
                AppLogger.info(LOG_TAG, 
                        "Device in corp network. Disabling requests proxy to gateway");
                getDelegate().disableProxyRequestsToGateway();
            } else {
                AppLogger.info(LOG_TAG, 
                        "Device not in corp network. Enabling requests proxy to gateway");
                getDelegate().enableProxyRequestsToGateway();
            }
        } else {
            AppLogger.info(LOG_TAG, "Device network state update not relevant");
        }
    }

    /**
     * Handles gateway connection info update. Handles connected/disconnected
     * states
     * 
     * @param newInfo
     *            the updated connection info object
     */
    public void onGatewayConnectionInfoUpdated(MaaS360GatewayConnectionInfo newInfo) {
        // DOCS passes every update, null included, to GatewayManager. For other app types a null
        // update is ignored.
        if (appType == AppType.DOCS) {
            GatewayManager.getInstance().updateConnectionInfo(newInfo);
        } else if (newInfo != null) {
            try {
                // Stored before the state check below, so an update that arrives while
                // disconnected still replaces connectionInfo. A later disconnect() will then find
                // it non-null and run its teardown.
                connectionInfo = newInfo;

                // Maps the reported state to the listener's ConnectionState. NOT_CONNECTED and
                // FAILED both become STATE_DISCONNECTED. Any value not listed leaves newState
                // null, which takes the failure branch below.
                ConnectionState newState = null;
                switch (newInfo.getState()) {
                case CONNECTED:
                    newState = ConnectionState.STATE_CONNECTED;
                    break;
                case NOT_CONNECTED:
                case FAILED:
                    newState = ConnectionState.STATE_DISCONNECTED;
                    break;
                case FAILED_AUTH:
                    newState = ConnectionState.STATE_FAILED_AUTH;
                    break;
                case FAILED_TIMED_OUT:
                    newState = ConnectionState.STATE_REQUEST_TIMED_OUT;
                    break;
                case FAILED_NO_CONNECTION:
                    newState = ConnectionState.STATE_FAILED_NO_CONNECTION;
                    break;
                case FAILED_BLOCKED:
                    newState = ConnectionState.STATE_FAILED_BLOCKED;
                    break;
                case CANCELLED:
                    newState = ConnectionState.STATE_CANCELLED;
                    break;
                case FAILED_TIMESTAMP:
                    newState = ConnectionState.STATE_FAILED_TIMESTAMP;
                    break;
                case FAILED_CERT_DOWNLOAD:
                    newState = ConnectionState.STATE_FAILED_CERT_DOWNLOAD;
                    break;
                case FAILED_CERT_AUTH:
                    newState = ConnectionState.STATE_FAILED_CERT_AUTH;
                    break;
                default:
                    break;
                }
                SdkManager sdkContext = SdkManager.getInstance(false);
                // Updates that no connect attempt here asked for, which arrive while disconnected,
                // do not change connectionState or notify anyone.
                if (connectionState == ConnectionState.STATE_CONNECTING 
                        || connectionState == ConnectionState.STATE_CONNECTED) {
                    // timer comes from ProxyHelper. Any response ends it, so it is cancelled and
                    // cleared before the outcome is handled.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    // The state is set before setupGatewaySdk and the listener is told only
                    // afterwards. A listener that reacts by calling setProxyOnWebView therefore
                    // sees CONNECTED and the resultCode from the newly started proxy.
                    if (newState == ConnectionState.STATE_CONNECTED) {
                        connectionState = newState;
                        setupGatewaySdk();
                        sdkContext.getActivationListener()
                                .onEnterpriseGatewayStateUpdated(newState);
                    } else {
                        // Every non-connected outcome tears down and reports that specific state.
                        // If onAuthFailure had flagged a resource auth failure, the disconnect
                        // reply then triggers one fresh reconnect(). The flag is cleared first, so
                        // the same failure leads to only one reconnect.
                        disconnectWithState(newState);
                        if (reconnectPending) {
                            reconnectPending = false;
                            reconnect();
                        }
                    }
                }
            } catch (SdkNotActivatedException ex) {
                AppLogger
                        .error(LOG_TAG,
                                "MaaS360SDKNotActivatedException - updateMaaS360GatewayConnectionInfo");
            } catch (Exception e) {
                AppLogger.error(LOG_TAG, e);
            }
        }
    }

    /**
     * Checks if the specified gateway guid is relevant to current connection
     * 
     * @param guid
     *            the gateway guid to check
     * @return boolean denoting whether its relevant
     */
    public boolean isCurrentGateway(String guid) {
        // For DOCS the answer is whether GatewayManager holds info for the guid. Otherwise the
        // guid is compared with the current connection's guid, and there is no match when nothing
        // is stored or the argument is null.
        if (appType == AppType.DOCS) {
            GatewayManager gatewayManager = GatewayManager.getInstance();
            return gatewayManager.hasConnectionInfo(guid);
        } else if (connectionInfo != null) {
            if (connectionInfo.getGatewayConnectionGuid().equals(guid)) return true;
        }
        return false;
    }

    /**
     * Prepares the gateway SDK for use
     * 
     * @return boolean denoting whether it was successful
     */
    private boolean setupGatewaySdk() {
        // Builds a single GatewayConfig from connectionInfo plus the host lists of the current
        // policy or browser config, hands it and the certificate and listener settings to the
        // delegate, then starts the proxy. Any exception, such as a malformed URL or bad Base64,
        // is logged and returns false.
        try {
            AppLogger.info(LOG_TAG, "Setting up gateway SDK");
            SdkManager sdkContext = SdkManager.getInstance(false);

            if (appType == AppType.SECURE_BROWSER) {
                getDelegate().setRequestorApp(RequestorApp.BROWSER);
            } else {
                getDelegate().setRequestorApp(RequestorApp.APPSDK);
            }

            GatewayConfig config = new GatewayConfig();
            // Only DIRECT mode selects the GATEWAY access method. Every other mode, including a
            // null one, selects RELAY.
            if (MaaS360GatewayConnectionInfo.GatewayConnectionMode.DIRECT == connectionInfo
                    .getGatewayConnectionMode()) {
                config.accessMethod = GatewayConfig.AccessMethod.GATEWAY;
            } else {
                config.accessMethod = GatewayConfig.AccessMethod.RELAY;
            }
            config.guid = connectionInfo.getGatewayConnectionGuid();

            // A malformed URL makes the URI constructor throw URISyntaxException, and a bad Base64
            // key or vector makes Base64.decode throw. Either one ends the setup in the catch,
            // before the proxy starts.
            config.uri = new URI(connectionInfo.getGatewayConnectionUrl());
            config.encKey = Base64.decode(connectionInfo.getSessionKey(),
                    Base64.DEFAULT);
            config.initVector = Base64.decode(connectionInfo.getInitVector(),
                    Base64.DEFAULT);
            config.deviceId = sdkContext.getContext().getCsn();
            config.rlAuthToken = connectionInfo.getRelayAuthToken();
            // A missing relay token becomes an empty string rather than null, while the gateway
            // token is passed as it is.
            if (config.rlAuthToken == null) {
                config.rlAuthToken = "";
            }

            config.gwAuthToken = connectionInfo.getGatewayAuthToken();

            // The identifier and the host pattern lists depend on app type. None of the callers
            // reaches this method for DOCS.
            if (appType == AppType.SECURE_BROWSER) {
                config.identifier = "BROWSER_IDENTIFIER";
                MaaS360BrowserAppConfig bab = sdkContext
                        .getBrowserAppConfig();
                config.allowedHostPatterns = compilePatterns(bab
                        .getProxyAllowedList());
                config.blockedHostPatterns = compilePatterns(bab
                        .getProxyBlockedList());
            } else {
                config.identifier = "APP_SDK_IDENTIFIER";
                MaaS360Policy policy = sdkContext.getPolicy();
                config.allowedHostPatterns = compilePatterns(policy
                        .getProxyAllowedList());
                config.blockedHostPatterns = compilePatterns(policy
                        .getProxyBlockedList());
            }

            config.sslTrustedSites = connectionInfo.getSSLTrustedSites();
            config.isGatewayAuthCert = connectionInfo.isGatewayAuthCert();
            // addGatewayConfigs takes a list, and this connection supplies exactly one entry.
            List<GatewayConfig> serverAndPortList = new ArrayList<GatewayConfig>();
            serverAndPortList.add(config);
            getDelegate().addGatewayConfigs(serverAndPortList);

            getDelegate().setGatewayPinningEnabled(
                    connectionInfo.isGatewayPinningEnabled());

            getDelegate().setGatewayPinningCerts(
                    connectionInfo.getGatewayPinningCerts());

            getDelegate().setProxyPinningCerts(
                    connectionInfo.getProxyPinningCerts());

            getDelegate().setClientCertificate(
                    connectionInfo.getClientCertificate());

            getDelegate().setClientCertificatePwd(
                    connectionInfo.getClientCertificatePwd());

            // The same listener instances built in the constructor are attached on every setup.
            getDelegate().setAuthFailureListener(authListener);

            getDelegate().setSslFailureListener(untrustedSiteListener);

            getDelegate().setWebsiteAuthFailureListener(credentialListener);

            // The returned value is kept in resultCode, which setProxyOnWebView later passes to
            // ProxyUtils.setWebViewProxy.
            resultCode = getDelegate().startProxy(-1);
            // If the device is already inside the corporate network when the proxy starts, gateway
            // routing is off from the start, matching what onDeviceNetworkStateUpdated does on
            // later changes.
            if (sdkContext.getNetworkState().isInCorpNetwork()) {
                getDelegate().disableProxyRequestsToGateway();
            }
            return true;
        } catch (Exception ex) {
            AppLogger.error(LOG_TAG, ex);
            return false;
        }
    }

    /**
     * Auxiliary method - gets Gateway GUID for current context
     * 
     * @return String guid
     */
    private String getCurrentGatewayGuid() {
        // Returns null for any app type other than the secure browser and the workplace app, DOCS
        // included.
        if (appType == AppType.SECURE_BROWSER) {
            return getBrowserGatewayGuid();
        } else if (appType == AppType.WORKPLACE_APP) {
            return getAppSdkGatewayGuid();
        } else {
            return null;
        }
    }

    /**
     * Auxiliary method - reads Gateway GUID for current Secure Browser App
     * config
     * 
     * @return String guid
     */
    private String getBrowserGatewayGuid() {
        // Searches the regional map for a key that matches the current country, ignoring case, and
        // returns the first match. For example, country "de" with the map {"DE": "g1"} returns
        // "g1". An empty or unknown country, or no match, uses the default gateway, and an SDK
        // that is not activated gives null.
        String guid = null;
        try {
            SdkManager sdkContext = SdkManager.getInstance(true);
            MaaS360BrowserAppConfig bab = sdkContext.getBrowserAppConfig();
            String currentCountry = null;
            if (sdkContext.getNetworkState() != null) {
                currentCountry = sdkContext.getNetworkState()
                        .getCurrentCountryCode();
            }
            if (!TextUtils.isEmpty(currentCountry)) {
                if (bab.getRegionalMaaS360EnterpriseGateways().size() > 0) {
                    for (Map.Entry<String, String> entry : bab.getRegionalMaaS360EnterpriseGateways().entrySet()) {
                        if (currentCountry.equalsIgnoreCase(entry
                                .getKey())) {
                            AppLogger.info(LOG_TAG, 
                                    "Using regional gateway for country: ", 
                                    entry.getKey());
                            return entry.getValue();
                        }
                    }
                }
            }
            AppLogger.info(LOG_TAG, "Using default gateway");
            guid = bab.getDefaultMaaS360EnterpriseGateway();
        } catch (SdkNotActivatedException ex) {
            AppLogger.error(LOG_TAG,
                    "MaaS360SDKNotActivatedException - getGatewayGuidForBrowser");
        }
        return guid;
    }

    /**
     * Auxiliary method - reads Gateway GUID for current App SDK policy
     * 
     * @return String guid
     */
    private String getAppSdkGatewayGuid() {
        // Same lookup as getBrowserGatewayGuid, but it takes the regional map and the default
        // gateway from the App SDK policy.
        String guid = null;
        try {
            SdkManager sdkContext = SdkManager.getInstance(true);
            MaaS360Policy policy = sdkContext.getPolicy();
            String currentCountry = null;
            if (sdkContext.getNetworkState() != null) {
                currentCountry = sdkContext.getNetworkState()
                        .getCurrentCountryCode();
            }
            if (!TextUtils.isEmpty(currentCountry)) {
                if (policy.getRegionalMaaS360EnterpriseGateways().size() > 0) {
                    for (Map.Entry<String, String> entry : policy.getRegionalMaaS360EnterpriseGateways().entrySet()) {
                        if (currentCountry.equalsIgnoreCase(entry
                                .getKey())) {
                            AppLogger.info(LOG_TAG, 
                                    "Using regional gateway for country: ", 
                                    entry.getKey());
                            return entry.getValue();
                        }
                    }
                }
            }
            AppLogger.info(LOG_TAG, "Using default gateway");
            guid = policy.getDefaultMaaS360EnterpriseGateway();
        } catch (SdkNotActivatedException ex) {
            AppLogger.error(LOG_TAG,
                    "MaaS360SDKNotActivatedException - getGatewayGuidForAppSDK");
        }
        return guid;
    }

    /**
     * Listener for authentication failures detected by the proxy
     */
    private class AuthFailureHandler implements AuthFailureListener {
        /**
         * The two branches reconnect differently. The resource branch only asks for a remote
         * disconnect and sets a flag, so the reconnect waits for the disconnect update. The token
         * branch tears down locally and reconnects at once.
         */
        @Override
        public void onAuthFailure(String gatewayConnectionGuid, int resourceType) {
            // A resourceType of 200 means auth for a target resource failed;
            // anything else means the gateway auth token expired
            if(resourceType == 200)
            {
            	AppLogger.info(LOG_TAG, "Auth for resource failed. Reconnecting to gateway: ", gatewayConnectionGuid);
            	// No local teardown happens here, and the proxy keeps running until
            	// onGatewayConnectionInfoUpdated receives the non-connected state.
            	disconnectInMaaSApp();
            	// Checked and cleared in onGatewayConnectionInfoUpdated, which calls reconnect()
            	// once after disconnectWithState.
            	reconnectPending = true;
            }
            else
            {
            	AppLogger.info(LOG_TAG,
                    "Auth token expired. Reconnecting to gateway: ",
                    gatewayConnectionGuid);
            	// disconnect() has to run first because it sets DISCONNECTED. Otherwise
            	// reconnect() would see CONNECTED and only notify the listener again.
            	disconnect();
            	reconnect();
            }
        }
    }

    /**
     * Listener for SSL/Certificate errors
     */
    private class UntrustedSitePromptListener implements
            SslFailureListener {
        /**
         * Null and empty domains are ignored. This class only adds to promptedDomains, so each
         * domain triggers at most one prompt for the life of this manager.
         */
        @Override
        public void onSslFailure(String domainName, int errorCode) {
            if (!TextUtils.isEmpty(domainName)) {
                if (!promptedDomains.contains(domainName)) {
                    promptedDomains.add(domainName);
                    promptUntrustedSite(domainName, errorCode);
                }
            }
        }
    }

    /**
     * Listener for Web resource credential failures
     */
    private class CredentialPromptListener implements
            WebsiteAuthFailureListener {
        /**
         * Unlike SSL failures, credential failures are not de-duplicated: every failure the proxy
         * reports sends a new prompt request.
         */
        @Override
        public void onWebsiteAuthFailure(String authType, int port,
                String host, String realm, String url) {
            promptForWebsiteCredentials(authType, port, host, realm, url);
        }
    }

    /**
     * Sends web credentials prompt to MaaS360 App
     */
    private void promptForWebsiteCredentials(String authType, int port, String host, String realm, String url) {
        // Passes all five values unchanged in a WebsiteAuthPromptService request through
        // connectToMaaS. It only logs when the SDK is not activated.
        try {
            SdkManager sdkContext = SdkManager.getInstance(false);
            AppLogger.info(LOG_TAG, "prompting for website credentials ", url);
            sdkContext.connectToMaaS(new WebsiteAuthPromptService(authType, port, host, realm, url));
        } catch (SdkNotActivatedException ex) {
            AppLogger.error(LOG_TAG,
                    "MaaS360SDKNotActivatedException - promptForWebsiteCred");
        }
    }

}
