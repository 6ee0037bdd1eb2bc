/*
 * Supplies defaults for the MDMProvider contract, where most capability, document, crypto and file
 * methods throw UnsupportedOperationException, so a subclass must override each one its callers
 * reach. The methods that do work keep block state: blockAccess records the message, sets the flag
 * and copies the extras before handing off to the BlockHandler singleton, and unBlockAccess clears
 * the message and flag and notifies the same handler. isBlocked, getBlockMessage and addExtras
 * read that state. setManagingPkg stores a package name that the label and icon lookups then
 * resolve through PackageManager.
 */
package com.pelrara.android.common.mdm.provider;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.pelrara.android.common.mdm.BlockHandler;
import com.pelrara.android.common.Resources2;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import org.apache.http.HttpEntity;

/**
 * BaseProvider
 * 
 * This class implements most of the methods on the MDMProvider interface. Concrete providers should inherit from this class if they don't want to implement all of the
 * functionality defined in the interface.
 * 
 * 
 */
public class BaseProvider implements MDMProvider {
	public BaseProvider() {
	}

	/**
	 * Stays null until setManagingPkg is called; getManagingPackageLabel and
	 * getManagingPackageIcon pass this value to getPackageInfo.
	 */
	private String managingPackage = null;
	/**
	 * Set together with lastBlockMessage by blockAccess and cleared together by unBlockAccess;
	 * isBlocked reports true if either one is set.
	 */
	protected boolean block = false;
	protected String lastBlockMessage;
	/**
	 * Holds a copy of the bundle passed to the last blockAccess call, or null. unBlockAccess
	 * leaves it in place, so addExtras keeps returning it until the next blockAccess replaces it.
	 */
	protected Bundle extras = null;

	@Override
	public boolean isDefaultProvider() {
		// Like the other throwing defaults here, calling this on a provider that does not override
		// it raises an unchecked exception rather than returning false, so callers cannot probe
		// capabilities on a bare BaseProvider.
		throw new UnsupportedOperationException();
	}

	@Override
	public void staticInit() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean applicationInit(Application app) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void cancelInit() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isEncrypting() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isUpdating() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isContaining() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isProvisioning() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isControllingAccess() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isManagingSecurity() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isCopyPasteAllowed() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isPrintAllowed() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isExportAllowed() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isExportContactsAllowed() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSaveAsAllowed() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isScreenShotAllowed() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isImportAllowed() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isImportFromCameraAllowed() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isImportFromGalleryAllowed() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isImportFromSDCardAllowed() {
		throw new UnsupportedOperationException();
	}

