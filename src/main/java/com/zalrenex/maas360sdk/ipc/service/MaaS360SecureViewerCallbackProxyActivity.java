/*
 * Transparent, dimmed activity that handles one secure-viewer callback per launch, chosen by the
 * intent action: saving the document to the doc store, editing it, e-mailing it or sharing it.
 * Because it extends MaaS360SSOActivity, its own startActivity calls pass through that class's
 * intent filtering. The email path builds one explicit send intent per app returned by
 * queryEmailActivities and either opens the only one or shows an IntentChooser. The share path
 * hands the intents from buildShareIntents to the platform chooser. Any exception is logged and
 * shown as an error toast, and the activity finishes at the end unless the email chooser cleared
 * isFinished.
 */
package com.zalrenex.maas360sdk.ipc.service;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrenex.maas360.android.dlpsdk.DlpPolicy;
import com.zalrenex.maas360.android.dlpsdk.localization.LocalizedStrings;
import com.zalrenex.maas360.android.utilities.IntentChooser;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.android.utilities.MimeTypeUtils;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;
import com.zalrenex.maas360sdk.external.MaaS360SDK;
import com.zalrenex.maas360sdk.external.MaaS360SSOActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("InlinedApi")
public class MaaS360SecureViewerCallbackProxyActivity extends
		MaaS360SSOActivity {
	private static final String logTag = MaaS360SecureViewerCallbackReceiver.class
			.getSimpleName();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This stays true on every path except the multi-app email chooser, where finishing is
		// left to the chooser's onDismissed callback.
		boolean isFinished = true;
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		// An empty transparent root plus a 0.75 dim over the window behind makes the activity
		// appear as an overlay on top of the viewer.
		getWindow().getAttributes().dimAmount = 0.75f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(rootLayout);

		final Intent intent = getIntent();
		try {
			// Because the constant is compared against getAction, a null action simply falls
			// through to the unknown-intent branch.
			if ("com.zalrenex.maas360.android.secureviewer.SAVE_TO_DOCSTORE".equals(intent.getAction())) {
				AppLogger.info(logTag,
						"Received callback to save document from viewer");
				MaaS360SDK.saveDocumentToDocStore(this, intent.getData());
			} else if ("com.zalrenex.maas360.android.secureviewer.SECURE_EDIT".equals(intent
					.getAction())) {
				AppLogger.info(logTag,
						"Received callback to edit document from viewer");
				MaaS360SDK.editDocument(this, intent.getData());
			} else if ("com.zalrenex.maas360.android.secureviewer.EMAIL".equals(intent.getAction())) {
				AppLogger.info(logTag,
						"Received callback to email document from viewer");
				// The list may be null or empty, and either case leads to the no-apps toast below.
				final List<ResolveInfo> emailActivities = queryEmailActivities();
				final List<Intent> emailIntents = new ArrayList<Intent>();
				if (emailActivities != null && !emailActivities.isEmpty()) {
					for (ResolveInfo info : emailActivities) {
						// Each intent carries the document Uri as both its data and EXTRA_STREAM,
						// keeps the incoming MIME type, targets one activity explicitly and grants
						// read access to the Uri.
						Intent emailIntent = new Intent(Intent.ACTION_SEND,
								intent.getData());
						emailIntent.putExtra(Intent.EXTRA_STREAM,
								intent.getData());
						emailIntent.setType(intent.getType());
						emailIntent.setComponent(new ComponentName(
								info.activityInfo.packageName,
								info.activityInfo.name));
						emailIntent
								.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						// Mark intents aimed at the MaaS360 PIM app as coming
						// from the SDK
						if (MaaS360AppUtils
								.getMaaS360PIMPackageName(
										MaaS360SDK.getContext()
												.getMaaS360PackageName())
								.equals(info.activityInfo.packageName)) {
							emailIntent.putExtra("from_SDK", true);
						}
						emailIntents.add(emailIntent);
					}

					// With exactly one app, the intent is started directly and the activity
					// finishes below. With two or more apps, the chooser is shown instead.
					if (emailIntents.size() == 1) {
						AppLogger
								.info(logTag,
										"Only 1 app found to e-mail doc. Opening");
						startActivity(emailIntents.get(0));
					} else {
						// Clearing the flag keeps the final finish from closing the activity while
						// the chooser is still on screen.
						isFinished = false;
						AppLogger.info(logTag, "Showing chooser to e-mail doc");
						String appContainerPkgName = MaaS360SDK.getContext()
								.getMaaS360PackageName();
						IntentChooser.ChooserListener chooserListener = new IntentChooser.ChooserListener() {
							@Override
							public void onShown() {
							}

							@Override
							public void onItemSelected(
									IntentChooser.ChooserItem item) {
								// The launch goes through this activity's own startActivity, so
								// the chosen intent is filtered as well.
								MaaS360SecureViewerCallbackProxyActivity.this
										.startActivity(item.intent);
							}

							@Override
							public void onDismissed() {
								// Dismissing the chooser is what ends the activity on this path.
								finish();
							}
						};

						String title = LocalizedStrings.getString("email",
								"Email");

						IntentChooser.showChooser(
								MaaS360SecureViewerCallbackProxyActivity.this,
								emailIntents, title, chooserListener,
								appContainerPkgName);
					}
				} else {
					Toast.makeText(
							this,
							LocalizedStrings.getString("noEmailApps",
									"No e-mail apps found"), Toast.LENGTH_SHORT)
							.show();
				}
			} else if ("com.zalrenex.maas360.android.secureviewer.SHAREFILE".equals(intent.getAction())) {
		        final List<Intent> allShareIntents = buildShareIntents();
		        if ((allShareIntents.isEmpty())) {
		            Toast.makeText(this, LocalizedStrings.getString("noAppFound", "No application found to perform this action"), Toast.LENGTH_SHORT).show();
		            // Returning straight after finish skips the shared isFinished check at the end
		            // of onCreate.
		            finish();
		            return;
		        } else {
		            final String defaultTitle = LocalizedStrings.getString("chooseApp", "Choose App");
		            // The first intent becomes the chooser's target, and the rest are shown as
		            // extra options. For example, with 3 share intents the first one is the target
		            // and the remaining 2 go into EXTRA_INITIAL_INTENTS.
		            final Intent chooserIntent = Intent.createChooser(allShareIntents.remove(0), defaultTitle);
		            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allShareIntents.toArray(new Intent[allShareIntents.size()]));
		            startActivity(chooserIntent);
		        }
			} else {
				AppLogger.error(logTag,
						"Received unknown intent. Ignoring");
			}

		} catch (Exception e) {
			// Exceptions from any branch end up here, including SdkNotActivatedException from the
			// helpers or the MaaS360SDK calls. Whether the activity then finishes still depends on
			// isFinished.
			AppLogger.error(logTag, e, "Exception when processing secure viewer callback");
			Toast.makeText(
					this,
					LocalizedStrings.getString("error", "Error"),
					Toast.LENGTH_SHORT).show();
		}

		if (isFinished) {
			finish();
		}

	}

	/**
	 * Get a list of all the email apps
	 */
	private List<ResolveInfo> queryEmailActivities()
			throws SdkNotActivatedException {
		final PackageManager packageManager = getPackageManager();
		// The first query looks for activities that handle ACTION_SENDTO with a mailto URI, which
		// matches e-mail composers.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:some@emaildomain.com"));
		List<ResolveInfo> emailActivities = packageManager
				.queryIntentActivities(emailIntent, 0);

		// If nothing matched, a second query looks for apps that accept multiple attachments of
		// type message/rfc822.
		if (emailActivities == null || emailActivities.isEmpty()) {
			// Just in case the previous intent above failed, try this one too.
			Intent multi = new Intent(Intent.ACTION_SEND_MULTIPLE);
			multi.setType("message/rfc822");
			emailActivities = packageManager.queryIntentActivities(multi, 0);
		}

		// If doc-save isnt allowed, then we remove other apps from the list
		if (DlpPolicy.getInstance().getPolicyAutoEnforceInfo()
				.shouldAutoEnforceRestrictExport()
				&& !MaaS360SDK.getPolicy().isSaveAsAllowed()
				&& (emailActivities != null && !emailActivities.isEmpty())) {
			// When export restriction is auto-enforced and policy disallows Save As, only the PIM
			// app's activities are kept. They must also be exported, the app must be installed,
			// and secure e-mail must be configured. If any of these conditions is false, the list
			// comes back empty.
			final List<ResolveInfo> restrictedList = new ArrayList<ResolveInfo>();
			final String pimPackageName = MaaS360AppUtils
					.getMaaS360PIMPackageName(MaaS360SDK.getContext()
							.getMaaS360PackageName());
			final boolean isPimInstalled = MaaS360AppUtils.isValidPackageInstalled(
					getApplicationContext(), pimPackageName);
			final boolean isSecureEmailConfigured = MaaS360AppUtils
					.isSecureEmailConfigured(getApplicationContext());
			for (final ResolveInfo info : emailActivities) {
				if (pimPackageName.equals(info.activityInfo.packageName)
						&& isPimInstalled && isSecureEmailConfigured
						&& info.activityInfo.exported) {
					restrictedList.add(info);
				}
			}
			// The whole list is replaced, so the caller can receive an empty list and show the
			// no-apps toast.
			emailActivities = restrictedList;
		}
		return emailActivities;
	}

	/**
	 * Get a list of share intents
	 */
	private List<Intent> buildShareIntents()
			throws SdkNotActivatedException {
		final List<Intent> allShareIntents = new ArrayList<Intent>();
		// The value stays null when the SDK is not activated, and that null is what gets passed to
		// getMaaS360PIMPackageName.
		String packageName = null;
		try {
			packageName = MaaS360SDK.getContext().getMaaS360PackageName();
		} catch (SdkNotActivatedException sne) {
			// Ignored; the package name stays null
		}
		// Share targets in this package are left out by both branches below.
		final String selfPackage = MaaS360AppUtils
				.getMaaS360PIMPackageName(packageName);
		final Uri inputUri = getIntent().getData();
		// This template intent takes its type from the incoming intent and carries the Uri as
		// EXTRA_STREAM. Each matching app gets a copy of it bound with setPackage.
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(getIntent().getType());
		shareIntent.putExtra(Intent.EXTRA_STREAM, inputUri);

		final List<ResolveInfo> shareActivities = getPackageManager()
				.queryIntentActivities(shareIntent, 0);
		// Without share restriction, every resolved app except the PIM package receives a copy.
		if (!DlpPolicy.getInstance().getPolicyAutoEnforceInfo()
				.shouldAutoEnforceRestrictShare()) {
			for (final ResolveInfo info : shareActivities) {
				if (!info.activityInfo.packageName.equals(selfPackage)) {
					final Intent newShareIntent = new Intent(shareIntent);
					newShareIntent.setPackage(info.activityInfo.packageName);
					allShareIntents.add(newShareIntent);
				}
			}
		} else { // filter the list as per the white-listing available

			final Set<String> whitelistedApps = MaaS360SDK.getPolicy()
					.getWhiteListedApps();
			final Set<String> whitelistedDocs = MaaS360SDK.getPolicy()
					.getWhiteListedDocTypes();
			// The extension comes from the Uri's display name and is lower-cased. If it is null or
			// empty, it is derived from the MIME type instead.
			String extension = MimeTypeUtils.getNormalizedExtension(IntentChooser
					.getDisplayName(inputUri, this));
			if (extension != null) {
				extension = extension.toLowerCase();
			}
			if (TextUtils.isEmpty(extension)) {
				extension = MimeTypeUtils
						.getExtensionFromMimeType(shareIntent.getType());
			}
			// A null doc-type whitelist counts as not whitelisted.
			final boolean isDocTypeWhitelisted = whitelistedDocs == null ? false
					: whitelistedDocs.contains(extension);
			for (final ResolveInfo info : shareActivities) {
				// An app qualifies when it is not the PIM package, when either the document type
				// or the app itself is whitelisted, and when its activity is exported or belongs
				// to this app. For example, with the document's type off the list, only
				// whitelisted packages remain.
				if (!info.activityInfo.packageName.equals(selfPackage)
						&& (isDocTypeWhitelisted || whitelistedApps
								.contains(info.activityInfo.packageName))
						&& (info.activityInfo.exported || this.getPackageName()
								.equals(info.activityInfo.packageName))) {

					final Intent newShareIntent = new Intent(shareIntent);
					newShareIntent.setPackage(info.activityInfo.packageName);
					allShareIntents.add(newShareIntent);
				}
			}
		}
		// An empty result makes the caller show the no-app toast and finish.
		return allShareIntents;
	}

}
