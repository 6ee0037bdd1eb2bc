/*
 * Shows the details page for one file. When the page's entry changes, it binds the header text,
 * preview placeholder, share, like and lock controls, then rebuilds a table of tappable link rows
 * and reconciles the follow state. Opening, downloading, exporting and sending all go through
 * fetchFileWithOptions, which either asks FileActions to open the latest copy or opens a local
 * version's transfer when the launching intent sets downloadLatest to false. The options and
 * fragment menus are shown or hidden from the file's transaction state bits, the server
 * configuration and the entry's permissions. Subclasses supply the intents for comments, versions,
 * downloads, about, recommendations, share and edit, and decide whether pin, file sync and sharing
 * apply. createContentView must run before any entry binding, because it sets linksTable and
 * useLikes.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.args.EditorIntents;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileSyncRemoveRequest;
import com.ibm.lotus.connections.mobile.menus.MenuFragmentActivity;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.pages.contacts.ContactUtils;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.providers.FileTypeIcons;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.Date;

public abstract class BaseFileDetailsFragment extends EntryPageFragment
        implements FileUriListener {

    private static final String COPYRIGHT = "Licensed Materials - Property of Acme Vendor, 5724-S68, Copyright Acme Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Vendor.";

    /**
     * Receives the link rows. It is assigned in createContentView, then cleared and refilled by
     * rebuildLinks on each entry change.
     */
    protected TableLayout linksTable;
    protected boolean hasPermission;
    /**
     * Set once in createContentView from server capability 2. When true, the last link row uses
     * the likes label instead of the recommendations label.
     */
    protected boolean useLikes;

    @Override
    public boolean supportsFavorites() {
        return true;
    }

    @Override
    protected String getIconName() {
        // The favorite item is cast to CommonFile, and the icon resource for its type is returned
        // by its entry name rather than its numeric id.
        CommonFile item = (CommonFile) buildFavoriteItem();
        return getResources().getResourceEntryName(FileTypeIcons.getIcon(item.getType()));
    }

    @Override
    protected String getSelection() {
        // Selection clause for the entry query: rows whose TITLE_TEXT column is null are excluded.
        return "TITLE_TEXT NOT NULL";
    }

    @Override
    public String getTitle3() {
        return ServerConfig.getStringFromResources(getResources(), R.string.files);
    }

    @Override
    public int getContainerId() {
        return R.id.files_file_details_container;
    }

    @Override
    protected void onEntryChanged(StorableModelObject entry) {
        // Binding order matters. Header and buttons are bound first, then rebuildLinks reads the
        // same entry for the row counts, and updateFollowState may open a form before
        // refreshOptionsMenu re-evaluates the menu against the new entry.
        final CommonFile file = (CommonFile) entry;
        bindFileDetails(file);
        setupOpenButton(file);
        bindShareButton(file);
        bindLikeButton(file);
        bindLockControls(file);
        rebuildLinks();
        updateFollowState();

        // The external marker shows only when the external flag is present and true; a null flag
        // hides it just as false does.
        contentView.findViewById(R.id.is_external).setVisibility(
                (file.getIsExternal() != null && file.getIsExternalAsBoolean()) ? View.VISIBLE : View.GONE);

        refreshOptionsMenu();
    }

    protected void rebuildLinks() {
        // Rows are rebuilt from scratch each time so they never duplicate. The order is About,
        // Comments, Versions, the optional Download history row, then Likes or Recommendations.
        if (entry != null) {
            linksTable.removeAllViews();
            addRow(createAboutRow());
            addRow(createCommentsRow());
            addRow(createVersionsRow());
            if (isDownloadsVisible()) {
                addRow(createDownloadHistoryRow());
            }
            addRow(createLikesRow());
        }
    }

    /**
     * Subclasses can override this to drop the download history row; the base class always shows
     * it.
     */
    protected boolean isDownloadsVisible() {
        return true;
    }

    private void setupOpenButton(final CommonFile file) {
        contentView.findViewById(R.id.fileHeaderOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is checked with both flags true. handleFileAction then reads the current
                // entry rather than the captured file, so a later entry change is respected.
                if (ServerConfig.getCurrentInstance().isFileDownloadAllowedWith(file, true, true)) {
                    handleFileAction((CommonFile) entry);
                }
            }
        });
    }

    /**
     * Fetches without forcing a download. The export menu item and fragment menu id 1 use this
     * path.
     */
    protected void openFile(CommonFile file) {
        fetchFile(file, false);
    }

    protected void downloadFile(CommonFile file) {
        // Downloading requires the editor; if it is not installed, the user is prompted to install
        // it and nothing is fetched.
        if (!EditorIntents.isEditorInstalled()) {
            EditorIntents.promptEditorInstall(getActivity());
        } else {
            fetchFile(file, true);
        }
    }

    protected void handleFileAction(CommonFile file) {
        // The first passing flag pair wins: with (true, false) allowed the file is downloaded,
        // otherwise with (false, true) it is opened; if neither passes, nothing happens.
        if (ServerConfig.getCurrentInstance().isFileDownloadAllowedWith(file, true, false)) {
            downloadFile(file);
        } else if (ServerConfig.getCurrentInstance().isFileDownloadAllowedWith(file, false, true)) {
            openFile(file);
        }
    }

    protected void fetchFile(CommonFile file, boolean forceDownload) {
        fetchFileWithOptions(file, forceDownload, false);
    }

    protected void fetchFileWithOptions(CommonFile file, boolean forceDownload, boolean forceExport) {
        String versionId = null;

        // Defaults to the latest version. Only a launching intent that carries
        // downloadLatest=false switches to the locally stored version.
        boolean hasLatestVersion = true;
        if (getActivity().getIntent() != null)
            hasLatestVersion = getActivity().getIntent().getBooleanExtra(
                    "downloadLatest", true);

        if (hasLatestVersion) {
            // A successful open marks the page for a full refresh.
            if (FileActions.openFile(this, file, forceDownload, forceExport)) {
                setFullRefresh(true);
            }
        } else {
            // Local-version path: if there is no stored local version id, no transfer for that
            // version's URI, or the transfer is not locally available, nothing is opened and no
            // message is shown.
            versionId = file.getLocalVersionId();

            if (!TextUtils.isEmpty(versionId)) {
                Uri uri = FileTransferProvider.getLocalVersionUri(file.getId(), versionId);
                FileTransfer ft = FileTransferManager.findTransfer(getActivity(), uri);

                if (ft != null && FileTransferManager.isLocallyAvailable(ft)) {
                    FileTransferManager.openTransfer(this, ft, forceDownload, forceExport);
                }
            }
        }
    }

    /**
     * Sending is an export with no forced download, following the same latest-or-local rule as
     * opening.
     */
    protected void sendFile(CommonFile file) {
        fetchFileWithOptions(file, false, true);
    }

    protected void bindLikeButton(CommonFile file) {
        FileActions.bindRecommendButton(file, ((ImageButton) contentView.findViewById(R.id.fileDetailsLikeButton)));
    }

    protected void bindLockControls(final CommonFile file) {
        // Locking depends on server capability 0. Without it the file is never treated as locked
        // and cannot be locked.
        boolean canUseLocks = ServerConfig.getCurrentInstance().hasCapability(0);
        boolean canLock = canUseLocks &&
                EntryUtils.containsAnyToken(FileActions.getPermissionsString(file), "Unlock", "Lock");
        final boolean isLocked = canUseLocks && FileActions.getHandler(file).isLocked(file);

        ((ImageView) contentView.findViewById(R.id.fileDetailsLockIcon)).
                setAlpha(isLocked ? (float) 1.0 : (float) 0.3);
        ((TextView) contentView.findViewById(R.id.fileDetailsLockText)).
                setText(isLocked ? R.string.file_locked_confirmation : R.string.file_unlocked_confirmation);

        final View lockControl = contentView.findViewById(R.id.fileDetailsLockControl);
        // A locked file keeps the control visible even when the user cannot change it. In that
        // case the listener is null, so the control only displays the state.
        lockControl.setVisibility(canLock || isLocked ? View.VISIBLE : View.GONE);
        lockControl.setOnClickListener(canLock ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isLocked is captured when the controls are bound, so each click acts against
                // that snapshot; the display updates only when the entry changes again.
                if (isLocked)
                    FileActions.unlockFile(getActivity(), file.getIdAsString());
                else
                    FileActions.lockFile(getActivity(), file.getIdAsString());
            }

        } : null);
    }

    /**
     * Starts the subclass's edit intent with request code 101. onActivityResult offers results to
     * FileActions.handleSharingResult first and passes the rest to the superclass.
     */
    private void startEdit(CommonFile file) {
        Intent intent = createEditIntent(file);
        startActivityForResult(intent, 101);
    }

    protected void showFileActions(CommonFile file) {
        // The parent folder id comes from the fragment arguments and is null when that argument is
        // absent. It is passed on to the handler's delete confirmation.
        String folderId = getArguments().getString("com.ibm.lotus.connections.mobile.ParentFolderId");
        FileActions.getHandler(file).confirmDelete(this, file, folderId, true);
    }

    protected abstract Intent createCommentsIntent();


    protected abstract boolean isPinSupported();

    protected abstract boolean isFileSyncSupported();

    protected abstract Intent createShareIntent(CommonFile file);

    protected abstract Intent createEditIntent(CommonFile file);

    protected abstract boolean canShareFile(CommonFile file);

    protected void bindShareButton(final CommonFile file) {
        // The button is looked up in the activity's view hierarchy, not in contentView. It is
        // hidden for a null file or when the subclass refuses sharing; otherwise it is shown and
        // enabled according to the state bits.
        ImageButton share = (ImageButton) getActivity().findViewById(R.id.fileDetailsShareButton);
        if (file == null) {
            share.setVisibility(View.GONE);
        } else if (!canShareFile(file)) {
            share.setVisibility(View.GONE);
        } else {
            long stateBits = file.getTransactionStateAsLong();
            boolean canShare = buildShareButton(stateBits);
            share.setVisibility(View.VISIBLE);
            share.setEnabled(canShare);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivity(createShareIntent(file));
                }
            });
        }
    }

    /**
     * Returns false, which disables the button, when state bit 11 or bit 2 is set; with no bits
     * set, sharing is allowed.
     */
    private boolean buildShareButton(long stateBits) {
        boolean isDeleting = TransactionStateBits.hasState(stateBits, 11);
        boolean isUploading = TransactionStateBits.hasState(stateBits, 2);
        return !(isDeleting || isUploading);
    }

    protected void bindFileDetails(final CommonFile file) {
        // Follows the same downloadLatest rule as fetchFileWithOptions: size, version label and
        // update time come from the latest server copy by default, or from the local copy when the
        // extra is false.
        boolean hasLatestVersion = true;

        if (getActivity().getIntent() != null)
            hasLatestVersion = getActivity().getIntent().getBooleanExtra(
                    "downloadLatest", true);

        ImageView preview = (ImageView) contentView.findViewById(R.id.fileDetailsPreview);
        loadPreview(file, preview);

        TextView title = (TextView) contentView.findViewById(R.id.fileDetailsTitle);
        title.setText(ConnectionsApplication.getUiConfig().formatLabel(
                FileActions.getHandler(file).getDisplayTitle(file), "file"));

        TextView verSize = (TextView) contentView.findViewById(R.id.fileDetailsVersionSize);
        String size = hasLatestVersion ? file.getSize() : file.getLocalMediaSize();
        // An empty size falls back to "0" so Long.parseLong does not throw. For example, an empty
        // local media size is shown as zero bytes.
        if (TextUtils.isEmpty(size)) size = "0";
        verSize.setText(formatVersionLabel(file, FileActions.formatFileSize(getActivity(), Long.parseLong(size)), hasLatestVersion));

        TextView addedBy = (TextView) contentView.findViewById(R.id.fileDetailsAddedBy);
        addedBy.setText(getString(R.string.file_details_created_by, ConnectionsApplication.getUiConfig().formatName(file.getAuthor().getName())));
        addedBy.setClickable(true);
        addedBy.setOnClickListener(createProfileClickListener(file.getAuthor()));

        Person modifier = file.getModifier();
        TextView modified = (TextView) contentView.findViewById(R.id.fileDetailsUpdatedBy);
        // With a modifier, the text is the updated-by label, a separator and the relative date.
        // With no modifier, only the date appears and the click listener is cleared.
        Date lastUpdateTime = hasLatestVersion ? file.getModifiedAsDate() : file.getLocalLastmodifiedtimeAsDate();
        StringBuilder sb = new StringBuilder();
        if (modifier != null) {
            sb.append(getString(R.string.updated_by, ConnectionsApplication.getUiConfig().formatName(modifier.getName())));
            sb.append(" | ");
        }
        sb.append(TextFormatUtils.formatRelativeDate(getActivity(), lastUpdateTime));
        modified.setText(sb.toString());
        modified.setClickable(true);
        modified.setOnClickListener(modifier == null ? null : createProfileClickListener(modifier));

        // Setting any transaction state bit, whichever one it is, shows the progress indicator.
        boolean inTransaction = TransactionStateBits.hasAnyStateSet(file.getTransactionStateAsLong());
        View editIndicator = contentView.findViewById(R.id.itemEditProgressIndicator);
        editIndicator.setVisibility(inTransaction ? View.VISIBLE : View.GONE);
    }

    protected void loadPreview(CommonFile file, ImageView preview) {
        // Only a placeholder is shown: the image drawable is cleared and the type icon is set as
        // the background. Subclasses can override this to load a real preview.
        int placeholderRes = getPreviewResource(file);
        preview.setImageDrawable(null);
        preview.setBackgroundResource(placeholderRes);
    }

    protected String formatVersionLabel(CommonFile file, String formattedSize, boolean hasLatestVersion) {
        // The int cast truncates the float label, so 3.0 renders as "3" and 2.7 as "2". The local
        // label is used when hasLatestVersion is false.
        int versionNumber = (int) (hasLatestVersion ? file.getVersionLabelAsFloat() : file.getLocalVersionLabelAsFloat());
        return getString(R.string.files_versions_version_detail, String.format("%d", versionNumber),
                formattedSize);
    }

    protected int getPreviewResource(CommonFile file) {
        return FileTypeIcons.getIconAt(file.getType(), 2);
    }

    private View createAboutRow() {
        String label = getResources().getString(R.string.content_about);
        View row = createLabelRow(label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = createAboutIntent();
                getActivity().startActivity(intent);
            }
        });
        return row;
    }

    private View createDownloadHistoryRow() {
        String label = getResources().getString(R.string.download_history);
        String downloads = ((CommonFile) entry).getDownloads();
        // Empty counts are replaced by "0" before formatting; createVersionsRow does the same
        // through orZero.
        if (TextUtils.isEmpty(downloads)) downloads = "0";
        String detail = TextFormatUtils.formatNumber(downloads);
        View row = createTwoLabelRow(label, detail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = createDownloadHistoryIntent();
                getActivity().startActivity(intent);
            }
        });
        return row;
    }

    private View createLikesRow() {
        String label = getResources().getString(useLikes ?
                R.string.likes : R.string.recommendations);
        String recommendations = ((CommonFile) entry).getRecommendations();
        if (TextUtils.isEmpty(recommendations)) recommendations = "0";
        String detail = TextFormatUtils.formatNumber(recommendations);
        View row = createTwoLabelRow(label, detail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = createRecommendationsIntent();
                getActivity().startActivity(intent);
            }
        });
        return row;
    }

    protected View createVersionsRow() {
        String label = getResources().getString(R.string.files_versions);
        String versions = ((CommonFile) entry).getVersions();
        String detail = TextFormatUtils.formatNumber(orZero(versions));
        View row = createTwoLabelRow(label, detail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = createVersionsIntent();
                getActivity().startActivity(intent);
            }
        });
        return row;
    }

    protected String orZero(String num) {
        return (TextUtils.isEmpty(num) ? "0" : num);
    }

    protected View createCommentsRow() {
        String label = getResources().getString(R.string.comments);
        String comments = ((CommonFile) entry).getComments();
        if (TextUtils.isEmpty(comments)) comments = "0";
        String detail = TextFormatUtils.formatNumber(comments);
        View row = createTwoLabelRow(label, detail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = createCommentsIntent();
                getActivity().startActivity(intent);
            }
        });

        return row;
    }

    protected abstract Intent createVersionsIntent();

    protected abstract Intent createDownloadHistoryIntent();

    protected abstract Intent createAboutIntent();

    protected abstract Intent createRecommendationsIntent();

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        // Inflated without a parent. linksTable and useLikes are set here because rebuildLinks and
        // createLikesRow rely on both.
        ViewGroup cv = (ViewGroup) inflater.inflate(R.layout.file_details, null);
        linksTable = (TableLayout) cv.findViewById(R.id.linksTable);
        useLikes = ServerConfig.getCurrentInstance().hasCapability(2);
        setupButtonBar(cv.findViewById(R.id.fileDetailsButtonBar));

        return cv;
    }

    @Override
    public Bundle getApiParams() {
        Bundle params = new Bundle();
        params.putString("<arg2>", containerId);
        params.putString("<arg1>", entryId);

        return params;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.file_details_menu, menu);
    }

    @Override
    protected boolean shouldShowOptionsMenu() {
        return true;
    }

    @Override
    public Intent getPageIntent() {
        Intent intent = super.getPageIntent();
        // The parent folder id is removed from the page intent, so a page rebuilt from this intent
        // has no folder id for showFileActions.
        intent.removeExtra("com.ibm.lotus.connections.mobile.ParentFolderId");
        return intent;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        CommonFile file = (CommonFile) entry;
        // When an entry is loaded and state bit 10 is set, this whole block is skipped and the
        // items keep their inflated visibility.
        if (file == null || !TransactionStateBits.hasState(file.getTransactionStateAsLong(), 10)) {
            MenuItem open = menu.findItem(R.id.fileDetailsMenuOpen);
            MenuItem save = menu.findItem(R.id.fileDetailsMenuSave);
            MenuItem edit = menu.findItem(R.id.fileDetailsMenuEdit);
            MenuItem export = menu.findItem(R.id.fileDetailsMenuExportContent);
            MenuItem delete = menu.findItem(R.id.fileDetailsMenuDelete);
            MenuItem addFolder = menu.findItem(R.id.fileDetailsMenuAddFolder);
            MenuItem follow = menu.findItem(R.id.fileDetailsMenuFollow);
            MenuItem unfollow = menu.findItem(R.id.fileDetailsMenuUnfollow);
            MenuItem send = menu.findItem(R.id.fileDetailsMenuSend);
            // Follow and unfollow start hidden. They are revealed only after hideLoading has set
            // notificationsEnabled.
            follow.setVisible(false);
            unfollow.setVisible(false);

            if (file == null) {
                open.setVisible(false);
                save.setVisible(false);
                edit.setVisible(false);
                export.setVisible(false);
                delete.setVisible(false);
                addFolder.setVisible(false);
                send.setVisible(false);
            } else {
                long stateBits = file.getTransactionStateAsLong();
                // Here bits 11 and 9 each block export, send, edit and open, while delete is
                // blocked by bit 11 alone.
                boolean isUploading = TransactionStateBits.hasState(stateBits, 11);
                boolean isCheckingIn = TransactionStateBits.hasState(stateBits, 9);
                boolean canExport = !isUploading && !isCheckingIn &&
                        ServerConfig.getCurrentInstance().isFileDownloadAllowedWith(file, false, true);
                export.setVisible(canExport);
                send.setVisible(canExport);

                // Save appears only when downloading is allowed with both flags true and the
                // server does not offer the filesync service.
                save.setVisible(ServerConfig.getCurrentInstance().isFileDownloadAllowedWith(file, true, true) &&
                        !ServerConfig.getCurrentInstance().hasService("filesync"));
                edit.setVisible(FileActions.hasEntryPermission(file, "EditProperties"));
                edit.setEnabled(!isUploading && !isCheckingIn);
                open.setVisible(ServerConfig.getCurrentInstance().isFileDownloadAllowedWith(file, true, false));
                open.setEnabled(!isUploading && !isCheckingIn);
                delete.setVisible(FileActions.hasEntryPermission(file, "Delete"));
                delete.setEnabled(!isUploading);

                if (notificationsEnabled) {
                    // The file counts as followed only when both media and comment notifications
                    // are "on"; if either is off, Follow is shown.
                    boolean enabled = "on".equals(file.getMediaNotification()) && "on".equals(file.getCommentNotification());
                    follow.setVisible(!enabled);
                    unfollow.setVisible(enabled);
                }
            }

            // Whenever this block runs, these five items are hidden.
            menu.findItem(R.id.fileDetailsMenuMoveFolder).setVisible(false);
            menu.findItem(R.id.fileDetailsMenuCopyFolder).setVisible(false);
            menu.findItem(R.id.fileDetailsMenuStopReview).setVisible(false);
            menu.findItem(R.id.fileDetailsMenuSubmitReview).setVisible(false);
            menu.findItem(R.id.fileDetailsMenuCheckIn).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        CommonFile file = (CommonFile) entry;
        // Each handled case returns true; other ids go to the superclass. Open downloads through
        // the editor check, while Export opens without forcing a download.
        switch (item.getItemId()) {
            case R.id.fileDetailsMenuOpen:
                downloadFile(file);
                result = true;
                break;

            case R.id.fileDetailsMenuExportContent:
                openFile(file);
                result = true;
                break;

            case R.id.fileDetailsMenuSend:
                sendFile(file);
                result = true;
                break;

            case R.id.fileDetailsMenuEdit:
                startEdit(file);
                result = true;
                break;

            case R.id.fileDetailsMenuFollow:
                FileActions.getHandler(file).openCopyForm(getActivity(), file);
                result = true;
                break;

            case R.id.fileDetailsMenuUnfollow:
                FileActions.getHandler(file).openMoveForm(getActivity(), file);
                result = true;
                break;

            case R.id.fileDetailsMenuDelete:
                showFileActions(file);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();

        // Follow items and follow actions stay disabled until loading finishes; the menu is
        // rebuilt right away to reveal them.
        notificationsEnabled = true;
        refreshOptionsMenu();
    }

    @Override
    protected void handleLoadFailure(int statusCode, boolean isNetworkError, String errorMessage, Bundle errorBundle) {
        super.handleLoadFailure(statusCode, isNetworkError, errorMessage, errorBundle);

        // A 403 with file sync enabled removes the synced copy of this file
        if ((403 == statusCode) && ServerConfig.getCurrentInstance().hasService("filesync")) {
            EditService.startTransactionForUri(getActivity(), FileSyncRemoveRequest.class, FileTransferProvider.getManagedUri(getEntryId()));
        }
    }

    /**
     * False until the first hideLoading call. It gates both the follow menu items and
     * updateFollowState.
     */
    private boolean notificationsEnabled;

    private void updateFollowState() {
        if (notificationsEnabled && entry != null) {
            CommonFile file = (CommonFile) entry;
            boolean enabled = "on".equals(file.getMediaNotification()) && "on".equals(file.getCommentNotification());
            // Only the follow and unfollow action ids are acted on. A form opens only when the
            // current state differs from the requested one; for example, requesting follow with
            // both notifications on opens nothing. The action id is cleared either way, so it runs
            // once.
            if ("unfollow".equals(actionId) || "follow".equals(actionId)) {
                boolean shouldEnable = "follow".equals(actionId);
                if (enabled && !shouldEnable)
                    FileActions.getHandler(file).openMoveForm(getActivity(), file);
                if (!enabled && shouldEnable)
                    FileActions.getHandler(file).openCopyForm(getActivity(), file);

                clearActionId();
            }

        }
    }

    @Override
    public void onUriSelected(Uri localUri, boolean isDownloaded) {
        FileActions.setFolderSharePublic(getActivity(), localUri, isDownloaded);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FileActions consumes sharing results; only results it does not handle reach the
        // superclass.
        if (!FileActions.handleSharingResult(getActivity(), requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getPageTitle() {
        // Null until an entry is loaded.
        return entry != null ? ((CommonFile) entry).getTitle().getText() : null;
    }

    protected void setupButtonBar(View bb) {
        ((ImageButton) bb.findViewById(R.id.fileDetailsCommentButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(createCommentsIntent());
            }
        });
        // Pin and file sync controls are hidden once, at creation, according to the subclass
        // hooks. The sync container, button and progress indicator are hidden together.
        if (!isPinSupported()) {
            bb.findViewById(R.id.fileDetailsPinButton).setVisibility(View.GONE);
        }
        if (!isFileSyncSupported()) {
            bb.findViewById(R.id.fileDetailsFileSyncContainer).setVisibility(View.GONE);
            bb.findViewById(R.id.fileDetailsFileSyncButton).setVisibility(View.GONE);
            bb.findViewById(R.id.fileDetailsFileSyncProgress).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
        super.onCreateFragmentMenu(menu, inflater);

        // With no entry yet, the menu is rebuilt later through scheduleInvalidateMenu, provided
        // the fragment is attached to a MenuFragmentActivity, so an item can be added once the
        // entry loads.
        if (entry == null) {
            if (isAdded() && getActivity() != null && getActivity() instanceof MenuFragmentActivity) {
                ((MenuFragmentActivity) getActivity()).scheduleInvalidateMenu();
            }
        } else {
            // Adds at most one item. Id 2 is added when downloading is allowed with (true, false),
            // otherwise id 1 when allowed with (false, true). Id 2 shows the edit icon only when
            // permissions allow editing and the editor accepts the file; otherwise it shows the
            // view icon.
            if (ServerConfig.getCurrentInstance().isFileDownloadAllowedWith((CommonFile) entry, true, false)) {
                final boolean canEditViaDocs =
                        FileActions.isEditPermission(FileActions.getPermissionsString((CommonFile) entry)) &&
                                EditorIntents.isEditableFile((CommonFile) entry);

                MenuItem edit = menu.add(0, 2, 0, "");
                edit.setIcon(canEditViaDocs ? R.drawable.ic_edit_light : R.drawable.ic_fab_view);

            } else if (ServerConfig.getCurrentInstance().isFileDownloadAllowedWith((CommonFile) entry, false, true)) {
                MenuItem open = menu.add(0, 1, 0, "");
                open.setIcon(R.drawable.ic_fab_export);
            }
        }
    }

    @Override
    public boolean handleFragmentMenuItem(MenuItem item) {
        // The ids match those added in onCreateFragmentMenu: 1 opens the file, and 2 downloads it
        // through the editor check.
        if (item.getItemId() == 1) {
            openFile((CommonFile) entry);
            return true;
        } else if (item.getItemId() == 2) {
            downloadFile((CommonFile) entry);
            return true;
        }
        return super.handleFragmentMenuItem(item);
    }

    View.OnClickListener createProfileClickListener(final Person author) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profiles service takes precedence. Otherwise, a contact view opens only when
                // ServerConfig's environment check passes and the people service exists; with
                // neither, the tap does nothing.
                if (ServerConfig.getCurrentInstance().hasService("profiles")) {
                    ProfileHelper.openProfile(getActivity(), author.getUserId());
                } else if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment()
                        && ServerConfig.getCurrentInstance().hasService("people")) {
                    ContactUtils.startShowContactWithName(getActivity(), ContactUtils.buildUserUri(author.getUserId()),
                            author.getName());
                }
            }
        };
    }

    protected void addRow(View row) {
        addRowView(row, -1);
    }

    protected void addRowView(View row, int index) {
        // Each row is wrapped in a vertical layout with a 1-pixel divider beneath it; an index of
        // -1 appends the wrapper at the end of the table.
        LinearLayout l = new LinearLayout(getActivity());
        l.setOrientation(LinearLayout.VERTICAL);
        l.addView(row);

        View bar = new View(getActivity());
        bar.setBackgroundResource(R.color.CARTER_BLACK12);
        l.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        linksTable.addView(l, index);
    }

    protected View createTwoLabelRow(String left, String right, View.OnClickListener onClickListener) {
        ViewGroup row = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.file_details_two_label_row, linksTable, false);
        TextView leftView = (TextView) row.findViewById(R.id.leftLabel);
        leftView.setText(left);
        TextView rightView = (TextView) row.findViewById(R.id.rightLabel);
        rightView.setText(right);
        row.setClickable(true);
        row.setOnClickListener(onClickListener);
        return row;
    }

    private View createLabelRow(String label, View.OnClickListener onClickListener) {
        TextView tv = (TextView) LayoutInflater.from(getActivity())
                .inflate(R.layout.file_details_label_row, linksTable, false);
        tv.setText(label);
        tv.setClickable(true);
        tv.setOnClickListener(onClickListener);
        return tv;
    }
}
