/*
 * Lets the user rename a document library folder. The activity hosts a fragment that reuses the
 * common file edit form, reads the folder URI from the entryUriExtra argument and loads it into a
 * DocLibraryEntry. The fragment hides the tags field and, on post, checks the name before starting
 * the DocLibraryFolderEdit task.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.DocLibraryFolderEdit;
import com.ibm.lotus.connections.mobile.pages.files.EditFileForm;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

public class DocLibraryEditFolderForm extends FormActivity {

    @Override
    protected Fragment createFragment() {
        return DocLibraryEditFolderFragment.newInstance(getIntent().getExtras());
    }


    public static class DocLibraryEditFolderFragment extends EditFileForm.EditFileFragment {
        public static DocLibraryEditFolderFragment newInstance(Bundle bundle) {
            DocLibraryEditFolderFragment fragment = new DocLibraryEditFolderFragment();
            fragment.setArguments(bundle);
            return fragment;
        }


        @Override
        protected Uri getFileUri() {
            return Uri.parse(getArguments().getString("com.ibm.lotus.connections.mobile.entryUriExtra"));
        }


        @Override
        protected CommonFile createFileModel() {
            return new DocLibraryEntry();
        }


        /**
         * Screen title, replacing the one the base file edit form supplies.
         */
        @Override
        public String getTitle3() {
            return getString(R.string.edit_folder);
        }


        @Override
        protected void bindFields() {
            super.bindFields();

            // -- tags
            final View tags = contentView.findViewById(R.id.tagsText);
            // The folder form shows no tags field.
            tags.setVisibility(View.GONE);
        }


        @Override
        protected void onPostSelected() {
            final TextView nameText = (TextView) contentView.findViewById(R.id.titleText);
            // Only a zero-length name is rejected; the text is not trimmed first.
            if (TextUtils.isEmpty(nameText.getText().toString())) {
                nameText.setError(TextFormatUtils.errorText(getString(R.string.err_create_folder_empty_name)));
                return;
            }
            // Starts the task directly, without disabling the menu or showing a dialog.
            startEditService(DocLibraryFolderEdit.class);
        }

    }
}
