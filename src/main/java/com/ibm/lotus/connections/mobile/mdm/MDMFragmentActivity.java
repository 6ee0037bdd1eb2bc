package com.ibm.lotus.connections.mobile.mdm;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.mdm.MDM;

/**
 * FragmentActivity base with the same screenshot, SSO, log collection and clipboard handling as
 * the other MDM activities.
 */
public class MDMFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        AppSettings settings = AppSettings.getInstance();
        settings.disableScreenShots(this); 
        
        ViewTinter.tintStatusBar(getWindow());
    }
    
    @Override
    protected void onResume() {
        AppSettings settings = AppSettings.getInstance();
        // Logs are collected before super.onResume; the SSO check and screenshot flags come after
        // it.
        settings.collectLogsIfNeeded(this);
        super.onResume();
        
        settings.validateSsoSession(this);
        
        settings.disableScreenShots(this); 
        // Screenshots are marked disallowed while in the foreground, and onPause sets the flag
        // back to true.
        settings.setScreenShotAllowed(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppSettings.getInstance().setScreenShotAllowed(true);
    } 
    
    /**
     * Returns the handle to a system-level service by name.
     * Clipboard requests are answered with the MDM's custom clipboard manager
     * when one is provided.
     * @param name The name of the desired service.
     * @return The service or null if the name does not exist.
     */
    @Override
    public Object getSystemService(String name) 
    {
		Object returnValue = null;
		
		// A "clipboardEx" lookup that throws leaves null for MDM, and a null MDM answer falls back
		// to the platform service.
		if(name.equals("clipboard") || name.equals("clipboardEx")) 
		{
			ClipboardManager systemClipboardManager = (ClipboardManager)super.getSystemService("clipboard");
			Object systemClipboardManagerEx = null;
			try 
			{
				systemClipboardManagerEx = super.getSystemService("clipboardEx");
			} 
			catch (Exception e) 
			{
			}
			returnValue = MDM.instance().getCustomClipboardManager(name, this, systemClipboardManager, systemClipboardManagerEx);
		}
		
		if (returnValue == null) 
		{
			returnValue = super.getSystemService(name);
		}		
		
		return returnValue;
	} 
	
}
