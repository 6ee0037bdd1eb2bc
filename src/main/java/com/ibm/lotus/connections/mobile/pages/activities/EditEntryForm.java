/*
 * An activity that edits an existing activity entry passed in its intent's model extra, hosted in
 * a fragment that reuses the new-entry form. On view creation the fragment resolves the entry's
 * parent, which decides whether the section controls show, and then prefills name, description,
 * tags and the private box from the entry. On save, prepareFormData writes the title, content,
 * parent and private flag back into the same entry object. createSaveIntent then builds an
 * EditService intent for ActivityEntryUpdater, keyed by the entry's provider URI.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityEntryUpdater;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;

public class EditEntryForm extends FormActivity {

	@Override
	protected Fragment createFragment() {
		return EditEntryFragment.newInstance((ActivityEntry)this.getIntent().getParcelableExtra("com.ibm.lotus.connections.mobile.modelExtra"));
	}
	
	public static class EditEntryFragment extends NewEntryForm.NewEntryFragment {
		private boolean sectionHidden;
		public static EditEntryFragment newInstance(ActivityEntry model) {
			EditEntryFragment fragment = new EditEntryFragment();
			Bundle newArgs = new Bundle();
			newArgs.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", model);
			fragment.setArguments(newArgs);
			// Clears the static flag shared by all EntryFormFragment instances each time a form is
			// created, so a warning already shown by an earlier form does not suppress it here.
			EntryFormFragment.htmlWarningShown = false;
			return fragment;
		}
		
		protected int getPostTitle() {
			return R.string.save;
		}
		
		@Override
		public int getTitleResId() {
			return R.string.entry_edit;
		}

		@Override
		public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedState) {
			entry = getEntryArgument();
			// The parent is only looked up when the entry replies to something other than the
			// activity itself. An entry with no in-reply-to sets neither section nor
			// sectionHidden.
			if (entry != null && !TextUtils.isEmpty(entry.getIn_reply_toAsString())
					&& !ActivityViews.isReplyToActivity(entry)) {
				ActivityEntry parentEntry = ActivityViews.loadEntry(getActivity(), entry.getIn_reply_toAsString());
				// A parent that cannot be loaded (null) falls to the else branch too, so its
				// section controls are hidden just like a non-section parent's.
				if (parentEntry != null && "section".equals(parentEntry.getType())) {
					section = parentEntry;
				} else {
					// the parent entry is not a section, so hide the section controls
					sectionHidden = true;
				}
			}
			// section and sectionHidden are set before this call, so any overridden hook the
			// parent runs while building the form already sees them.
			super.onCreateView(layoutInflater, container, savedState);

			// Must follow super.onCreateView, because the fields are looked up in contentView,
			// which the parent creates.
			populateFields();

			return contentView;
		}

		private ActivityEntry getEntryArgument() {
			return getArguments().getParcelable("com.ibm.lotus.connections.mobile.modelExtra");
		}

		@Override
		protected String getContainerId2() {
			// Uses the entry's own activity id as the container, falling back to the parent's
			// value when no entry was passed.
			if (entry != null)
				return entry.getActivity();
			return super.getContainerId2();
		}

		/**
		 * Writes the chosen section back as the entry's parent; with no section the existing
		 * in-reply-to is left as it is. A checked private box stores "private" and an unchecked
		 * one stores null, so the flag is cleared rather than kept.
		 */
		protected void initClearSectionButton() {
			if (section != null) {
				entry.setIn_reply_to(section.getId());
			}
			boolean markPrivate = ((CheckBox)contentView.findViewById(R.id.markPrivateButton)).isChecked();
			entry.setIsPrivate(markPrivate ? "private" : null);
		}

		private void populateFields() {
			if (entry != null) {
				if (entry.getTitle() != null) {
					EditText nameField = (EditText)contentView.findViewById(R.id.nameText);
					nameField.setText(entry.getTitle().getText());
				}
				EncryptedText content = entry.getContent();
				if (content != null) {
					EditText descriptionField = (EditText)contentView.findViewById(R.id.descriptionText);
					setHtmlText(descriptionField, content.getTextAsString());
				}
				if (entry.getTags() != null) {
					EditText tagsField = (EditText)contentView.findViewById(R.id.tagsText);
					tagsField.setText(EntryUtils.joinCategories(entry.getTags()));
				}
				// Any non-null private value, not only "private", checks the box. An unchecked box
				// is left at its layout default.
				if (entry.getIsPrivate() != null) {
					((CheckBox)contentView.findViewById(R.id.markPrivateButton)).setChecked(true);
				}
			}
		}
		
		protected void initClearDueDateButton() {
			super.initClearDueDateButton();
			// Drops the parent link after the parent's handling. initClearSectionButton restores a
			// parent later only if a section is selected.
			entry.setIn_reply_to(null);
		}
		
		protected void initDueDateButton() {
			// For entries whose parent is not a section, hides the section label and button and
			// skips the parent's setup of these controls entirely.
			if (sectionHidden) {
				contentView.findViewById(R.id.sectionLabel).setVisibility(View.GONE);
				contentView.findViewById(R.id.sectionButton).setVisibility(View.GONE);
			} else {
				super.initDueDateButton();
			}
		}

		@Override
		protected Intent createSaveIntent() {
			Uri entryUri = ActivitiesProvider.buildEntryUri(entry.getActivity(), entry.getId());
			return EditService.createIntentForUri(getActivity(), ActivityEntryUpdater.class, entryUri, entry);
		}

		@Override
		protected void prepareFormData() {
			String title = ((EditText)contentView.findViewById(R.id.nameText)).getText().toString();
			// A blank or whitespace-only name becomes the "untitled" string, and anything else is
			// trimmed: "  Plan " saves as "Plan". The description is stored untrimmed.
			if (TextUtils.isEmpty(title.trim())) {
				title = getString(R.string.untitled);
			} else {
				title = title.trim();
			}
			String description = ((EditText)contentView.findViewById(R.id.descriptionText)).getText().toString();
			entry.setTitle(EntryUtils.createText(title));
			entry.setContent(EntryUtils.createEncryptedText(description));
			// Runs last, so the parent and private flag are written after title and content, just
			// before the save intent is built.
			initClearSectionButton();
		}
	}
}
