/*
 * An activity that renames a section entry. Its fragment keeps the entry in a field rather than in
 * its arguments and puts it into the saved state so it survives recreation. After the view is
 * built, the name field is filled from the entry's title. On post, the typed name is wrapped in a
 * plain-text title, ActivityEntryUpdater is started through EditService with the entry's URI, and
 * the activity finishes.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityEntryUpdater;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;

public class EditSectionForm extends FormActivity {

	@Override
	protected Fragment createFragment() {
		return EditSectionFragment.newInstance((ActivityEntry)this.getIntent().getParcelableExtra("com.ibm.lotus.connections.mobile.modelExtra"));
	}
	
	public static class EditSectionFragment extends PostableFragment {

		/**
		 * Set only by newInstance or restored from saved state. A fragment recreated without
		 * either path has a null entry.
		 */
		ActivityEntry entry;
		public static EditSectionFragment newInstance(ActivityEntry entry2) {
			EditSectionFragment fragment = new EditSectionFragment();
			fragment.entry = entry2;
			return fragment;
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.new_section_form;
		}
		
		@Override
		protected int getTitleResId() {
			return R.string.edit;
		}

		@Override
		public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedState) {
			super.onCreateView(layoutInflater, container, savedState);
			// The saved copy overrides the field, since after recreation the field set by
			// newInstance is gone.
			if (savedState != null) {
				entry = (ActivityEntry) savedState.getParcelable("com.ibm.lotus.connections.mobile.modelExtra");
			}
			populateTitle();
			return contentView;
		}

		private void populateTitle() {
			if (entry != null) {
				// A missing title fills the field with an empty string instead of leaving the
				// layout default.
				String title = entry.getTitle() != null ? entry.getTitle().getText() : "";
				((EditText)contentView.findViewById(R.id.nameText)).setText(title);
			}
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Same key as the intent extra; this is the only place the entry is persisted across
			// recreation.
			outState.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", entry);
		}

		@Override
		protected void onPostSelected() {
			String title = ((EditText)contentView.findViewById(R.id.nameText)).getText().toString();
			// Only an empty name becomes "untitled". Unlike the entry form, the name is not
			// trimmed, so "  " is saved as two spaces.
			if (TextUtils.isEmpty(title)) {
				title = getString(R.string.untitled);
			}
			Text text = new Text();
			text.setType("text");
			text.setText(title);
			entry.setTitle(text);
			Uri entryUri = ActivitiesProvider.buildEntryUri(entry.getActivity(), entry.getId());
			String uriString = entryUri.toString();
			// The update is handed to the service as a URI string, and the activity is closed
			// straight away without waiting for the result.
			EditService.startTransactionService(getActivity(), ActivityEntryUpdater.class, uriString, entry);
			getActivity().finish();
		}
	}
}
