package com.ibm.lotus.connections.mobile.support;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.PackageNames;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.dialogs.AppChooserActivity;
import com.ibm.lotus.connections.mobile.dialogs.AppChooserDialog;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogShareHelper {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";

    public static void shareLogFile(Activity activity, String logFilePath) {
	     
	    // The authority is the base package plus ".fileprovider" and must name the provider the
	    // app declares.
	    String fileProviderAuth = PackageNames.getBasePackage()+ ".fileprovider";

	    Uri uri = null;	    
	    // Container files are copied out only when MDM policy allows. If the copy yields no file,
	    // uri stays null and the toast below is shown.
	    if (MDM.instance().isMdmSecureContainerFile(activity, logFilePath)) {
	        if (MDM.instance().isCopyMdmFileFromSecureContainerAllowed()) { 
                File outFile = LotusUtils.copyFromSecureContainer(logFilePath);
                if (outFile != null) {
                    uri = FileProvider.getUriForFile(activity, fileProviderAuth, outFile);
                }
	        }
	        else {
	            uri = Uri.parse("file://" + logFilePath);
	        }
	    }
	    else 
	        uri = FileProvider.getUriForFile(activity, fileProviderAuth, new File(logFilePath));
		
        if (uri == null) {
            AppLogger.logFine("LogCollector -  Failed to find log file");
            Toast.makeText(activity, R.string.err_unable_send_logs, Toast.LENGTH_LONG).show();
            return;
        }

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

		// This replaces the text/plain type set above, so the intent goes out as application/zip.
		sendIntent.setType("application/zip");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.logs_subject));
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { AppSettings.getInstance().getLoggingEmail() });
		// setFlags replaces all flags with the read grant, so the receiver can open the
		// EXTRA_STREAM URI.
		sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		String message = activity.getString(R.string.send_logs);
		// Managed devices get a list of only the activities that match the intent with
		// MATCH_DEFAULT_ONLY, instead of the system chooser.
		if (AppSettings.isMobileIronManaged()) {
			PackageManager pm = activity.getPackageManager();
			List<ResolveInfo> resolvInfoList = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

			AppChooserDialog chooser = AppChooserDialog.newInstance(resolvInfoList.toArray(new ResolveInfo[resolvInfoList.size()]),	sendIntent, message);
			if (activity instanceof FragmentActivity) {
				chooser.show(((FragmentActivity) activity).getSupportFragmentManager(), AppChooserDialog.class.getSimpleName());
			} else {
				// Without a FragmentActivity, the same list, intent and title go as extras to a
				// chooser activity.
				Intent intent = new Intent(activity, AppChooserActivity.class);
				intent.putParcelableArrayListExtra("EXTRA_RESOLVINFO_LIST", new ArrayList<>(resolvInfoList));
				intent.putExtra("EXTRA_TARGET_INTENT", sendIntent);
				intent.putExtra("EXTRA_CHOOSER_TITLE", message);
				activity.startActivity(intent);
			}
		} else {
			LotusUtils.startIntentForFile(activity, logFilePath, Intent.createChooser(sendIntent, message), false, 0);
		}
	}

	/**
	 * Aims sendIntent explicitly at the resolved activity and grants read access to its stream
	 * before starting it. A null activity does nothing.
	 */
	public static void startResolvedActivity(Activity activity, ResolveInfo resolveInfo, Intent sendIntent) {
		if (activity == null)
			return;

		// First update the intent in case that the resolvInfo is from another
		// application context.
		String pkgName = resolveInfo.activityInfo.packageName;
		sendIntent.setClassName(pkgName, resolveInfo.activityInfo.name);

		// Grant uri permissions so the recipient can read the attachment
		Uri uri = sendIntent.getParcelableExtra(Intent.EXTRA_STREAM);
		// Read access to the stream URI is granted to the chosen package
		// name, and as before to that name with the "forgepond." prefix.
		activity.grantUriPermission(pkgName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.grantUriPermission("forgepond." + pkgName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		AppLogger.logFiner("Permission Granted: " + pkgName);

		activity.startActivity(sendIntent);
	}
}
