/*
 * Builds the intents that hand documents to a separate editor app, whose package is
 * PackageNames.resolvedPackage, and answers what callers check before doing so: whether that
 * package is installed and new enough, and whether a file's MIME type and extension make it
 * editable or only viewable. Both intent builders target the same launcher class and stamp the
 * caller package and the editor identifier extra, which isEditorBundle later checks on a returned
 * bundle. When the editor is missing, promptEditorInstall sends the user to a store page or, on
 * managed devices, only shows a message.
 */
package com.ibm.lotus.connections.mobile.args;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.PackageNames;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.support.AlertDialogs;
import com.ibm.lotus.connections.mobile.support.ShareParams;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.LotusUtils;

import org.apache.http.util.TextUtils;

public class EditorIntents {

	/**
	 * Creates an editor intent for a new document.
	 * @param uri - location to create new doc into. 
	 */
	public static Intent createNewDocumentIntent(Uri uri, Bundle outState){
		// New documents always open with ACTION_EDIT and carry the active account's server
		// authority and user, plus the isNewCreatedDoc flag that isNewDocument reads back.
		final Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setClassName(PackageNames.resolvedPackage,"com.ibm.mobile.editor.EditorLauncher");
		intent.putExtra("taskInitiator", PackageNames.basePackage);
		intent.putExtra("com.ibm.lotus.connections.mobile.editorIdentiferExtra", PackageNames.resolvedPackage);
		intent.putExtra("com.ibm.lotus.connections.mobile.accountServer", AccountManager2.getActiveAccount().getActualServerAuthority());
		String un = AccountManager2.getActiveAccount().getUsername();
		// Falls back to the account's user id when the username is null or empty.
		intent.putExtra("com.ibm.lotus.connections.mobile.accountUser", TextUtils.isEmpty(un) ? AccountManager2.getActiveAccount().getUserId() : un);
		intent.putExtra("isNewCreatedDoc", true);
		if (uri != null)
			intent.putExtra("com.ibm.lotus.connections.mobile.locationUri", uri.toString());
		// Extras from outState are merged last, so any key they share with the extras above
		// replaces the earlier value.
		if (outState!=null)
			intent.putExtras(outState);
		return intent;
	}

	/**
	 * Adds only the routing extras and no account details; edit selects ACTION_EDIT, otherwise
	 * ACTION_VIEW.
	 */
	public static Intent createEditorIntent(boolean edit) {
		final Intent i = new Intent(edit?Intent.ACTION_EDIT:Intent.ACTION_VIEW);
		i.setClassName(PackageNames.resolvedPackage,"com.ibm.mobile.editor.EditorLauncher");
		i.putExtra("taskInitiator", PackageNames.basePackage);
		i.putExtra("com.ibm.lotus.connections.mobile.editorIdentiferExtra", PackageNames.resolvedPackage);
		return i;
	}

	/** 
	 * Add values from {@link ShareParams} share params to {@link Intent}
	 */
	public static void putFileDetails(final Intent i,
			final ShareParams params) {

		// A null intent or null params leaves everything untouched.
		if (params == null || i == null)
			return;

		// Each ShareParams value is written under a fixed extra key. Footer and summary are
		// skipped when null, so those keys are absent rather than null, while the other values are
		// put as they are.
		i.putExtra("fileLabel", params.getAccountLabel());
		i.putExtra("isLocked", params.isReadOnly());
		i.putExtra("lastModifiedAuthor", params.getMimeType());
		i.putExtra("createdAuthor", params.getFileName());
		// The created date is passed as epoch milliseconds boxed in a Long, or as null when there
		// is no date.
		i.putExtra("createdTime", params.getCreatedDate()!=null?new Long(params.getCreatedDate().getTime()):null);
		i.putExtra("summaryLabel", params.getServerUrl());
		if (params.getFooter() != null)
			i.putExtra("sharingLabel", params.getFooter());
		i.putExtra("tagsLabel", params.getOwnerId());
		if (params.getSummary() != null)
			i.putExtra("fileLink",params.getSummary());
		i.putExtra("fileSize",params.getSourceUrl());
		i.putExtra("downloadCount", params.getContentType());
		i.putExtra("likeCount", params.getSubjectLine());
	}

