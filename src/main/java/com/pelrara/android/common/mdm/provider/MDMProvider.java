package com.pelrara.android.common.mdm.provider;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.pelrara.android.common.mdm.BlockProvider;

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
 * Interface to be implemented by any Android MDM provider.
 */

public interface MDMProvider extends BlockProvider {

    /**
     * Function initializes all static members of the provider.<br>
     * This function is called once at the creation of the provider. It is
     * called by "provider loader" class.
     **/
    void staticInit();

    /*
     * API for initialization
     */
    /**
     * Function performs all initialization required for the provider bound to
     * the given context. The given context is specifically the creating/loding
     * app's context (usually the context of application with all its stuff
     * including BR created...). Note that this function may be called many
     * times over the same provider instance - once per each context creating
     * it.
     * 
     * @param context
     *            The context that created the provider.
     **/
    boolean applicationInit(Application context);

    /**
     * Cancels the initialization of the provider.
     */
    void cancelInit();

    /**
     * Check if this is the default (EMPTY) MDM provider.
     * 
     * @return True if this is the default provider.
     **/
    boolean isDefaultProvider();

    /**
     * Function checks if the device is currently encrypting - which is an heavy
     * workload.
     */
    boolean isEncrypting();

    /**
     * Function checks if the device is currently updating its software - this
     * can cause general slow-down.
     */
    boolean isUpdating();

    /**
     * Function checks if the device is currently containing data creating
     * encrypted zone - which is an heavy workload.
     */
    boolean isContaining();

    /**
     * Function checks if the device is currently being provisioned.
     */
    boolean isProvisioning();

    /**
     * Returns whether the MDM Vendor is providing access control policies like
     * network access activation/deactivation.
     */
    boolean isControllingAccess();

    /**
     * Returns whether the MDM Vendor is providing security management policies
     * like wiping device etc.
     */
    boolean isManagingSecurity();

    /**
     * Returns whether the MDM Vendor is supporting copy-paste features.
     * 
     * @return true if the MDM provider supports "Copy and Paste"
     **/
    boolean isCopyPasteAllowed();

    /**
     * Returns whether the MDM Vendor is supporting printing.
     * 
     * @return true if the MDM provider supports Printing
     **/
    boolean isPrintAllowed();

    /**
     * Function checks if the export document is allowed.
     * 
     * @return if export document is allowed.
     */
    boolean isExportAllowed();

    /**
     * Function checks if the export contacts operation is allowed.
     * 
     * @return true if it's allowed to export the contacts, otherwise false
     */
    boolean isExportContactsAllowed();

    /*
     * Getter for the mdm restriction for "Save As" feature
     */
    /**
     * Function checks if the save as document operation is allowed.
     * 
     * @return true if the save as document is allowed, otherwise false
     */
    boolean isSaveAsAllowed();

    /**
     * Function checks if screen shot is allowed
     * @return true screen shot os allowedm, otherwise false
     * 
     */
    boolean isScreenShotAllowed();

    /**
     * Check if import documents is allowed
     * @return true if import documents is allowed, otherwise false.
     */
    boolean isImportAllowed();

    /**
     * "Import from Camera" related setting
     */

    /**
     * Function checks import from camera is allowed or not.
     * 
     * @return true if import is allowed from camera, otherwise false.
     */
    boolean isImportFromCameraAllowed();

    /**
     * Function checks import from Gallery is allowed or not.
     * 
     * @return true if import is allowed from Gallery, otherwise false.
     */
    boolean isImportFromGalleryAllowed();

    /**
     * Function checks import from SDCard is allowed or not.
     * 
     * @return true if import is allowed from SDCard, otherwise false.
     */
    boolean isImportFromSDCardAllowed();

    /**
     * Function returns list of all the whitelisted applications.
     * 
     * @return list of whitelisted applications.
     * 
     */
    Set<String> getWhiteListedApps();

    /**
     * Function checks if Secure view is enabled or not.
     * 
     * @return true if secure viewer is enabled, otherwise false
     */
    boolean isSecureViewerEnabled();

    /**
     * Function checks if Secure Browser is enabled or not.
     * 
     * @return true if secure browser is enabled, otherwise false
     */
    boolean isSecureBrowserEnabled();
    
    /**
     * Function checks whether or not it is mandatory to use the secure browser
     * for all navigation.
     * 
     * @return true if secure browser usage is mandatory, otherwise false
     */
    boolean isSecureBrowserRequired();

    /**
     * Function checks if Secure Editor is enabled or not.
     * 
     * @return true if secure editor is enabled, otherwise false
     */
    boolean isSecureEditorEnabled();

    /**
     * Function checks if Secure Document Store is enabled or not.
     * 
     * @return true if secure document store is enabled, otherwise false
     */
    boolean isSecureDocumentStoreEnabled();

