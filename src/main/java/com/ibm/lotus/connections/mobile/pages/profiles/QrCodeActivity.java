/*
 * Single-fragment screen whose only content is a ProfileQrCodeFragment.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;

public class QrCodeActivity extends SingleFragmentActivity {


	@Override
	protected Fragment createFragment() {
		return new ProfileQrCodeFragment();
	}
}
