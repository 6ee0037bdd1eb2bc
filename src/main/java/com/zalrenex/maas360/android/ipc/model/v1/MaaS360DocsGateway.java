/*
 * Plain holder for a default gateway, a map of regional gateways, a proxy list and a file-share
 * flag. Its getters return the stored fields as they are, including null collections.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import java.util.List;
import java.util.Map;

public class MaaS360DocsGateway {
	private String mDefaultMaaS360EnterpriseGateway;
    private Map<String, String> mRegionalMaaS360EnterpriseGateways;
    private List<String> mMaaS360GatewayProxyList;
    private boolean mIsGatewayFileShare;
    
	public String getDefaultMaaS360EnterpriseGateway() {
		return mDefaultMaaS360EnterpriseGateway;
	}
	
	public Map<String, String> getRegionalMaaS360EnterpriseGateways() {
		return mRegionalMaaS360EnterpriseGateways;
	}
	
	public List<String> getMaaS360GatewayProxyList() {
		return mMaaS360GatewayProxyList;
	}

	public boolean isGatewayFileShare() {
		return mIsGatewayFileShare;
	}
}
