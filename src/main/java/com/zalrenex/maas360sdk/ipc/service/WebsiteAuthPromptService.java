package com.zalrenex.maas360sdk.ipc.service;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360WebSiteCredPromptParam;
import com.zalrenex.maas360.android.ipc.remote.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.types.IpcUtils;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.core.SdkManager;

/**
 * This is a concrete service that gets created by the listener registered for the event type
 * {@link Event#PROMPT_USER_FOR_WEBSITE_AUTH}. This in turn instructs Maas360
 * app to prompt the user for website credentials.
 */
public class WebsiteAuthPromptService extends MaaSConnectionHandler {
    private static final String tag = WebsiteAuthPromptService.class.getSimpleName();
    private String host;
    private String realm;
    private int port;
    private String userName;
    private String password;


    /**
     * @param host The web host to be authenticated against.
     * @param port The web host port to be authenticated against.
     * @param userName The username for http authentication
     * @param password The password for http authentication
     * @param realm The authentication realm.
     */
    public WebsiteAuthPromptService(String host, int port, String userName, String password, String realm) {
        super();
        this.host = host;
        this.realm = realm;
        this.port = port;
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected void execute(SdkManager session, String sharedSecret, MaaS360RemoteService maas360Service) throws Exception {
        AppLogger.info(tag, "Executing MaaS360WebsiteAuthPromptMethod");
        maas360Service.promptUserForWebsiteCred(IpcUtils.serialize(sharedSecret, new MaaS360WebSiteCredPromptParam(host, port, userName, password, realm)));
    }

    @Override
    protected Event getEvent() {
        return Event.PROMPT_USER_FOR_WEBSITE_AUTH;
    }
}
