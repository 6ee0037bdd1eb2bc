/*
 * Forwards a request to prompt the user about a site: the URL and prompt option given at
 * construction go unchanged to promptUserForHostName on the remote service, without the session
 * key, and getEvent reports PROMPT_USER_FOR_UNTRUSTED_SITES.
 */
package com.zalrenex.maas360sdk.ipc.service;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.remote.MaaS360RemoteService;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.core.SdkManager;

/**
 * Simple class to prompt the user about an untrusted site
 * 
 */
public class PromptUserMethod extends MaaSConnectionHandler {
    private static final String logTag = PromptUserMethod.class.getSimpleName();

    /**
     * The option is an int passed through as is; no values are checked here.
     */
    private int promptOption;
    private String siteUrl;

    public PromptUserMethod(String siteUrl, int promptOption) {
        this.siteUrl = siteUrl;
        this.promptOption = promptOption;
    }

    @Override
    protected void execute(SdkManager sdkManager, String sessionKey,
            MaaS360RemoteService remoteService) throws Exception {
        AppLogger.info(logTag, "Executing MaaS360GatewayPromptUserMethod");
        remoteService.promptUserForHostName(siteUrl, promptOption);
    }

    @Override
    protected Event getEvent() {
        return Event.PROMPT_USER_FOR_UNTRUSTED_SITES;
    }
}