    /**
     * Function checks if Secure File Chooser is enabled or not.
     * 
     * @return true if secure file chooser is enabled, otherwise false
     */
    boolean isSecureFileChooserEnabled();

    /**
     * Function checks if Location service is allowed or not.
     * 
     * @return true if location service is allowed, otherwise false
     */
    boolean isLocationServicesAllowed();

    /**
     * Function returns device id of the MDM client managing the device.
     * 
     * @return device id of MDM client if provided otherwise null.
     */
    String getDeviceId();

    /**
     * Function checks http header package Id of the MDM client managing the
     * device.
     * 
     * @return http header package id if MDM client has provided otherwise null.
     */
    String getHttpHeaderPackageId();

    /**
     * Function checks if the URL opened using Secure Browser.
     * 
     * @param context
     *            : application context
     * @param url
     *            : to be loaded
     * 
     * @return true if url is loaded in secure browser otherwise false
     */
    boolean openURLInSecureBrowser(Context context, String url);

    /**
     * Function performs MDM access check if the configuration sent by the client
     * @param context
     *            of the Activity performing the connection at the moment.
     * @param showErrorMsg
     *            Whether to allow showing some kind of UI toast or status bar msg
     */
    boolean allowAccess(Context context, boolean showErrorMsg);
    
    /**
     * Function performs request to retrieve current configuration from the MDM
     * client provider.
     * 
     * @param context
     *            of the Activity performing the connection at the moment.
     */
    boolean requestConfig(Context context);
    
    /** 
     * Display a toast message to the user signaling that the secure browser
     * is now required for the current navigation event.
     */
    void showSecureBrowserErrorMsg(Context context, String url);

    /**
     * Performs view document operation of MDM client.
     * 
     * @param doc
     *            document to be viewed.
     * 
     * @param context
     *            of the Activity performing the connection at the moment.
     * @param checkSecureFlag
     *            Check if the document is marked as requiring a secure viewer

     * @return rc boolean: true - if MDM client handled otherwise false
     */
    boolean viewDocument(Context context, Uri doc, boolean checkSecureFlag,
            boolean copyIfNeededAndPossible);

    /**
     * Performs edit document operation of MDM client.
     * 
     * @param doc
     *            document to be edited.
     * @param context
     *            of the Activity performing the connection at the moment.
     * @return rc boolean: true - if MDM client handled otherwise false
     * 
     */

    boolean editDocument(Context context, Uri doc);

    /**
     * Save a document to secure file store.
     * Check if the document needs saving to the secure file store with, prompt
     * the user for specific save location.
     * 
     * @param context
     * @param doc
     *            file to be saved.
     * @return true if handled otherwise false.
     */
    boolean saveDocumentToSecureFileStore(Context context, Uri doc);
    
    /**
     * Function returns intent created by MDM client to select file from secure
     * file container if any.
     * 
     * @param context
     * @param flags
     *            string indicating type of file to be selected.
     * @param initialIntents
     *            intents specifying content type to be selected.
     * @return secure file chooser intent if any otherwise null.
     * 
     */

    Intent createSecureFileChooserIntent(Context context, String flags,
            Intent... initialIntents);

    /**
     * Function checks if the MDM specific viewer can open the given file type.
     * 
     * @param fileType
     *            The type of file being specified.
     * @return true if MDM secure viewer can open the file.
     */
    boolean canSecureViewerOpenFileType(String fileType);

    /**
     * Function checks if the MDM specific Editor can edit the given file type.
     * 
     * @param fileType
     *            The type of file being specified.
     * @return true if MDM secure editor can edit the file.
     */
    boolean canSecureEditorEditFileType(String fileType);

    /**
     * This function returns an Intent used for calling into the MDM provider's
     * document viewer library. The use of the doCheckSecureFlag and
     * doCopyIfNeededAndPossible parameter are implementation specific,
     * depending on the MDM provider's secure document viewer being used.
     * 
     * @param context
     *            The context - not NULL
     * @param docUri
     *            Required - The file Uri document to be viewed
     * @param doCheckSecureFlag
     *            True if the provider should restrict the viewer to MDM managed
     *            files only
     * @param doCopyIfNeededAndPossible
     *            True if provider should copy the file to the MDM secure
     *            location if it was found outside that location
     */
    Intent getSecureViewerIntent(Context context, Uri docUri,
            boolean doCheckSecureFlag, boolean doCopyIfNeededAndPossible);

    /**
     * This function checks if export of the document is allowed to the
     * specified application or not.
     * 
     * @param pkgName
     *            filename which packageName will be checked if it can be
     *            exported or not.
     * @return allow if the intent is allowed to export.
     * 
     */
    boolean isAppAllowedForExport(String pkgName);

