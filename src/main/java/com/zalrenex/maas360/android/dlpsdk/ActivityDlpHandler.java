/*
 * Applies the data protection policy to activities: lifecycle hooks set or clear FLAG_SECURE and
 * run the rooted-device check, service lookups get clipboard, notification and print proxies,
 * outgoing intents are filtered, and text-selection menus are trimmed. Every method reads
 * DlpPolicy.getInstance() at call time instead of caching it, so a policy built or changed later
 * takes effect at the next callback. With no policy, intents pass through unchanged, menus and
 * windows are left alone, and only the screenshot and rooted checks log or skip.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.zalrenex.maas360.android.dlpsdk.localization.LocalizedStrings;
import com.zalrenex.maas360.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-activity state, so one shared instance serves every activity that delegates to it.
 */
public class ActivityDlpHandler {
	private static final String TAG = ActivityDlpHandler.class.getSimpleName();

	/**
	 * Created eagerly during class initialization, so getInstance never returns null, unlike
	 * DlpPolicy.getInstance().
	 */
	private static final ActivityDlpHandler sharedInstance = new ActivityDlpHandler();

	public static ActivityDlpHandler getInstance() {
		return sharedInstance;
	}

	/**
	 * Screenshot enforcement needs both a policy and its auto-enforce flag, while the rooted check
	 * runs regardless, because handleRootedDeviceRestriction does its own null check.
	 */
	public void onCreate(Activity activity) {
		if (DlpPolicy.getInstance() != null
				&& DlpPolicy.getInstance().getPolicyAutoEnforceInfo()
						.shouldAutoEnforceRestrictScreenshot()) {
			enforceRestrictScreenshot(activity);
		}
		handleRootedDeviceRestriction(activity.getApplicationContext());
	}

	/**
	 * Repeats the onCreate checks on every resume, so a policy changed while the activity was in
	 * the background is applied on return.
	 */
	public void onResume(Activity activity) {
		if (DlpPolicy.getInstance() != null
				&& DlpPolicy.getInstance().getPolicyAutoEnforceInfo()
						.shouldAutoEnforceRestrictScreenshot()) {
			enforceRestrictScreenshot(activity);
		}
		handleRootedDeviceRestriction(activity.getApplicationContext());
	}