	public static boolean isEditorInstalled() {
		final PackageManager pkgManager = ConnectionsApplication.getAppContext().getPackageManager();
		try {
			// An uninstalled package throws NameNotFoundException, which is reported as false.
			PackageInfo ecm = pkgManager.getPackageInfo(PackageNames.resolvedPackage,PackageManager.GET_ACTIVITIES);
			if (ecm != null){
				return true;
			} else{
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isEditableType(String fileName, String mimeType) {
		boolean rc = false;

		// A null or empty MIME type is never editable, whatever the file name.
		if (!TextUtils.isEmpty(mimeType)) {
			String ext = FileActions.getExtension(fileName);
			// Legacy binary Office types must also carry their matching extension (doc, ppt, xls),
			// while OpenXML, plain text and PDF pass on MIME type alone; for example
			// application/msword with extension doc is editable, but with dot it is not.
			if (("application/msword".equals(mimeType) && hasExtension(ext,new String[]{"doc"}))
					|| "text/plain".equals(mimeType)
					|| "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mimeType)
					|| ("application/vnd.ms-powerpoint".equals(mimeType) && hasExtension(ext,new String[]{"ppt"}))
					|| "application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mimeType)
					|| ("application/vnd.ms-excel".equals(mimeType) && hasExtension(ext,new String[]{"xls"}))
					|| "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)
					|| "application/pdf".equals(mimeType)) {
				rc = true;
			}
		}
		return rc;
	}

	public static boolean isEditableFile(CommonFile commonFile) {
		// Only File instances are checked; any other CommonFile kind is reported as not editable.
		if (commonFile instanceof File) {
			return isEditableType(commonFile.getTitle().getText(), commonFile.getType());
		} else {
			return false;
		}
	}

	public static boolean isViewableType(String fileName, String mimeType) {
		String ext = FileActions.getExtension(fileName);
		// Everything editable is also viewable. On top of that, templates, slideshows, PowerPoint
		// pps/pot/ppa, Word dot and application/x-hwp are viewable only.
		return isEditableType(fileName, mimeType)
				||  ("application/vnd.ms-powerpoint".equals(mimeType) && hasExtension(ext,new String[]{"pps","pot","ppa"}))
				||  "application/vnd.openxmlformats-officedocument.presentationml.slideshow".equals(mimeType)
				||  "application/vnd.openxmlformats-officedocument.presentationml.template".equals(mimeType)
				||  ("application/msword".equals(mimeType) && hasExtension(ext,new String[]{"dot"}))
				||  "application/vnd.openxmlformats-officedocument.wordprocessingml.template".equals(mimeType)
				||  "application/vnd.openxmlformats-officedocument.spreadsheetml.template".equals(mimeType)
				||  "text/plain".equals(mimeType)
				||  "application/x-hwp".equals(mimeType);
	}

	/**
	 * Compares an extension despite the parameter name: a leading dot is dropped on both sides
	 * before an exact, case-sensitive match, so ".doc" matches "doc" but "DOC" does not.
	 */
	final private static boolean hasExtension(String fileName, String [] extensions) {
		if (TextUtils.isEmpty(fileName))
			return false;
		if (fileName.startsWith("."))
			fileName = fileName.substring(1);
		if (!TextUtils.isEmpty(fileName) && extensions != null && extensions.length > 0) {
			for (String ext : extensions) {
				if (ext.startsWith("."))
					ext =ext.substring(1);
				if (fileName.equals(ext))
					return true;
			}
		}
		return false;
	}

	public static void promptEditorInstall(final Context context){
        // On MDM-managed devices the user only gets a message; otherwise a yes/no dialog offers
        // the store page.
        if(!AppSettings.isMdmManaged()) {
            AlertDialogs.showConfirmDialog(context, context.getString(R.string.editor_google_download_prompt),
                    null, android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int arg1) {
                            try {
                                // The market URI is tried first; if that throws
                                // ActivityNotFoundException, the web store page for the same
                                // package id is opened instead.
                                LotusUtils.startActivitySafely(
                                        context,
                                        new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + PackageNames.resolvedPackage)));
                            } catch (ActivityNotFoundException e) {
                                LotusUtils.startActivitySafely(
                                        context,
                                        new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" + PackageNames.resolvedPackage)));
                            }
                        }
                    }, android.R.string.no, new DialogInterface.OnClickListener() {
                        // Choosing no does nothing further.
                        @Override
                        public void onClick(final DialogInterface dialog, final int arg1) {
                        }
                    }).show();
        }
        else
        {
            AlertDialogs.showMessageDialog(context, context.getString(R.string.editor_download_prompt)).show();
        }
	}

	public static boolean isEditorBundle(Bundle bundle) {
		// True only when the editor identifier extra set by the intent builders equals
		// resolvedPackage; a missing key gives null and so false. The bundle itself must not be
		// null.
		return PackageNames.resolvedPackage.equals(bundle.getString("com.ibm.lotus.connections.mobile.editorIdentiferExtra"));
	}

	public static boolean isNewDocument(Bundle bundle) {
		return bundle.getBoolean("isNewCreatedDoc", false);
	}

	public static void markAsNewDocument(Bundle bundle) {
		bundle.putBoolean("isNewCreatedDoc", true);
	}
	
	public static boolean isEditorVersionSupported() {
		boolean result = false;
		try{
			final PackageManager pkgManager = ConnectionsApplication.getAppContext().getPackageManager();
			PackageInfo editor = pkgManager.getPackageInfo(PackageNames.resolvedPackage, 0);
			final int versionCode = editor.versionCode;
			// Accepts a version code of exactly 1 or any code at or above the fixed threshold; a
			// missing package leaves the result false.
			if ( versionCode == 1 || versionCode >= 2015112006) {
				result = true;
			}
		} catch(PackageManager.NameNotFoundException nnfe){}
		return result;
	}

	/*
	 * Whether the upload screen is to be skipped before opening the editor.
	 */
	public static boolean isBypassUploadScreen(final Bundle mBundle) {
		// An absent key means the upload screen is shown.
		return mBundle.getBoolean("key.is.bypass.upload.screen", false);
	}
}