    /**
     * This function checks if export of document is allowed to the specified
     * application or not using ResolveInfo
     * 
     * @param ri
     *            : the application where the intent is to be exported
     * @return true if app is allowed for export.
     */
    boolean isAppAllowedForExport(ResolveInfo ri);

    /**
     * This function checks if the system clip board manager can be replaced
     * with a customized clip board manager. If allowed, returns custom manager
     * created or if custom ClipboardManager already exists, that existing
     * manager, if not, simply returns the system clip board manager.
     * 
     * @param name
     *            - name of a service
     * @param context
     *            - context under which this service is invoked
     * @param systemManager - the system clipboard manager
     * @param restrictionHelper - object needed to "restrict" clipboard usage
     * @return -returns IPC between app and Device clip board manager
     * 
     */
    Object getCustomClipboardManager(String name, Context context,
            ClipboardManager systemManager, Object restrictionHelper);

    /**
     * This function checks for the availability of data at rest encryption
     * service from MDM client.
     * 
     * @return true if the MDM client has data at rest service or if local
     * service available.
     */
    boolean isEncryptionAvailable();

    /**
     * This function encrypts data and returns encrypted data. It uses MDM
     * client's service if provided.
     * 
     * @param data
     *            : data to be encrypted.
     * 
     * @return encrypted data.
     */
    String encrypt(String data);

    /**
     * This function decrypts data and returns decrypted data. It uses MDM
     * client's service if provided.
     * 
     * @param data
     *            to be decrypted.
     * 
     * @return decrypted data.
     */
    String decrypt(String data);

    /**
     * Returns an intent to launch MDMAgent if any.
     * 
     * @param context
     *            - Context used to create intend
     * @return IPC intent to launch MDMAgent
     */
    Intent getMDMAgentLaunchIntent(Context context);

    /**
     * Returns the files directory to be used by the application.
     */
    File getFilesDir(Context context, boolean checkSecure);

    /**
     * Returns the named application directory.
     */
    File getDir(Context context, String name, int mode);

    /**
     * Returns the cache directory to be used by the application.
     */
    File getCacheDir(Context context);

    /**
     * Returns the data directory of the device environment.
     */
    File getEnvDataDirectory();

    /**
     * Returns the path of the database with the given name.
     */
    File getDatabasePath(String dbName);

    /**
     * Returns the path where the database with the given name is created.
     */
    File getDatabaseCreationPath(String dbName);

    /**
     * Returns the available storage in bytes on the given path.
     */
    long queryStorage(String path);

    /**
     * Returns the available storage in bytes; 0 queries the internal storage,
     * any other value the external storage.
     */
    long queryStorage(int dataPath);

    /**
     * DefaultProvider returns File.listFiles as is, so callers must handle a null result when
     * parent is not a readable directory.
     */
    File[] listFiles(File parent);

    /**
     * This is the same as the unfiltered form, but only entries the FileFilter accepts are
     * returned. Null has the same meaning.
     */
    File[] listFiles(File parent, FileFilter filter);

    /**
     * The FilenameFilter is given the parent directory and each entry name, so it can select
     * without building a File for each entry.
     */
    File[] listFiles(File parent, FilenameFilter filter);

    /**
     * Returns a copy of the given file outside of the secure container.
     */
    File copyFileFromSecureContainer(String inputFilename);

    /**
     * Returns the file to be used for storing inside the secure container.
     */
    File copyFileToSecureContainer(File outputFile);

    /**
     * Starts the given intent for a file, for a result if requested.
     */
    void startIntentForFile(Activity receiver, String filename,
            Intent intent, boolean takingPicture, int requestCode);

    /**
     * Returns the HTTP entity to be used for the given entity.
     */
    HttpEntity getSecureHttpEntity(HttpEntity entity);

    /**
     * DefaultProvider answers true.
     */
    boolean isSingleTaskModeAllowed();

    /**
     * Called when an activity is created.
     */
    void activityCreated(Activity activity);

    /**
     * Validates the single sign-on session for the given activity.
     */
    void validateSSOSession(Activity activity);
    
    /**
     * Function returns the list of Dialog requirements, including Icon, Title and
     * Text messages that are desired to be displayed by the User once an specific
     * event has occurred
     * 
     * @return A Bundle containing the specific configuration values needed for 
     * displaying such dialog.
     */
    Bundle getConfigurationDefaultValues();
    
    /**
     * This function creates a FileInputStream from a String path. Preferable this 
     * function is ought to be used as Secure, in other words, Files in the MDM
     * secure folder are encrypted/decrypted on a transparent way.
     * 
     *  @param pathname a String representing the filename path 
     *  @return The desired FileInputStream object
     *  @throws FileNotFoundException if the path resolves to a directory 
     */
    InputStream getNewFileInputStream(String pathname) throws FileNotFoundException;
    
