/*
 * Dialog that runs one fingerprint scan while it is resumed and reports the outcome to a
 * caller-supplied callback. onResume either shows the enroll prompt or resets the hint and starts
 * listening with a fresh CancellationSignal, and onPause cancels that signal. The inner
 * FingerprintAuthCallback receives platform results and updates the icon and status text. It then
 * forwards errors and success to authCallback after a short delay so the user sees the feedback.
 * The paused flag is set before cancelling, and errors that arrive while it is set are neither
 * shown nor forwarded.
 */
package com.pelrara.android.common;

import android.app.DialogFragment;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.VisibleForTesting;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrara.android.common.CommonResources.ColorRes;
import com.pelrara.android.common.CommonResources.DrawableRes;
import com.pelrara.android.common.CommonResources.IdRes;
import com.pelrara.android.common.CommonResources.LayoutRes;
import com.pelrara.android.common.CommonResources.LogMessage;

public class FingerprintDialogFragment extends DialogFragment {
	
	private Button cancelButton;
	private Button settingsButton;
	private View fingerprintContainer;
	
	private ImageView fingerprintIcon;
	private TextView statusText;
	
	private FingerprintManagerCompat.CryptoObject cryptoObject;
	private FingerprintManagerCompat fingerprintManager;
	private CancellationSignal cancellationSignal;
	private FingerprintManagerCompat.AuthenticationCallback authCallback;
	private CancellationSignal.OnCancelListener cancelListener;
	/**
	 * True from onPause until the next startListening; FingerprintAuthCallback reads it to drop
	 * errors that follow a cancel.
	 */
	private boolean paused;
	
