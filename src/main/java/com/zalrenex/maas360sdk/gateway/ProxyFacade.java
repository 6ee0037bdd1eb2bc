/*
 * Public facade that passes proxy, policy, configuration and network updates on to
 * GatewayManager2, each only while it reports itself enabled. Only disconnect fails when it is
 * disabled, by throwing; the other calls quietly do nothing. isEnabled, disconnect and
 * proxyWebView also record an analytics usage event. The facade also keeps a list of StateListener
 * callbacks that notifyListeners calls.
 */
package com.zalrenex.maas360sdk.gateway;

import android.webkit.WebView;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360BrowserAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360sdk.exception.GatewayDisabledException;
import com.zalrenex.maas360sdk.util.MaaS360AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class ProxyFacade implements WebViewProxy {
  
  public interface StateListener{
    void onChanged();
  }
  
	private static final String TAG = ProxyFacade.class.getSimpleName();

	private List<StateListener> listeners = new ArrayList<ProxyFacade.StateListener>();
	
	public boolean isEnabled() {
    MaaS360AnalyticsUtils.logAPIUsageEvent("isEnabled");
		return GatewayManager2.getInstance().isEnabled();
	}

	/**
	 * Unlike the other methods, a disabled gateway here is an error for the caller rather than a
	 * silent no-op.
	 */
	public void disconnect() throws GatewayDisabledException {
    MaaS360AnalyticsUtils.logAPIUsageEvent("disconnect");
		if (!GatewayManager2.getInstance().isEnabled()) {
			throw new GatewayDisabledException();
		}
		GatewayManager2.getInstance().disconnect();
	}

	@Override
	public void proxyWebView(WebView webView) {
    MaaS360AnalyticsUtils.logAPIUsageEvent("proxy2");
		if (GatewayManager2.getInstance().isEnabled()) {
			GatewayManager2.getInstance().setProxyOnWebView(webView);
		}
	}

	public void updatePolicy(MaaS360Policy oldPolicy, MaaS360Policy newPolicy) {
		if (GatewayManager2.getInstance().isEnabled()) {
			GatewayManager2.getInstance().onPolicyUpdated(oldPolicy, newPolicy);
		}
	}

	/**
	 * Reports false while disabled, without asking GatewayManager2 about the usage identifier.
	 */
	public boolean isProxiedUsage(String usageIdentifier) {
		return GatewayManager2.getInstance().isEnabled() ? GatewayManager2
			.getInstance().isCurrentGateway(usageIdentifier) : false;
	}

	public void updateConnectionInfo(MaaS360GatewayConnectionInfo connectionInfo) {
		if (GatewayManager2.getInstance().isEnabled()) {
			GatewayManager2.getInstance()
				.onGatewayConnectionInfoUpdated(connectionInfo);
		}
	}

	public void updateBrowserConfig(MaaS360BrowserAppConfig oldConfig,
			MaaS360BrowserAppConfig newConfig) {
		if (GatewayManager2.getInstance().isEnabled()) {
			GatewayManager2.getInstance().onBrowserAppConfigUpdated(oldConfig,
				newConfig);
		}
	}

	public void updateNetworkState(MaaS360DeviceNetworkState oldState,
			MaaS360DeviceNetworkState newState) {
		if (GatewayManager2.getInstance().isEnabled()) {
			GatewayManager2.getInstance().onDeviceNetworkStateUpdated(oldState,
				newState);
		}
  }
  
  /**
   * Calls listeners in list order on the calling thread.
   */
  public void notifyListeners(){
    for(int i=0; i < listeners.size(); i++){
      listeners.get(i).onChanged();
    }
  }

}
