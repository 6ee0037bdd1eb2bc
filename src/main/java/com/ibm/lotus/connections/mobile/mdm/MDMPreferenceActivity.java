/*
 * A preference screen that applies the same MDM rules as the other MDM activities. Screen shots
 * are blocked while it is resumed and allowed on pause, the status bar is tinted, logs are
 * collected and the SSO session is checked on resume, and clipboard lookups go to the MDM's custom
 * clipboard manager. Below Lollipop, it inflates AppCompat versions of five form widgets in place
 * of the platform ones. Runtime permission results are passed to EasyPermissions, whose grant and
 * deny callbacks are empty here.
 */
package com.ibm.lotus.connections.mobile.mdm;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;

import pub.devrel.easypermissions.EasyPermissions;

import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.mdm.MDM;

import java.util.List;

public class MDMPreferenceActivity extends PreferenceActivity implements EasyPermissions.PermissionCallbacks 
{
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
        // Logs are collected before super.onResume; SSO validation and screen-shot blocking follow
        // it.
        settings.collectLogsIfNeeded(this);
        super.onResume();
        
        settings.validateSsoSession(this);
        
        settings.disableScreenShots(this); 
        settings.setScreenShotAllowed(false);
    }
    
	@Override
	public View onCreateView(String name, Context contexto, AttributeSet attrs) {

		// On Lollipop and later, or for any other tag name, the platform inflation below is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if ("EditText".equals(name)) {
				// Each AppCompat widget is built with this activity as its context, not the
				// context passed in.
				AppCompatEditText edittext = new AppCompatEditText(this, attrs);
				return edittext;
			}
			if ("Spinner".equals(name)) {
				AppCompatSpinner spinner = new AppCompatSpinner(this, attrs);
				return spinner;
			}
			if ("CheckBox".equals(name)) {
				AppCompatCheckBox checkbox = new AppCompatCheckBox(this, attrs);
				return checkbox;
			}
			if ("RadioButton".equals(name)) {
				AppCompatRadioButton radiobutton = new AppCompatRadioButton(this, attrs);
				return radiobutton;
			}
			if ("CheckedTextView".equals(name)) {
				AppCompatCheckedTextView checkedtextview = new AppCompatCheckedTextView(this, attrs);
				return checkedtextview;
			}
		}

		return super.onCreateView(name, contexto, attrs);
	}
    
    @Override
    protected void onPause() {
        super.onPause();
        // Screen shots are allowed again once this screen is paused, and onResume blocks them
        // again.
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
			// The extended clipboard service may be absent on a device, so any exception from its
			// lookup just leaves it null.
			try 
			{
				systemClipboardManagerEx = super.getSystemService("clipboardEx");
			} 
			catch (Exception e) 
			{
			}
			returnValue = MDM.instance().getCustomClipboardManager(name, this, systemClipboardManager, systemClipboardManagerEx);
		}
		
		// When the MDM supplies no manager, or the name is not a clipboard name, the platform
		// service is returned.
		if (returnValue == null) 
		{
			returnValue = super.getSystemService(name);
		}		
		
		return returnValue;
	} 

	/**
	 * Empty, so granting permissions changes nothing on this screen.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {
	}

	/**
	 * Empty, so denied permissions are not reported to the user from here.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding the result lets EasyPermissions sort it and call the grant or deny callback
		// above.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
}
