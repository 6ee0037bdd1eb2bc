package com.zalrenex.maas360sdk.appconfig;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360BrowserAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;

/**
 * Receives policy and app config updates.
 */
public interface AppConfigListener {
    /**
     * Update with a new Policy.
     * 
     * @param policy
     *            MDM Policy
     */
    public void setPolicy(MaaS360Policy policy);

    /**
     * Update with a new PimAppConfig.
     * 
     * @param appConfig
     *            MDM AppConfig
     */
    public void setPimAppConfig(MaaS360PIMAppConfig appConfig);

    /**
     * Update with a new BrowserAppConfig.
     * 
     * @param appConfig
     *            MDM AppConfig
     */
    public void setBrowserAppConfig(MaaS360BrowserAppConfig appConfig);

    /**
     * Update with a new first party appContext.
     * 
     * @param firstPartyAppContext
     *            first party app context
     */
    public void setFirstPartyAppContext(MaaS360FirstPartyAppContext firstPartyAppContext);

}
