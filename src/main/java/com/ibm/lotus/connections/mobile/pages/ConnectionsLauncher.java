/*
 * Acts as an invisible trampoline activity that routes launches of the app. An incoming intent
 * either wraps a target under Intent.EXTRA_INTENT, built by createLaunchIntent together with a
 * PendingIntent token that must come from this package, or carries a custom-scheme or web URI that
 * onNewIntent maps by path prefix to a feature launcher or URLLauncher. The chosen intent is
 * checked for extras that can be unmarshalled and then started, usually for a result. onResume
 * finishes the trampoline shortly after it comes back to the front. The static rootInstance lets a
 * later intent with nothing to route simply finish, and an ACTION_SHUTDOWN target ends the process
 * in onDestroy.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.mdm.MDMActivity;
import com.ibm.lotus.connections.mobile.pages.activities.ActivitiesLauncher;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamsLauncher;
import com.ibm.lotus.connections.mobile.pages.blogs.BlogsLauncher;
import com.ibm.lotus.connections.mobile.pages.bookmarks.BookmarksLauncher;
import com.ibm.lotus.connections.mobile.pages.communities.CommunitiesLauncher;
import com.ibm.lotus.connections.mobile.pages.contacts.ContactsLauncher;
import com.ibm.lotus.connections.mobile.pages.files.FilesLauncher;
import com.ibm.lotus.connections.mobile.pages.forums.ForumLauncher;
import com.ibm.lotus.connections.mobile.pages.news.UpdatesLauncher;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfilesLauncher;
import com.ibm.lotus.connections.mobile.pages.wikis.WikisLauncher;
import com.ibm.lotus.connections.mobile.support.FileUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;
import com.galvonor.passcode.PasscodeService;
import com.galvonor.passcode.activities.PasscodeBaseActivity;

public class ConnectionsLauncher extends MDMActivity implements
		PasscodeBaseActivity {

	/**
	 * A static slot shared by all instances. It is set when an intent is routed or restored from
	 * saved state, and onDestroy clears it only in the instance that holds it.
	 */
	private static ConnectionsLauncher rootInstance;
	/**
	 * True between onResume and onPause; the delayed finish posted in onResume reads it.
	 */
	private boolean resumed;

	/**
	 * Set by an ACTION_SHUTDOWN target so that onDestroy exits the process.
	 */
	private boolean shutdownRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Only a fresh start routes the intent. A recreated instance just restores whether it was
		// root, so the target is not started a second time.
		if (savedInstanceState == null) {
			onNewIntent(getIntent());
		} else {
			if (savedInstanceState.getBoolean("root", false)) {
				rootInstance = this;
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated instance can take back the static root slot.
		outState.putBoolean("root", rootInstance == this);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		// Present on intents built by createLaunchIntent; when it is absent, the data URI decides
		// the route.
		Intent launchIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);

		if (launchIntent == null) {
			// Get intent uri string
			String uri = intent.getDataString();
			// A link may arrive as a string extra instead of as data. It is moved into the data so
			// the forwarded copies carry it.
			if (uri == null) {
				uri = intent
						.getStringExtra("com.ibm.lotus.connections.mobile.ibmscp");
				intent.removeExtra("com.ibm.lotus.connections.mobile.ibmscp");
				if (uri != null)
					intent.setData(Uri.parse(uri));
			}

			if (uri != null
					&& uri.startsWith("ibmscp://com.ibm.connections")) {
				// arg is the path after the fixed prefix; for example, a remainder of /files/123
				// selects FilesLauncher.
				String arg = uri.substring("ibmscp://com.ibm.connections"
						.length());
				// Tested before the shorter /launch prefix below, which would also match it. This
				// route is refused when MDM forbids copying from outside the secure container.
				if (arg.startsWith("/launchconnectionslink")) {
					if (MDM.instance()
							.isMdmCopyFromOutsideSecureContainerAllowed()) {
						launchIntent = new Intent(intent);
						launchIntent.setComponent(new ComponentName(this,
								URLLauncher.class));
					} else {
						// Copy from external app disabled
						// Show toast and finish
						Toast.makeText(this,
								getString(R.string.import_data_denied),
								Toast.LENGTH_LONG).show();

						finish();

						return;
					}
				} else {
					// An unrecognised path leaves launchIntent null and falls through to the
					// default handling below.
					if (arg.startsWith("/launch")) {
						launchIntent = new Intent(intent);
						launchIntent.setComponent(new ComponentName(this,
								LotusConnections.class));
					} else if (arg.startsWith("/wikis")) {
						launchIntent = new Intent(intent);
						launchIntent.setComponent(new ComponentName(this,
								WikisLauncher.class));
					} else if (arg.startsWith("/updates")) {
						launchIntent = new Intent(intent);
						launchIntent.setComponent(new ComponentName(this,
								UpdatesLauncher.class));
					} else if (arg.startsWith("/bookmarks")) {
						launchIntent = new Intent(intent);
						launchIntent.setComponent(new ComponentName(this,
								BookmarksLauncher.class));
					} else if (arg.startsWith("/files")) {
						launchIntent = new Intent(intent);
						launchIntent.setComponent(new ComponentName(this,
								FilesLauncher.class));
					} else if (arg.startsWith("/profiles")) {
						launchIntent = new Intent(intent);
						launchIntent.setComponent(new ComponentName(this,
								ProfilesLauncher.class));
					} else if (arg.startsWith("/contacts")) {
						launchIntent = new Intent(intent);
						launchIntent.setComponent(new ComponentName(this,
								ContactsLauncher.class));
					} else if (arg.startsWith("/activities")) {
						launchIntent = new Intent(intent);
						launchIntent.setComponent(new ComponentName(this,
								ActivitiesLauncher.class));
					} else if (arg.startsWith("/activitystreams/")) {
						launchIntent = new Intent(intent);
						launchIntent.setComponent(new ComponentName(this,
								ActivityStreamsLauncher.class));
					} else if (arg.startsWith("/blogs")) {
						launchIntent = new Intent(intent);
						launchIntent.setComponent(new ComponentName(this,
								BlogsLauncher.class));
					} else if (arg.startsWith("/communities")) {
						launchIntent = new Intent(intent);
						launchIntent.setComponent(new ComponentName(this,
								CommunitiesLauncher.class));
					} else if (arg.startsWith("/forums")) {
						launchIntent = new Intent(intent);
						launchIntent.setComponent(new ComponentName(this,
								ForumLauncher.class));
					}
				}
			} else if (uri != null && URLUtil.isNetworkUrl(uri)) {
				launchIntent = new Intent(intent);
				launchIntent.setComponent(new ComponentName(this,
						URLLauncher.class));
			}

			// When there is nothing to route and a launcher instance is already running, this
			// extra instance just closes. Otherwise the registered home activity is started.
			if (launchIntent == null) {
				if (rootInstance != null) {
					finish();
					return;
				} else {
					launchIntent = new Intent(this,
							ConnectionsApplication.getHomeActivity());
				}
			}

		} else {
			// A shutdown request ends routing here, and onDestroy then exits the process.
			if (Intent.ACTION_SHUTDOWN.equals(launchIntent.getAction())) {
				shutdownRequested = true;
				finish();
				return;
			}
			// Only an intent built by createLaunchIntent of this app is started.
			PendingIntent token = intent.getParcelableExtra("launchToken");
			// createLaunchIntent attaches a PendingIntent whose creator package names the app that
			// built it. A missing token, or one from another package, ends the activity without
			// starting anything.
			if (token == null
					|| !getPackageName().equals(token.getCreatorPackage())) {
				finish();
				return;
			}
		}

		// Reached only once a target exists. It marks this instance as root for later intents and
		// for saved state.
		rootInstance = this;

		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		// check that the extras can be unmarshalled
		try {
			Bundle tmp = launchIntent.getExtras();
			if (tmp != null) {
				// Reading any key forces the bundle to unmarshal, so a BadParcelableException
				// appears here instead of in the target activity.
				tmp.getBoolean("xxxxxxxxxxxxxxx_parcelable_check");
			}

		} catch (BadParcelableException bpe) {
			AppLogger.logFine(
					"ConnectionsLauncher.onNewIntent - Problem unmarshalling extras "
							+ " intent=" + launchIntent, new Object[0]);
			// Retries with the app's class loader. If that also fails, the home activity is
			// started without the extras.
			launchIntent.setExtrasClassLoader(ConnectionsApplication.class
					.getClassLoader());
			try {
				Bundle tmp = launchIntent.getExtras();
				tmp.getBoolean("xxxxxxxxxxxxxxx_parcelable_check");
				AppLogger
						.logFine(
								"ConnectionsLauncher.onNewIntent - Unmarshal problem resolved",
								new Object[0]);
			} catch (BadParcelableException bpe2) {
				AppLogger
						.logFine(
								"ConnectionsLauncher.onNewIntent - Nested problem unmarshalling extras intent",
								new Object[0]);
				launchIntent = new Intent(this, ConnectionsApplication.getHomeActivity());
			}
		}

		// An intent with FLAG_ACTIVITY_FORWARD_RESULT must be started with plain startActivity,
		// because Android rejects that flag together with a result request. Any other target is
		// started for a result with request code 0.
		if ((launchIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) == Intent.FLAG_ACTIVITY_FORWARD_RESULT) {
			LotusUtils.startActivitySafely(this, launchIntent);
		} else {
			LotusUtils.startActivityForResultSafely(this, launchIntent, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// If there is no result back from the intent onResume will be called
		// shortly after. Finish this activity if that is the case.
		Handler timedFinish = new Handler();
		// Runs 100 ms after resuming. If onPause has not cleared resumed in that time, this
		// trampoline is in front again and finishes.
		timedFinish.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (resumed) {

					if (AccountManager2.getActiveAccount() != null) {
						FileUtils.clearAccountFiles(AccountManager2
								.getActiveAccount());
					}

					finish();

					// If a result wasn't received, do not call user activity if
					// the passcode dialog is in effect.
					PasscodeService p = PasscodeService.getInstance();
					if (p != null)
						p.notifyUserActivity();
				}
			}
		}, 100);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		// Only the holder clears the static slot, so destroying an older instance does not drop a
		// newer root.
		if (rootInstance == this) {
			rootInstance = null;
		}
		super.onDestroy();

		if (shutdownRequested) {
			// The exit comes after super.onDestroy so the activity's own teardown completes first.
			System.exit(0);
		}
	}

	public static void shutdown(Context context) {
		// Routed through the launcher like any other target; onNewIntent recognises
		// ACTION_SHUTDOWN.
		launch(context, new Intent(Intent.ACTION_SHUTDOWN));
	}

	public static void launchHome(Context context) {
		launch(context, LotusConnections.class);
	}

	public static void launch(Context context, Class<?> clazz) {
		launch(context, new Intent(context, clazz));
	}

	public static void launch(Context context, Intent intent) {
		context.startActivity(createLaunchIntent(context, intent));
	}

	/**
	 * Marks an intent as already passed through the launcher stack, so that a redirect receiving
	 * it back (LauncherRedirectActivity.isStackAppendRequested) returns it as it is.
	 */
	public static Intent appendIBMSCP(Context context, Intent intent) {
		// Works on a copy, so the caller's intent keeps its original extras.
		Intent appended = new Intent(intent);
		appended.putExtra("ibmscp.stackAppendKey", "ibmscp.stackAppendKey");
		return appended;
	}

	public static Intent createLaunchIntent(Context context, Intent intent) {
		// CLEAR_TOP with SINGLE_TOP sends the intent to a running ConnectionsLauncher through
		// onNewIntent instead of stacking a new one.
		Intent launcher = new Intent(context, ConnectionsLauncher.class);
		launcher.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		launcher.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		launcher.putExtra(Intent.EXTRA_INTENT, intent);
		// The broadcast PendingIntent is not sent here. It only proves the creating package to
		// onNewIntent, and FLAG_IMMUTABLE stops others from filling it in.
		launcher.putExtra("launchToken", PendingIntent.getBroadcast(context, 0,
				new Intent("com.ibm.lotus.connections.mobile.launchToken"), PendingIntent.FLAG_IMMUTABLE));
		return launcher;
	}

}
