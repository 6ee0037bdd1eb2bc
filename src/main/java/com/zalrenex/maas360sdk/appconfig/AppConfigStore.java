package com.zalrenex.maas360sdk.appconfig;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360BrowserAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;

/**
 * <p>
 * AppConfigStore interface responsible for providing and storing the app
 * configurations.
 *
 */

public interface AppConfigStore {

    /**
     * Store the PIM AppConfig
     * @param appConfig     The AppConfig to store
     */
    public void setPimAppConfig(MaaS360PIMAppConfig appConfig);

    /**
     * Store the Browser AppConfig
     * @param appConfig     The AppConfig to store
     */
    public void setBrowserAppConfig(MaaS360BrowserAppConfig appConfig);

    /**
     * Store the Docs AppConfig
     * @param appConfig     The AppConfig to store
     */
    public void setDocsAppConfig(MaaS360DocsAppConfig appConfig);

    /**
     * Store the first party appContext
     * @param firstPartyAppContext     The appContext to store
     */
    public void setFirstPartyAppContext(MaaS360FirstPartyAppContext firstPartyAppContext);

    /**
     * Get the Browser AppConfig
     * @return the stored Browser AppConfig
     */
    public MaaS360BrowserAppConfig getBrowserAppConfig();

    /**
     * Get the Docs AppConfig
     * @return the stored Docs AppConfig
     */
    public MaaS360DocsAppConfig getDocsAppConfig();
}
