/*
 * Shows a blocking notice while an MDM block or a stored device wipe is in effect, and checks
 * every two seconds until neither holds. onCreate sends the user straight to home when nothing is
 * blocked; otherwise it shows the passed message and, when the MDM agent offers a launch intent, a
 * button that opens the agent. onResume starts the polling and may start an AdminLoadTask for a
 * post-wipe restart, which reports back through the ProgressCallback methods using dialog id 9999.
 * When polling sees the block lifted, it sets relaunchPending and finishes, and onPause then
 * relaunches home; any other finish shuts the app down, unless back led to logout.
 */
package com.ibm.lotus.connections.mobile.mdm;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.pages.config.AdminLoadTask;
import com.ibm.lotus.connections.mobile.pages.config.ProgressCallback;
import com.ibm.lotus.connections.mobile.pages.config.ProgressTask;
import com.ibm.lotus.connections.mobile.pages.config.SettingsActivity;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

public class ApplicationStateNotificationActivity extends MDMActionBarActivity implements ProgressCallback {

	private final static String COPYRIGHT = 
			"Licensed Materials - Property of Example Vendor, 5724-S68, " +
			"Copyright Example Vendor 2015    " + 
			"All Rights Reserved. " + 
			"US Government Users Restricted Rights - Use, duplication or disclosure " +
			"restricted by GSA ADP Schedule Contract with Example Vendor";
	/**
	 * The admin load task started from onResume. While it is non-null, a later resume will not
	 * start a second one; onRefresh clears it.
	 */
	protected ProgressTask wipeTask = null;
	/**
	 * Starts as the intent extra, or the device_access_denied string when that is empty. Polling
	 * later replaces it with a newer, non-empty stored MDM message.
	 */
	protected String message = "";
	/**
	 * Set just before finish() once the block has lifted, so that onPause relaunches the home
	 * activity instead of shutting the app down.
	 */
	private boolean relaunchPending = false;
	/**
	 * Set when back leads to logout, so that onPause neither relaunches nor shuts down; onPause
	 * resets it.
	 */
	private boolean exitingToAccounts = false;
	/**
	 * cancelPoll nulls this handler and the runnable, and schedulePoll recreates them, so at most
	 * one poll chain runs between resume and pause.
	 */
	private Handler pollHandler = null;
	private Runnable pollTask = null;
	private TextView messageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		// Only a stored MDM block or a stored wipe keeps this screen. Otherwise home is launched
		// and the activity finishes before any views are looked up.
		if (AppSettings.getInstance().isMdmBlocked() || AppSettings.getInstance().isDeviceWipeStored()) {
			setContentView(R.layout.app_state_notification);
		} else {
			ConnectionsLauncher.launchHome(this);
			finish();
			return;
		}