	public static FingerprintDialogFragment newInstance(FingerprintManagerCompat.CryptoObject crypto, int fpManagerFlag, 
			CancellationSignal.OnCancelListener cancelListener, FingerprintManagerCompat.AuthenticationCallback authCallback) {
		FingerprintDialogFragment fpFrag = new FingerprintDialogFragment();
		fpFrag.setCancelListener(cancelListener);
		fpFrag.setCryptoObject(crypto);
		fpFrag.setAuthCallback(authCallback);
		
		return fpFrag;
	}
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		//retain the fragment so it doesn't get destroyed on orientation changes
		this.setRetainInstance(true);
		this.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
	}

	@Override
	public void onDestroyView() {
		// With the dismiss message cleared, the dialog closing during view teardown does not
		// notify the fragment, so a retained instance is not removed when its view is recreated.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.fingerprint_dialog_container, container, false);
        
		fingerprintIcon	= (ImageView) view.findViewById(IdRes.fingerprint_icon);
        statusText = (TextView) view.findViewById(IdRes.fingerprint_status);
        
        cancelButton = (Button) view.findViewById(IdRes.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reports an error to the caller's callback, then dismisses; stopping the scan is
				// left to onPause as the fragment is removed.
				authCallback.onAuthenticationError(0, "");
				dismiss();
			}
        });
        
        settingsButton = (Button) view.findViewById(IdRes.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LotusUtils.startActivitySafely(v.getContext(), 
	    				new Intent(Settings.ACTION_SECURITY_SETTINGS));
			}
        });
        
        fingerprintContainer = view.findViewById(IdRes.fingerprint_container);
        fingerprintContainer.setVisibility(View.VISIBLE);
        
        // Back presses and outside taps cannot close the dialog, so it ends only through the
        // buttons or the authentication callbacks.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Checked on every resume, so enrolling in settings and coming back starts listening
		// without recreating the dialog.
		if (FingerprintAuthenticator.getInstance().needsEnrollment(getActivity())) {
			showEnroll();
		} else {
			resetHint();
			startListening();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopListening();
	}
	
	/**
	 * Hides the settings button and restores the hint text and colour; unlike resetHintRunnable,
	 * it leaves the icon alone.
	 */
	public void resetHint() {
		settingsButton.setVisibility(View.GONE);
		statusText.setTextColor(
    			statusText.getResources().getColor(
    					ColorRes.hint_color));
		statusText.setText(
    			statusText.getResources().getString(LogMessage.fingerprint_hint));
	}

    public void showError(CharSequence error) {
        fingerprintIcon.setImageResource(
                DrawableRes.ic_fingerprint_error);
        statusText.setText(error);
        statusText.setTextColor(
                statusText.getResources().getColor(ColorRes.warning_color));
        // Removing the pending reset first restarts the 1600 ms timer, so after a run of errors
        // the last one stays visible for the full time.
        statusText.removeCallbacks(resetHintRunnable);
        statusText.postDelayed(resetHintRunnable, 1600);
    }

    public void showSuccess() {
    	// Cancels any pending reset so the error hint cannot overwrite the success state before
    	// the dialog closes 1300 ms later.
    	statusText.removeCallbacks(resetHintRunnable);
        fingerprintIcon.setImageResource(
                DrawableRes.ic_fingerprint_success);
        statusText.setTextColor(
                statusText.getResources().getColor(ColorRes.success_color));
        statusText.setText(
                statusText.getResources().getString(LogMessage.fingerprint_success));
        fingerprintIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                // State loss is allowed because the activity may already have saved its state by
                // the time this runs.
                dismissAllowingStateLoss();
            }
        }, 1300);
    }
    
    public void showEnroll() {
    	// Only the text and button change here; the icon and colour stay as they were, and no scan
    	// is started.
    	statusText.setText(LogMessage.fingerprint_enroll);
    	settingsButton.setVisibility(View.VISIBLE);
    }
    
    @VisibleForTesting
    Runnable resetHintRunnable = new Runnable() {
        @Override
        public void run() {
        	statusText.setTextColor(
        			statusText.getResources().getColor(
        					ColorRes.hint_color));
        	statusText.setText(
        			statusText.getResources().getString(LogMessage.fingerprint_hint));
            fingerprintIcon.setImageResource(DrawableRes.ic_fp_40px);
        }
    };
	
	private void startListening() {
		// The manager is created once and reused across resumes, but the CancellationSignal below
		// is new each time because a cancelled signal stays cancelled.
		if (fingerprintManager == null) {
			fingerprintManager = FingerprintManagerCompat.from(getActivity());
		}
		
		paused = false;
		cancellationSignal = new CancellationSignal();
        if (cancelListener != null) {
        	cancellationSignal.setOnCancelListener(cancelListener);
        }
        
        fingerprintManager.authenticate(cryptoObject, 0 /* flags */, cancellationSignal, new FingerprintAuthCallback(), null /* handler */);
	}
	
	private void stopListening() {
		paused = true;
        // Null until the first startListening, for example when the first resume showed the enroll
        // prompt instead.
        if (cancellationSignal != null) {
        	cancellationSignal.cancel();
        }
	}
	
	public void setCancelListener(CancellationSignal.OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}
	
	public void setCryptoObject(FingerprintManagerCompat.CryptoObject cryptoObject) {
		this.cryptoObject = cryptoObject;
	}
	
	public void setAuthCallback(FingerprintManagerCompat.AuthenticationCallback authCallback) {
		this.authCallback = authCallback;
	}
	
	/**
	 * Bridges platform results to the dialog UI and then on to the caller's authCallback.
	 */
	class FingerprintAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {
        /**
         * Called when a recoverable error has been encountered during authentication. The help
         * string is provided to give the user guidance for what went wrong, such as
         * "Sensor dirty, please clean it."
         * @param helpMsgId An integer identifying the error message
         * @param helpString A human-readable string that can be shown in UI
         */
		@Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        	// Recoverable problems reuse the error display; nothing is forwarded to authCallback,
        	// and the scan keeps running.
        	showError(helpString);
        }

        /**
         * Called when an unrecoverable error has been encountered and the operation is complete.
         * No further callbacks will be made on this object.
         * @param errorCode An integer identifying the error message
         * @param errString A human-readable error string that can be shown in UI
         */
		@Override
        public void onAuthenticationError(final int errorCode, CharSequence errString) {
        	// Errors arriving after stopListening has set paused are dropped without any UI change
        	// or forwarding.
        	if (!paused) {
        		showError(errString);
	        	final CharSequence errStr = errString;
	        	// The delay matches the error display time. Only a lockout also closes the dialog;
	        	// other errors leave it open with no scan running.
	        	new Handler().postDelayed(new Runnable() {
					public void run() {
						authCallback.onAuthenticationError(errorCode, errStr);
						if (FingerprintManager.FINGERPRINT_ERROR_LOCKOUT == errorCode) {
							FingerprintDialogFragment.this.dismissAllowingStateLoss();
						}
					}
	        	}, 1600);
        	}
        }

        /**
         * Called when a fingerprint is recognized.
         * @param result An object containing authentication-related data
         */
		@Override
        public void onAuthenticationSucceeded(final FingerprintManagerCompat.AuthenticationResult result) {
			showSuccess();
        	// 1300 ms matches the dismiss delay in showSuccess, so the caller learns of success as
        	// the dialog closes.
        	new Handler().postDelayed(new Runnable() {
				public void run() {
					authCallback.onAuthenticationSucceeded(result);
				}
        	}, 1300);
        }

        /**
         * Called when a fingerprint is valid but not recognized.
         */
		@Override
        public void onAuthenticationFailed() {
			// A valid but unrecognized finger only shows a message; authCallback is not told, and
			// the scan continues.
			showError(
	    			getActivity().getResources().getString(
	    					LogMessage.fingerprint_not_recognized));
        }
    }
}
