/*
 * Collects upload details for one picked file (name, description, tags, location, sharing,
 * external sharing, encryption and sync) and then drives its submission. onPostSelected checks the
 * name and starts a LibraryQuotaTask; checkFileExists and loadLastModified start lookup tasks; the
 * confirm in FileUploadFormDialogHandler runs uploadFile, which builds a File and a FileUploadInfo
 * from the form, writes any video preview as a JPEG and starts an UploadTask. Sharing state lives
 * in personShares, communityShares and sharingPrivate. The sharing dialog, activity results and
 * onUriSelected all update it, and updateSharingText renders it. setupView must run before any
 * submit, because nameEdit is assigned there.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.args.EditorIntents;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.files.model.FileUploadInfo;
import com.ibm.lotus.connections.mobile.pages.FilePickerFragment;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.providers.ProviderAuthorities;
import com.ibm.lotus.connections.mobile.support.MediaFiles;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.ibm.lotus.connections.mobile.views.FloatLabelEditText;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * This fragment is a form to submit file to the server consisting of name, description, tags, and sharing by default. It can override selected methods to provide specific customization of base fields and
 * additional fields.
 * <p />
 * The form uses AsyncTasks for both quota check and file check.
 * 
 */
public class FileUploadFormFragment extends FilePickerFragment implements FileUriListener {

