package com.ibm.lotus.connections.mobile.pages.config;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.AccountType;
import com.ibm.lotus.connections.mobile.mdm.MDMFragmentActivity;
import com.ibm.lotus.connections.mobile.support.branding.BrandingResources;

/**
 * This activity is dedicated to displaying the EULA dialog and a corresponding splash screen immediately after it is
 * accepted.
 * 
 */
public class SplashScreenActivity extends MDMFragmentActivity implements EulaDialog.AcceptListener {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		// The chosen splash image and the splash delay both come from this account, so nothing is
		// shown without it.
		if (intent != null && intent.hasExtra("accountType")) { //Check if account information has been passed in. If it cant be found,
																//end this activity
			final AccountType accountType = intent.getParcelableExtra("accountType");

			//Sets the splash screen
			setContentView(R.layout.splash_screen);
			getWindow().setBackgroundDrawable(BrandingResources.getInstance().getBrandedDrawable(
					accountType.getSplashScreenImageAsInteger().intValue()));

			//Display EULA
			EulaDialog.show(this, false);
		} else {
			//The account could not be found, so we can't gather information on which splash screen to use
			setResult(RESULT_OK);
			// Finishes with RESULT_OK but no data intent; the accepted path returns the account in
			// its data, which lets a caller tell the two apart.
			finish();
		}

	}

	/**
	 * Called when the EULA has been accepted. Sets this activities result as RESULT_OK, and finishes the activity
	 */
	@Override
	public void onAccepted() {
		Intent intent = getIntent();
		// This can also run synchronously from EulaDialog.show inside onCreate, when the EULA was
		// accepted earlier.
		final AccountType accountType = intent.getParcelableExtra("accountType");

		//Wait out the splash screen timeout on a background thread
		AsyncTask loader = new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				return doSplashDelay((AccountType[]) params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onSplashDone((Boolean) result);
			}

			protected Boolean doSplashDelay(AccountType... params) {
				try {
					// The delay length comes from the account. An interrupt ends the wait early
					// and still reports success.
					Thread.sleep(params[0].getSplashScreenTimeoutAsLong());
				} catch (InterruptedException e) {
				}
				return true;
			}

			protected void onSplashDone(Boolean result) {
				Intent intent = new Intent();
				// The account is handed back to the caller in the result data.
				intent.putExtra("accountType", accountType);
				setResult(RESULT_OK, intent);
				finish();

			}
		};

		// onPostExecute runs on the UI thread, so setResult and finish happen there after the
		// delay.
		loader.execute(new AccountType[] { accountType });

	}

	/**
	 * Finishes with a distinct result code when the user backs out of the activity.
	 */
	@Override
	public void onBackPressed() {

		// 1001 is distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can detect
		// backing out.
		setResult(1001);
		finish();

	}

}
