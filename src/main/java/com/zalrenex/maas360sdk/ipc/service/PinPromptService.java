package com.zalrenex.maas360sdk.ipc.service;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.remote.MaaS360RemoteService;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.util.MaaS360IPCUtils;

/**
 * This class gets created by the listener registered for the event type
 * {@link Event#PROMPT_FOR_PIN}. 
 * <p> This in turn instructs 
 * Maas360 app to prompt the user for a PIN.
 */
public class PinPromptService extends MaaSConnectionHandler {
    private boolean pinRequired;
    
    /**
     * @param pinRequired 
     * <code>true</code> if pin is required, else <code>false</code>
     */
    public PinPromptService(boolean pinRequired) {
        super();
        this.pinRequired = pinRequired;
    }

    @Override
    protected void execute(SdkManager session, String sharedSecret, MaaS360RemoteService maas360Service) throws Exception {
        MaaS360IPCUtils.promptForPIN(maas360Service, sharedSecret, pinRequired);
        
    }

    @Override
    protected Event getEvent() {
        return Event.PROMPT_FOR_PIN;
    }
}
