/*
 * Lazily created shared entry point for fingerprint checks. It shows the fingerprint dialog
 * fragment through a FragmentManager and answers whether a sensor exists and whether enrollment is
 * still needed. Both authenticate overloads end in showAuthDialog, which looks the fragment up by
 * a fixed tag so that an existing one is reused instead of duplicated.
 */
package com.pelrara.android.common;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

public class FingerprintAuthenticator {
	
	private static FingerprintAuthenticator instance;
	
	public static FingerprintAuthenticator getInstance() {
		if (instance == null) {
			instance = new FingerprintAuthenticator();
		}
		return instance;
	}
	
	public void authenticate(final FragmentManager fm, final FingerprintManagerCompat.CryptoObject crypto, final FingerprintManagerCompat.AuthenticationCallback authCallback) {
		authenticate(fm, crypto, authCallback, 0);
	}
	
	public void authenticate(final FragmentManager fm, 
			final FingerprintManagerCompat.CryptoObject crypto, final FingerprintManagerCompat.AuthenticationCallback authCallback, final int fpManagerFlag) {
		showAuthDialog(fm, crypto, authCallback, 0, null);
	}
	
	public void showAuthDialog(final FragmentManager fm, final FingerprintManagerCompat.CryptoObject crypto, 
			FingerprintManagerCompat.AuthenticationCallback authCallback, int flag, CancellationSignal.OnCancelListener cancelListener) {
		DialogFragment newFragment = (DialogFragment) fm.findFragmentByTag("FingerprintAuthenticationDialogFragment");
		
		// A fragment found by tag is reused as is and keeps the crypto object and callbacks it was
		// created with.
		if (null == newFragment) {
			newFragment = FingerprintDialogFragment.newInstance(crypto, flag, cancelListener, authCallback);
		}
		
		if (!newFragment.isAdded()) {
			newFragment.show(fm, "FingerprintAuthenticationDialogFragment");
		}
	}
	
	public boolean needsEnrollment(Context context) {
		// Without hardware this returns false, so callers get true only when a sensor exists and
		// no fingerprint is enrolled.
		if (isHardwareDetected(context)) {
			FingerprintManagerCompat fpManager = FingerprintManagerCompat.from(context);
			return !fpManager.hasEnrolledFingerprints();
		} else {
			return false;
		}
	}
	
	public boolean isHardwareDetected(Context context) {
		return FingerprintManagerCompat.from(context).isHardwareDetected();
	}
}
