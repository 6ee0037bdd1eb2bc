/*
 * Offers a three-item priority menu for an activity and saves the chosen value through the edit
 * service. newInstance puts the activity in the fragment arguments. onCreateDialog builds a label
 * list for display and a map from the same labels to actions, and a tap looks up the action by the
 * tapped label. Each action calls updatePriority, which sets the priority string on the activity
 * from the arguments and starts an ActivityPriorityEditor transaction on the activity's provider
 * URI.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityPriorityEditor;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityPriorityDialog extends ForwardingDialogFragment {

	public static ActivityPriorityDialog newInstance(Activity activity){
				
		ActivityPriorityDialog fragment = new ActivityPriorityDialog();
		
		Bundle extras = new Bundle();
		extras.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", activity);
		fragment.setArguments(extras);
		return fragment;
	}
	
	/**
	 * One callback per menu item, so the click handler needs no switch on the index.
	 */
	private interface PriorityOption {
		void choose();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// items keeps display order and options maps the same label strings to actions; both have
		// to be filled with identical strings for the lookup in onClick to find an action.
		final HashMap<String,PriorityOption> options = new HashMap<String,PriorityOption>(3);
		final ArrayList<CharSequence> items = new ArrayList<CharSequence>(3);
		
		items.add(getString(R.string.high));
		options.put(getString(R.string.high), new PriorityOption() {
			public void choose() {
				updatePriority(3000);
			}
		});
		
		items.add(getString(R.string.medium));
		options.put(getString(R.string.medium), new PriorityOption() {
			public void choose() {
				updatePriority(2000);
			}			
		});

		items.add(getString(R.string.normal));
		options.put(getString(R.string.normal), new PriorityOption() {
			public void choose() {
				updatePriority(1);
			}			
		});
		
		
		CharSequence[] itemArray = items.toArray(new CharSequence[items.size()]);
		
		Dialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.set_priority)
			.setItems(itemArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Example: tapping index 1 yields the medium label, whose action calls
					// updatePriority(2000); an AlertDialog item list closes itself after the
					// click.
					options.get(items.get(which)).choose();
				}
			})			
			.create();
		
		return dialog;
	}
	
	private void updatePriority(int value){

		Activity activity = getArguments().getParcelable("com.ibm.lotus.connections.mobile.modelExtra");
		// The number is stored as text, so medium becomes "2000".
		activity.setPriority(Integer.toString(value));


		Uri activityUri = ActivitiesProvider.buildActivityUri(activity.getId());

		EditService.startTransactionService(getActivity(),
				ActivityPriorityEditor.class,
				activityUri.toString(),
				activity);

	}
}
