/*
 * Base activity for configuration screens that shows progress and alerts and keeps that state
 * across recreation. Progress appears as an IndeterminateProgressOverlay when
 * ViewUtils.canDrawOverlays allows it, otherwise as a ProgressDialog built from
 * progressMessageRes. Cancelling either indicator, or calling dismissOverlay, sets cancelRequested
 * for subclasses to read. showAlert stores the message and shows managed dialog 1002, whose OK
 * button calls the onAlertDismissed hook. onSaveInstanceState hides a showing overlay and records
 * it, and onRestoreInstanceState and onResume show it again.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.auth.AuthHandlerBase;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragmentActivity;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.views.IndeterminateProgressOverlay;
import com.pelrara.android.common.logging.AppLogger;

public class ConfigureConnectionsBase  extends ActionBarFragmentActivity implements LogZipListener {

	private static final String COPYRIGHT =
		"Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
	
	/**
	 * Set by the cancel listeners and by dismissOverlay; saved and restored with the instance
	 * state.
	 */
	protected boolean cancelRequested;
	/**
	 * Text of alert dialog 1002; saved only when non-empty.
	 */
	protected String alertMessage;
	/**
	 * Created lazily by showProgress and reused after that.
	 */
	private ProgressDialog progressDialog;
	protected AuthHandlerBase authSession;
	protected Handler handler;
	/**
	 * String resource for the progress text. It is 0 until a subclass sets it, and it must be a
	 * valid resource before any progress dialog is built.
	 */
	protected int progressMessageRes = 0;
	/**
	 * True while an overlay must be shown again once the activity resumes.
	 */
	protected boolean overlayShowing = false;
	private IndeterminateProgressOverlay progressOverlay;
	/**
	 * Read only when dialog 1002 is first created; when true, a send-logs button is added.
	 */
	private boolean sendLogsEnabled = false; 

    @Override
    public boolean showsActionBar() { return false; }
    
    @Override
	protected boolean hasNavigationDrawer() {
		return false;
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cancelRequested, the overlay flag and the progress message are restored here, before
		// onRestoreInstanceState recreates a managed dialog 1001 with that message. It reads the
		// same keys again.
		cancelRequested = (savedInstanceState == null) ? false
                       : savedInstanceState.getBoolean("extra_cancel_requested", false);
		progressMessageRes = (savedInstanceState == null) ? 0 : savedInstanceState.getInt("progress_text", 0);
		this.overlayShowing = savedInstanceState != null ? savedInstanceState.getBoolean("overlay_showing", false) : false;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.config_account_menus, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean selected = true;
    	
    	switch(item.getItemId()) {
			case android.R.id.home: {
				this.onBackPressed();
				break;
    		}
    		case R.id.menu_settings : {
				Intent i = new Intent(this, SettingsActivity.class);
				this.startActivity(i);
				break;
			}
			default:
				selected = super.onOptionsItemSelected(item);
    	}
    	
    	return selected;
    }

    @Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		
    	Dialog dialog = null;
    	
    	switch(id) {
    		case 1001 :
    		{
    			ProgressDialog progress = new ProgressDialog(this);
    			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    			// The managed dialog is built once, so the message resource in effect at its first
    			// showing is kept afterwards.
    			progress.setMessage(this.getString(this.progressMessageRes));
    			progress.setCanceledOnTouchOutside(false);
    			// Back cancels the dialog and marks cancelRequested; touching outside does not.
    			progress.setCancelable(true);
    			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelRequested = true;
					}
				});
    			dialog = progress;
    			break;
    		}
    		case 1002 :
    		{
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setTitle(this.getString(R.string.app_name));
                // onPrepareDialog replaces this message on every later showing, because managed
                // dialogs are reused.
                builder.setMessage(alertMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onAlertDismissed();
                    }
                });
			    if(sendLogsEnabled) {
    			    builder.setNeutralButton(R.string.send_logs, new DialogInterface.OnClickListener() {
    				    public void onClick(DialogInterface dialog, int which) {
    					    // Starts the log zip, then runs the same dismissal hook as the OK
    					    // button.
    					    LogZipTask.createLogsZip();
    					    onAlertDismissed();
    				    }
    			    });
			    }
    			
    			dialog = builder.create();
    			break;
    		}
    	}
    	
    	return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	
    	super.onPrepareDialog(id, dialog);
    	
    	switch(id) {
	    	case 1002 :
	    		AlertDialog alert = (AlertDialog)dialog;
	    		alert.setMessage(alertMessage);
	    		break;
	    	default:
	    		
	    		break;
    	}    	
    }

    protected void showAlert(String message) {
    	alertMessage = message;
    	// The dialog is skipped while finishing, but alertMessage is still stored.
    	if(!this.isFinishing()) {
    		this.showDialog(1002);
    	}
    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);
		
		if (alertMessage != null && alertMessage.compareTo("") != 0) {
			outState.putString("alert_string", alertMessage);
		}
		
		outState.putInt("progress_text", progressMessageRes);
		outState.putBoolean("extra_cancel_requested", cancelRequested);
		// A showing overlay is hidden before the state is saved and is flagged both in the field
		// and in the bundle, so onRestoreInstanceState or onResume can show it again.
		if ( this.progressOverlay != null && this.progressOverlay.isShowing() ) {
			this.overlayShowing = true;
			this.progressOverlay.hide(this);
			outState.putBoolean("overlay_showing", true);
		}
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {
			alertMessage = savedInstanceState.getString("alert_string");
		}
		
		progressMessageRes = (savedInstanceState == null) ? 0
                : savedInstanceState.getInt("progress_text", 0);
        cancelRequested = (savedInstanceState == null) ? false
                        : savedInstanceState.getBoolean("extra_cancel_requested", false);
        // Reshows the overlay for a restored state. onResume may call onFinish again, but the
        // isShowing check keeps it from being shown twice.
        if ( savedInstanceState.getBoolean("overlay_showing", false) ) {
        	this.onFinish();
        }
	}
	
    /**
     * Hook for subclasses, run after the alert's OK or send-logs button.
     */
    protected void onAlertDismissed(){}

    /**
     * The activity itself, for code shared with fragment-hosted screens.
     */
    protected Activity getActivity() {
        return this;
    }

    /**
     * Screens that may only be shown to a signed-in user return true.
     */
    public boolean isLoginRequired() {
        return false;
    }
    
    protected void showProgress() {
        AppLogger.logFine("Starting to display progress dialog", new Object[0]);
        // The work is posted to the UI thread, so this may be called from a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When overlays can be drawn, the overlay is used instead of the dialog.
                if (ViewUtils.canDrawOverlays(ConfigureConnectionsBase.this)) {
                    onFinish();
                } else {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(ConfigureConnectionsBase.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        // The message is read only when the dialog is first built.
                        progressDialog.setMessage(ConfigureConnectionsBase.this.getString(progressMessageRes));
                        progressDialog.setCancelable(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                cancelRequested = true;
                            }
                        });
                    }

                    // Not shown again if it is already visible or the activity is finishing.
                    if (!ConfigureConnectionsBase.this.isFinishing() && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        });
    }
    
	/**
	 * Shows the overlay only while the activity is alive and overlays are allowed. The overlay is
	 * created once and reused.
	 */
	private void onFinish() {
		if(!this.isFinishing() && !this.isDestroyed()) {
			if( ViewUtils.canDrawOverlays(this) ) {
				if ( this.progressOverlay == null ) {
					this.progressOverlay = new IndeterminateProgressOverlay(this);
				}
				if ( !this.isFinishing() && !this.progressOverlay.isShowing() ) {
					this.progressOverlay.show(this);
				}
			}
		} else {
			AppLogger.logFine("Activity finishing. Not showing dialog",new Object[]{});
		}
	}
    
    public void hideProgress() {
        AppLogger.logFine("Starting to remove progress dialog", new Object[0]);
        runOnUiThread(new Runnable() {
            public void run() {
                // Both indicators are checked, since either one may be showing.
                if (isProgressShowing()) {
                    progressDialog.dismiss();
                }
                if (isOverlayShowing()) {
                    progressOverlay.hide(ConfigureConnectionsBase.this);
                }
            }
        });
    }
    
    protected void cancelProgress() {
    	if(isProgressShowing()) {
    		// Unlike dismiss, cancel runs the cancel listener, so cancelRequested becomes true.
    		progressDialog.cancel();
    	}
    }
    
    protected boolean isProgressShowing() {
    	return progressDialog != null && progressDialog.isShowing();
    }
    
    protected boolean isOverlayShowing() {
		return progressOverlay != null && progressOverlay.isShowing();
	}
	/**
	 * Empty LogZipListener callbacks that subclasses may override.
	 */
	@Override
	public void onZipStarted() {
	}

	@Override
	public void onZipCreated(String zipPath) {
	}

	/**
	 * Returns true only when an overlay was showing. Hiding it also counts as a cancel request and
	 * clears the pending reshow flag.
	 */
	public boolean dismissOverlay() {
		boolean dismissed = false;
		if(this.isOverlayShowing()) {
			this.progressOverlay.hide(this);
			this.cancelRequested = true;
			this.overlayShowing = false;
			dismissed = true;
		}
		return dismissed;
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		if ( this.overlayShowing ) {
			// The flag is cleared first, so each recorded save leads to one reshow.
			this.overlayShowing = false;
			this.onFinish();
		}
	}
}