	/**
	 * isAppAllowedForExportHelper calls this first, so that helper also throws unless a subclass
	 * overrides this method.
	 */
	@Override
	public Set<String> getWhiteListedApps() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSecureViewerEnabled() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSecureBrowserEnabled() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSecureBrowserRequired() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSecureEditorEnabled() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSecureDocumentStoreEnabled() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSecureFileChooserEnabled() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isLocationServicesAllowed() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getDeviceId() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getHttpHeaderPackageId() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean allowAccess(Context context, boolean passcode) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean requestConfig(Context context) {
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean viewDocument(Context context, Uri uri, boolean edit, boolean secure) {
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean editDocument(Context context, Uri uri) {
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean openURLInSecureBrowser(Context context, String url) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean saveDocumentToSecureFileStore(Context context, Uri uri) {
		throw new UnsupportedOperationException();
	}


	@Override
	public Intent createSecureFileChooserIntent(Context context, String type, Intent... initialIntents) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean canSecureViewerOpenFileType(String fileName) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean canSecureEditorEditFileType(String fileName) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Intent getSecureViewerIntent(Context context, Uri uri,
			boolean openReadOnly, boolean secureMode) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Both isAppAllowedForExport overloads throw here; a subclass can implement the String form by
	 * returning isAppAllowedForExportHelper(packageName).
	 */
	@Override
	public boolean isAppAllowedForExport(String packageName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isAppAllowedForExport(ResolveInfo info) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getCustomClipboardManager(String name, Context context, ClipboardManager defaultManager, Object defaultValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isEncryptionAvailable() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String encrypt(String data) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String decrypt(String data) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Intent getMDMAgentLaunchIntent(Context context) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isBlocked() {
		// Either field is enough. For example, blockAccess(null) leaves the message null but sets
		// block, so this still returns true; after unBlockAccess both are cleared and this returns
		// false.
		return block || lastBlockMessage != null;
	}

	@Override
	public String getBlockMessage() {
		return lastBlockMessage;
	}

	@Override
	public void addExtras(final Bundle extras) {
		// The parameter shadows the field, so this.extras is the saved copy. Its entries are
		// merged into the caller's bundle and overwrite any keys already there. When nothing was
		// saved, the caller's bundle is left unchanged.
		if (this.extras != null)
			extras.putAll(this.extras);
	}

	/**
	 * Export is allowed if it is allowed globally, or if the package is on the whitelist. For
	 * example, with isExportAllowed false and a whitelist of {"a.b"}, "a.b" gives true and "c.d"
	 * gives false. A null whitelist leaves only the global setting. The whitelist is fetched
	 * before the global check, so both methods must be overridden. The method is final, so
	 * subclasses cannot change this rule.
	 */
	public final boolean isAppAllowedForExportHelper(String packageName) {
		Set<String> whiteList = getWhiteListedApps();
		return isExportAllowed() || ( whiteList != null && whiteList.contains( packageName ) );
	}

	@Override
	public void setManagingPkg(String packageName) {
		managingPackage = packageName;	
	}
	
	@Override
	public String getManagingPkg() {
		return managingPackage;
	}

	/**
	 * Looks up the managing package with no flags. If PackageManager reports the name unknown, the
	 * exception is swallowed and the localized default label resource is returned instead.
	 */
	@Override
	public String getManagingPackageLabel(Context ctx) {
		try {
			PackageManager pkgMgr = ctx.getPackageManager();
			PackageInfo packageInfo = pkgMgr.getPackageInfo(managingPackage, 0);
			if (packageInfo != null) {
				// The label comes from the package's ApplicationInfo, so it is the app name the
				// device shows for that package.
				return packageInfo.applicationInfo.loadLabel(pkgMgr).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Fall back to the default label
		return ctx.getString( Resources2.string.mdm_default_label);
	}

	/**
	 * Uses the same lookup as the label method, but has no fallback: an unknown package gives a
	 * null Drawable, and callers must handle that.
	 */
	@Override
	public Drawable getManagingPackageIcon(Context ctx) {
		try {
			// Try to get package icon
			PackageManager pkgMgr = ctx.getPackageManager();
			PackageInfo packageInfo = pkgMgr.getPackageInfo(managingPackage, 0);
			if (packageInfo != null) {
				return packageInfo.applicationInfo.loadIcon(pkgMgr);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	@Override
	public void showSecureBrowserErrorMsg(Context ctx, String url) {
		// With a null context nothing is shown and no exception is raised.
		if (ctx != null) {
			// The URL fills the format argument of the string resource, so the toast names the
			// address that failed to open.
			String message = ctx.getString( Resources2.string.openurl_failed_in_securebrowser, url );
			Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Passes null extras, which also discards any extras saved by an earlier blockAccess call.
	 */
	public boolean blockAccess(String message) {
		return blockAccess(message, null);
	}

	/**
	 * The fields are set before BlockHandler is called, so isBlocked, getBlockMessage and
	 * addExtras already reflect the new block while the handler runs. The bundle is copied so that
	 * later changes to the caller's bundle do not alter the saved extras.
	 */
	public boolean blockAccess(String message, Bundle extras) {
		lastBlockMessage = message;
		block = true;
		this.extras = extras != null ? new Bundle(extras) : null;
		// Returns whatever BlockHandler reports for this provider and message.
		return BlockHandler.getInstance().blockAccess(this, message);
	}

	/**
	 * Clears the state before notifying BlockHandler, so isBlocked is already false when the
	 * handler runs.
	 */
	public void unBlockAccess() {
		lastBlockMessage = null;
		block = false;
		BlockHandler.getInstance().unblockAccess(this);
	}

	/**
	 * Unlike most methods here, this lifecycle hook and validateSSOSession are no-ops rather than
	 * throwing, so callers can invoke them on any provider.
	 */
	@Override
	public void activityCreated(Activity activity) {
		// Does nothing
	}
	
	@Override
	public void validateSSOSession(Activity activity) {
		// Does nothing.
	}


	@Override
	public boolean isSingleHttpInstancePerRequest() {
		throw new UnsupportedOperationException();
	}

	@Override
	public File getFilesDir(Context ctx, boolean isCreate) {
		throw new UnsupportedOperationException();
	}

	@Override
	public File getDir(Context ctx, String name, int mode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public File getCacheDir(Context ctx) {
		throw new UnsupportedOperationException();
	}

	@Override
	public File getEnvDataDirectory() {
		throw new UnsupportedOperationException();
	}

	@Override
	public File getDatabasePath(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public File getDatabaseCreationPath(String dbName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long queryStorage(String dir) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long queryStorage(int type) {
		throw new UnsupportedOperationException();
	}

    @Override
    public File[] listFiles(File dir) {
            throw new UnsupportedOperationException();
    }

    @Override
    public File[] listFiles(File dir, FileFilter filter) {
            throw new UnsupportedOperationException();
    }

    @Override
    public File[] listFiles(File dir, FilenameFilter filter) {
            throw new UnsupportedOperationException();
    }



	@Override
	public File copyFileFromSecureContainer(String filePath) {
		throw new UnsupportedOperationException();
	}

	@Override
	public File copyFileToSecureContainer(File outsideFile) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void startIntentForFile(Activity activity, String path, Intent intent, boolean isEnrolled, int requestCode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public HttpEntity getSecureHttpEntity(HttpEntity httpEntity) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSingleTaskModeAllowed() {
		throw new UnsupportedOperationException();
	}

	@Override
	public InputStream getNewFileInputStream(String filePath) throws FileNotFoundException {
		throw new UnsupportedOperationException();
	}

	@Override
	public OutputStream getNewFileOutputStream(File newFile) throws FileNotFoundException{
		throw new UnsupportedOperationException();
	}



	@Override
	public File getFile(String filePath) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isCopyFileFromSecureContainerAllowed() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isCopyFileFromSecureContainerAllowed(String filePath) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void sendEmail(Activity activity, Intent emailIntent, boolean isMobileMessagingAllowed, int requestcode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isPlayMoviesAllowed() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSecureContainerFile(Context context ,String filePath) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean copyFile(File source, File dest, boolean isConvertProtectedToText) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isCopyFromOutsideSecureContainerAllowed() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns a new empty Bundle on each call, so a caller can add to it without affecting later
	 * calls.
	 */
	@Override
	public Bundle getConfigurationDefaultValues() {
		return new Bundle();
	}

	/* (non-Javadoc)
	 * @see com.pelrara.android.common.mdm.provider.MDMProvider#isManagingAllSettings()
	 */
	@Override
	public boolean isManagingAllSettings() {
		throw new UnsupportedOperationException();
	}
}
