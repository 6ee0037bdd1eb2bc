/*
 * Supplies fallback MDM behaviour for when no management provider is active. Most policy flags
 * report the restriction lifted and each secure feature as off, while file, storage, stream and
 * intent operations pass straight through to the Android Context, java.io and CommonUtils. Each
 * instance keeps an application context that applicationInit sets, reset clears and
 * copyFileFromSecureContainer fetches lazily from the MDM singleton, and getDatabasePath depends
 * on it being set. Storage queries share static StatFs objects across all instances, creating each
 * one on first use and restatting it afterwards. Three of the export and playback checks defer to
 * the MDM singleton instead of answering themselves.
 */
package com.pelrara.android.common.mdm.provider;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.pelrara.android.common.CommonUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import org.apache.http.HttpEntity;

/**
 * Default implementation of the MDM Provider.
 */

public class DefaultProvider extends BaseProvider {
    
    /**
     * Default Constructor.
     */
    public DefaultProvider () {
        /* Just to override compiler-generated default constructor */
    }

    /**
     * Cached StatFs for the internal data directory, shared by every instance. It is created on
     * the first queryStorage(0) call and restatted on each later call, so it is never rebuilt.
     */
    private static StatFs sInternalFileStats;
    /**
     * Cached StatFs for the external storage root, reused in the same way for any nonzero
     * queryStorage argument.
     */
    private static StatFs sExternalFileStats;
    /**
     * Last internal free-space figure in bytes, overwritten on each queryStorage(0) call before it
     * is returned.
     */
    private static long sInternalStorageAvail = (long) 0;
    private static long sExternalStorageAvail = (long) 0;
    /**
     * Set by applicationInit and cleared by reset. copyFileFromSecureContainer refills it from the
     * MDM singleton when it is null, and getDatabasePath reads it directly.
     */
    Context appContext = null;
    /**
     * Function initializes all static members of the provider.<br>
     * This function is called once at the creation of the provider. It is
     * called by "provider loader" class.
     **/
    public void staticInit() {
    };

    /**
     * Returning true marks this as the empty provider, so callers can tell that no real MDM vendor
     * is managing the app.
     */
    @Override
    public boolean isDefaultProvider () {
        return true;
    }
    
    @Override
    public boolean isEncrypting() {
        return false;
    }

    @Override
    public boolean isUpdating() {
        return false;
    }

    @Override
    public boolean isContaining() {
        return false;
    }
    
    @Override
    public boolean isProvisioning () {
        return false;
    }
    
    @Override
    public boolean isControllingAccess () {
        return false;
    }
    
    @Override
    public boolean isManagingSecurity () {
        return false;
    }
    
    @Override
    public boolean isCopyPasteAllowed() {
        return true;
    }

    @Override
    public boolean isPrintAllowed() {
        return true;
    }

    @Override
    public boolean isExportAllowed() {
        return true;
    }

    @Override
    public boolean isExportContactsAllowed() {
        return true;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return true;
    }

    @Override
    public boolean isScreenShotAllowed() {
        return true;
    }

    @Override
    public boolean isImportAllowed() {
        return true;
    }

    @Override
    public boolean isImportFromCameraAllowed() {
        return true;
    }

    @Override
    public boolean isImportFromGalleryAllowed() {
        return true;
    }

    @Override
    public boolean isImportFromSDCardAllowed() {
        return true;
    }

    /**
     * Returns null rather than an empty set, so callers must check for null before iterating.
     */
    @Override
    public Set<String> getWhiteListedApps() {
        return null;
    }

    @Override
    public boolean isSecureViewerEnabled() {
        return false;
    }

    @Override
    public boolean isSecureBrowserEnabled() {
        return false;
    }

    @Override
    public boolean isSecureBrowserRequired() {
        return false;
    }

    @Override
    public boolean isSecureEditorEnabled() {
        return false;
    }

    @Override
    public boolean isSecureDocumentStoreEnabled() {
        return false;
    }

    @Override
    public boolean isSecureFileChooserEnabled() {
        return false;
    }

