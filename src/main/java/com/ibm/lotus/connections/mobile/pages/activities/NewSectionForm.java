/*
 * Shows a form for a new section in an activity. When the user posts, it reads the name and builds
 * a section-typed entry tied to the container and parent ids from the launch extras. It then
 * starts ActivityEntryCreator through EditService and closes the screen. The whole save happens
 * inside onPostSelected, with no separate prepare step.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityEntryCreator;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;

public class NewSectionForm extends FormActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		// The extras become the fragment arguments and are expected to carry containerIdExtra and
		// inReplyToExtra.
		return SectionFormFragment.newInstance(getIntent().getExtras());
	}

	public static class SectionFormFragment extends PostableFragment {
		public static SectionFormFragment newInstance(Bundle args) {
			SectionFormFragment frag = new SectionFormFragment();
			frag.setArguments(args);

			return frag;
		}

		@Override
		public int getTitleResId() {
			return R.string.new_section;
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.new_section_form;
		}

		@Override
		protected void onPostSelected() {
			ActivityEntry entry = new ActivityEntry();

			EditText nameText = (EditText) contentView
					.findViewById(R.id.nameText);
			String name = nameText.getText().toString();
			// An empty name such as "" falls back to the localized untitled string. Whitespace is
			// not treated as empty.
			if (TextUtils.isEmpty(name))
				name = getString(R.string.untitled);

			// Sections carry no description, so null is passed for it.
			EditService.fillEntryText(entry, name, null);

			// The container id is read twice, once for the entry's activity field and once for the
			// target URI, so both refer to the same activity.
			entry.setActivity(getArguments().getString(
					"com.ibm.lotus.connections.mobile.containerIdExtra")); //$NON-NLS-1$
			entry.setIn_reply_to(getArguments().getString(
					"com.ibm.lotus.connections.mobile.inReplyToExtra")); //$NON-NLS-1$
			entry.setType("section"); //$NON-NLS-1$

			Uri uri = ActivitiesProvider.buildNewEntryUri(getArguments()
					.getString("com.ibm.lotus.connections.mobile.containerIdExtra")); //$NON-NLS-1$
			Intent intent = EditService.createIntentForUri(getActivity(),
					ActivityEntryCreator.class, uri, entry);

			// The activity finishes right after the service is started, without waiting for the
			// save to complete.
			getActivity().startService(intent);
			getActivity().finish();
		}
	}
}
