/*
 * A launch-sequence activity that applies the MDM screen-shot, status-bar, log-collection and SSO
 * checks. When it starts as the root of its task, it masks its intent's flags, passes that intent
 * to ConnectionsLauncher and finishes, and isValidState reports false in that case. Clipboard
 * service lookups ask the MDM for a custom clipboard manager first and fall back to the platform
 * service.
 */
package com.ibm.lotus.connections.mobile.mdm;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.launch.LaunchSequenceActivity;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;
import com.galvonor.passcode.activities.PasscodeBaseActivity;

public class MDMLaunchSequenceActivity extends LaunchSequenceActivity implements PasscodeBaseActivity {

    /**
     * Declared final so subclasses cannot bypass the task-root redirect.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this is the task root, the same intent is relaunched through ConnectionsLauncher
        // and this instance finishes. The status-bar tint and screen-shot setup below still run.
        if (isTaskRoot()) {
            AppLogger.logFine("MDMLauncherSequenceActivity.onCreate - it is taskroot", new Object[] {});
            Intent intent = getIntent();
            AppLogger.logFine("MDMLauncherSequenceActivity.onCreate - it is taskroot flags before=" + intent.getFlags(), new Object[] {});
            // Clears SINGLE_TOP, NEW_TASK, CLEAR_TOP and PREVIOUS_IS_TOP
            intent.setFlags(intent.getFlags() & 0xC9FFFFFF);
            AppLogger.logFine("MDMLauncherSequenceActivity.onCreate - it is taskroot flags after=" + intent.getFlags(), new Object[] {});
            ConnectionsLauncher.launch(this, intent);
            finish();
        }
        ViewTinter.tintStatusBar(getWindow());
        AppSettings settings = AppSettings.getInstance();
        settings.disableScreenShots(this); 
    }
    
    @Override
    protected boolean isValidState()
    {
        // Being the task root means onCreate has already redirected and finished.
        return !isTaskRoot();
    }

    @Override
    protected void onResume() {
        AppSettings settings = AppSettings.getInstance();
        // Logs are collected before super.onResume; SSO validation and screen-shot blocking run
        // after it.
        settings.collectLogsIfNeeded(this);
        super.onResume();
        
        settings.validateSsoSession(this);
        
        settings.disableScreenShots(this); 
        settings.setScreenShotAllowed(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Screen shots are allowed again while this activity is not in front; onResume turns them
        // off.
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
		
		if(name.equals("clipboard") || name.equals("clipboardEx")) 
		{
			ClipboardManager systemClipboardManager = (ClipboardManager)super.getSystemService("clipboard");
			Object systemClipboardManagerEx = null;
			// The extended clipboard service may not exist, so its lookup is guarded and a failure
			// leaves it null.
			try 
			{
				systemClipboardManagerEx = super.getSystemService("clipboardEx");
			} 
			catch (Exception e) 
			{
			}
			returnValue = MDM.instance().getCustomClipboardManager(name, this, systemClipboardManager, systemClipboardManagerEx);
		}
		
		// A null from the MDM, or any other service name, falls through to the platform lookup.
		if (returnValue == null) 
		{
			returnValue = super.getSystemService(name);
		}		
		
		return returnValue;
	} 
	

}
