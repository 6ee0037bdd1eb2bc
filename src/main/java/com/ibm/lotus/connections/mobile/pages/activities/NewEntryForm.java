/*
 * Shows a form that builds a new activity entry from the typed name, description and private
 * checkbox, and turns it into an EditService intent that saves it with ActivityEntryCreator.
 * prepareFormData creates the entry and fills it in. createSaveIntent wraps that same object, so
 * prepareFormData has to run first. Subclasses extend the entry setup by overriding
 * initClearSectionButton.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityEntryCreator;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;

public class NewEntryForm extends FormActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		// The launching intent's extras become the fragment arguments, so the inReplyTo extra read
		// later comes from whoever opened this screen.
		return NewEntryFragment.newInstance(getIntent().getExtras());
	}

	public static class NewEntryFragment extends EntryFormFragment {
		/**
		 * Null until prepareFormData runs. It holds the entry being built, and subclasses add
		 * their own fields to it.
		 */
		protected ActivityEntry entry;

		public static NewEntryFragment newInstance(Bundle args) {
			NewEntryFragment frag = new NewEntryFragment();
			frag.setArguments(args);
			return frag;
		}

		@Override
		public int getTitleResId() {
			return R.string.new_entry;
		}

		@Override
		protected Intent createSaveIntent() {
			// The target URI is built from getContainerId2, the same id that
			// initClearSectionButton writes into the entry's activity field.
			Uri uri = ActivitiesProvider.buildNewEntryUri(getContainerId2());
			return EditService.createIntentForUri(getActivity(),
					ActivityEntryCreator.class, uri, entry);
		}

		@Override
		protected void prepareFormData() {
			entry = new ActivityEntry();

			EditText nameText = (EditText) contentView
					.findViewById(R.id.nameText);
			String name = nameText.getText().toString();
			// An empty name such as "" is replaced with the localized untitled string. A name made
			// only of spaces is kept as typed.
			if (TextUtils.isEmpty(name))
				name = getString(R.string.untitled);

			EditText descriptionText = (EditText) contentView
					.findViewById(R.id.descriptionText);
			String description = descriptionText.getText().toString();
			EditService.fillEntryText(entry, name, description);

			// Runs last so that overrides can change fields on the already-filled entry.
			initClearSectionButton();
		}

		protected void initClearSectionButton() {
			// The type is set first so that a subclass calling super can overwrite it afterwards.
			entry.setType("entry"); //$NON-NLS-1$
			entry.setActivity(getContainerId2());
			// A chosen section takes priority over the inReplyTo extra. With neither,
			// Bundle.getString returns null for the missing key and in_reply_to stays null.
			if (section != null) {
				entry.setIn_reply_to(section.getId());
			} else {
				String reply = getArguments().getString(
						"com.ibm.lotus.connections.mobile.inReplyToExtra"); //$NON-NLS-1$
				entry.setIn_reply_to(reply);
			}

			CheckBox chkPrivate = (CheckBox) contentView
					.findViewById(R.id.markPrivateButton);
			// An unchecked box leaves the privacy field untouched rather than writing a public
			// value.
			if (chkPrivate.isChecked()) {
				entry.setIsPrivate("private");
			}
		}
	}
}
