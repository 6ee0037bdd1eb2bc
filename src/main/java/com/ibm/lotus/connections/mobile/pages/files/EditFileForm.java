/*
 * Edits a file's title and description, then submits the change through EditService. The activity
 * builds EditFileFragment from the intent's entry id. The fragment reads the file row from
 * FilesProvider into a CommonFile model and fills the form, showing the title without its
 * extension. Typing a title checks the name and its availability, which sets an error and enables
 * or disables Save. Save rejects a blank title; otherwise it runs TitleCheckTask in the background
 * and, if the title is available, copies the form values into the model, starts EditService with
 * the FileEdit transaction and the tags text, and finishes with RESULT_OK.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileEdit;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.FloatLabelEditText;

public class EditFileForm extends FormActivity {

	@Override
	protected Fragment createFragment() {
		String entryId = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra");
		return EditFileFragment.newInstance(entryId);
	}

    public static class EditFileFragment extends PostableFragment {

        /**
         * The title edit text view.
         */
        private TextView titleText;

        /**
         * Model read from the provider; it stays null when the query returns no row, which the
         * null checks throughout the fragment allow for.
         */
        protected CommonFile file;

        public static EditFileFragment newInstance(String entryId) {
            EditFileFragment fragment = new EditFileFragment();
            Bundle extras = new Bundle();
            extras.putString("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
            fragment.setArguments(extras);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
            // loadFile must run before bindFields, which fills the form from file; both run after
            // the superclass call and before contentView is returned.
            loadFile();
            bindFields();
            return contentView;
        }

    	@Override
        protected int getPostTitle() {
            return R.string.save;
        }

        protected String getTypedTitle() {
            // The typed title always gets the file's extension added, because the form shows the
            // title with the extension stripped.
            return appendExtension(titleText.getText().toString());
        }

        protected String appendExtension(String title) {
            // Example: with a stored extension of ".pdf", "summary" becomes "summary.pdf" and
            // "summary.pdf" is left as is. With no file, the title is returned unchanged and
            // getExtension, which needs file, is not reached.
            return file != null && !title.endsWith(getExtension()) ? title + getExtension() : title;
        }

        private String getExtension() {
            return FileActions.getExtension(file.getTitle().getText());
        }

        protected void bindFields() {
            titleText = (TextView) contentView.findViewById(R.id.titleText);

            // Fields are filled only when a file was loaded; a missing summary shows as empty
            // text.
            if (file != null) {
            	String commonTitle = FileActions.stripExtension(FileActions.getHandler(file).getDisplayTitle(file));
            	((TextView) contentView.findViewById(R.id.titleText)).setText(commonTitle);
                ((FloatLabelEditText) contentView.findViewById(R.id.descriptionText)).setText(file.getSummary() == null ? "" : file.getSummary().getText());
                ((FloatLabelEditText) contentView.findViewById(R.id.tagsText)).setText(FileActions.getCategoryLabels(file));
            }

            this.titleText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    boolean enabled = true;
                    String title = getTypedTitle();

                    // A title equal to the stored one skips validation and leaves Save enabled.
                    // Otherwise the name rule and availability are both checked; when both fail,
                    // the availability message is set last, so it is the one shown.
                    if (file == null || !title.equals(file.getTitle().getText())) {
                        boolean validTitle = FileActions.isValidFileName(title);
                        boolean available = file == null || FileActions.getHandler(file).isTitleAvailable(getActivity(), file, title);
                        // Set the message if the title is invalid
                        if (!validTitle) {
                            titleText.setError(TextFormatUtils.errorText(getString(R.string.err_create_file_bad_character)));
                        }

                        // Set the message if the title is unavailable
                        if (!available) {
                            titleText.setError(TextFormatUtils.errorText(getString(R.string.err_file_already_exists)));
                        }

                        // Clear the message if valid and available
                        if (validTitle && available) {
                            titleText.setError(null);
                        }

                        // Enable the save menu only for a valid and available title
                        enabled  = validTitle && available;
                    }

                    setMenuEnabled(enabled);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }

        /**
         * Queries the provider at the entry's URI and reads only the first row into a new model;
         * the cursor is closed in finally even if reading fails.
         */
        private void loadFile() {
            Cursor cursor = null;
            try {
                Uri uri = getFileUri();
                cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    file = createFileModel();
                    file.read(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Overridable hook that chooses the CommonFile type the cursor row is read into.
         */
        protected CommonFile createFileModel() {
        	return new File();
        }

        protected Uri getFileUri() {
            String entryId = getArguments().getString("com.ibm.lotus.connections.mobile.entryIdExtra");
            // Appends the argument's entry id as a path segment to FilesProvider.filesUri; the
            // same URI is later handed to EditService.
            return Uri.withAppendedPath(FilesProvider.filesUri, entryId);
        }

        @Override
        public String getTitle3() {
        	return ServerConfig.getStringFromResources(this.getResources(), R.string.edit_file_service);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.file_edit_form;
        }

        @Override
        protected void onPostSelected() {
            TextView titleText = (TextView) contentView.findViewById(R.id.titleText);
            String title = titleText.getText().toString();

            // Make sure the title is present
            if (TextUtils.isEmpty(title) || (title.trim().length() == 0)) {
                ((TextView) contentView.findViewById(R.id.titleText))
                        .setError(TextFormatUtils.errorText(getString(R.string.err_file_name_required)));
            } else {
                setMenuEnabled(false);
                new TitleCheckTask().execute(getTypedTitle());
            }
        }

        private void openEditor() {
            startEditService(FileEdit.class);
        }

        /**
         * Copies the title and description into the model as text-typed values and reports whether
         * a file was loaded to receive them. Tags are not set here; startEditService sends them
         * separately.
         */
        protected boolean applyFormValues() {
            String title = getTypedTitle();
            String summary = ((FloatLabelEditText) contentView.findViewById(R.id.descriptionText)).getText();

            Text newTitle = new Text();
            newTitle.setType("text");
            newTitle.setText(title);

            EncryptedText newSummary = new EncryptedText();
            newSummary.setType("text");
            newSummary.setText(summary);

            boolean isValid = false;
            if (file != null) {
                file.setTitle(newTitle);
                file.setSummary(newSummary);
                isValid = true;
            }

            return isValid;
        }

        protected void startEditService(Class<? extends EditTransaction> serviceTransaction) {

            // Nothing is sent when no file is loaded; the user sees an error toast and the screen
            // stays open.
            if (applyFormValues()) {
            	Intent intent = EditService.createIntent(getActivity(), serviceTransaction, getFileUri().toString(), file);
            	// Tags are sent as the raw field text under "extra_data", alongside the model.
            	intent.putExtra("extra_data",((FloatLabelEditText) contentView.findViewById(R.id.tagsText)).getText());
            	getActivity().startService(intent);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();

            } else {
                Toast.makeText(getActivity(), R.string.err_editing_file, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Checks title availability off the main thread and acts on the answer back on the main
         * thread.
         */
        class TitleCheckTask extends AsyncTask<String, Void, Boolean> {

			@Override
			protected Boolean doInBackground(String... params) {
				return checkTitleAvailable(params);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				onTitleChecked(result);
			}

			/**
			 * Passes without a lookup when no file is loaded or the name matches the current
			 * display title. Otherwise it passes on servers at version 5.5 or later, and on older
			 * servers only when the handler's getSubtitle for the name returns null.
			 */
			protected Boolean checkTitleAvailable(String... names) {
                // Don't check the title if it is not being changed.
                return file == null || names[0].equals(FileActions.getHandler(file).getDisplayTitle(file))
                            ? true
                            : ServerConfig.isServerVersionAtLeast("5.5")
                                   || FileActions.getHandler(file).getSubtitle(file, names[0]) == null;
            }

			protected void onTitleChecked(Boolean available) {
			    // An available title continues to the FileEdit transaction; otherwise the title
			    // field shows the already-exists error.
			    if (available) {
			        openEditor();
			    } else {
			        TextView titleText = (TextView) contentView.findViewById(R.id.titleText);
			        titleText.setError(TextFormatUtils.errorText(getString(R.string.err_file_already_exists)));
			    }
			}
        }
    }
}
