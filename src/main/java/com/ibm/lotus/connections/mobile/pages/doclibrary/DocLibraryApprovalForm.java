/*
 * Hosts a form that takes a comment and submits one of four review actions on a document library
 * entry, chosen by an integer approval type passed in the intent extras. The fragment keeps the
 * container id, entry id and type as fields, filled from the extras and restored from saved state.
 * Posting first loads the entry from the document library provider on a background thread. Then,
 * on the UI thread, it starts EditService with the action class for the type, the entry and the
 * typed comment, and closes the activity. The same type picks the help text, the post button label
 * and the title.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.ApproveReview;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.RejectReview;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.ReviewEntryTask;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.StopReview;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;

public class DocLibraryApprovalForm extends FormActivity {

    @Override
    protected Fragment createFragment() {
        // The intent extras must be non-null, since createFromArguments reads the ids and type
        // from them without a check.
        return ApprovalFragment.createFromArguments(getIntent().getExtras());
    }

    public static class ApprovalFragment extends PostableFragment {

        /**
         * 1 approves, 2 rejects, 3 starts and 4 stops a review; this value selects the help label,
         * button label, screen title and service action class.
         */
        private int approvalType;

        private String containerId;

        private String entryId;

        public static ApprovalFragment createFromArguments(Bundle extras) {
            ApprovalFragment fragment = new ApprovalFragment();
            fragment.containerId = extras.getString("com.ibm.lotus.connections.mobile.containerIdExtra");
            fragment.entryId = extras.getString("com.ibm.lotus.connections.mobile.entryIdExtra");
            fragment.approvalType = extras.getInt("com.ibm.lotus.connections.mobile.approval_type");
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Each key is read only if present, so a value already set by createFromArguments is
            // kept when the saved state lacks it.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("com.ibm.lotus.connections.mobile.approval_type")) {
                    approvalType = savedInstanceState.getInt("com.ibm.lotus.connections.mobile.approval_type");
                }

                if (savedInstanceState.containsKey("com.ibm.lotus.connections.mobile.containerIdExtra")) {
                    containerId = savedInstanceState.getString("com.ibm.lotus.connections.mobile.containerIdExtra");
                }

                if (savedInstanceState.containsKey("com.ibm.lotus.connections.mobile.entryIdExtra")) {
                    entryId = savedInstanceState.getString("com.ibm.lotus.connections.mobile.entryIdExtra");
                }
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("com.ibm.lotus.connections.mobile.approval_type", approvalType);
            outState.putString("com.ibm.lotus.connections.mobile.containerIdExtra", containerId);
            outState.putString("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.doclib_approval_form;
        }

        @Override
        protected void onPostSelected() {
            // The provider query runs off the UI thread; the service start and the view lookup
            // happen in onPostExecute on the UI thread.
            new AsyncTask<Void, Void, DocLibraryEntry>() {

                @Override
                protected DocLibraryEntry doInBackground(Void... params) {
                    DocLibraryEntry entry = null;

                    Cursor cursor = null;

                    try {
                        Uri target = DocLibraryProvider.buildLibraryEntryUri(containerId, entryId);
                        cursor = ConnectionsApplication.getAppContext().getContentResolver().query(
                                target, null, null, null, null);
                        // With a null cursor or no matching row the entry stays null, and
                        // startApproval still runs with it.
                        if (cursor != null && cursor.moveToFirst()) {
                            entry = new DocLibraryEntry();
                            entry.read(cursor);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    return entry;
                }

                @Override
                protected void onPostExecute(DocLibraryEntry result) {
                    startApproval(result);
                }

                protected void startApproval(DocLibraryEntry entry) {
                    // Rebuilds the same entry URI used for the query in doInBackground, this time
                    // as the service target.
                    Uri target = DocLibraryProvider.buildLibraryEntryUri(containerId, entryId);
                    Class clsName = null;
                    switch (approvalType) {
                    case 1: // approve review
                        clsName = ApproveReview.class;
                        break;
                    case 2: // reject review
                        clsName = RejectReview.class;
                        break;
                    case 3: // start review
                        clsName = ReviewEntryTask.class;
                        break;
                    case 4: // stop review
                        clsName = StopReview.class;
                        break;
                    default:
                        break;
                    }
                    Intent intent = EditService.createIntentForUri(getActivity(), clsName, target, entry);
                    // The comment typed into commentText travels to the service as "extra_data";
                    // the activity finishes right after starting the service, without waiting for
                    // the action.
                    intent.putExtra("extra_data", ((TextView) contentView.findViewById(R.id.commentText)).getText().toString());

                    getActivity().startService(intent);
                    getActivity().finish();

                }
            }.execute((Void) null);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The parent runs first so contentView is set before showHelpLabel looks up helpLabel
            // in it.
            super.onCreateView(inflater, container, savedInstanceState);
            showHelpLabel();
            return contentView;
        }

        private void showHelpLabel() {
            TextView tv = (TextView) contentView.findViewById(R.id.helpLabel);

            int stringId = 0;
            switch (approvalType) {
            case 1:
                stringId = R.string.approve_review_help;
                break;
            case 2:
                stringId = R.string.reject_review_help;
                break;
            case 3:
                stringId = R.string.submit_review_help;
                break;
            case 4:
                stringId = R.string.stop_review_help;
                break;

            default:
                break;
            }
            tv.setText(stringId);
        }

        @Override
        protected int getPostTitle() {
            switch (approvalType) {
            case 1:
                return R.string.draft_approve;
            case 2:
                return R.string.draft_reject;
            case 3:
                return R.string.submit;
            case 4:
                return R.string.confirm;

            default:
                return super.getPostTitle();
            }
        }

        @Override
        public String getTitle3() {
            switch (approvalType) {
            case 1:
            case 2:
                return getString(R.string.pending_approval);
            case 3:
                return getString(R.string.start_review);
            case 4:
                return getString(R.string.stop_review);

            default:
                return super.getTitle3();
            }
        }
    }
}
