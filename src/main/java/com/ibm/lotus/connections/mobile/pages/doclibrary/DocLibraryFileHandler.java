package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryFileShareList;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryShare;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.BaseLoaderFragment;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.DeleteDraft;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.DeleteFile;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.DocLibraryRecommendTask;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.DocLibraryRemoveRecommendTask;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.UpdateDocumentAttribute;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.UpdateDocumentAttributeOff;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;

import java.util.List;

/**
 * Provides support for actions specific to Doc Library files.
 */
public class DocLibraryFileHandler extends FileActions {
    /**
     * Expects a Doc Library entry; any other CommonFile fails the cast.
     */
    @Override
    public boolean isLocked(CommonFile file) {
        DocLibraryEntry entry = (DocLibraryEntry)file;
        // A null locked flag counts as unlocked, so only an explicit true reports the file as
        // locked.
        return Boolean.TRUE.equals(entry.getLockedAsBoolean());
    }

    @Override
    public String getLockStatus(Context context, CommonFile file) {
        String result;

        if (isLocked(file)) {
            String unknown = context.getString(R.string.unknown);
            DocLibraryEntry entry = (DocLibraryEntry)file;
            Person owner = entry.getLockOwner();
            // A locked file with no lock owner still reports as locked, showing the localized
            // "unknown" text as the owner.
            String ownerName = owner != null ? owner.getName() : unknown;
            result = context.getString(R.string.file_details_locked_by, "", ConnectionsApplication.getUiConfig().formatDisplayText(ownerName));
        } else {
            result = context.getString(R.string.file_not_locked);
        }

        return result;
    }

    @Override
    public void openEditForm(Context context, CommonFile file) {
        EditService.startTransactionService(
            context, DocLibraryRecommendTask.class,
            DocLibraryProvider.buildLibraryEntryUri(file.getLibraryId(), file.getId()).toString(),
            file);
    }