	/**
	 * Callers must already have checked that DlpPolicy.getInstance() is non-null. The else branch
	 * matters: turning the restriction off clears a FLAG_SECURE set on an earlier resume.
	 */
	private void enforceRestrictScreenshot(Activity activity) {
		if (DlpPolicy.getInstance().isRestrictScreenshot()) {
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	public void onUserInteraction(Activity activity) {

	}

	/**
	 * Returns a proxy only for the clipboard names, the notification service or the print service,
	 * and only when the platform returned a real object; any other case yields null, which the
	 * caller treats as "use the original service". The print proxy gets the activity itself, while
	 * the others get the application context.
	 */
	public Object getSystemService(final Object objectReturned,
			final Activity activity, final String name) {
		if (objectReturned != null) {
			if (name.equals(Context.CLIPBOARD_SERVICE)
					|| name.equals("clipboardEx")) {
				return SystemServiceProxy.getClipboardManager(
						activity.getApplicationContext(), objectReturned,
						CopyPasteRestrictChecker.getInstance(), name);
			} else if (name.equals(Context.NOTIFICATION_SERVICE)) {
				return SystemServiceProxy.getNotificationManagerEx(
						activity.getApplicationContext(), objectReturned, name);
			}else if (name.equals(Context.PRINT_SERVICE)) {
				return SystemServiceProxy.getPrintManagerEx(
						activity, objectReturned, name);
			}
		}
		return null;
	}

	/**
	 * This is a common method to filter the intents based on package filtering
	 * conditions of data protection.
	 * 
	 * @param context
	 *            of the caller.
	 * @param intents
	 *            Array of intents which needs to processed.
	 * @return The filtered intents array.
	 */
	public Intent[] filterIntents(final Context context, final Intent[] intents) {

		// A missing policy, a null array and an empty array all return the input unchanged and all
		// log the same message.
		if (DlpPolicy.getInstance() == null || intents == null
				|| intents.length == 0) {
			AppLogger.debug(TAG, "DLP SDK instance null.");
			return intents;
		}

		final List<Intent> processedIntentList = new ArrayList<Intent>();
		// processIntent returning null drops that intent. For example, three intents with one
		// dropped yield a two-element array, in the original order.
		for (final Intent currentIntent : intents) {
			final Intent processedIntent = MaaS360DLPSDKUtils.processIntent(
					context, currentIntent);
			if (processedIntent != null) {
				// Only a DlpApplication caller gets FLAG_ACTIVITY_NEW_TASK added; an activity
				// caller's intents keep their flags.
				if (context instanceof DlpApplication) {
					processedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				processedIntentList.add(processedIntent);
			}
		}

		// If every intent was dropped, the no-app handler runs once and null is returned;
		// MaaS360SecureActivity then starts nothing.
		if (processedIntentList.isEmpty()) {
			MaaS360DLPSDKUtils.handleNoAppFoundForIntent(context);
			return null;
		} else {
			return processedIntentList.toArray(new Intent[0]);
		}
	}

	/**
	 * This is a common method to filter the intent based on package filtering
	 * conditions of data protection.
	 * 
	 * @param context
	 *            of the caller.
	 * @param intent
	 *            intent which needs to processed.
	 * @return The filtered intent.
	 */
	public Intent filterIntent(final Context context, Intent intent) {

		// Same contract as filterIntents for one intent: null after processing triggers the no-app
		// handler and is returned, and no policy returns the intent untouched.
		if (DlpPolicy.getInstance() != null && intent != null) {
			intent = MaaS360DLPSDKUtils.processIntent(context, intent);
			if (intent == null) {
				MaaS360DLPSDKUtils.handleNoAppFoundForIntent(context);
			}else if(context instanceof DlpApplication){
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		} else {
			AppLogger.debug(TAG, "DLP SDK instance null.");
		}
		return intent;
	}

	/**
	 * All three conditions must hold before app data is wiped. Because of short-circuiting,
	 * isDeviceRooted is only called when the policy restricts rooted devices. The wipe repeats on
	 * each onCreate, onResume and onNewIntent while the conditions stay true.
	 */
	protected void handleRootedDeviceRestriction(Context context) {
		DlpPolicy currentPel = DlpPolicy.getInstance();
		if (currentPel != null) {
			if ((currentPel.isRestrictRootedDevice()
					&& MaaS360DLPSDKUtils.isDeviceRooted() && (currentPel
					.getPolicyAutoEnforceInfo()
					.shouldAutoEnforceRootedDeviceRestriction()))) {
				AppLogger.info(TAG,
						"Device rooted and restriction is on. Applying rooted device restriction.");
				MaaS360DLPSDKUtils.wipeAppData(context);
			}
		} else {
			AppLogger.info(TAG, "SDK not yet initialized.");
		}
	}

	/**
	 * Runs the same screenshot and rooted checks as onResume for an activity brought back with a
	 * new intent.
	 */
	public void onNewIntent(final Intent intent,Activity activity) {
		if (DlpPolicy.getInstance() != null
				&& DlpPolicy.getInstance().getPolicyAutoEnforceInfo()
						.shouldAutoEnforceRestrictScreenshot()) {
			enforceRestrictScreenshot(activity);
		}
		handleRootedDeviceRestriction(activity.getApplicationContext());
	}

	/**
	 * With no policy, the menu is left as it is. Share and web search items are matched by
	 * trimmed, upper-cased localized title, so case differences do not matter.
	 */
	public void onActionModeStarted(Menu menu,Activity activity) {
		if(DlpPolicy.getInstance() != null && DlpPolicy.getInstance().getPolicyAutoEnforceInfo().shouldAutoEnforceRestrictCopyPaste()){
		if(DlpPolicy.getInstance().isRestrictCopyPaste()){
			// The fallback titles are used when no localized string exists. They are upper-cased
			// but not trimmed, while item titles are both, so an item titled " share " becomes
			// "SHARE" and matches.
			final String shareString = LocalizedStrings.getShareString("share", "Share").toUpperCase();
			final String searchString = LocalizedStrings.getShareString("web_search", "Web Search").toUpperCase();
			
			final List<String> removeList = new ArrayList<String>();
			removeList.add(shareString);
			removeList.add(searchString);
			
			// Matches are collected first and removed afterwards, because removing while indexing
			// through the menu would shift later items down and skip one.
			List<MenuItem> menuItemsList = new ArrayList<MenuItem>();
			for (int i = 0; i < menu.size(); i++) {
				final MenuItem item = menu.getItem(i);
				if (removeList.contains(item.getTitle().toString().trim().toUpperCase())) {
					menuItemsList.add(item);
				}
			}
			for(MenuItem item:menuItemsList){
				menu.removeItem(item.getItemId());
			}
		}
		}
	}

	/**
	 * Unlike the two-argument form, this is an allow-list: any item whose title is not copy,
	 * paste, cut, select all or one of defaultMenuItems is removed. For example, defaultMenuItems
	 * ["Translate"] keeps those five and drops Share.
	 */
	public void onActionModeStarted(Menu menu,Activity activity,List<String> defaultMenuItems) {
		if(DlpPolicy.getInstance() != null && DlpPolicy.getInstance().getPolicyAutoEnforceInfo().shouldAutoEnforceRestrictCopyPaste()){
			if(DlpPolicy.getInstance().isRestrictCopyPaste()){
				// Titles come from platform string resources, so they follow the device locale
				// rather than fixed English text.
				final String copyString = activity.getString(android.R.string.copy).trim().toUpperCase();
				final String pasteString = activity.getString(android.R.string.paste).trim().toUpperCase();
				final String cutString = activity.getString(android.R.string.cut).trim().toUpperCase();
				final String selectAllString = activity.getString(android.R.string.selectAll).trim().toUpperCase();
				final List<String> allowedMenuItems = new ArrayList<String>();
				allowedMenuItems.add(copyString);
				allowedMenuItems.add(pasteString);
				allowedMenuItems.add(cutString);
				allowedMenuItems.add(selectAllString);
				// A null or empty list adds nothing, which leaves only the four platform edit
				// actions allowed.
				if(defaultMenuItems!=null && defaultMenuItems.size()>0){
					for(String menuItemString : defaultMenuItems){
						allowedMenuItems.add(menuItemString.trim().toUpperCase());
					}
				}
				List<MenuItem> menuItemsList = new ArrayList<MenuItem>();
				for (int i = 0; i < menu.size(); i++) {
					final MenuItem item = menu.getItem(i);
					if (allowedMenuItems.contains(item.getTitle().toString().trim().toUpperCase())==false) {
						menuItemsList.add(item);
					}
				}
				// Removal happens after the scan for the same index-shift reason as in the
				// two-argument overload.
				for(MenuItem item:menuItemsList){
					menu.removeItem(item.getItemId());
				}
			}
		}
	
	}	
	
}
