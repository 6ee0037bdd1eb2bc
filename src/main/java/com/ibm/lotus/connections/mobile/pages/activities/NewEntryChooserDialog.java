package com.ibm.lotus.connections.mobile.pages.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dialog that lets the user choose whether to create a new entry, todo or
 * section, limited to the allowed types.
 */

public class NewEntryChooserDialog extends ForwardingDialogFragment {

	/**
	 * One callback per shown item, found again through its label.
	 */
	private interface EntryTypeOption {
		void choose();
	}

	public static NewEntryChooserDialog newInstance(Activity activity, String inReplyToEntryId, ArrayList<String> allowedTypes) {

		NewEntryChooserDialog fragment = new NewEntryChooserDialog();

		Bundle extras = new Bundle();
		extras.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", activity);
		extras.putString("com.ibm.lotus.connections.mobile.inReplyToExtra", inReplyToEntryId);
		extras.putStringArrayList("allowedTypes", allowedTypes);
		fragment.setArguments(extras);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final HashMap<String, EntryTypeOption> options = new HashMap<String, EntryTypeOption>(3);
		final ArrayList<CharSequence> items = new ArrayList<CharSequence>(3);

		ArrayList<String> allowedTypes = getArguments().getStringArrayList("allowedTypes");

		if (allowedTypes.contains("entry")) {
			items.add(getString(R.string.add_entry));
			options.put(getString(R.string.add_entry), new EntryTypeOption() {
				public void choose() {
					openNewForm("entry");
				}
			});
		}

		if (allowedTypes.contains("todo")) {
			items.add(getString(R.string.add_todo));
			options.put(getString(R.string.add_todo), new EntryTypeOption() {
				public void choose() {
					openNewForm("todo");
				}
			});
		}

		if (allowedTypes.contains("section")) {
			items.add(getString(R.string.add_section));
			options.put(getString(R.string.add_section), new EntryTypeOption() {
				public void choose() {
					openNewForm("section");
				}
			});
		}

		CharSequence[] itemArray = items.toArray(new CharSequence[items.size()]);

		Dialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.new_entry)
				.setItems(itemArray, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which indexes items, so it leads back to the label and from there to the
						// action stored under that same label.
						options.get(items.get(which)).choose();
					}
				})
				.create();

		return dialog;
	}

	protected void openNewForm(String type) {
		Intent intent = null;
		if ("todo".equals(type)) {
			intent = new Intent(getActivity(), NewTodoForm.class);
		} else if ("section".equals(type)) {
			intent = new Intent(getActivity(), NewSectionForm.class);
		} else {
			intent = new Intent(getActivity(), NewEntryForm.class);
		}

		// The activity parcel is read as an Entry to get its id, which becomes the container id
		// for the new item.
		String containerId = ((Entry) getArguments().getParcelable("com.ibm.lotus.connections.mobile.modelExtra")).getId();
		String inReplyToEntryId = getArguments().getString("com.ibm.lotus.connections.mobile.inReplyToExtra");
		intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", containerId);
		// The reply-to id is passed on exactly as stored, null included.
		intent.putExtra("com.ibm.lotus.connections.mobile.inReplyToExtra", inReplyToEntryId);

		startActivity(intent);

	}
}