    @Override
    public boolean isLocationServicesAllowed() {
        return true;
    }
    
    /**
     * No MDM client supplies an id here, so the result is null, in line with the interface
     * contract.
     */
    @Override
    public String getDeviceId() {
        return null;
    }
    
    @Override
    public String getHttpHeaderPackageId() {
        return null;
    }
    
    @Override
    public boolean openURLInSecureBrowser(Context context, String url) {
        return false;
    }

    /**
     * Access is granted unconditionally, and the reload flag has no effect.
     */
    @Override
    public boolean allowAccess(Context context, boolean reload) {
        return true;
    }
    
    @Override
    public boolean requestConfig(Context context) {
        return false;
    }
    
    @Override
    public boolean viewDocument(Context context, Uri uri,
            boolean checkSecureFlag, boolean copyIfNeededAndPossible) {
        return false;
    }

    @Override
    public boolean editDocument(Context context, Uri uri) {
        return false;
    }

    @Override
    public boolean saveDocumentToSecureFileStore(Context context, Uri uri) {
        return false;
    }

    /**
     * A null result tells callers that there is no secure chooser, so they should build their own
     * intent.
     */
    @Override
    public Intent createSecureFileChooserIntent(
            Context context, String flags, Intent... initialIntents) {
        /* Default implementation. */
        return null;
    }

    @Override
    public boolean canSecureViewerOpenFileType(String type) {
        return false;
    }

    @Override
    public boolean canSecureEditorEditFileType(String type) {
        return false;
    }

    @Override
    public Intent getSecureViewerIntent(Context context, Uri uri,
            boolean checkSecureFlag, boolean copyIfNeededAndPossible) {
        return null;
    }
    
    @Override
    public boolean isAppAllowedForExport(String appPkgName) {
        return true;
    }

    @Override
    public boolean isAppAllowedForExport(ResolveInfo resolveInfo) {
        return true;
    }
    
    /**
     * Returns null rather than handing back originalManager, so callers must keep using the system
     * clipboard themselves.
     */
    @Override
    public Object getCustomClipboardManager(String service, Context context,
            ClipboardManager originalManager, Object helper) {
        return null;
    }
    
    /**
     * Reports false, which matches encrypt and decrypt below both returning null for any input.
     */
    @Override
    public boolean isEncryptionAvailable() {
        return false;
    }

    @Override
    public String encrypt(String data) {
        return null;
    }

    @Override
    public String decrypt(String data) {
        return null;
    }
    
    @Override
    public Intent getMDMAgentLaunchIntent(Context context) {
        return null;
    }
    
    /**
     * After this call getDatabasePath needs applicationInit to run again, while
     * copyFileFromSecureContainer recovers by asking the MDM singleton.
     */
    void reset() {
        appContext = null;
    }
    
    @Override
    public boolean applicationInit (Application application) {
        // Stores the application-wide context rather than the Application object, so later file
        // lookups do not depend on any particular component.
        appContext = application.getApplicationContext();
        return true;
    }

    @Override
    public void cancelInit() {
    }
    
    @Override
    public File getFilesDir(Context context, boolean checkSecure) {
        return context.getFilesDir();
    }

    @Override
    public File getDir(Context context, String name, int mode) {
        return context.getDir(name, mode);
    }

    @Override
    public File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    @Override
    public File getEnvDataDirectory() {
        return Environment.getDataDirectory();
    }

    /**
     * Depends on appContext having been set by applicationInit, because unlike
     * copyFileFromSecureContainer this method does not fetch it lazily.
     */
    @Override
    public File getDatabasePath(String dbName) {
        return appContext.getDatabasePath(dbName);
    }

    /**
     * The creation path is the same as the lookup path, because this provider adds no separate
     * secure location.
     */
    @Override
    public File getDatabaseCreationPath(String dbName) {
        /* Default implementation */
        return getDatabasePath(dbName);
    }
    
    @Override
    public long queryStorage(String path) {
        StatFs fileStat = getStatFs(new File(path).getPath());
        // Both factors are widened to long before multiplying. For example, 3,000,000 free blocks
        // times 4096 bytes is 12,288,000,000, which would overflow int arithmetic.
        long rc = (long) fileStat.getAvailableBlocks()
                * (long) fileStat.getBlockSize();
        return rc;
    }
    
