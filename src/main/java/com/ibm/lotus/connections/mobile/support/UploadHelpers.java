/*
 * Drives the upload flow for photos, videos and other files. A menu dialog offers choices filtered
 * by server configuration, call arguments and device camera support. Each choice checks a
 * permission and launches a picker or capture activity under a fixed request code. The result
 * returns through handleActivityResultWithBundle and dispatchResult, which validate the chosen
 * content and start an upload form. Callers pass their host as a plain Object, a support Fragment
 * or an Activity, so results arrive at whichever host started the activity. The static photo and
 * video extension lists are shared state, set by showMenuDialog and read when results are checked,
 * so the menu must be shown before a result is validated.
 */
package com.ibm.lotus.connections.mobile.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.Library;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.pages.files.UploadFileForm;
import com.ibm.lotus.connections.mobile.pages.files.UploadMultiFileForm;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;
import com.pelrara.android.common.FileBrowser;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class UploadHelpers {
    private static final String COPYRIGHT = "Licensed Materials - Property of Northwind Systems, 5724-S68, Copyright Northwind Systems 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    /**
     * Read by both result checks and written only by showMenuDialog from the menu arguments, so
     * they hold the most recent menu's values and stay null until a menu is shown.
     */
    private static String validPhotoExtensions;
    private static String validVideoExtensions;

    /**
     * Builds its item list in onCreate and either shows it as a list dialog or, with a single
     * item, acts on it at once without showing anything. When it is the launch target, it also
     * receives the permission callbacks and the activity result.
     */
    public static class UploadMenuDialog extends ForwardingDialogFragment implements AdapterView.OnItemClickListener, EasyPermissions.PermissionCallbacks {
        /**
         * String resource ids of the offered items in display order; only the first itemCount
         * entries are valid, and a list position indexes straight into this array.
         */
        protected int[] menuItems;
        protected int itemCount;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Context context = getActivity();
            Bundle bundle = getArguments();
            ServerConfig serverConfig = ServerConfig.getCurrentInstance();

            // Without a current server configuration all three import sources are off, so only the
            // folder item can appear.
            final boolean enableImportCam = serverConfig != null ? serverConfig.isImportFromCameraAllowed() : false;
            final boolean enableImportLocal = serverConfig != null ? serverConfig.isImportFromGalleryAllowed() : false;
            final boolean enableImportSdCard = serverConfig != null ? serverConfig.isImportFromSdCardAllowed() : false;

            // Picture and video default to on when there are no arguments or no key, while folder
            // and file picker default to off.
            final boolean folderEnabled = bundle != null ? bundle.getBoolean("folderEnabled", false) : false;
            final boolean filePickerEnabled = bundle != null ? bundle.getBoolean("filePickerEnabled", false) : false;
            final boolean pictureEnabled = bundle != null ? bundle.getBoolean("pictureEnabled", true) : true;
            final boolean videoEnabled = bundle != null ? bundle.getBoolean("videoEnabled", true) : true;
            final boolean hasCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

            // Eight slots cover the six items below, which is the most that can be added.
            menuItems = new int[8];
            itemCount = 0;

            // The order of these checks is the order of the items on screen; camera items need
            // both the device feature and the server flag.
            if (pictureEnabled && enableImportLocal) {
                menuItems[itemCount++] = R.string.upload_media_menu_choose_saved_photo;
            }
            if (videoEnabled && enableImportLocal) {
                menuItems[itemCount++] = R.string.upload_media_menu_choose_saved_video;
            }
            if (filePickerEnabled && enableImportSdCard) {
                menuItems[itemCount++] = R.string.upload_media_menu_choose_saved_file;
            }
            if (pictureEnabled && hasCamera && enableImportCam) {
                menuItems[itemCount++] = R.string.upload_media_menu_take_new_photo;
            }
            if (videoEnabled && hasCamera && enableImportCam) {
                menuItems[itemCount++] = R.string.upload_media_menu_take_new_video;
            }
            if (folderEnabled) {
                menuItems[itemCount++] = R.string.files_add_new_folder;
            }

            // With exactly one item there is nothing to choose, so the fragment stops acting as a
            // dialog and runs that item. The savedInstanceState check keeps a recreated fragment,
            // for example after rotation, from launching the action a second time. With zero items
            // the dialog is still shown, empty.
            if (itemCount == 1) {
                setShowsDialog(false);
                if (savedInstanceState == null) {
                    handleChoice(0);
                }
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The title falls back to the default menu title when there are no arguments or no
            // title key.
            int title = R.string.upload_media_menu_title;
            Context context = getActivity();
            Bundle bundle = getArguments();
            if (bundle != null) {
                title = bundle.getInt("title", R.string.upload_media_menu_title);
            }

            CharSequence[] items = new CharSequence[itemCount];
            for (int i = 0; i < itemCount; i++) {
                items[i] = context.getString(menuItems[i]);
            }

            // The items get a null click listener, and the list's item listener is then replaced
            // with this fragment. A tap therefore reaches onItemClick with its list position, and
            // resolveTarget decides whether the dialog is dismissed or hidden.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setItems(items, null)
                    .create();
            dialog.getListView().setOnItemClickListener(this);
            return dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            handleChoice(position);
        }

        /**
         * Maps the chosen position to its resource id and starts the matching action against the
         * object picked by resolveTarget. Gallery and file choices check storage permission first
         * with the request code later matched in onPermissionsGranted. When permission is still
         * pending, nothing more happens here and the permission callback continues the flow.
         */
        private void handleChoice(int position) {
            final Bundle bundle = getArguments();
            // Must run before the switch, because it may dismiss or hide this dialog and it
            // decides which host will receive the launched activity's result.
            Object target = resolveTarget();

            switch (menuItems[position]) {
                case R.string.upload_media_menu_choose_saved_photo:
                    if (UploadHelpers.checkPermission(target, 1420)) {
                        // Multi-selection is used only when the platform supports it and the
                        // caller did not ask for a single upload. The two paths use request codes
                        // 4357 and 4355, so their results take different routes in dispatchResult.
                        boolean singleUploadOnly = bundle != null ? bundle.getBoolean("singleUploadOnly", false) : false;
                        boolean multiMediaSupported = LotusUtils.isMultipleSelectionSupported();
                        if (multiMediaSupported && !singleUploadOnly) {
                            UploadHelpers.choosePhotos(target, R.string.upload_media_menu_choose_saved_photo);
                        } else {
                            UploadHelpers.choosePhoto(target, R.string.upload_media_menu_choose_saved_photo);
                        }
                    }
                    break;
                case R.string.upload_media_menu_choose_saved_video:
                    if (UploadHelpers.checkPermission(target, 1421)) {
                        UploadHelpers.chooseVideo(target, R.string.upload_media_menu_choose_saved_video);
                    }
                    break;
                case R.string.upload_media_menu_take_new_photo:
                    // Camera choices make their own permission check inside takePhoto and
                    // takeVideo.
                    UploadHelpers.takePhoto(target);
                    break;
                case R.string.upload_media_menu_take_new_video:
                    UploadHelpers.takeVideo(target);
                    break;
                case R.string.files_add_new_folder:
                    // The caller must put a folderIntent in the arguments for this item. The
                    // dialog is dismissed right after starting it because no result comes back
                    // here.
                    Intent intent = bundle.getParcelable("folderIntent");
                    LotusUtils.startFragmentActivitySafely(this, intent);
                    dismissAllowingStateLoss();
                    break;
                case R.string.upload_media_menu_choose_saved_file:
                    if (UploadHelpers.checkPermission(target, 1422)) {
                        openFilePicker(target);
                    }
                    break;
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Reached when this fragment itself started the activity. Its arguments are passed on,
            // so a fileIntent among them becomes the upload form and the other entries become
            // extras. The dialog is dismissed whatever the outcome.
            handleActivityResultWithBundle(getActivity(), requestCode, resultCode, data, getArguments());
            dismissAllowingStateLoss();
        }

        /**
         * With a targetFragment in the arguments, that fragment is looked up and this dialog is
         * dismissed. With targetActivity set, the host activity is used and the dialog is
         * dismissed. Otherwise this fragment stays the target; if it is showing, its dialog is
         * hidden rather than dismissed so the fragment is still there to receive onActivityResult.
         */
        Object resolveTarget() {
            Object target = this;
            Bundle args = getArguments();
            if (args != null && args.containsKey("targetFragment")) {
                FragmentManager fragmentManager = getFragmentManager();
                // getFragment reads a reference stored with putFragment under this key, so the
                // caller must have filled the arguments that way.
                Fragment fragment = fragmentManager.getFragment(getArguments(), "targetFragment");
                dismiss();
                target = fragment;
            } else if (args != null && args.getBoolean("targetActivity", false)) {
                Activity activity = getActivity();
                dismiss();
                target = activity;
            } else if (getShowsDialog()) {
                getDialog().hide();
                setShowsDialog(false);
            }
            return target;
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            super.onPermissionsGranted(requestCode, perms);
            switch (requestCode) {
                case 1425:
                    UploadHelpers.takePhoto(resolveTarget());
                    break;
                case 1426:
                    UploadHelpers.takeVideo(resolveTarget());
                    break;
                case 1420: {
                    Bundle bundle = getArguments();
                    boolean singleUploadOnly = bundle != null ? bundle.getBoolean("singleUploadOnly", false) : false;
                    boolean multiMediaSupported = LotusUtils.isMultipleSelectionSupported();
                    if (multiMediaSupported && !singleUploadOnly) {
                        // choosePhotos and choosePhoto check the storage permission again before
                        // starting the picker.
                        UploadHelpers.choosePhotos(this, R.string.upload_media_menu_choose_saved_photo);
                    } else {
                        UploadHelpers.choosePhoto(this, R.string.upload_media_menu_choose_saved_photo);
                    }
                    break;
                }
                case 1421:
                    UploadHelpers.chooseVideo(this, R.string.upload_media_menu_choose_saved_video);
                    break;
                case 1422:
                    openFilePicker(this);
                    break;
            }
        }

        private void openFilePicker(Object target) {
            UploadHelpers.chooseAnyMedia(target);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            super.onPermissionsDenied(requestCode, perms);
            switch (requestCode) {
                case 1425:
                case 1426:
                    this.dismissAllowingStateLoss();
                    break;
                case 1420:
                case 1421:
                case 1422:
                    PermissionHelper.showSettingsRationale(this.getActivity(), this, R.string.permission_storage_read_rationale, perms);
                    break;
            }
        }
    }

    /**
     * Starting from the host sends the result to that host's onActivityResult. A target that is
     * neither a support Fragment nor an Activity starts nothing.
     */
    public static void startActivityFor(@NonNull Object target, Intent intent, int requestCode) {
        if (target instanceof android.support.v4.app.Fragment) {
            LotusUtils.startFragmentActivityForResultSafely((Fragment) target, intent, requestCode);
        } else if (target instanceof Activity) {
            LotusUtils.startActivityForResultSafely((Activity) target, intent, requestCode);
        }
    }

    /**
     * Any other kind of target gives null, which then reaches createChooser as the chooser title.
     */
    public static String getStringFromHost(@NonNull Object target, @StringRes int res) {
        if (target instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) target).getString(res);
        } else if (target instanceof Activity) {
            return ((Activity) target).getString(res);
        }
        return null;
    }

    /**
     * For a Fragment this is its activity, which is null while the fragment is detached; other
     * targets give null.
     */
    public static Context getContextFromHost(@NonNull Object target) {
        if (target instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) target).getActivity();
        } else if (target instanceof Activity) {
            return (Activity) target;
        }
        return null;
    }

    /**
     * The camera permission is requested first, with request code 1425, only when the AppSettings
     * flag checked here is set. If the permission still has to be granted, nothing launches here,
     * and the retry depends on the host's permission callback; UploadMenuDialog handles 1425.
     */
    public static void takePhoto(@NonNull Object target) {
        if (AppSettings.isAirWatch()) {
            if (UploadHelpers.checkPermissionForHost(target, 1425)) {
                launchImageCapture(target);
            }
        } else {
            launchImageCapture(target);
        }
    }

    /**
     * The camera app writes the full image into the snapshot file through a content URI from the
     * app's FileProvider, with write access granted on the intent. The result is handled under
     * request code 4353, which reads back the same snapshot path.
     */
    private static void launchImageCapture(@NonNull Object target) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File tempFile = MediaFiles.getSnapshotFile();
        Uri uri = FileProvider.getUriForFile(getContextFromHost(target), com.ibm.lotus.connections.mobile.PackageNames.getBasePackage() + ".fileprovider", tempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // On KitKat and older the intent flag may not pass the grant on to the camera app, so
        // every activity that can handle the capture is granted read and write access to the URI
        // directly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            List<ResolveInfo> resInfoList = getContextFromHost(target).getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getContextFromHost(target).grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        startActivityFor(target, intent, 4353);
    }

    /**
     * Mirrors takePhoto, using request code 1426 for the camera permission.
     */
    public static void takeVideo(@NonNull Object target) {
        if (AppSettings.isAirWatch()) {
            if (UploadHelpers.checkPermissionForHost(target, 1426)) {
                launchVideoCapture(target);
            }
        } else {
            launchVideoCapture(target);
        }
    }

    /**
     * No output URI is given, so the recorder returns its content URI in the result, and
     * dispatchResult copies that content into the local video file under code 4354.
     */
    private static void launchVideoCapture(@NonNull Object target) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityFor(target, intent, 4354);
    }

    /**
     * Opens a chooser that allows several images, and the result goes to handlePickerResult
     * through code 4357. The permission check repeats here so direct callers are covered too; the
     * method returns without launching while the request is pending.
     */
    public static void choosePhotos(@NonNull Object target, @StringRes int menuText) {
        if (UploadHelpers.checkPermission(target, 1420)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setType("image/*");
            startActivityFor(target, Intent.createChooser(intent, getStringFromHost(target, menuText)), 4357);
        }
    }

    /**
     * Single-image variant; its result is handled under code 4355 as one file.
     */
    public static void choosePhoto(@NonNull Object target, @StringRes int menuText) {
        if (UploadHelpers.checkPermission(target, 1420)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityFor(target, Intent.createChooser(intent, getStringFromHost(target, menuText)), 4355);
        }
    }

    /**
     * Video picker under code 4356, which marks the upload as video in buildUploadIntent; storage
     * permission uses code 1421.
     */
    public static void chooseVideo(@NonNull Object target, @StringRes int menuText) {
        if (UploadHelpers.checkPermission(target, 1421)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityFor(target, Intent.createChooser(intent, getStringFromHost(target, menuText)), 4356);
        }
    }

    /**
     * Opens the bundled file browser in selection mode 0 with the app's bidi and text direction
     * settings. Its result, code 3001, is read from the attachFile extra in dispatchResult.
     */
    public static void browseFiles(@NonNull Object target) {
        if (UploadHelpers.checkPermission(target, 1422)) {
            Intent intent = new Intent(getContextFromHost(target), FileBrowser.class);
            intent.putExtra("fileSelectionMode", 0);
            intent.putExtra("bidiEnabled", AppSettings.getInstance().isBidiSupported());
            intent.putExtra("textDirection", AppSettings.getInstance().getTextDirection());
            startActivityFor(target, intent, 3001);
        }
    }

    /**
     * Makes no permission check of its own; the menu checks before calling it. Any MIME type is
     * accepted, and the result under code 4359 is validated like a single photo or video.
     */
    public static void chooseAnyMedia(@NonNull Object target) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityFor(target, Intent.createChooser(intent, getStringFromHost(target, R.string.upload_media_menu_choose_saved_file)), 4359);
    }

    /**
     * Handles a multi-select image result. With platform support and ClipData present, more than
     * 10 items only shows a limit toast, one item is reshaped into a single-photo result and sent
     * as 4355, and two or more are checked one by one before going to the multi-file form. A
     * result without ClipData, or one from a platform without multi-select, is treated as a single
     * photo.
     */
    public static void handlePickerResult(Context context, int requestCode, int resultCode, Intent data, Intent intent) {
        if (LotusUtils.isMultipleSelectionSupported()) {
            if (data != null && data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                int itemCount = clipData.getItemCount();
                if (itemCount > 10) {
                    // The whole selection is dropped here, and nothing is uploaded.
                    Toast.makeText(context, context.getString(R.string.upload_max_multiple_selected_files_message, String.valueOf(10)), Toast.LENGTH_LONG).show();
                } else if (itemCount == 1) {
                    ClipData.Item item = clipData.getItemAt(0);
                    // The item's own intent is copied when present, and its URI is set as data, so
                    // the lone item looks like an ordinary single-pick result. The outer result's
                    // extras are then added on top.
                    Intent retIntent = item.getIntent() != null ? new Intent(item.getIntent()) : new Intent();
                    if (item.getUri() != null) {
                        retIntent.setData(item.getUri());
                    }

                    if (data.getExtras() != null) {
                        retIntent.putExtras(data.getExtras());
                    }
                    dispatchResult(context, 4355, resultCode, retIntent, intent);
                } else {
                    // The ClipData and the outer extras move onto an intent for the multi-file
                    // form, and picUploadType marks the set as pictures.
                    Intent retIntent = new Intent(context, UploadMultiFileForm.class);
                    if (data != null && data.getExtras() != null) {
                        retIntent.putExtras(data.getExtras());
                    }
                    ClipData cd = data.getClipData();
                    retIntent.setClipData(cd);
                    retIntent.putExtra("picUploadType", true);
                    // Yields one bundle per picked file, each read here for its MIME type and an
                    // optional error message.
                    Bundle bundle = FileActions.buildMultipleFileBundle(context, retIntent);
                    ArrayList<Bundle> parcels = bundle.getParcelableArrayList("multiple.file.parcels");
                    boolean isValidMedia = true;
                    for (int j = 0; j < parcels.size(); j++) {
                        Bundle currBundle = parcels.get(j);
                        // Only the subtype after the slash is compared; for example, image/jpeg
                        // gives jpeg.
                        String fileType = currBundle.getString("com.ibm.lotus.connections.mobile.typeExtra").split("/")[1].trim();
                        String error = currBundle.getString("com.ibm.lotus.connections.mobile.errorExtra");
                        AppLogger.logFiner("UploadHelpers multi picture upload fileType = %s, validPhotoExtensions = %s", fileType, validPhotoExtensions);
                        // if the AppConfig has valid photo extension list, but the target photo extension is not in the list, raise invalid media error.
                        if (!TextUtils.isEmpty(validPhotoExtensions) && (TextUtils.isEmpty(fileType) || !validPhotoExtensions.contains(fileType))) {
                            // Once set false it stays false, so the first failing file leads
                            // straight to the dialog below. contains is a plain substring search
                            // on the list string.
                            isValidMedia = false;
                        }
                        // The empty branch means the file passes. An invalid type or a per-file
                        // error shows one dialog and returns, so none of the files are uploaded.
                        if (isValidMedia && TextUtils.isEmpty(error)) {

                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(TextUtils.isEmpty(error) ? context.getString(R.string.err_invalid_media) : error);
                            builder.setCancelable(true);
                            builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            return;
                        }
                    }
                    // Reached only when every file passed.
                    LotusUtils.startActivitySafely(context, retIntent);
                }
            } else {
                dispatchResult(context, 4355, resultCode, data, intent);
            }
        } else {
            dispatchResult(context, 4355, resultCode, data, intent);
        }
    }

    /**
     * Entry point for hosts other than the menu dialog. Without fragment arguments, the result
     * goes to the default single-file upload form.
     */
    public static boolean handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        return handleActivityResultWithBundle(context, requestCode, resultCode, data, (Bundle) null);
    }

    /**
     * A null result becomes an empty intent, so the steps below and dispatchResult need no null
     * check on it.
     */
    public static boolean handleActivityResultWithBundle(Context context, int requestCode, int resultCode, Intent data, Bundle fragmentArgs) {
        if (data == null) {
            data = new Intent();
        }

        // extras that were parceled with a foreign class loader cannot be read, so the result is dropped
        if (requestCode == 4357 && data.getExtras() != null && (data.getData() == null) && data.getExtras().getClassLoader() != data.getClass().getClassLoader()) {
            // Dropping the result also clears the fragment arguments and forces RESULT_CANCELED,
            // so after the failure toast dispatchResult returns false at once.
            data = new Intent();

            Toast.makeText(context, context.getString(R.string.err_file_upload_failed), Toast.LENGTH_LONG).show();
            AppLogger.logFiner("UploadHelpers onActivityResult(): returned Intent is not able to unparcel because of incorrect class loader");

            fragmentArgs = null;
            resultCode = Activity.RESULT_CANCELED;
        }
        Intent fullIntent = null;
        if (fragmentArgs != null) {
            // The menu arguments reach the upload form as extras on the result. fileIntent is
            // removed from them because it is itself the intent to start.
            data.putExtras(fragmentArgs);
            data.removeExtra("fileIntent");
            fullIntent = fragmentArgs.getParcelable("fileIntent");
        }
        if (fullIntent == null) {
            // Used when no arguments were given or they held no fileIntent.
            fullIntent = new Intent(context, UploadFileForm.class);

        }

        return dispatchResult(context, requestCode, resultCode, data, fullIntent);
    }

    /**
     * Routes a result by request code and returns true when the code was handled, even if nothing
     * was started. It returns false for a cancelled result, an unknown code, a failed video copy
     * or an unreadable file bundle. The intent argument is the form to start; the result's extras
     * are merged into it before its data and a type flag are set.
     */
    public static boolean dispatchResult(Context context, int requestCode, int resultCode, Intent data, Intent intent) {
        if (resultCode == Activity.RESULT_CANCELED) {
            return false;
        }

        switch (requestCode) {
            case 3001: {
                // A browser result without a path counts as handled but starts nothing.
                if (data == null) {
                    return true;
                }
                String filename = data.getStringExtra("attachFile");
                if (TextUtils.isEmpty(filename)) {
                    return true;
                }
                intent = mergeExtras(context, data, intent);
                // The path is parsed as given, so a plain file path becomes a URI without a
                // scheme.
                intent.setData(Uri.parse(filename));
                intent.putExtra("fileSystemUploadType", true);
                LotusUtils.startActivitySafely(context, intent);
                return true;
            }

            case 4354:
                // The recorded content is copied first. A failed copy deletes the video file,
                // which the exists check below then catches.
                copyContentToFile(context, data);
                if (!MediaFiles.getVideoFile().exists()) {
                    return false;
                }
                intent = mergeExtras(context, data, intent);
                intent.setData(Uri.parse(MediaFiles.getVideoFile().getAbsolutePath()));
                intent.putExtra("videoUploadType", true);
                LotusUtils.startActivitySafely(context, intent);
                return true;

            case 4359:
            case 4355:
            case 4356: {

                // A null bundle or a non-empty error extra ends the flow with a toast showing that
                // error or a generic failure message.
                Bundle bundle = FileActions.buildFileBundle(context, data);

                if (bundle == null || (!TextUtils.isEmpty(bundle.getString("com.ibm.lotus.connections.mobile.errorExtra")))) {
                    Toast.makeText(context,
                            bundle != null ? bundle.getString("com.ibm.lotus.connections.mobile.errorExtra") : context.getString(R.string.err_file_upload_failed),
                            Toast.LENGTH_LONG).show();
                    return false;
                }
                String fileType = bundle.getString("com.ibm.lotus.connections.mobile.typeExtra").split("/")[1].trim();
                AppLogger.logFiner("UploadHelpers onActivityResule upload fileType = %s, validPhotoExtensions = %s, validVideoExtensions = %s", fileType, validPhotoExtensions, validVideoExtensions);
                // Media passes when no lists are configured, when the subtype appears in either
                // list, or when it is quicktime. For example, video/quicktime passes even when
                // neither list names it.
                boolean isValidMedia = true;
                // no valid media type list is configured
                if (TextUtils.isEmpty(validPhotoExtensions) && TextUtils.isEmpty(validVideoExtensions)) {
                } else if (!TextUtils.isEmpty(fileType) && (validPhotoExtensions.contains(fileType) || validVideoExtensions.contains(fileType))) { // file type is in one of the valid lists
                } else if (fileType.equals("quicktime")) {
                } else {
                    isValidMedia = false;
                }
                if (isValidMedia) {
                    Log.d("251712", "HERE Y'ARR!");
                    LotusUtils.startActivitySafely(context, buildUploadIntent(context, data, intent, requestCode));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.err_invalid_media));
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                // Returned on both the valid and the invalid path, since the code was handled.
                return true;
            }

            case 4353:
                // The camera wrote into the snapshot file, so buildPictureIntent uses that path
                // instead of the result's URI.
                LotusUtils.startActivitySafely(context, buildPictureIntent(context, data, intent, requestCode));
                return true;
            case 4357:
                // May call back into this method with code 4355 when only one item was picked.
                handlePickerResult(context, requestCode, resultCode, data, intent);
                return true;

            default:
                return false;
        }
    }

    /**
     * Copies the result's extras, which include any menu arguments added in
     * handleActivityResultWithBundle, onto the form intent and returns that same instance.
     */
    private static Intent mergeExtras(Context context, Intent data, Intent intent) {
        if (data != null && data.getExtras() != null) {
            intent.putExtras(data.getExtras());
        }
        return intent;
    }

    /**
     * The picked content URI becomes the data. Only code 4356 is flagged as video, so 4355 and
     * 4359 are both flagged as pictures.
     */
    public static Intent buildUploadIntent(Context context, Intent data, Intent intent, int requestCode) {
        intent = mergeExtras(context, data, intent);
        intent.setData(data.getData());
        String mediaType = (requestCode == 4356) ? "videoUploadType" : "picUploadType";
        intent.putExtra(mediaType, true);

        return intent;
    }

    /**
     * Only the result's extras are used, and the snapshot file path written by the camera becomes
     * the data.
     */
    public static Intent buildPictureIntent(Context context, Intent data, Intent intent, int requestCode) {
        intent = mergeExtras(context, data, intent);
        intent.setData(Uri.parse(MediaFiles.getSnapshotFile().getAbsolutePath()));
        intent.putExtra("picUploadType", true);
        return intent;
    }

    /**
     * Streams the result's content into the local video file in 1 KB chunks. An IOException is
     * logged and the local video file is deleted. Both streams and the descriptor are closed in
     * every case.
     */
    public static void copyContentToFile(Context context, Intent data) {
        InputStream inStream = null;
        OutputStream outStream = null;

        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(data.getData(), "r");
            inStream = assetFileDescriptor.createInputStream();
            outStream = new FileOutputStream(MediaFiles.getVideoFile());

            byte[] buffer = new byte[1024];
            // Each pass writes only the bytes actually read; a read returning zero or less ends
            // the copy, and read returns -1 at end of stream.
            for (int length; (length = inStream.read(buffer)) > 0; ) {
                outStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            MediaFiles.getVideoFile().delete();
        } finally {
            MobileFileUtils.closeQuietly((Closeable) inStream);
            MobileFileUtils.closeQuietly(outStream);
            // The descriptor is closed on its own, after the streams made from it.
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the three enable flags into the menu arguments, overriding any same keys the caller
     * set, then shows the menu from the fragment's manager. A null bundle is replaced by a new
     * one.
     */
    public static void showUploadMenu(Fragment fragment, boolean showPictures, boolean showVideos, boolean showFilePicker, Bundle menuArgs) {
        if (menuArgs == null) {
            menuArgs = new Bundle();
        }
        menuArgs.putBoolean("pictureEnabled", showPictures);
        menuArgs.putBoolean("videoEnabled", showVideos);
        menuArgs.putBoolean("filePickerEnabled", showFilePicker);
        UploadHelpers.showUploadMenuForFragment(fragment, menuArgs);
    }

    public static void showUploadMenuForFragment(@NonNull android.support.v4.app.Fragment fragment, Bundle menuArgs) {
        // Uses the manager the fragment itself belongs to, not its child manager.
        FragmentManager fm = fragment.getFragmentManager();
        UploadHelpers.showMenuDialog(fm, menuArgs);
    }

    public static void showUploadMenuForActivity(@NonNull FragmentActivity activity, Bundle menuArgs) {
        FragmentManager fm = activity.getSupportFragmentManager();
        UploadHelpers.showMenuDialog(fm, menuArgs);
    }

    /**
     * Refreshes the shared extension lists from these arguments before showing, so any result
     * checked later uses this menu's settings. The class name serves as the fragment tag.
     */
    private static void showMenuDialog(@NonNull FragmentManager manager, Bundle menuArgs) {
        // populate global variables
        validPhotoExtensions = FileActions.getValidPhotoTypes(menuArgs);
        validVideoExtensions = FileActions.getValidVideoTypes(menuArgs);
        UploadMenuDialog menu = new UploadMenuDialog();
        if (menuArgs != null) {
            menu.setArguments(menuArgs);
        }
        menu.show(manager, UploadHelpers.class.getName());
    }

    /**
     * Asks for read-storage permission through the host. Callers go on only when this returns
     * true; otherwise they stop and leave the request code to the host's permission callback.
     */
    private static boolean checkPermission(@NonNull Object target, int permissionReq) {
        return PermissionHelper.requestReadStoragePermission(UploadHelpers.getContextFromHost(target), target, permissionReq);
    }

    /**
     * The target must be a support Fragment or an Activity, because any non-Fragment target is
     * cast to Activity.
     */
    private static boolean checkPermissionForHost(@NonNull Object target, int permissionReq) {
        return (Fragment.class.isAssignableFrom(target.getClass())) ? PermissionHelper.requestCameraPermission((Fragment) target, permissionReq) : PermissionHelper.requestCameraPermission((Activity) target, permissionReq);
    }

    /**
     * Returns true and shows a message dialog when the file is at or above the server maximum. A
     * size or limit of zero or less skips the check: a 5 MB file with a 5 MB limit is rejected,
     * but with a limit of 0 it passes. A current server configuration is required.
     */
    public static boolean checkFileSizeQuota(Context context, long fileSize, String fileName) {
        boolean maxQuotaExceeded = false;
        ServerConfig serverConfig = ServerConfig.getCurrentInstance();
        long serverFileMediaMaximumSize = serverConfig.getFileMediaMaximumSize();
        if (fileSize > 0 && serverFileMediaMaximumSize > 0 && fileSize >= serverFileMediaMaximumSize) {
            AlertDialogs.createMessageDialog(context, context.getString(R.string.quota_file_size_max_exceeded, fileName, FileActions.formatFileSize(context, fileSize), FileActions.formatFileSize(context, serverFileMediaMaximumSize))).show();
            maxQuotaExceeded = true;
        }
        return maxQuotaExceeded;
    }

    /**
     * For guid abc the path is /basic/api/communitylibrary/abc/entry?acls=true, which
     * buildServiceUrl turns into a full files service URL. The fetch runs in the calling thread,
     * and an IOException is logged and gives null.
     */
    public static Library fetchCommunityLibrary(String guid) {
        String url = "/basic/api/communitylibrary/<arg1>/entry";
        url = url.replace("<arg1>", guid);
        url += "?acls=true";
        url = ServerConfig.getCurrentInstance().buildServiceUrl(url, "files");

        Library result;
        try {
            result = AtomClient.getInstance().get(url, new Library());
        } catch (IOException e) {
            AppLogger.logFinerThrowable(e);
            result = null;
        }
        return result;
    }

    /**
     * Same request for a user library, with the id inserted into the path as given.
     */
    public static Library fetchUserLibrary(String userId) {
        String url = "/basic/api/userlibrary/<arg1>/entry";
        url = url.replace("<arg1>", userId);
        url += "?acls=true";
        url = ServerConfig.getCurrentInstance().buildServiceUrl(url, "files");

        Library result;
        try {
            result = AtomClient.getInstance().get(url, new Library());
        } catch (IOException e) {
            AppLogger.logFinerThrowable(e);
            result = null;
        }
        return result;
    }

    /**
     * Fetches the library on an AsyncTask and reports capacity, current size and the single-file
     * limit to the callback from onPostExecute. The token is handed back unchanged with the
     * result.
     */
    public static void loadLibraryQuota(final String libraryId, final boolean community, final long token, final QuotaCallback callback) {
        new AsyncTask<Void, Void, Library>() {
            @Override
            protected Library doInBackground(Void... params) {
                return community ? UploadHelpers.fetchCommunityLibrary(libraryId) : UploadHelpers.fetchUserLibrary(libraryId);
            }

            @Override
            protected void onPostExecute(Library library) {
                // A failed fetch reports zero capacity and zero size instead of an error.
                long capacity = library != null ? library.getLibraryQuotaAsLong() : 0;
                long size = library != null ? library.getLibrarySizeAsLong() : 0;
                long singleFileLimit = ServerConfig.getCurrentInstance().getFileMediaMaximumSize();
                callback.onQuotaLoaded(new LibraryUsage(capacity, size, singleFileLimit), token);
            }
        }.execute();
    }
}
