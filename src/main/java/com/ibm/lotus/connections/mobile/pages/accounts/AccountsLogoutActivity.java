/*
 * Logs out off the UI thread and then relaunches the app's home activity. startLogout packs the
 * options into intent extras and starts this activity; onCreate then runs an AsyncTask whose
 * instance initializer reads those extras back. onPreExecute schedules a delayed progress dialog,
 * doInBackground saves and logs out the active account, optionally deletes it and reactivates
 * another, and onPostExecute dismisses the dialog and launches home. The extra keys written in
 * startLogout must match the keys read in the initializer.
 */
package com.ibm.lotus.connections.mobile.pages.accounts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.mdm.MDMActivity;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.galvonor.passcode.activities.PasscodeBaseActivity;

public class AccountsLogoutActivity extends MDMActivity implements PasscodeBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The task is created on the main thread in onCreate, so its initializer reads the intent
		// before execute() moves work to the background.
		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog progressDialog;
			private boolean explicitLogout;
			private boolean deleteAfterLogout;
			private long accountIdToRestore;

			{
				explicitLogout = getIntent().getBooleanExtra("explicitLogout",
						false);
				deleteAfterLogout = getIntent().getBooleanExtra("delete", false);
				// -1 means no account to restore; startLogout only writes this extra when
				// accountToRestore is non-null, so the default applies otherwise.
				accountIdToRestore = getIntent().getLongExtra("account", -1L);
			}

			@Override
			protected void onPreExecute() {
				Handler handler = new Handler();
				// Show the dialog only if the task hasn't finished after 1s
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A logout that finishes within 1000 ms shows no dialog and leaves
						// progressDialog null; the isFinishing check avoids showing it on a
						// closing activity.
						if (getStatus() != Status.FINISHED && !isFinishing()) {
							progressDialog = ProgressDialog.show(
									AccountsLogoutActivity.this, null,
									getString(R.string.logging_out), true,
									false);
						}
					}
				}, 1000);
			}

			@Override
			protected Void doInBackground(Void... params) {
				Account activeAccount = AccountManager2.getActiveAccount();
				// With no active account nothing is changed, yet onPostExecute still launches the
				// home activity.
				if (activeAccount != null) {
					// Unless remember-password is set, the account is saved with an empty password
					// before the logout call.
					if (!AccountManager2.isRememberPassword(activeAccount)) {
						activeAccount.setPassword("");
					}
					AccountManager2.updateAccount(activeAccount);
					AccountManager2.performLogout(false, explicitLogout);
					// Removal happens only after performLogout has run for the same account.
					if (deleteAfterLogout) {
						AccountManager2.removeAccount(activeAccount);
					}
					if (accountIdToRestore != -1) {
						Account accountToRestore = AccountManager2.findAccountById(accountIdToRestore);
						if (accountToRestore != null) {
							accountToRestore.setIsActive(true);
							AccountManager2.updateAccount(accountToRestore);
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Null when the delayed runnable never showed the dialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ConnectionsLauncher.launch(
						AccountsLogoutActivity.this,
						ConnectionsApplication.getHomeActivity());
			}
		}.execute();
	}

	/**
	 * Starts the logout activity, which performs the logout in a background
	 * task.
	 * 
	 * @param activity
	 *            the calling activity
	 * @param postNotification
	 *            passed on as the "postNotification" extra
	 * @param explicitLogout
	 *            Indicates if the user performed the logout
	 * @param deleteAfterLogout
	 *            If true then the account being logged out will be deleted
	 * @param accountToRestore
	 *            If not-null, this account will be set as active
	 */
	public static void startLogout(Activity activity,
			String postNotification, boolean explicitLogout,
			boolean deleteAfterLogout, Account accountToRestore) {

		Intent intent = new Intent(activity, AccountsLogoutActivity.class);
		intent.putExtra("postNotification", postNotification);
		intent.putExtra("explicitLogout", explicitLogout);
		intent.putExtra("delete", deleteAfterLogout);
		if (accountToRestore != null) {
			intent.putExtra("account", accountToRestore.getIdAsLong());
		}

		ConnectionsLauncher.launch(activity, intent);
	}
}