    @Override
    public long queryStorage(int dataPath) {
        // Any value other than 0 selects external storage, so the argument acts as a two-way
        // switch rather than an index.
        AppLogger.trace("dataPath = %d", dataPath);
        File root;
        if (dataPath == 0) {
            root = getEnvDataDirectory();
            // Creating the StatFs once and then calling restat refreshes the figures for the same
            // path without allocating a new object on each query.
            if (sInternalFileStats == null) {
                sInternalFileStats = getStatFs (root.getPath());
            } else {
                sInternalFileStats.restat(root.getPath());
            }
            // For example, 250,000 available blocks times a 4096-byte block size gives
            // 1,024,000,000 bytes.
            sInternalStorageAvail = ((long) sInternalFileStats.getAvailableBlocks() 
                    * (long) sInternalFileStats.getBlockSize ());
        } else {
            root = CommonUtils.getExternalStorageRoot();
            if (sExternalFileStats == null) {
                sExternalFileStats = getStatFs (root.getPath());
            } else {
                sExternalFileStats.restat(root.getPath());
            }
            sExternalStorageAvail = ((long) sExternalFileStats.getAvailableBlocks() 
                    * (long) sExternalFileStats.getBlockSize ());
        }
        
        // The second branch only reads back the static value that the first branch just stored and
        // logs it.
        long rc = 0;
        if (dataPath == 0) {
            AppLogger.debug ("Internal storage available is: %d",
                    sInternalStorageAvail);
            rc = sInternalStorageAvail;
        } else {
            AppLogger.debug ("External storage available is: %d",
                    sExternalStorageAvail);
            rc = sExternalStorageAvail;
        }
        
        return rc;
    }

    /**
     * A protected factory lets subclasses supply their own StatFs, and both queryStorage overloads
     * obtain their stats through it.
     */
    protected StatFs getStatFs(String path) {
        return new StatFs(path);
    }

    @Override
    public File[] listFiles(File parent) {
        return parent.listFiles();
    }

    @Override
    public File[] listFiles(File parent, FileFilter filter) {
        return parent.listFiles(filter);
    }
    
    @Override
    public File[] listFiles(File parent, FilenameFilter filter) {
        return parent.listFiles(filter);
    }

    @Override
    public File copyFileFromSecureContainer(String inputFilename) {
        // Lazily recovers the context when applicationInit has not run or reset has cleared it.
        if (appContext == null) {
            appContext = MDM.instance().getAppContext();
        }
        File extFilesDir = CommonUtils.getExternalFilesDirectory(appContext);
        File fileToSend = getFile(inputFilename);
        /* Only if the file isn't already in the external files directory */
        if (!inputFilename.startsWith(extFilesDir.getAbsolutePath())) {
            try {
                if (CommonUtils.copyFileSafely(fileToSend, extFilesDir, false)) {
                    // The result switches to the copy only when copyFileSafely reports success. If
                    // it returns false or throws, the original file is returned unchanged.
                    fileToSend = new File(extFilesDir, fileToSend.getName());
                }
            } catch (IOException e) {
                AppLogger.error(e, "Failed to copy file (" + inputFilename
                        + ") from secure container.");
            }
        }
        
        return fileToSend;
    }
    
    @Override
    public File copyFileToSecureContainer(File outputFile) {
        /* On default implementation, no special requirement for output file so
         * just return it. */
        return outputFile;
    }

    @Override
    public void startIntentForFile(Activity receiver, String filename,
            Intent intent, boolean takingPicture, int requestCode) {
        // Picture captures need a result delivered back to the activity, so they go through the
        // for-result path with requestCode, while other intents are fire-and-forget.
        if (!takingPicture) {
            CommonUtils.startActivitySafely(receiver, intent);
        } else {
            CommonUtils.startActivityForResultSafely(receiver, intent,
                    requestCode);
        }
    }

