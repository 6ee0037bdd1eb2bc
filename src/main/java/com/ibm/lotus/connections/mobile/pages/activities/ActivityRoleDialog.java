/*
 * Shows the roles an activity member can be given and queues the chosen one as a member update.
 * The member, and whether the local user is an owner, travel in the fragment arguments.
 * onCreateDialog builds the label list and a label-to-action map from them. Each action calls
 * updateRole, which sets the role string and passes the member to ActivityViews.queueMemberUpdate.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.ActivityMember;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dialog that appears when updating an Activity member's role.
 */

public class ActivityRoleDialog extends ForwardingDialogFragment {
	
	private interface RoleOption {
		void choose();
	}
		
	public static ActivityRoleDialog newInstance(ActivityMember member, boolean isLocalUserAnOwner){
		
		ActivityRoleDialog fragment = new ActivityRoleDialog();
		
		Bundle extras = new Bundle();
		extras.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", member);
		extras.putBoolean("com.ibm.lotus.connections.mobile.roleExtra.isOwnerExtra", isLocalUserAnOwner);
		fragment.setArguments(extras);
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final HashMap<String,RoleOption> options = new HashMap<String,RoleOption>(3);
		final ArrayList<CharSequence> items = new ArrayList<CharSequence>(3);
		
		
		// Only an owner sees the owner choice, so the list has three items for owners and two
		// otherwise, and the indexes of the later items shift to match.
		if (getArguments().getBoolean("com.ibm.lotus.connections.mobile.roleExtra.isOwnerExtra") == true){
			
			items.add(getString(R.string.owner));
			options.put(getString(R.string.owner), new RoleOption() {
				public void choose() {
					updateRole("owner");
				}
			});
		}
		
		items.add(getString(R.string.author));
		options.put(getString(R.string.author), new RoleOption() {
			public void choose() {
				// The author label maps to the role value "member", not "author".
				updateRole("member");
			}			
		});
		
		items.add(getString(R.string.reader));
		options.put(getString(R.string.reader), new RoleOption() {
			public void choose() {
				updateRole("reader");
			}			
		});
		
		
		CharSequence[] itemArray = items.toArray(new CharSequence[items.size()]);
		
		Dialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.change_role)
			.setItems(itemArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Example: for a non-owner, index 0 is the author label, so the member's role
					// becomes "member".
					options.get(items.get(which)).choose();
				}
			})			
			.create();
		
		return dialog;
	}
	
	private void updateRole(String newRole){
		
		ActivityMember member = getArguments().getParcelable("com.ibm.lotus.connections.mobile.modelExtra");
		// The member is read back from the arguments at click time and changed there before being
		// queued.
		member.setRole(newRole);
		
		ActivityViews.queueMemberUpdate(getActivity(), member);
	}

}