    @Override
    public boolean isTitleAvailable(Context context, CommonFile file, String title) {
        boolean result = false;
        Cursor cursor = null;
        try {
            Uri uri = DocLibraryProvider.buildLibraryUri(((DocLibraryEntry)file).getLibraryId());
            // The title is available only when no row in this library's local provider data has
            // exactly this TITLE_TEXT.
            cursor = context.getContentResolver().query(uri, null, "TITLE_TEXT=?", new String[]{title}, null);
            int count = cursor.getCount();
            result = count == 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public String getSubtitle(CommonFile entry, String defaultSubtitle) {
        // Doc Library entries never show a subtitle, whatever default is passed in.
        return null;
    }

    @Override
    public void openPropertiesForm(Context context, CommonFile file) {
        EditService.startTransactionService(context, DocLibraryRemoveRecommendTask.class,
            DocLibraryProvider.buildLibraryEntryUri(file.getLibraryId(), file.getId()).toString(),
            file);
    }

    @Override
    public boolean canOpenInPlace(CommonFile entry) {
        // Doc Library files are never opened in place.
        return false;
    }

    // Convenience Utils

    /** Load full entry information from the content provider. */
    public static DocLibraryEntry loadEntry(Context context, Uri uri) {
        DocLibraryEntry entry = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // A null cursor or an empty result leaves the entry null; rows after the first are
            // ignored.
            if (cursor != null && cursor.moveToFirst()) {
                entry =  new DocLibraryEntry();
                entry.read(cursor);
            }
        } finally {
            // Closing runs in finally, so the cursor is released even when read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

    /**
     * Get the share for the authenticated users group.  Returns null if the
     * authenticated users group is not shared.
     */
    public static DocLibraryShare loadAuthenticatedUsersShare(Context context, Uri sharesUri) {
        // The authenticated users group is looked up by its fixed share id.
        return loadShareById(context, sharesUri, "#AUTHENTICATED-USERS");
    }

    /**
     * Get the share for the given user.  Creates a new share if there is no
     * share for the user.
     */
    public static DocLibraryShare loadShareForUser(Context context, Uri sharesUri, String userId) {
        // For userId "u1" this gives "$IC-C-M-u1". trim only strips whitespace at the ends of the
        // result.
        String shareId = "$IC-C-M-<arg1>".replace("<arg1>", userId).trim();
        DocLibraryShare share = loadShareById(context, sharesUri, shareId);
        if (share == null) {
            // The new share is only built in memory here; nothing is inserted into the provider.
            share = createMemberShare(userId, sharesUri);
        }
        return share;
    }

    public static DocLibraryShare loadShareById(Context context, Uri uri, String id) {
        DocLibraryShare share = null;
        Cursor cursor = null;
        String[] selectionArgs = { id };
        try {
            // Matches on the ID column. The first matching row wins, and null is returned when
            // none match.
            cursor = context.getContentResolver().query(uri, null, "ID=?", selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                share = new DocLibraryShare();
                share.read(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return share;
    }

    private static DocLibraryShare createMemberShare(String userId, Uri uri) {
        DocLibraryShare share = new DocLibraryShare();
        // This id is built without the trim used in loadShareForUser.
        share.setId("$IC-C-M-<arg1>".replace("<arg1>", userId));
        share.setMemberType("communityMember");
        share.setRole("Reader");
        // The last path segment of the shares Uri becomes the share's source id.
        share.setSourceId(uri.getLastPathSegment());
        return share;
    }

    /** Get the doclib doc id or return the entry id if the doc id is not present. */
    public static String getEntryKey(DocLibraryEntry entry) {
        // TextUtils.isEmpty treats null and "" alike, so either falls back to the entry id.
        return TextUtils.isEmpty(entry.getDocId()) ? entry.getId() : entry.getDocId();
    }

    @Override
    public String getDisplayTitle(CommonFile entry) {
        // Falls back to the label only when there is no title object; a title whose text is null
        // still returns null.
        return entry.getTitle() == null ? entry.getLabel() : entry.getTitle().getText();
    }

    public static String getLibraryIdFromUri(Uri uri) {
        String libraryId = null;
        List<String> pathSegments = uri.getPathSegments();
        // Match 1552 takes the second-to-last segment and 5648 the third-to-last; for segments [a,
        // b, c, d] that is "c" or "b". Any other match returns null.
        switch (DocLibraryProvider.matchUri(uri)) {
            case 1552:
                libraryId = pathSegments.get(pathSegments.size() - 2);
                break;
            case 5648:
                libraryId = pathSegments.get(pathSegments.size() - 3);
                break;
        }
        return libraryId;
    }

    /**
     * Starts the Doc Library mobile sharing activity that allows sharing a file with specific
     * users, groups and communities.
     * 
     * @param context - The context used to start the activity.
     * @param uri - Uri for the file that will be shared.
     * @param canShareAsEditor - Indicates if the share can be done as editor or Reader.
     * @param authorUserId - The userid of the person who created the file.
     * @param containerId - Library id.
     */
    public static void startSharingActivity(Context context, Uri uri, boolean canShareAsEditor, final String authorUserId, final String containerId) {
        Intent intent = createSharingIntent(context, uri, canShareAsEditor, containerId);
        // The author id is set only on this path, not in startSharingActivityForResult.
        intent.putExtra("com.ibm.lotus.connections.mobile.fileSharesAuthorUserId", authorUserId);
        // The request code travels as an extra. startActivity delivers no result back to the
        // caller.
        intent.putExtra("requestCode", 12288);

        context.startActivity(intent);
    }
    
    /**
     * Creates the sharing activity intent
     * 
     * @param context - The activity context.
     * @param uri - Uri for the file that will be shared.
     * @param canShareAsEditor - Indicates if the share can be done as editor or Reader.
     * @param containerId - Library id.
     * @return Intent
     */
    private static Intent createSharingIntent(Context context, Uri uri, boolean canShareAsEditor, final String containerId) {
        Intent intent = new Intent(context, DocLibrarySharingActivity.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.fileShareUri", uri);
        intent.putExtra("com.ibm.lotus.connections.mobile.canShareAsEditor", canShareAsEditor);
        intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", containerId);
        return intent;
    }
    
    /**
     * Starts the Doc Library mobile sharing activity that allows sharing a file with specific
     * users, groups and communities.
     * @param activity - The activity context.
     * @param uri - Uri for the file that will be shared.
     * @param shareAsVisibility - Not used.
     * @param canShareAsEditor - Indicates if the share can be done as editor or Reader.
     * @param containerId - Library id.
     */
   public static void startSharingActivityForResult(Activity activity, Uri uri, final boolean shareAsVisibility, boolean canShareAsEditor, final String containerId) {
       Intent intent = createSharingIntent(activity, uri, canShareAsEditor, containerId);
       // This differs from startSharingActivity in the request code and the missing author id;
       // the result is delivered to the activity's onActivityResult.
       intent.putExtra("requestCode", 12290);
       activity.startActivityForResult(intent, 12290);
   }
   
    /**
     * Sends a DocLibrary share.
     * @param context - activity instance.
     * @param share - The DocLibrary share object.
     * @param uri - Uri of the item that will be shared.
     */
    public static void sendShare(final Context context, final DocLibraryShare share, final Uri uri) {
        // A Contributor or Editor share keeps its role; any other share is sent as Reader.
        if (!isWriterShare(share)) {
            // This changes the caller's share object in place, so its role stays "Reader" after
            // the call.
            share.setRole("Reader");
        }
        DocLibraryFileShareList shareList = new DocLibraryFileShareList();
        // The list always holds exactly this one share.
        shareList.addShares(share);
        EditService.startTransactionService(context, com.ibm.lotus.connections.mobile.pages.files.actions.ShareAdd.class, uri.toString(), shareList);
    }

    public static boolean isEditorShare(final DocLibraryShare share) {
        // Role matching is case-sensitive, and a null share is never an editor.
        return share != null && "Editor".equals(share.getRole());
    }
    
    public static boolean isContributorShare(final DocLibraryShare share) {
        return share != null && "Contributor".equals(share.getRole());
    }

    public static boolean isReaderShare(final DocLibraryShare share) {
        return share != null && "Reader".equals(share.getRole());
    }

    public static boolean isWriterShare(final DocLibraryShare share) {
        // Reader shares and shares with any other role or a null role are not writer shares.
        return isContributorShare(share) || isEditorShare(share);
    }
    
    @Override
    public void confirmDelete(BaseLoaderFragment target, CommonFile entry, String containerUri, boolean returnTarget) {
        int messageId;
        Uri uri;

        Class<?> actionClass;
        String category = ((DocLibraryEntry)entry).getCategory();
        // The category comparison ignores case. Drafts are deleted through the my-draft Uri; every
        // other entry goes through the entry Uri with the move-to-trash message.
        if ("draft".equalsIgnoreCase(category)) {
            actionClass = DeleteDraft.class;
            uri = DocLibraryProvider.buildMyDraftUri(entry.getLibraryIdAsString(), entry.getIdAsString());
            messageId = R.string.files_confirm_delete_draft;
        } else {
            actionClass = DeleteFile.class;
            uri = DocLibraryProvider.buildLibraryEntryUri(entry.getLibraryIdAsString(), entry.getIdAsString());
            messageId = R.string.files_confirm_move_file_to_trash;
        }

        new ConfirmDialogBuilder<>()
            .show(target, -1, Integer.valueOf(messageId), true, returnTarget, actionClass, uri.toString(), entry);
    }

    @Override
    public void openCopyForm(Context context, CommonFile file) {
        EditService.startTransactionService(context, UpdateDocumentAttribute.class,
            DocLibraryProvider.buildLibraryEntryUri(file.getLibraryIdAsString(), file.getIdAsString()).toString(),
            file);
    }

    @Override
    public void openMoveForm(Context context, CommonFile file) {
        EditService.startTransactionService(context, UpdateDocumentAttributeOff.class,
            DocLibraryProvider.buildLibraryEntryUri(file.getLibraryIdAsString(), file.getIdAsString()).toString(),
            file);
    }
}