    @Override
    public HttpEntity getSecureHttpEntity(HttpEntity entity) {
        // No wrapping is applied, so the same entity is returned as given.
        return entity;
    }

    @Override
    public boolean isSingleTaskModeAllowed() {
        return true;
    }

    @Override
    public InputStream getNewFileInputStream(String pathname) throws 
            FileNotFoundException {
        return new FileInputStream (pathname);
    }

    @Override
    public OutputStream getNewFileOutputStream(File fileToCopyAt) throws 
        FileNotFoundException {
    return new FileOutputStream (fileToCopyAt);
    }

    @Override
    public File getFile(String filename) {
        return new File(filename);
    }

    /**
     * This default implementation simply returns the value of the currently
     * configured MDM client.
     */
    @Override
    public boolean isCopyFileFromSecureContainerAllowed() {
        // Defers to the MDM singleton's export flag rather than answering true like
        // isExportAllowed.
        return MDM.instance().isMdmIsExportAllowed();
    }
    
    
    /**
     * This default implementation simply returns the value of the currently
     * configured MDM client.
     */
    @Override
    public boolean isCopyFileFromSecureContainerAllowed(String filePkg) {
        return MDM.instance().isAppAllowedForExport(filePkg);
    }
    
    @Override
    public void sendEmail(Activity activity, Intent mailIntent,
            boolean isCallingForResult, int requestCode) {
        if (isCallingForResult) {
            CommonUtils.startActivityForResultSafely(activity, mailIntent,
                    requestCode);
        } else {
            CommonUtils.startActivitySafely(activity, mailIntent);
        }
    }
    
    @Override
    public boolean isPlayMoviesAllowed(){
       // Movie playback is tied to the singleton's copy-from-container permission, following the
       // interface note about the copy flag.
       return MDM.instance().isCopyMdmFileFromSecureContainerAllowed();
    } 

    public boolean isSecureContainerFile (Context context, String filename) {
        return false;
    }
    
    @Override
   public boolean copyFile (File inFile, File outFile, boolean deleteOnCopy) throws
           IOException {
        boolean success = false;
        
        // A missing source makes the method return false without touching outFile.
        if (inFile.exists ()) {
            // Copying a file onto itself counts as success with no I/O. This also prevents the
            // delete below from removing the source.
            if (inFile.equals (outFile)) {
                success = true;
            } else {
                if (outFile.exists ()) {
                    // The existing target is removed first so that createNewFile can start from an
                    // empty file.
                    outFile.delete ();
                }
                try {
                    // Any missing parent directories are created. An IOException from
                    // createNewFile ends the copy and returns false rather than propagating.
                    outFile.getParentFile ().mkdirs ();
                    outFile.createNewFile ();
                } catch (IOException e) {
                    /* The target file could not be created - the copy fails */
                    return success;
                }
                OutputStream output = new FileOutputStream(outFile);
                InputStream input = null;
                try {
                    input = new FileInputStream(inFile);

                    byte[] buffer = new byte[4096]; /* adjust if you want */
                    int bytesRead = input.read(buffer);
                    // read returns -1 only at end of stream. A zero-byte read writes nothing and
                    // the loop goes on.
                    while ((bytesRead) >= 0) {
                        output.write(buffer, 0, bytesRead);
                        bytesRead = input.read(buffer);
                    }
                } finally {
                    // The nested finally closes input even if closing output throws, and input
                    // stays null when the FileInputStream constructor itself failed.
                    try {
                        output.close();
                    } finally {
                        if (input != null) {
                            input.close();
                        }
                    }
                }
                // With deleteOnCopy the operation becomes a move, and the source is deleted only
                // after the copy loop and the stream closes have completed.
                if(deleteOnCopy){
                    inFile.delete();
                }
                success = true; 
            }
        }
        
        return success; 
   }

    @Override
    public boolean isCopyFromOutsideSecureContainerAllowed () {
        return true;
    }
    
    @Override
    public boolean isSingleHttpInstancePerRequest () {
        return false;
    }

    @Override
    public boolean isManagingAllSettings () {
        return false;
    }
}