    /**
     * When non-null, a new version of this file is uploaded: uploadFile reuses it instead of
     * creating one, and buildUploadInfo sets both version flags. Cancelling in the dialog handler
     * resets it to null.
     */
    protected File existingFile;
    private EditText nameEdit;
    /**
     * Either share list stays null until a sharing result arrives, and every reader checks for
     * null.
     */
    private ArrayList<FileShare> personShares;
    private ArrayList<FileShare> communityShares;
    /**
     * Single public/private toggle: flipped by the share dialog callback, set by onUriSelected,
     * and forced to false by any non-private community share.
     */
    private boolean sharingPrivate;
    /**
     * Set only when the preview came from a video thumbnail, so uploadFile writes a JPEG preview
     * only in that case.
     */
    private Bitmap previewBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields across configuration changes; the bundle
        // restores them when the fragment is rebuilt from saved state.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            personShares = savedInstanceState.getParcelableArrayList("sharingPeople");
            communityShares = savedInstanceState.getParcelableArrayList("sharingCommunities");
            sharingPrivate = savedInstanceState.getBoolean("sharingPrivate");
            existingFile = savedInstanceState.getParcelable("existingFile");
        } else {
            // The argument defaults to "private", so a missing parent visibility starts the form
            // private, and any other value starts it public.
            sharingPrivate = "private".equals(getDefaultVisibility());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Submits at once when the arguments ask to bypass the form, but only on first creation,
        // so restoring saved state never submits a second time.
        if (savedInstanceState == null && EditorIntents.isBypassUploadScreen(getArguments())) {
            onPostSelected();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("sharingPeople", personShares);
        outState.putParcelableArrayList("sharingCommunities", communityShares);
        outState.putBoolean("sharingPrivate", sharingPrivate);
        outState.putParcelable("existingFile", existingFile);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.upload_file_form;
    }

    @Override
    protected int getTitleResId() {
        return R.string.fileupload;
    }

    @Override
    protected void setupView(Bundle bundle) {
        // Order matters: setupSharingButton checks the external box before setupExternalSharing
        // decides its visibility and may lock it. An exception in any step skips the remaining
        // steps and shows an error dialog instead.
        try {
            setupPreview();
            setupNameEdit();
            setupDescription();
            setupLocation();
            setupSharingButton();
            setupExternalSharing();
            setupFileSync();
        } catch (Exception e) {
            AppLogger.logFineThrowableMessage(e, "Failed to upload file.");
            // Look for a missing permission in the cause chain
            Throwable thr = e;
            // Walks the whole cause chain. For example, a wrapper exception whose cause is a
            // FileNotFoundException with a message ending "Permission denied" yields the
            // permission message, and lower-casing makes the match case-insensitive.
            boolean isNoPermission = false;
            while (thr != null) {
                if (thr instanceof FileNotFoundException && thr.getMessage().toLowerCase().contains("permission denied")) {
                    isNoPermission = true;
                    break;
                }
                thr = thr.getCause();
            }
            int errorMessage = isNoPermission ? R.string.err_no_permission : R.string.err_file_open;
            new ConfirmDialogBuilder<>().show(this, Dialog.BUTTON_POSITIVE, getString(errorMessage), false, true);
        }
    }

    /**
     * Offered only outside a community and only when the server allows external sharing.
     */
    private boolean isExternalSharingEnabled() {
        return !isInCommunity() && ServerConfig.getCurrentInstance().isExternalSharingAllowed();
    }

    /**
     * Add the external sharing checkbox, only in case allowed by the server
     */
    private void setupExternalSharing() {
        CheckBox externalCheckBox = (CheckBox) contentView.findViewById(R.id.allowExternalSharingCheckbox);
        externalCheckBox.setVisibility(isExternalSharingEnabled() ? View.VISIBLE : View.GONE);

        // Under an external parent folder the box is forced on and cannot be changed.
        if (externalCheckBox.getVisibility() == View.VISIBLE && isParentExternal()) {
            externalCheckBox.setChecked(true);
            externalCheckBox.setEnabled(false);
        }
        // Outside this environment the encryption box is not wired and keeps its layout
        // visibility. Inside it, the box is shown only when there is no gallery id, and it warns
        // with a toast when checked.
        if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
            CheckBox encryptCheckBox = (CheckBox) contentView.findViewById(R.id.encryptFileCheckbox);
            encryptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    FragmentActivity activity = getActivity();
                    // The activity check keeps the toast from running after the fragment is
                    // detached.
                    if (b && activity != null) {
                        Toast.makeText(activity, getString(R.string.files_encryption_search_warning), Toast.LENGTH_LONG).show();
                    }
                }
            });

            encryptCheckBox.setVisibility(TextUtils.isEmpty(getGalleryId()) ? View.VISIBLE : View.GONE);
        }
    }

    private void setupSharingButton() {
        View sharingControls = contentView.findViewById(R.id.sharingButton);
        // Inside a community or a folder the sharing controls are hidden, and this method neither
        // pre-checks nor locks the external box.
        if (isInCommunity() || !TextUtils.isEmpty(getParentFolderId())) {
            contentView.findViewById(R.id.sharingControls).setVisibility(View.GONE);
        } else {
            updateSharingText();

            CheckBox allowExternalSharing = (CheckBox) contentView.findViewById(R.id.allowExternalSharingCheckbox);
            // Defaults to allowed; on visitor-restricted servers the box stays checked but locked.
            allowExternalSharing.setChecked(true);

            if (ServerConfig.getCurrentInstance().isVisitorRestricted()) {
                allowExternalSharing.setClickable(false);
                allowExternalSharing.setEnabled(false);
            }
            sharingControls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detecting if checkbox is checked
                    boolean isChecked = ((CheckBox) (contentView.findViewById(R.id.allowExternalSharingCheckbox))).isChecked();
                    // Each share callback toggles sharingPrivate rather than setting it, then
                    // redraws the summary. The external box state is read at click time and handed
                    // to the dialog together with the current share lists.
                    SharingDialog.ShareListener listener = new SharingDialog.ShareListener() {
                        @Override
                        public void onShare(Uri permalink) {
                            // Public/private sharing
                            sharingPrivate = !sharingPrivate;
                            updateSharingText();
                        }
                    };

                    SharingDialog.newInstance(FileUploadFormFragment.this, sharingPrivate, isChecked, isPublicOnly(), "GrantAccess, GrantAccessEdit", personShares, communityShares, listener).show(
                                    getFragmentManager(), "fileShareDialog");
                }
            });
        }
    }

    private void setupFileSync() {
        // Without the filesync service the box keeps its layout visibility, yet buildUploadInfo
        // still reads its checked state.
        if (ServerConfig.getCurrentInstance().hasService("filesync")) {
            CheckBox addToSync = (CheckBox) contentView.findViewById(R.id.fileSyncCheckbox);
            addToSync.setVisibility(View.VISIBLE);
            addToSync.setText(ServerConfig.getStringFromResources(getResources(), R.string.add_to_sync));
        }
    }

    protected void selectNameText() {
        CharSequence text = nameEdit.getText();
        nameEdit.requestFocus();
        if (text != null) {
            nameEdit.setSelection(text.length());
        }
    }

    protected boolean isInCommunity() {
        return !TextUtils.isEmpty(communityId);
    }

    protected String getVisibility() {
        return sharingPrivate ? "private" : "public";
    }

    /**
     * Shows the image preview, or a video thumbnail with a play button.
     */
    protected void setupPreview() {
        ImageView previewView = (ImageView) contentView.findViewById(R.id.photo_preview);
        Bitmap bitmap = loadBitmap();
        if (bitmap == null) {
            // Falls back to a video thumbnail when no bitmap loads; image previews are shown but
            // not kept for the upload.
            bitmap = ThumbnailUtils.createVideoThumbnail(fileUri, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                previewBitmap = bitmap;
                contentView.findViewById(R.id.play_button).setVisibility(View.VISIBLE);
                setupPlayButton(previewView);
            }
        }
        if (bitmap != null) {
            previewView.setAdjustViewBounds(true);
            previewView.setImageBitmap(bitmap);
            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            // Caps the preview at three quarters of the display width and half its height: a
            // 1080x1920 display gives at most 810 by 960 pixels.
            previewView.setMaxWidth(size.x * 3 / 4);
            previewView.setMaxHeight(size.y / 2);
        }
    }

    /**
     * Get name from the field. Either the default or one entered by the user.
     */
    protected String getFileName() {
        return buildFileName(nameEdit.getText().toString());
    }

    /**
     * Builds the file name from the given name, the file path and the MIME type.
     * 
     * @param userName
     */
    protected String buildFileName(String userName) {
        // Trims the typed name and passes it, with the file URI and MIME type, to
        // FileActions.ensureExtension.
        return FileActions.ensureExtension(userName.trim(), fileUri, mimeType);
    }

    protected void setupNameEdit() {
        boolean nameEditable;
        // The name is locked only when the form is opened from the editor for an existing
        // document; new documents and plain uploads stay editable.
        if (EditorIntents.isEditorBundle(getArguments()) && !EditorIntents.isNewDocument(getArguments())) {
            nameEditable = false;
        } else {
            nameEditable = true;
        }
        // The title is set before the watcher is attached, so the initial text does not trigger
        // validation.
        nameEdit = (EditText) contentView.findViewById(R.id.name_edit);
        // Set text but do not preselect
        nameEdit.setText(getTitle());
        nameEdit.setEnabled(nameEditable);
        if (nameEditable) {
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
                    // Nothing
                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                    // The error is cleared, then the empty check and the bad-character check run
                    // in turn, so the bad-character message wins if both fail. The menu is enabled
                    // only when neither check fails.
                    nameEdit.setError(null);
                    boolean noText = TextUtils.isEmpty(s.toString().trim());
                    if (noText) {
                        nameEdit.setError(TextFormatUtils.errorText(getString(R.string.err_file_name_required)));
                    }
                    boolean badCharacter = !FileActions.isValidFileName(getFileName());
                    if (badCharacter) {
                        nameEdit.setError(TextFormatUtils.errorText(getString(R.string.err_create_file_bad_character)));
                    }
                    // isAdded guards against edits delivered after the fragment is removed.
                    if (isAdded()) {
                        setMenuEnabled(!(noText || badCharacter));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Nothing
                }
            });
        }
    }

    protected void setupDescription() {
        contentView.findViewById(R.id.descriptionText).setVisibility(View.VISIBLE);
    }

    protected void setupLocation() {
        String location = getUploadLocation();
        if (TextUtils.isEmpty(location)) {
            contentView.findViewById(R.id.location_edit_label).setVisibility(View.GONE);
            contentView.findViewById(R.id.location_edit).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.location_edit_label).setVisibility(View.VISIBLE);
            EditText locationEdit = (EditText) contentView.findViewById(R.id.location_edit);
            locationEdit.setVisibility(View.VISIBLE);
            locationEdit.setText(location);
        }
    }

    protected void setupPlayButton(ImageView previewView) {
        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    // Read permission lets the viewing app open the content URI that FileProvider
                    // builds from fileUri, which is treated as a file path.
                    viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    viewIntent.setDataAndType(FileProvider.getUriForFile(activity, ProviderAuthorities.FILE_PROVIDER_AUTHORITY, new java.io.File(fileUri)),
                                              LotusUtils.getMimeTypeOrDefault(fileUri));
                    LotusUtils.startFragmentActivitySafely(FileUploadFormFragment.this, viewIntent);
                }
            }
        });
    }

    @Override
    protected void onPostSelected() {
        // The menu is disabled first so the action cannot repeat while checks run. On an empty
        // name it stays disabled; within this class only the name watcher or the dialog handler's
        // cancel turns it back on.
        setMenuEnabled(false);
        if (nameEdit.getText().length() == 0) {
            nameEdit.setError(TextFormatUtils.errorText(getString(R.string.err_file_name_required)));
        } else {
            // Check the library quota
            LibraryQuotaTask quotaChecker = new LibraryQuotaTask(this, getUserOrCommunityId(), hasCommunityId(), getFileSize());
            quotaChecker.execute();
        }
    }

    /**
     * Execute task to check if file exists.
     * 
     * @param allowOverwrite
     */
    protected void checkFileExists(boolean allowOverwrite) {
        // Looks up the built name in the community and parent folder; allowOverwrite is passed
        // through to the task.
        FileLookupTask checker = new FileLookupTask(this, allowOverwrite);
        checker.execute(communityId, getParentFolderId(), getFileName());
    }

    /**
     * The id of the file a new version is uploaded for, or empty for a new file.
     */
    String getExistingFileId() {
        return getFileId();
    }

    protected void loadLastModified() {
        final Bundle arguments = getArguments();
        // A missing lastModifiedTime becomes 0, and the task receives it as a decimal string after
        // the community id and file id.
        long lastModified = arguments.getLong("lastModifiedTime", 0);
        FileModifiedCheckTask modifiedChecker = new FileModifiedCheckTask(this);
        String fileId = getFileId();
        modifiedChecker.execute(communityId, fileId, Long.toString(lastModified));
    }

    /**
     * Reuses existingFile for a new version or creates a new File. It then sets the file's
     * modified date ahead of the current time by a fixed number of milliseconds before building
     * the upload.
     */
    protected void uploadFile() {
        /* Collect the information */
        final File newFile = (existingFile == null ? createNewFile() : existingFile);

        // Move the modified time into the future
        newFile.setModifiedAsDate(new Date(System.currentTimeMillis() + 16777216L));

        // The URI is FILES_URI plus the file id; its string form is what startUploadTask receives
        // as httpMethod.
        Uri uploadUri = Uri.withAppendedPath(FilesProvider.FILES_URI, newFile.getIdAsString());
        String httpMethod = uploadUri.toString();

        final FileUploadInfo uploadInfo = buildUploadInfo(newFile);

        String previewName = null;
        // The preview file is named after the file name plus ".jpg" and made unique in the media
        // directory using the local version label.
        if (previewBitmap != null) {
            // Create preview
            java.io.File mediaFile = MobileFileUtils.getUniqueFile(getFileName().concat(".jpg"), newFile.getLocalVersionLabelAsFloat(), MediaFiles.getMediaDirectory(false));
            try {
                FileOutputStream previewStream = new FileOutputStream(mediaFile);
                // Saved as JPEG at quality 100. On IOException previewName stays null and the
                // upload goes ahead without a preview.
                previewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, previewStream);
                previewStream.close();
                previewName = mediaFile.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // localPath is passed through relocateMediaFile with the title and version label, and the
        // result replaces it.
        localPath = MediaFiles.relocateMediaFile(localPath, newFile.getTitle().getText(), newFile.getVersionLabelAsFloat());
        String uploadPath = localPath;
        // Copy file if it is given as a file URL
        if (localPath.startsWith("file://")) {
            java.io.File secureFile = LotusUtils.copyToSecureContainer(new java.io.File(Uri.parse(localPath).getPath()));
            uploadPath = secureFile.getAbsolutePath();
        }
        // The application context is passed, not the activity's.
        startUploadTask(ConnectionsApplication.getAppContext(), uploadInfo, httpMethod, newFile.getIdAsString(), uploadPath, previewName);
    }

    /**
     * Subclasses can override this one point to change how the upload is started.
     */
    protected void startUploadTask(Context context, FileUploadInfo uploadInfo, String httpMethod, String fileId, String path, String previewUrl) {
        UploadTask uploadTask = new UploadTask(this, context, uploadInfo, fileId, path, httpMethod, previewUrl);
        uploadTask.execute();
    }

    /**
     * Determine the sharing dialog output using the external sharing checkbox, the personShares array, and the communityShares array
     */
    protected FileUploadInfo buildUploadInfo(File newFile) {

        FileUploadInfo uploadInfo = new FileUploadInfo();
        CheckBox allowExternal = (CheckBox) contentView.findViewById(R.id.allowExternalSharingCheckbox);

        uploadInfo.setFile(newFile);
        uploadInfo.setVisibility(getVisibility());
        uploadInfo.setGalleryId(getGalleryId());
        // The picUploadType argument selects the photo object type; otherwise the video type is
        // used.
        uploadInfo.setObjectType(isPicUpload() ? getPhotoType() : getVideoType());
        uploadInfo.setTags(((FloatLabelEditText) contentView.findViewById(R.id.tags_edit)).getText());
        uploadInfo.setEncrypt(((CheckBox) contentView.findViewById(R.id.encryptFileCheckbox)).isChecked());
        uploadInfo.setAddToSync(((CheckBox) contentView.findViewById(R.id.fileSyncCheckbox)).isChecked());
        // Sent as "true" or "false" only when the box is visible; a hidden box sends null.
        uploadInfo.setAllowExternalSharing(allowExternal.getVisibility() == View.VISIBLE ? ((Boolean) allowExternal.isChecked()).toString() : null);
        // Both version flags follow existingFile.
        uploadInfo.setUploadNewVersion(existingFile != null);
        uploadInfo.setCreateNewVersion(existingFile != null);
        uploadInfo.setDescription(getDescriptionText());
        // Setting shares
        if (personShares != null) {
            // Shares are copied one by one into the upload info, and a null list adds none.
            for (FileShare personShare : personShares) {
                uploadInfo.addPersonShares(personShare);
            }
        }
        if (communityShares != null) {
            for (FileShare communityShare : communityShares) {
                uploadInfo.addCommunityShares(communityShare);
            }
        }

        uploadInfo.setParentFolderId(getParentFolderId());
        return uploadInfo;
    }

    protected String getParentFolderId() {
        return getArguments().getString("com.ibm.lotus.connections.mobile.ParentFolderId");
    }

    protected String getDefaultVisibility() {
        return getArguments().getString("com.ibm.lotus.connections.mobile.ParentFolderVisibility", "private");
    }

    protected boolean isParentExternal() {
        return getArguments().getBoolean("com.ibm.lotus.connections.mobile.ParentFolderExternal", false);
    }

    protected boolean isPicUpload() {
        return getArguments().getBoolean("picUploadType", false);
    }

    private long getFileSize() {
        // Returns -1 when the caller passed no size.
        return getArguments().getLong("fileSize", -1);
    }

    private String getUserOrCommunityId() {
        // Returns the community id when one is set, otherwise the active account's user id.
        return TextUtils.isEmpty(communityId) ? AccountManager2.getActiveAccount().getUserId() : communityId;
    }

    private boolean hasCommunityId() {
        return !TextUtils.isEmpty(communityId);
    }

    protected File createNewFile() {
        File newFile = new File();
        // Set the name
        String fileName = getFileName();
        EditService.fillEntryText(newFile, fileName, getDescriptionText());
        newFile.setVisibility(getVisibility());
        // A random UUID becomes the local id, which uploadFile later appends to FILES_URI.
        newFile.setId(UUID.randomUUID().toString());
        // A new file gets this full permission list as one comma-separated string.
        newFile.setPermissions("AddChild, Delete, Purge, EditProperties, EditContent, Edit, ViewProperties, ViewContent, View, GrantAccess, GrantAccessView, GrantAccessEdit");
        newFile.setType(mimeType);
        // The summary copies the content that was just filled in.
        newFile.setSummary(newFile.getContent());
        // Library fields are set only inside a community, with the community id used as the
        // library id.
        if (!TextUtils.isEmpty(communityId)) {
            newFile.setCommunityIdAsString(communityId);
            newFile.setLibraryId(communityId);
            newFile.setLibraryType("communityFiles");
        }
        return newFile;
    }

    protected String getDescriptionText() {
        return ((FloatLabelEditText) contentView.findViewById(R.id.descriptionText)).getText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-cancelled result replaces the whole list chosen by the request code (12288 for
        // people, 12289 for communities), then redraws the summary.
        if (resultCode != Activity.RESULT_CANCELED) {
            ArrayList<FileShare> shareExtra = data.getParcelableArrayListExtra("com.ibm.lotus.connections.mobile.fileSharesExtra");

            if (requestCode == 12288) {
                personShares = shareExtra;
            } else if (requestCode == 12289) {
                communityShares = shareExtra;
                // Any non-private community makes the sharing non-private
                for (FileShare share : shareExtra) {
                    // This only clears privacy and never sets it: with one private and one public
                    // community shared, sharingPrivate becomes false.
                    if (!"private".equals(share.getVisibility())) {
                        sharingPrivate = false;
                        break;
                    }
                }
            }
            updateSharingText();
        }
    }

    private void updateSharingText() {
        final TextView sharingText = ((TextView) contentView.findViewById(R.id.currentSharingText));
        boolean hasPeople = personShares != null && personShares.size() > 0;
        boolean hasCommunities = communityShares != null && communityShares.size() > 0;
        // Builds a summary joined by " | ". Private with no shares gives the private text; public
        // with 3 people gives the organization or public text, a separator, then the people
        // quantity string.
        if (sharingPrivate && (!hasPeople && !hasCommunities)) {
            sharingText.setText(R.string.files_sharing_private);
        } else {
            StringBuilder message = new StringBuilder();
            if (!sharingPrivate) {
                message.append(ServerConfig.getCurrentInstance().isShareFilesAllowed() ? getString(R.string.files_sharing_org) : getString(R.string.files_sharing_public));
            }
            if (hasPeople) {
                if (!sharingPrivate) {
                    message.append(" | ");
                }
                message.append(getResources().getQuantityString(R.plurals.people, personShares.size(), personShares.size()));
            }
            if (hasCommunities) {
                // Empty branch: when the file is private and no people text comes before it, the
                // communities text starts the line without a separator.
                if (sharingPrivate && !hasPeople) {
                } else {
                    message.append(" | ");
                }
                message.append(getResources().getQuantityString(R.plurals.communities_content, communityShares.size(), communityShares.size()));
            }
            sharingText.setText(message.toString());
        }
    }

    @Override
    public void onUriSelected(Uri uri, final boolean shared) {
        // A shared URI means public, and an unshared one means private.
        sharingPrivate = !shared;
        updateSharingText();
    }

    private boolean isPublicOnly() {
        // True when there are no community shares or all of them are private; the result is only
        // passed to the sharing dialog.
        if (communityShares != null) {
            for (FileShare share : communityShares){
                if (!"private".equals(share.getVisibility())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Dialog handler that routes confirm and cancel back to the upload form.
     */
    public static class FileUploadFormDialogHandler extends ConfirmDialogBuilder {
        @Override
        public void onConfirm(Fragment fragment) {
            ((FileUploadFormFragment) fragment).uploadFile();
        }

        /**
         * On cancel, focus returns to the name with the cursor at its end, existingFile is cleared
         * so the next submit creates a new file, and the menu is re-enabled.
         */
        @Override
        public void onCancel(Fragment fragment) {
            ((FileUploadFormFragment) fragment).selectNameText();
            ((FileUploadFormFragment) fragment).existingFile = null;
            ((FileUploadFormFragment) fragment).setMenuEnabled(true);
        }

        /**
         * Shows the version-exists message through the inherited show with fixed button settings.
         */
        public void showVersionExistsDialog(Fragment fragment) {
            show(fragment, Dialog.BUTTON_POSITIVE, Integer.valueOf(R.string.err_file_already_exists_version), true, false);
        }
    }

}
