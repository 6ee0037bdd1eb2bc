/*
 * Shows a dialog with a text field where the user types tags for one profile, and on confirm turns
 * the text into a set of tags that it hands to the edit service. Each term becomes a flagged tag
 * with frequency 1, keyed to the profile id. The id is read from the fragment's arguments under
 * Intent.EXTRA_UID, so callers must supply it there. The same id feeds both each tag's target key
 * and the tags URI the service writes to.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.EditProfileTagsTask;
import com.ibm.lotus.connections.mobile.profiles.model.ProfileTag;
import com.ibm.lotus.connections.mobile.profiles.model.ProfileTags;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

public class AddTagDialogFragment extends ForwardingDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The custom view is inflated with no parent and no reference is kept to it, so the
		// EditText is looked up later through the dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()).
				setIcon(R.drawable.ic_tags).
				setTitle(R.string.tags_add).
				setView(LayoutInflater.from(getActivity()).inflate(R.layout.add_tag_dialog, null, false)).
				setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addTags();
					}
				});
		return alertDialog.create();
	}

	private void addTags() {
		EditText tagsText = getTagEditText();
		String txt = tagsText.getText().toString().trim();
		// Blank or whitespace-only input does nothing at all.
		if (!TextUtils.isEmpty(txt)) {
			String[] tags = EntryUtils.splitTags(txt);
			ProfileTags pTags = new ProfileTags(); 

			for (String s : tags) {
				// Empty pieces from the split are skipped, so a stray separator never adds a blank
				// tag.
				if (!TextUtils.isEmpty(s)) {
					ProfileTag tmp = new ProfileTag();
					tmp.setTerm(s);
					// The flag is stored as the string "true", the form that flag checks parse
					// with Boolean.valueOf, and each new tag starts at frequency 1.
					tmp.setFlagged("true");
					tmp.setTargetKey(getArguments().getString(Intent.EXTRA_UID));
					tmp.setFrequency(1);
					pTags.addTags(tmp);
				}
			}
			if (pTags.getTags() != null) {
				Intent entityIntent;
				// The intent pairs the collected tags with the URI of this profile's tags, and the
				// service runs EditProfileTagsTask on them.
				entityIntent = EditService.createIntentForUri(getActivity(), EditProfileTagsTask.class, getTagsUri(), pTags);
				getActivity().startService(entityIntent);
			}
			tagsText.setText("");
		}
	}
	/**
	 * Needs a live dialog, which holds inside the positive-button callback.
	 */
	private EditText getTagEditText() {
		return (EditText) getDialog().findViewById(R.id.tagTitleEditText);
	}
	/**
	 * For an id of "abc" the result is profilesTagsUri with the path segment "abc" appended.
	 */
	private Uri getTagsUri() {
		return Uri.withAppendedPath(ProfilesProvider.profilesTagsUri, getArguments().getString(Intent.EXTRA_UID));
	}

}
