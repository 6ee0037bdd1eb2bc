/*
 * Lets the user rename a folder and change its description, and hosts the editing fragment as a
 * form page keyed by the folder's entry id. The fragment reads the folder row from FilesProvider,
 * prefills the title and description fields, and checks the title on every keystroke to turn the
 * post menu on or off. On post it rejects an empty title or one already used by another collection
 * in the same community and parent. Otherwise it writes the new title and summary into the folder,
 * hands it to EditService with the FolderEdit action, and closes the activity.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.pages.files.actions.FolderEdit;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

import java.util.List;

public class EditFolderForm extends FormActivity {

	@Override
	protected Fragment createFragment() {
		// The entry id extra from the launching intent becomes the fragment argument that
		// getFolderUri reads back.
		return EditFolderFragment.newInstance(getIntent().getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra"));
	}

	public static class EditFolderFragment extends PostableFragment {
		
		/**
		 * Stays null when the provider query finds no row; the fields then start blank, and
		 * onPostSelected and saveFolder call folder methods without checking for null.
		 */
		Folder folder;
		TextView titleField;
		
		public static EditFolderFragment newInstance(String fileId) {
			EditFolderFragment fragent = new EditFolderFragment();
			Bundle b = new Bundle();
			b.putString("com.ibm.lotus.connections.mobile.entryIdExtra", fileId);
			fragent.setArguments(b);
			return fragent;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The superclass call has to come first because initViews looks up its fields in
			// contentView, which this method then returns.
			super.onCreateView(inflater, container, savedInstanceState);
			// loadFolder runs before initViews so that the folder is already set when the labels
			// are prefilled.
			loadFolder();
			initViews();
			return contentView;
		}
		
		@Override
		protected int getPostTitle() {
			return R.string.save;
		}
		
		public String getTitle() {
			return titleField.getText().toString();
		}

		/**
		 * initialize the ui components
		 */
		private void initViews() {

			titleField = (TextView) contentView.findViewById(R.id.titleText);

			/*
			 * Setup labels
			 */
			if (folder != null) {
				((TextView)contentView.findViewById(R.id.titleText)).setText(FileActions
						.getFolderTitle(folder));
				((TextView)contentView.findViewById(R.id.descriptionText)).setText(folder.getSummary() != null ? folder.getSummary().getText() : null);
			}

			titleField.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Both checks run on each change. An empty title that is also invalid ends up
					// showing the bad-character error, because that setError call comes second and
					// replaces the required-title message.
					String title = getTitle();
					boolean title_empty = TextUtils.isEmpty(title);
					boolean title_valid = FileActions.isValidFileName(title);
					if (title_empty) {
						titleField.setError(TextFormatUtils.errorText(getString(R.string.err_title_required)));
					}
					if (!title_valid) {
						titleField.setError(TextFormatUtils.errorText(getString(R.string.err_create_file_bad_character)));
					}
					// Post is enabled only when the title is non-empty and passes
					// FileActions.isValidFileName.
					setMenuEnabled(!title_empty && title_valid);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {						
				}

				@Override
				public void afterTextChanged(Editable s) {						
				}
			});
		}
		
		private void loadFolder() {
			Cursor cursor = null;
			try {
				cursor = getActivity().getContentResolver().query(getFolderUri(), null, null, null, null);
				// Only the first row is read. With an empty cursor, folder stays null.
				if (cursor.moveToFirst())
				{
					folder = new Folder();
					folder.read(cursor);
				}
			}
			finally {
				// The cursor is closed even if the query or read throws. The null check covers a
				// failure before the cursor is assigned.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		private Uri getFolderUri() {
			String folderId = getArguments().getString("com.ibm.lotus.connections.mobile.entryIdExtra");
			// The folder id is appended as one path segment: an id "f1" gives foldersUri followed
			// by "/f1".
			return Uri.withAppendedPath(FilesProvider.foldersUri, folderId);
		}

		@Override
		public int getTitleResId() {
			return R.string.edit_folder;
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.folder_edit_form;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostSelected() {

			// Runs on post. It validates again here because the title may have been set without
			// its listener allowing the save.
			String title = getTitle();
			boolean st = true;
			if (TextUtils.isEmpty(title)) {
				st = false;
				titleField.setError(TextFormatUtils.errorText(getString(R.string.err_title_required)));
			} else {
				// Check for duplicate titles
				Feed<File> feed = FileActions.queryCollections(getActivity(),
						folder.getCommunityIdAsString(),
						folder.getParent() != null ? folder.getParent().getId() : null,
						
						title);
				List<File> results = feed != null ? feed.getElements() : null;
				if (results != null 
						&& !folder.getIdAsString().equals(results.get(0).getIdAsString())) {
					st = false;
					titleField.setError(TextFormatUtils.errorText(getString(R.string.file_details_folder_exists, ConnectionsApplication.getUiConfig().formatTitle(title))));
				}
			}
			
			// The folder is saved only when neither the empty-title check nor the duplicate check
			// cleared st.
			if (st) {
				saveFolder();
			}
		}
		
		private void saveFolder() {
			
			String title = getTitle();
			String description = ((TextView)contentView.findViewById(R.id.descriptionText)).getText().toString();
			
			// The title goes into a plain Text and the description into an EncryptedText, both of
			// type "text", before they replace the folder's values.
			Text ftitle = new Text();
			ftitle.setType("text");
			ftitle.setText(title);
			
			EncryptedText summary = new EncryptedText();
			summary.setType("text");
			summary.setText(description);
						
			folder.setTitle(ftitle);
			folder.setSummary(summary);
			// The save runs in EditService with the FolderEdit action, the folder URI as a string
			// and the changed folder. The activity finishes at once without waiting for the
			// result.
			Intent saveFolder = EditService.createIntent(getActivity(), FolderEdit.class, getFolderUri()
						.toString(), folder);
			getActivity().startService(saveFolder);
			getActivity().finish();
		}
	}

}
