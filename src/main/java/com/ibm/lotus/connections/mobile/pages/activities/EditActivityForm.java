/*
 * Form for editing an existing activity, reusing the new-activity form fragment. The fragment
 * receives the entry URI in its arguments and reads the activity row from that URI before the base
 * class builds the view. It then fills the name, description, tags and due date from the row. On
 * save, the name, description and due date are copied back into the model, and the model is handed
 * to EditService with ActivityUpdater and the entry URI.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityUpdater;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.Calendar;

public class EditActivityForm extends FormActivity {

    @Override
    protected Fragment createFragment() {
        return EditActivityFragment.newInstance(getIntent().getData());
    }

    public static class EditActivityFragment extends NewActivityForm.NewActivityFragment {

        /** Cleared each time an edit form is made; nothing else in the form reads it. */
        static boolean dueDateEnabled;

        private Uri getEntryUri() {
            // The key matches the one newInstance writes, so this returns the URI given at
            // creation.
            return (Uri) getArguments().get("com.ibm.lotus.connections.mobile.entryUriExtra");
        }

        public static EditActivityFragment newInstance(Uri entryUri) {
            EditActivityFragment fragment = new EditActivityFragment();

            Bundle args = new Bundle();
            // The URI lives in the arguments bundle, so the fragment keeps it when the system
            // recreates it.
            args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", entryUri);

            fragment.setArguments(args);
            dueDateEnabled = false;
            return fragment;
        }

        @Override
        public String getTitle3() {
            return ServerConfig.getStringFromResources(getResources(),
                    R.string.edit_activity_service);
        }

        @Override
        protected int getPostTitle() {
            return R.string.save;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // The activity and due date are loaded before the base class builds the view. The
            // fields are filled afterwards, once contentView exists.
            loadActivity();
            super.onCreateView(inflater, container, savedInstanceState);
            populateFields();
            return contentView;
        }

        @Override
        protected void initDueDateButton() {
        }

        private void loadActivity() {
            Cursor cursor = null;
            try {
                cursor = getActivity().getContentResolver().query(getEntryUri(), null, null, null,
                        null);
                // Only the first row is read. With an empty result, activity and dueDate are not
                // set here.
                if (cursor.moveToFirst()) {
                    activity = new Activity();
                    activity.read(cursor);
                    // dueDate is set only when the stored activity has a due date.
                    if (activity.getDueDateAsDate() != null) {
                        dueDate = Calendar.getInstance();
                        dueDate.setTime(activity.getDueDateAsDate());
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even if reading the row
                // throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        private void populateFields() {
            if (activity.getTitle() != null) {
                ((EditText) contentView.findViewById(R.id.nameText)).setText(activity.getTitle()
                        .getText());
            }
            // The description goes through setHtmlText, unlike the plain setText used for the name
            // and tags.
            if (activity.getContent() != null) {
                setHtmlText((EditText) contentView.findViewById(R.id.descriptionText),
                        activity.getContent().getText());
            }
            if (activity.getTags() != null) {
                ((EditText) contentView.findViewById(R.id.tagsText)).setText(EntryUtils
                        .joinCategories(activity.getTags()));
            }
            // Runs even when there is no due date, so the due-date views always match dueDate.
            updateDueDateViews();
        }

        @Override
        protected void prepareFormData() {
            String name = ((EditText) contentView.findViewById(R.id.nameText)).getText().toString();
            // An empty name is saved as the "untitled" string.
            name = TextUtils.isEmpty(name) ? getString(R.string.untitled) : name;
            String desc = ((EditText) contentView.findViewById(R.id.descriptionText)).getText()
                    .toString();

            activity.setTitle(EntryUtils.createText(name));
            // Tags are shown on the form but not written back here; only the title, content and
            // due date are set.
            activity.setContent(EntryUtils.createEncryptedText(desc));
            // A null dueDate clears the activity's due date.
            activity.setDueDateAsDate(dueDate == null ? null : dueDate.getTime());
        }

        @Override
        protected Intent createSaveIntent() {
            // The entry URI string tells the updater which stored activity to change.
            return EditService.createIntent(getActivity(), ActivityUpdater.class, getEntryUri()
                    .toString(), activity);
        }
    }
}
