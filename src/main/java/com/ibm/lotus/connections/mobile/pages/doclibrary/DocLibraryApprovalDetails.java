/*
 * Shows a document-library draft that is under approval, and reacts when that draft disappears.
 * rebuildLinks shows approve and reject controls to the current user while the entry is pending,
 * and the options menu offers check-in, submit for review and stop review. Each of these actions,
 * and opening the file actions, sets a flag that is kept in the saved state. When the details
 * loader later returns no row, onEntryLoaded uses those flags to close this screen. It then
 * reopens the entry on another details screen: for check-in, approve and submit, it reads the
 * stored row by its remembered _id on a background task.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.db.LocalStoreHelper;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryApprover;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.UnlockFile;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.providers.FileTypeIcons;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.LotusUtils;

import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class DocLibraryApprovalDetails extends DocLibraryFileDetailFragment implements ConfirmDialogBuilder.ActionListener {
    /**
     * Set by the submit-for-review menu item. An empty load while it is set reopens the stored row
     * in DocLibraryDraftDetails.
     */
    private boolean submittedForReview;
    /**
     * Set only by the approve button, not by reject, so only an approval leads to a redirect to
     * DocLibraryFileDetails.
     */
    private boolean draftApproval;
    /**
     * Set by showFileActions and cleared by createAboutRow or by the delete redirect. An empty
     * load while it is set closes the screen.
     */
    private boolean deleteRequest;
    /**
     * Set by the check-in menu item. Like draftApproval, it redirects to DocLibraryFileDetails
     * once the draft row is gone.
     */
    private boolean checkedIn;
    /**
     * Local "_id" of the draft row, taken from the first non-empty load. Zero means not yet taken.
     * It is written to the saved state.
     */
    private int entryRowId;

    /**
     * Routes every loader result through onEntryLoaded, so the redirect checks run before the base
     * handling.
     */
    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor obj) { onEntryLoaded(loader, obj); }

    /**
     * Both ids are assigned before saveArguments is called.
     */
    public static DocLibraryApprovalDetails newInstance(String containerId, String entryId) {
        DocLibraryApprovalDetails fragment = new DocLibraryApprovalDetails();
        fragment.containerId = containerId;
        fragment.entryId = entryId;
        fragment.saveArguments();
        return fragment;
    }

    /**
     * The four action flags and the row id are saved so that a redirect still happens after the
     * fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("submittedForReview", this.submittedForReview);
        outState.putBoolean("draftApproval", this.draftApproval);
        outState.putBoolean("deleteRequest", this.deleteRequest);
        outState.putBoolean("checkedIn", this.checkedIn);
        outState.putInt("entryRowId", this.entryRowId);
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        // A flag is overwritten only when its key is present. entryRowId falls back to 0, which
        // means "not yet taken".
        if (inState != null) {
            if (inState.containsKey("submittedForReview")) {
                this.submittedForReview = inState.getBoolean("submittedForReview", false);
            }
            if (inState.containsKey("draftApproval")) {
                this.draftApproval = inState.getBoolean("draftApproval", false);
            }
            if (inState.containsKey("deleteRequest")) {
                this.deleteRequest = inState.getBoolean("deleteRequest", false);
            }
            if (inState.containsKey("checkedIn")) {
                this.checkedIn = inState.getBoolean("checkedIn", false);
            }
            this.entryRowId = inState.getInt("entryRowId", 0);
        }
    }
    @Override
    public Uri getPageUri() { return DocLibraryProvider.buildMyDraftUri(this.containerId, this.entryId); }

    /**
     * A generic binary type carries no useful icon, so the icon comes from the mime type that
     * LotusUtils derives from the title (or its default).
     */
    @Override
    protected int getPreviewResource(CommonFile f) {
        if ("application/octet-stream".equals(f.getType())) {
            String title = f.getTitle().getText();
            return FileTypeIcons.getIcon(LotusUtils.getMimeTypeOrDefault(title));
        }
        return super.getPreviewResource(f);
    }

    /**
     * The base share intent is reused, but its "permission" extra is removed. The hasExtra check
     * avoids touching intents that lack it.
     */
    @Override
    protected Intent createShareIntent(CommonFile file) {
        Intent share = super.createShareIntent(file);
        if (share.hasExtra("permission")) { share.removeExtra("permission"); }
        return share;
    }

    /**
     * isPublic is ignored. The file's own version label comes first and the given versionLabel
     * second, each passed through the text formatter before being put into
     * R.string.draft_detail_size.
     */
    @Override
    protected String formatVersionLabel(CommonFile file, String versionLabel, boolean isPublic) {
        String num = file.getVersionLabel();
        String next = versionLabel;
        num = ConnectionsApplication.getTextFormatter().formatText(num);
        next = ConnectionsApplication.getTextFormatter().formatText(next);
        return getString(R.string.draft_detail_size, num, next);
    }

    @Override
    protected boolean isDownloadsVisible() { return false; }

    /**
     * Shows the approval block only to a current user who is still an approver of a pending entry.
     * If the approver list is null or has no matching approver, the containers keep their
     * visibility from earlier calls.
     */
    @Override
    protected void rebuildLinks() {
        super.rebuildLinks();
        DocLibraryEntry entry = (DocLibraryEntry) this.entry;
        String userId = AccountManager2.getActiveAccount().getUserId();
        // Approval controls are shown only while the entry's state is "pending", compared ignoring
        // case. Otherwise both containers are hidden.
        if (!"pending".equalsIgnoreCase(entry.getApprovalState())) {
            this.contentView.findViewById(R.id.approvalContainer).setVisibility(View.GONE);
            this.contentView.findViewById(R.id.approvalSubmitterContainer).setVisibility(View.GONE);
            return;
        }
        List<DocLibraryApprover> appr = entry.getApprovers();
        if (appr != null) {
            // A "group" approver matches only when getIsApprovalSelfAsBoolean is TRUE; null or
            // false skips it. Any other approver matches when its id equals the user id, ignoring
            // case. The first match decides, and the method returns.
            for (DocLibraryApprover approver : appr) {
                // Only the first approver entry that refers to the current user counts
                if ("group".equalsIgnoreCase(approver.getApproverType())) {
                    if (!Boolean.TRUE.equals(approver.getIsApprovalSelfAsBoolean())) {
                        continue;
                    }
                } else if (!userId.equalsIgnoreCase(approver.getApproverId())) {
                    continue;
                }

                // This user has already approved or rejected, so the controls are hidden even
                // though the entry as a whole is still pending.
                if ("approved".equalsIgnoreCase(approver.getApprovalState()) || "rejected".equalsIgnoreCase(approver.getApprovalState())) {
                    this.contentView.findViewById(R.id.approvalContainer).setVisibility(View.GONE);
                    this.contentView.findViewById(R.id.approvalSubmitterContainer).setVisibility(View.GONE);
                    return;
                } else {
                    this.contentView.findViewById(R.id.approvalContainer).setVisibility(View.VISIBLE);
                    this.contentView.findViewById(R.id.approvalSubmitterContainer).setVisibility(View.VISIBLE);

                    ((Button) this.contentView.findViewById(R.id.approvalApprove)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is set before the form opens, so the empty load that
                            // follows an approval triggers the redirect.
                            DocLibraryApprovalDetails.this.draftApproval = true;
                            DocLibraryApprovalDetails.this.startApprovalForm(1);
                        }
                    });
                    ((Button) this.contentView.findViewById(R.id.approvalReject)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { DocLibraryApprovalDetails.this.startApprovalForm(2); }
                    });

                    // The submitter row shows the approver's modifier: photo, formatted name and a
                    // relative time from getModifiedAsDate.
                    ProfileHelper.loadProfilePhoto((ImageView) this.contentView.findViewById(R.id.itemSourceIcon), approver.getModifier().getUserId());
                    ((TextView) this.contentView.findViewById(R.id.itemSourceText))
                            .setText(getString(R.string.submitted_draft_review, ConnectionsApplication.getTextFormatter().formatText(approver.getModifier().getName())));
                    ((TextView) this.contentView.findViewById(R.id.itemTime))
                            .setText(TextFormatUtils.formatRelativeDate(getActivity(), approver.getModifiedAsDate()));
                    return;
                }
            }
        }
    }

    /**
     * Opens DocLibraryApprovalForm for this entry. The callers pass these codes: 1 approve, 2
     * reject, 3 submit for review, 4 stop review.
     */
    private void startApprovalForm(int i) {
        Intent intent = new Intent(getActivity(), DocLibraryApprovalForm.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", ((DocLibraryEntry) this.entry).getLibraryId());
        intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", ((DocLibraryEntry) this.entry).getId());
        intent.putExtra("com.ibm.lotus.connections.mobile.approval_type", i);
        getActivity().startActivity(intent);
    }

    @Override
    protected Intent createDraftIntent(DocLibraryEntry entry) {
        // Uses getDocId rather than getId, so the target screen opens the document the draft
        // belongs to, in the same sharedMode.
        Intent intent = new Intent(getActivity(), DocLibraryFileDetails.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", entry.getLibraryId());
        intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entry.getDocId());
        intent.putExtra("com.ibm.lotus.connections.mobile.ShareDocType", this.sharedMode);
        return intent;
    }

    @Override
    protected Intent createCommentsIntent() {
        // Comments are keyed by DocLibraryFileHandler.getEntryKey, not by the raw entry id.
        Intent commentsIntent = new Intent(getActivity(), DocLibraryDraftCommentsActivity.class);
        commentsIntent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", DocLibraryFileHandler.getEntryKey((DocLibraryEntry) this.entry));
        commentsIntent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", this.containerId);
        return commentsIntent;
    }

    /**
     * Rules applied after the base menu: Edit is hidden unless the entry's modifier is the active
     * person. Check-in is shown to the modifier only when there is no approval process. Submit
     * review needs a process, an empty state and the modifier. Move and copy are always hidden.
     * For example, process set, state empty, modifier is the user gives Submit review and Edit but
     * no Check-in.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (this.entry != null) {
            DocLibraryEntry drafttEntry = (DocLibraryEntry) this.entry;

            boolean draft = drafttEntry.getModifier().getUserId().equals(AccountManager2.getActivePerson().getUserId());
            if (!draft) {
                menu.findItem(R.id.fileDetailsMenuEdit).setVisible(false);
            } else if (TextUtils.isEmpty(drafttEntry.getApprovalProcess())) {
                menu.findItem(R.id.fileDetailsMenuCheckIn).setVisible(true);
            }
            String approvalProcess = drafttEntry.getApprovalProcess();
            String approvalState = drafttEntry.getApprovalState();
            if (!TextUtils.isEmpty(approvalProcess) && TextUtils.isEmpty(approvalState) && draft) {
                menu.findItem(R.id.fileDetailsMenuSubmitReview).setVisible(true);
            }

            menu.findItem(R.id.fileDetailsMenuMoveFolder).setVisible(false);
            menu.findItem(R.id.fileDetailsMenuCopyFolder).setVisible(false);

            // In a pending or rejected review, a user with EditContent permission or the author
            // may stop the review, and Delete and Edit are then hidden.
            if (("pending".equalsIgnoreCase(approvalState) || "rejected".equalsIgnoreCase(approvalState))
                    && (FileActions.hasEntryPermission(drafttEntry, "EditContent")
                    || AccountManager2.getActiveAccount().getUserId().equalsIgnoreCase(drafttEntry.getAuthor().getUserId()))) {
                menu.findItem(R.id.fileDetailsMenuStopReview).setVisible(true);
                menu.findItem(R.id.fileDetailsMenuDelete).setVisible(false);
                menu.findItem(R.id.fileDetailsMenuEdit).setVisible(false);

            }
            menu.findItem(R.id.fileDetailsMenuDelete).setTitle(R.string.files_delete_draft);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.fileDetailsMenuCheckIn:
                // The flag is set before the UnlockFile service starts, so the empty load after
                // the unlock redirects to the file details.
                this.checkedIn = true;
                Intent intent = EditService.createIntentForUri(getActivity(), UnlockFile.class, getPageUri(), this.entry);
                getActivity().startService(intent);
                break;
            case R.id.fileDetailsMenuSubmitReview:
                this.submittedForReview = true;
                startApprovalForm(3);
                break;
            case R.id.fileDetailsMenuStopReview:
                startApprovalForm(4);
                break;
            default:
                // Items not handled here go to the base class, and its return value becomes the
                // result.
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }

    @Override
    protected void showFileActions(CommonFile file) {
        this.deleteRequest = true;
        super.showFileActions(file);
    }

    @Override
    public void onEntryLoaded(Loader<Cursor> loader, Cursor data) {
        // Redirects are checked only for the file-details container loader. The base onEntryLoaded
        // always runs afterwards.
        switch (loader.getId()) {
            case R.id.files_file_details_container:
                handleDraftRedirect(loader, data);
                handleDeleteRedirect(loader, data);
                break;
        }
        super.onEntryLoaded(loader, data);
    }

    private void handleDraftRedirect(Loader<Cursor> loader, Cursor data) {
        // The row id is taken from the first non-empty load. The redirect happens only when an
        // action flag is set, and openEntry does nothing when it finds no entry.
        if (data != null && data.getCount() > 0 && this.entryRowId == 0) {
            data.moveToFirst();
            this.entryRowId = data.getInt(data.getColumnIndex("_id"));
        }
        // Nothing happens unless one of the three action flags is set. A load that still has rows
        // only records the row id.
        if (data != null && (this.draftApproval || this.submittedForReview || this.checkedIn)) {
            if (data.getCount() > 0 && this.entryRowId == 0) {
                data.moveToFirst();
                this.entryRowId = data.getInt(data.getColumnIndex("_id"));
            } else if (data.getCount() == 0) {
                // The draft row is gone; reopen the stored row under the matching details screen
                final Class<? extends Activity> activityClass;
                // Approve and check-in both open the file details, while submit for review opens
                // the draft details.
                if (this.draftApproval || this.checkedIn) {
                    activityClass = DocLibraryFileDetails.class;
                } else {
                    activityClass = DocLibraryDraftDetails.class;
                }
                // The flags are cleared before the task starts, so another empty load does not
                // start a second redirect.
                this.draftApproval = false;
                this.submittedForReview = false;
                this.checkedIn = false;
                new AsyncTask() {
                    // Reads the row with the remembered _id from the doclibrary account table. The
                    // cursor is closed in finally, even when no row matches and null is returned.
                    protected DocLibraryEntry loadEntry(Void... params) {
                        DocLibraryEntry docEntry = null;
                        String accountKey = DataProvider.getAccountKey("doclibrary");
                        SQLiteDatabase db = LocalStoreHelper.getInstance().getReadableDatabase();
                        Cursor cursor = null;
                        try {
                            cursor = db.query(accountKey, null, "_id =?", new String[]{Integer.toString(DocLibraryApprovalDetails.this.entryRowId)}, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                docEntry = new DocLibraryEntry();
                                docEntry.read(cursor);
                            }
                            return docEntry;
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }

                    // Runs on the main thread after the query. If there is no row or the fragment
                    // is detached, it does nothing. Otherwise it finishes the current activity and
                    // starts the chosen screen with the stored entry's library id, id and
                    // sharedMode.
                    protected void openEntry(DocLibraryEntry data) {
                        Activity activity = DocLibraryApprovalDetails.this.getActivity();
                        if (data != null && activity != null) {
                            activity.finish();
                            Intent intent = new Intent(activity, activityClass);
                            intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", data.getLibraryId());
                            intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", data.getId());
                            intent.putExtra("com.ibm.lotus.connections.mobile.ShareDocType", DocLibraryApprovalDetails.this.sharedMode);
                            activity.startActivity(intent);
                        }
                    }

                    protected DocLibraryEntry doInBackground(Object[] arg0) { return loadEntry((Void[]) arg0); }

                    protected void onPostExecute(Object result) { openEntry((DocLibraryEntry) result); }
                }.execute(new Void[]{(Void) null});
            }
        }
    }

    /**
     * After a file action, the draft row is gone: this screen closes. If the entry has a non-empty
     * docId, the parent document is opened in DocLibraryFileDetails; otherwise the user simply
     * goes back.
     */
    private void handleDeleteRedirect(Loader<Cursor> loader, Cursor data) {
        if (data != null && this.deleteRequest && data.getCount() == 0) {
            this.deleteRequest = false;
            getActivity().finish();
            if (!TextUtils.isEmpty(((DocLibraryEntry) this.entry).getDocId())) {
                Intent intent = new Intent(getActivity(), DocLibraryFileDetails.class);
                intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", ((DocLibraryEntry) this.entry).getLibraryId());
                intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", ((DocLibraryEntry) this.entry).getDocId());
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Only clears deleteRequest; no About row is built here.
     */
    @Override
    public void createAboutRow() { this.deleteRequest = false; }
}
