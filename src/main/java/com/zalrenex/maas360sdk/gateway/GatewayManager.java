/*
 * Tracks Docs gateway connections and drives the shared proxy store so that app traffic goes
 * through an enterprise gateway. Each usage identifier in docsGateways resolves to a gateway GUID
 * through getGatewayGuid, which picks a regional gateway for the current network country or else
 * the default. connectionInfos and connectionStates are keyed by that GUID, not by usage
 * identifier. updateConnectionInfo takes in connection updates, maps them to SDK states and either
 * configures and starts the proxy through setupGatewaySdk or drops the connection. The disconnect
 * paths and the network-change handler clear this state and stop the proxy once no connection info
 * remains.
 */
package com.zalrenex.maas360sdk.gateway;

import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.dlpsdk.connection.ConnectionState;
import com.zalrenex.maas360.android.gateway.config.ProxyConfigStore.AuthFailureListener;
import com.zalrenex.maas360.android.gateway.config.ProxyConfigStore.GatewayConfig;
import com.zalrenex.maas360.android.gateway.config.ProxyConfigStore.RequestorApp;
import com.zalrenex.maas360.android.gateway.config.ProxyConfigStore.WebsiteAuthFailureListener;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsGateway;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayGuid;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;
import com.zalrenex.maas360sdk.ipc.service.GatewayDisconnectMethod;
import com.zalrenex.maas360sdk.ipc.service.WebsiteAuthPromptService;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class GatewayManager extends ProxyHelper {

  public static final String TAG2 = GatewayManager.class.getSimpleName();

  /**
   * Lazy singleton with double-checked locking; the volatile field makes sure other threads see a
   * fully built instance.
   */
  public static GatewayManager getInstance () {
    if (instance == null) {
      synchronized (GatewayManager.class) {
        if (instance == null) {
          instance = new GatewayManager();
        }
      }
    }
    return instance;
  }

  private static volatile GatewayManager instance = null;

  private GatewayManager () {
  }

  /**
   * Maps usage identifier to its gateway definition; every other map here is keyed by the GUID
   * resolved from these entries.
   */
  public Map<String, MaaS360DocsGateway> docsGateways = new HashMap<String, MaaS360DocsGateway>();
  public Map<String, MaaS360GatewayConnectionInfo> connectionInfos =
      new HashMap<String, MaaS360GatewayConnectionInfo>();
  /**
   * A GUID with no entry counts as disconnected, as getConnectionState shows.
   */
  public Map<String, ConnectionState> connectionStates = new HashMap<String, ConnectionState>();
  private AuthFailureCallback authCallback = new AuthFailureCallback();
  private CredentialPromptCallback credentialCallback = new CredentialPromptCallback();

  /**
   * Resolves the usage identifier to its current GUID first, so the answer can change when the
   * network country moves to another regional gateway.
   */
  public ConnectionState getConnectionState (String usageIdentifier) {
    String guid = getGatewayGuid(usageIdentifier);
    ConnectionState state = connectionStates.get(guid);
    if (state == null) {
      state = ConnectionState.STATE_DISCONNECTED;
    }
    return state;
  }

  /**
   * Clears all connection states and infos but keeps docsGateways, so the gateways stay registered
   * and can connect again.
   */
  public void disconnectAll () {
    AppLogger.info(TAG2, "Disconnecting all gateways");
    connectionStates.clear();
    connectionInfos.clear();
    try {
      SdkManager sdkManager = SdkManager.getInstance(false);
      sdkManager.getActivationListener().onEnterpriseGatewayStateUpdated(
          ConnectionState.STATE_DISCONNECTED);
    } catch (SdkNotActivatedException e) {
      AppLogger.error(TAG2, "MaaS360SDKNotActivatedException - disconnect");
    }

    // Stops the proxy at once, whatever connections were open.
    getDelegate().stopProxy();
  }

  public void disconnectGateway (String usageIdentifier) {

    String guid = getGatewayGuid(usageIdentifier);

    AppLogger.info(TAG2, "Disconnecting gateway: ", guid, " for usage identifier: ",
        usageIdentifier);

    // The state is set to disconnected, not removed, so updateConnectionInfo ignores later updates
    // for this GUID until its state is connecting or connected again.
    connectionStates.put(guid, ConnectionState.STATE_DISCONNECTED);

    connectionInfos.remove(guid);
    try {
      SdkManager sdkManager = SdkManager.getInstance(false);
      sdkManager.getActivationListener().onEnterpriseGatewayStateUpdated(
          ConnectionState.STATE_DISCONNECTED);
    } catch (SdkNotActivatedException e) {
      AppLogger.error(TAG2, "MaaS360SDKNotActivatedException - disconnect");
    }

    // The proxy is shared by all gateways; with two connections, disconnecting one leaves a size
    // of 1 and the proxy keeps running.
    if (connectionInfos.size() == 0) {
     getDelegate().stopProxy();
    }
  }

  /**
   * Tears the connection down locally first and then asks the MaaS360 app to drop the gateway too,
   * passing whether it should clear cached credentials.
   */
  private void disconnectInMaaSApp (String usageIdentifier, boolean clearCachedCredentials) {
    disconnectGateway(usageIdentifier);
    String guid = getGatewayGuid(usageIdentifier);
    try {
      SdkManager sdkManager = SdkManager.getInstance(false);
      sdkManager.connectToMaaS(new GatewayDisconnectMethod(new MaaS360GatewayGuid(
          guid, clearCachedCredentials)));
    } catch (SdkNotActivatedException e) {
      AppLogger.error(TAG2,
          "MaaS360SDKNotActivatedException - disconnectInMaaSApp");
    }
  }

  /**
   * Like disconnectGateway, but leaves connectionStates untouched and does not notify the
   * activation listener; updateConnectionInfo records the state and notifies the listener itself.
   */
  private void removeConnectionInfo (String usageIdentifier) {
    String guid = getGatewayGuid(usageIdentifier);

    AppLogger.info(TAG2, "Disconnecting gateway: ", guid, " for usage identifier: ",
        usageIdentifier);

    connectionInfos.remove(guid);
    if (connectionInfos.size() == 0) {
      getDelegate().stopProxy();
    }
  }

  /**
   * Only gateways whose state is connecting are handled. A change in corp-network status toggles
   * proxying of requests to the gateway. A country change only disconnects when the GUID now
   * resolved differs from the one the connection uses.
   */
  public void onDeviceNetworkChanged (MaaS360DeviceNetworkState previousState,
      MaaS360DeviceNetworkState currentState) {
    AppLogger.info(TAG2, "Received device network state update");
    for (Map.Entry<String, MaaS360DocsGateway> entry : docsGateways.entrySet()) {
      String usageIdentifier = entry.getKey();
      ConnectionState state = getConnectionState(usageIdentifier);
      MaaS360GatewayConnectionInfo connectionInfo =
          connectionInfos.get(getGatewayGuid(usageIdentifier));
      if (state == ConnectionState.STATE_CONNECTING
          && state == ConnectionState.STATE_CONNECTING) {
        if (currentState == null
            || previousState.isInCorpNetwork() != currentState.isInCorpNetwork()) {
          // change between Corp and non-Corp network.
          if (previousState.isInCorpNetwork()) {
            AppLogger.info(TAG2,
                "Device in corp network. Disabling requests proxy to gateway");
            getDelegate().disableProxyRequestsToGateway();
          } else {
            AppLogger.info(TAG2, "");
            AppLogger.info(TAG2,
                "Device not in corp network. Enabling requests proxy to gateway");
            getDelegate().enableProxyRequestsToGateway();
          }
        } else if (connectionInfo != null
            && !previousState.getCurrentCountryCode().equals(currentState.getCurrentCountryCode())
            && !getGatewayGuid(usageIdentifier).equals(connectionInfo.getGatewayConnectionGuid())) {
          AppLogger.info(TAG2,
              "Gateway changed due to change in current country for usage identifier: "
                  + usageIdentifier);
          disconnectGateway(usageIdentifier);
        }
      }
    }
  }

  /**
   * connectionInfos is keyed by gateway GUID, so the argument is compared against GUIDs.
   */
  public boolean hasConnectionInfo (String usageIdentifier) {
    return connectionInfos.keySet().contains(usageIdentifier);
  }

  /**
   * The info is always stored, but the state change, the timer cancel and the listener call happen
   * only when the previous state was connecting or connected.
   */
  public void updateConnectionInfo (MaaS360GatewayConnectionInfo connectionInfo) {
    try {
      if (connectionInfo != null) {
        String guid = connectionInfo.getGatewayConnectionGuid();

        connectionInfos.put(guid, connectionInfo);

        ConnectionState state = null;
        switch (connectionInfo.getState()) {
          case CONNECTED:
            state = ConnectionState.STATE_CONNECTED;
            break;
          case NOT_CONNECTED:
          case FAILED:
            state = ConnectionState.STATE_DISCONNECTED;
            break;
          case FAILED_AUTH:
            state = ConnectionState.STATE_FAILED_AUTH;
            break;
          case FAILED_TIMED_OUT:
            state = ConnectionState.STATE_REQUEST_TIMED_OUT;
            break;
          case FAILED_NO_CONNECTION:
            state = ConnectionState.STATE_FAILED_NO_CONNECTION;
            break;
          case FAILED_BLOCKED:
            state = ConnectionState.STATE_FAILED_BLOCKED;
            break;
          case CANCELLED:
            state = ConnectionState.STATE_CANCELLED;
            break;
          case FAILED_TIMESTAMP:
            state = ConnectionState.STATE_FAILED_TIMESTAMP;
            break;
          case FAILED_CERT_DOWNLOAD:
            state = ConnectionState.STATE_FAILED_CERT_DOWNLOAD;
            break;
          case FAILED_CERT_AUTH:
            state = ConnectionState.STATE_FAILED_CERT_AUTH;
            break;
          // Statuses not listed leave state null, and null is then stored and passed to the
          // listener.
          default:
            state = null;

        }

        ConnectionState prevState = connectionStates.get(guid);
        SdkManager sdkManager = SdkManager.getInstance(false);
        if (prevState == ConnectionState.STATE_CONNECTING
            || prevState == ConnectionState.STATE_CONNECTED) {
          connectionStates.put(guid, state);
          // Cancels the pending timer from ProxyHelper once any answer arrives for this GUID.
          if (timer != null) {
            timer.cancel();
            timer = null;
          }
          if (state == ConnectionState.STATE_CONNECTED) {
            setupGatewaySdk(connectionInfo);
          } else {
            // On any state other than connected, drops the info through every usage identifier
            // that resolves to this GUID; this stops the proxy if no other connection is left.
            for (String usageIdentifier : docsGateways.keySet()) {
              if (guid.equals(getGatewayGuid(usageIdentifier))) {
                removeConnectionInfo(usageIdentifier);
              }
            }
          }
          sdkManager.getActivationListener().onEnterpriseGatewayStateUpdated(
              state);
        }
      }
    } catch (SdkNotActivatedException e) {
      AppLogger.error(TAG2,
          "MaaS360SDKNotActivatedException - updateMaaS360GatewayConnectionInfo");
    } catch (Exception e) {
      // Any other error is only logged, so a bad update never reaches the caller.
      AppLogger.info(TAG2, e);
    }
  }

  /**
   * Builds one GatewayConfig for each usage identifier that resolves to the connection's GUID and
   * pushes them to the proxy store. Pinning settings and client certificate come from the same
   * connection info. Returns false on any exception, such as a malformed URL or invalid Base64. It
   * returns true even when no usage identifier matched and the proxy was not started.
   */
  public boolean setupGatewaySdk (
      MaaS360GatewayConnectionInfo connectionInfo) {
    boolean result = true;
    try {
      String clipPw = null;
      AppLogger.info(TAG2, "Setting up gateway SDK");
      SdkManager sdkManager = SdkManager.getInstance(false);
    
      getDelegate().setRequestorApp(RequestorApp.DOCSAPP);
      List<GatewayConfig> gatewayConfigs = new ArrayList<GatewayConfig>();
      List<X509Certificate> gatewayPinningCertificates =
          new ArrayList<X509Certificate>();
      List<X509Certificate> proxyPinningCertificates =
          new ArrayList<X509Certificate>();

      Iterator<String> it = docsGateways.keySet().iterator();
      String clip = null;
      boolean isGatewayPinningEnabled = false;
      while (it.hasNext()) {

        String usageId = it.next();
        String gatewayId = getGatewayGuid(usageId);
        if (gatewayId != null && gatewayId.equals(connectionInfo.getGatewayConnectionGuid())) {
          GatewayConfig config =
              new GatewayConfig();
          // Direct mode connects to the gateway itself; any other mode goes through the relay.
          if (MaaS360GatewayConnectionInfo.GatewayConnectionMode.DIRECT
              == connectionInfo.getGatewayConnectionMode()) {
            config.accessMethod =
                GatewayConfig.AccessMethod.GATEWAY;
          } else {
            config.accessMethod =
                GatewayConfig.AccessMethod.RELAY;
          }
          config.guid = connectionInfo.getGatewayConnectionGuid();
          config.uri = new URI(connectionInfo.getGatewayConnectionUrl());
          // Session key and IV arrive Base64-encoded and are decoded to raw bytes here.
          config.encKey = Base64.decode(connectionInfo.getSessionKey(), Base64.DEFAULT);
          config.initVector = Base64.decode(connectionInfo.getInitVector(), Base64.DEFAULT);
          config.deviceId = sdkManager.getContext().getCsn();
          config.rlAuthToken = connectionInfo.getRelayAuthToken();
          // A missing relay token becomes an empty string, so the config never holds null.
          if (config.rlAuthToken == null) {
            config.rlAuthToken = "";
          }
          config.gwAuthToken = connectionInfo.getGatewayAuthToken();
          config.isGatewayAuthCert = connectionInfo.isGatewayAuthCert();
          config.identifier = usageId;

          MaaS360DocsGateway docsGateway = docsGateways.get(usageId);

          // Proxy list entries are host wildcards; compilePatterns turns them into regexes. The
          // blocked list is left empty.
          config.allowedHostPatterns = compilePatterns(docsGateway.getMaaS360GatewayProxyList());
          config.blockedHostPatterns = new ArrayList<Pattern>();
          config.isGatewayFileShare = docsGateway.isGatewayFileShare();
          gatewayConfigs.add(config);

          // Each matching usage identifier adds the connection's pinning certificates again, while
          // the flag and client certificate are simply overwritten with the same values.
          isGatewayPinningEnabled = connectionInfo.isGatewayPinningEnabled();
          gatewayPinningCertificates.addAll(connectionInfo.getGatewayPinningCerts());
          proxyPinningCertificates.addAll(connectionInfo.getProxyPinningCerts());
          clip = connectionInfo.getClientCertificate();
          clipPw = connectionInfo.getClientCertificatePwd();
        }
      }

      // The proxy is started only when at least one usage identifier matched; startProxy's return
      // value is kept in the inherited resultCode.
      if (gatewayConfigs.size() > 0) {
        getDelegate().addGatewayConfigs(gatewayConfigs);

        getDelegate().setGatewayPinningEnabled(isGatewayPinningEnabled);
        getDelegate().setGatewayPinningCerts(gatewayPinningCertificates);
        getDelegate().setProxyPinningCerts(proxyPinningCertificates);
        getDelegate().setAuthFailureListener(authCallback);
        getDelegate().setWebsiteAuthFailureListener(credentialCallback);

        getDelegate().setClientCertificate(clip);
        getDelegate().setClientCertificatePwd(clipPw);

        resultCode = getDelegate().startProxy(-1);
      }
      // Runs even when the proxy was not started, so in the corp network requests never go through
      // the gateway.
      if (sdkManager.getNetworkState().isInCorpNetwork()) {
        getDelegate().disableProxyRequestsToGateway();
      }
    } catch (Exception e) {
      AppLogger.info(TAG2, e);
      result = false;
    }
    return result;
  }

  /**
   * Returns null when no gateway is registered for the identifier or the SDK is not activated.
   * Regional keys are matched to the network country without regard to case, so country "us"
   * selects the entry keyed "US" and returns on the first match. Without a country or regional
   * map, the default gateway is used.
   */
  public String getGatewayGuid (String usageIdentifier) {
    MaaS360DocsGateway gateway = docsGateways.get(usageIdentifier);
    String guid = null;
    if (gateway == null) {
      AppLogger.warn(TAG2,
          "Docs gateway not added to SDK for usage identifier: ",
          usageIdentifier);
    } else {
      SdkManager sdkManager;
      try {
        sdkManager = SdkManager.getInstance(true);
        String networkCountryCode = null;
        if (sdkManager.getNetworkState() != null) {
          networkCountryCode = sdkManager.getNetworkState().getCurrentCountryCode();
        }
        if (!TextUtils.isEmpty(networkCountryCode)
            && gateway.getRegionalMaaS360EnterpriseGateways() != null
            && gateway.getRegionalMaaS360EnterpriseGateways().size() > 0) {
          for (Map.Entry<String, String> entry : gateway
              .getRegionalMaaS360EnterpriseGateways()
              .entrySet()) {
            if (networkCountryCode.equalsIgnoreCase(entry.getKey())) {
              AppLogger.info(TAG2,
                  "Using regional gateway for country: " + entry.getKey()
                      + " for usage identifier: " + usageIdentifier);
              return entry.getValue();
            }
          }
        }
        AppLogger
        .info(
            TAG2,
            "Using default gateway for usage identifier: ",
            usageIdentifier);
        guid = gateway.getDefaultMaaS360EnterpriseGateway();
        
       
      } catch (SdkNotActivatedException e) {
        AppLogger.error(TAG2, "MaaS360SDKNotActivatedException - getGatewayGuidForDocs");
      }

    }
    return guid;
  }
 

  /**
   * Passes the appId on as the usage identifier. Status 200 clears cached credentials when
   * disconnecting in the MaaS360 app; any other status keeps them.
   */
  private class AuthFailureCallback implements AuthFailureListener {

    @Override
    public void onAuthFailure (String appId, int statusCode) {

      if (statusCode == 200) {
        AppLogger.info(TAG2, "Auth for resource failed. Reconnecting to gateway: ", appId);
        disconnectInMaaSApp(appId, true);
      } else {
        AppLogger.info(TAG2, "Auth token expired. Reconnecting to gateway: ", appId);
        disconnectInMaaSApp(appId, false);
      }

    }
  };

  /**
   * Forwards website auth failures from the proxy to the credential prompt.
   */
  private class CredentialPromptCallback implements WebsiteAuthFailureListener {


    @Override
    public void onWebsiteAuthFailure (String host, int port, String scheme, String realm,
        String credentialId) {
      promptWebsiteCredentials(host, port, scheme, realm, credentialId);

    }

  };

  /**
   * Asks the MaaS360 app to show a credential prompt for the host; if the SDK is not activated,
   * the request is only logged.
   */
  private void promptWebsiteCredentials (String host, int port, String realm,
      String scheme, String credentialId) {
    try {
      SdkManager sdkManager = SdkManager.getInstance(false);
      AppLogger.info(TAG2, "prompting for website credentials ", credentialId);
      sdkManager.connectToMaaS(new WebsiteAuthPromptService(host, port, realm,
          scheme, credentialId));

    } catch (SdkNotActivatedException e) {
      AppLogger.error(TAG2,
          "MaaS360SDKNotActivatedException - promptForWebsiteCred");
    }
  }

}