		Button actionButton =  (Button)findViewById(R.id.action_button);
		messageView = (TextView) findViewById(R.id.notification_view);
		if (messageView != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				message =  extras.getString("com.ibm.app.state.msg.key");
			}
			// This check covers both a missing extra and an empty one. The text shown is the fixed
			// access-disabled heading, a blank line, and then this message.
			if (TextUtils.isEmpty(message)) {
				message = getString(R.string.device_access_denied);
			}
			messageView.setText(getString(R.string.accessDisabledApp_message)+"\n\n"+message);
		}

		actionButton.setText(R.string.launch_mdm_app);
		// The button becomes visible only when the agent provides a launch intent; otherwise it
		// keeps the visibility set in the layout.
		final Intent launchIntent = MDM.instance().getMDMAgentLaunchIntent(getApplicationContext());
		if (actionButton != null && launchIntent != null) {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					LotusUtils.startActivitySafely(v.getContext(), launchIntent);
				}
			});
		}

	}

	@Override
	public void showProgress(int id, Bundle data)
	{
		showDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		// The spinner cannot be cancelled, so it stays up for the whole admin load task until
		// onRefresh dismisses it.
		case 9999:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage(getString(R.string.loading));
			progress.setCancelable(false);
			dialog = progress;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int i, Dialog dialog, Bundle args)
	{
		super.onPrepareDialog(i, dialog, args);
		switch (i)
		{
		case 9999:
			// A progressMessage in the args replaces the loading text; without one, the dialog
			// keeps its current message.
			String progressMessage = args!=null ? args.getString("progressMessage") : null;
			if (progressMessage != null)
			{
				((ProgressDialog)dialog).setMessage(progressMessage);
			}		
			break;
		}
	}

	@Override
	public void onRefresh()
	{
		// After an admin load task, the block, wipe and post-wipe flags are stored again with
		// their current values, together with the current message.
		if (wipeTask != null && wipeTask instanceof AdminLoadTask) {
			AppSettings.getInstance().setMdmBlock(AppSettings.getInstance().isMdmBlocked(),message);
			AppSettings.getInstance().setDeviceWipe(AppSettings.getInstance().isDeviceWipeStored());
			AppSettings.getInstance().setPostWipeReenabled(AppSettings.getInstance().isPostWipeReenabled());
		}
		// Clearing the task lets a later resume start a new one. The dialog is dismissed by the
		// same id it was shown with.
		wipeTask = null;
		dismissDialog(9999);

	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Any pending intent held in settings is started each time this screen becomes visible.
		Intent pendingIntent = AppSettings.getInstance().getPendingIntent();
		if (pendingIntent != null) {
			LotusUtils.startActivitySafely(this, pendingIntent);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Polling starts before the upgrade check. If the block has already lifted, schedulePoll
		// finishes the activity at once.
		schedulePoll();

		Intent intent = getIntent();
		String upgradeApp = intent == null ? null : intent.getStringExtra("com.ibm.lotus.connections.mobile.upgradeAppExtra");
		AppLogger.logFine("%s, ApplicationState intent received with upgrade key %s", getClass().getSimpleName(), upgradeApp);
		if (intent!=null && !TextUtils.isEmpty(upgradeApp)) {
			AppLogger.logFine("ApplicationState upgrade app key is %s", upgradeApp);
			// Only the wipeData key starts the task, and only when post-wipe re-enable is on and a
			// wipe was requested. The flag is cleared before the task runs, so another resume will
			// not repeat it. Wipe status is shown unless the suppress extra is present at all.
			if ("wipeData".equalsIgnoreCase(upgradeApp)) {
				if (AppSettings.getInstance().isPostWipeReenabled() && DeviceAdministration.isWipeRequested()) {
					boolean showWipeStatus = intent.getStringExtra("com.ibm.lotus.connections.mobile.wipeDataSuppressPostWipeStatus") == null;
					if (wipeTask==null) {
						AppSettings.getInstance().setPostWipeReenabled(false);
						wipeTask = new AdminLoadTask(this,this,9999, showWipeStatus, false);
						wipeTask.execute((Void[])null);
					}
				}
			}
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Polling stops whenever the screen leaves the foreground and restarts in the next
		// onResume.
		cancelPoll();
		if(isFinishing()) {
			if (exitingToAccounts) {
				exitingToAccounts = false;
			} else if (relaunchPending) {
				relaunchPending = false;
				ConnectionsLauncher.launch(this, ConnectionsApplication.getHomeActivity());
			} else {
				ConnectionsLauncher.shutdown(this);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back leads to logout only when an MDM block is stored and no remote wipe has happened;
		// exitingToAccounts then keeps onPause from shutting the app down.
		if( !AppSettings.getInstance().isRemoteWiped()
				&& AppSettings.getInstance().isStoredMdmBlock()) {
			exitingToAccounts = true;
			AccountManager2.launchLogout(this, false);
		} else {
			super.onBackPressed(); 
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		switch (item.getItemId())
		{
		case R.id.menu_settings:
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingsIntent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.account_settings_menu, menu);
		// The menu is shown only if the inflated account menu has at least one visible item.
		return menu.hasVisibleItems();
	}

	/**
	 * Returns true once neither the MDM block nor a stored wipe holds. While still blocked, it
	 * picks up a changed, non-empty stored message and shows it alone on the UI thread, then
	 * returns false.
	 */
	public boolean prepareFloatingMenu()
	{
		boolean blocked=AppSettings.getInstance().isMdmBlocked() || AppSettings.getInstance().isDeviceWipeStored();
		if (!blocked) {
			// No longer blocked
			return true;
		}
		String newMessage = AppSettings.getInstance().getMdmMessage();
		if (!TextUtils.isEmpty(newMessage) && !newMessage.equals(message)) {
			message = newMessage;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (messageView != null && !TextUtils.isEmpty(message)) {
						messageView.setText(message);
					}
				}
			});
		}
		return false;
	}

	/**
	 * Schedules a poll while still blocked; otherwise marks a relaunch and finishes. The handler and runnable are created lazily
	 * because cancelPoll nulls them.
	 */
	private void schedulePoll() {
		// For example, if the block lifted while the screen was paused, the first check here
		// returns true, so no poll is posted and the activity finishes.
		if (!prepareFloatingMenu()) {
			if (pollHandler == null) {
				pollHandler = new Handler();
			}
			if (pollTask == null) {
				pollTask = new StatePollRunnable();
			}
			pollHandler.postDelayed(pollTask, 2000);
		} else {
			relaunchPending = true;
			finish();
		}
	}

	private void cancelPoll() {
		if (pollHandler != null) {
			// This removes only a pending run of the current runnable. Nulling both fields makes
			// the next schedulePoll build new ones.
			pollHandler.removeCallbacks(pollTask);
			pollHandler = null;
			pollTask = null;
		}
	}

	/**
	 * Runs on the handler created in onResume and reposts itself every 2000 ms until
	 * prepareFloatingMenu reports the block lifted.
	 */
	private class StatePollRunnable implements Runnable
	{
		@Override
		public void run()
		{
			if (prepareFloatingMenu()) {
				relaunchPending = true;
				finish();
			} else {
				pollHandler.postDelayed(this, 2000);
			}
		}

	}

}