    /**
     * This function creates a FileOutputStream from a File object. Preferable this 
     * function is ought to be used as Secure, in other words, Files in the MDM
     * secure folder are encrypted/decrypted on a transparent way.
     * 
     *  @param fileToCopyAt a File object representing the filename that 
     *  would be used for writing
     *  @return The desired FileOutputStream object
     *  @throws FileNotFoundException if the path resolves to a directory 
     */
    OutputStream getNewFileOutputStream(File fileToCopyAt) throws FileNotFoundException;
    
    /**
     * This function creates a File object from a String path. Preferable this 
     * function is ought to be used as Secure, in other words, Files in the MDM
     * secure folder are encrypted/decrypted on a transparent way.
     *  @param filename a String representing the filename path 
     *  @return The desired File object
     */
    File getFile(String filename);

    /**
     * This function returns whether a file can be copied from application's 
     * secure storage to an external storage. In case the return value is 'true',
     * than MDM implementation should override this method and perform decryption 
     * operation for files marked secure before copying.
     * In case return value is 'false', file should not be copied.
     * @return - True if file can be copied to external storage.
     */
    boolean isCopyFileFromSecureContainerAllowed();
    
    /**
     * This function tells whether a file can be copied from application's 
     * secure storage to an external storage for a specific application name.
     * . 
     * In case the return value is 'true', than MDM implementation should 
     * override this method and perform decryption operation for files marked 
     * secure before copying. Secondly 'true' value would indicate to terminate
     * all method execution of copying file to external storage and to continue 
     * executing passed intent.  In case return value is 'false', file should
     * not be copied. Secondly, returning 'false' means that method 
     * 'startIntentForFile' will execute remaining code of copying to external
     * storage, before it continues executing passed 'intent'.
     * @return - True if file can be copied to external storage for a specific
     *           application constrained with this method call.
     */
    boolean isCopyFileFromSecureContainerAllowed(String appPkgName);
    
    /**
     * This function lets MDM implementation get control over email
     * intent.
     * 
     * @param activity - activity being used
     * @param mailIntent - the intent to be processed
     * @param isCallingForResult - whether the caller expects result
     * @param requestCode - specific request code of the intent
     */
    void sendEmail(Activity activity, Intent mailIntent,
            boolean isCallingForResult, int requestCode);

    /**
     * This function shall return the value of the flag 
     * "ALLOW_COPY_FROM_SECURE_CONTAINER" to know if the user is allowed to play
     * a .MP4 file.
     */
    boolean isPlayMoviesAllowed();
    
    /**
     * This method returns whether the passed File is a secure container file
     * or not.
     * @param context
     * @param filename
     * @return Returns whether the passed File is a secure container file or not.
     */
    boolean isSecureContainerFile (Context context, String filename);

    /**
     * This method just copies the file from one to another by a straight 
     * byte per byte copy.
     * @param inFile File descriptor of the file we want to copy from.
     * @param outFile File descriptor of the file we want to copy to.
     * @param deleteOnCopy Should be true to delete on copy. This represent
     * a MOVE operation instead of COPY.
     * @return Whether the file was copied or not.
     * @throws IOException Just in case strange things/copy is happening 
     * during the copy itself.
     */
    boolean copyFile (File inFile, File outFile, boolean deleteOnCopy) 
             throws IOException;
    
    /**
     * @return Whether the file can be copied from outside the secure container.
     */
    boolean isCopyFromOutsideSecureContainerAllowed ();
    
    /**
     * There are some MDM providers that require the construction of an HTTP entity
     *  after every connection request has ended, as well as any new request to be
     *   created using a new instance of the MDM provider implementation. This 
     *   Flag should be returning true in these cases
     */
    boolean isSingleHttpInstancePerRequest();

    /**
     * This method should return true if we are interested in taking ownership
     * of all the settings and preferences for this application. The most basic 
     * example of this is an MDM implementation that pulls away the SharedPreferences
     * class and forces the implementation for all its default methods as per 
     * its security guidelines.
     */
    boolean isManagingAllSettings();

    /**
     * Function gets the vendor package managing the device.
     * 
     * @return vendor package managing this device if any.
     */
    String getManagingPkg();

    /**
     * Function sets the Managing package with a given name.
     * 
     * @param pkg
     *            which is managing the device.
     * 
     */
    void setManagingPkg(String pkg);

    /**
     * This refers to the package returned by getManagingPkg and is resolved through the given
     * Context.
     */
    Drawable getManagingPackageIcon(Context context);

    /**
     * This is the display label for the same package as getManagingPackageIcon, also resolved
     * through the given Context.
     */
    String getManagingPackageLabel(Context context);

}
