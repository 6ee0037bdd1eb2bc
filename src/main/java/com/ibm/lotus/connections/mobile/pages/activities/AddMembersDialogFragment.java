/*
 * Builds the add-members dialog for an activity. Its options depend on the arguments: an owners
 * option for owners only, authors and readers always, and public read-only and public options only
 * for owners when the includePublic flag is set. Each visible label maps to a RoleAction, and a
 * tap looks up the action by the label shown. The role options open MembersPicker, while the
 * public options save a member directly through ActivityViews.saveMember.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddMembersDialogFragment extends ForwardingDialogFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015" +
			"    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static interface RoleAction {
		void invoke();
	}

	public static AddMembersDialogFragment newInstance(String activityId, boolean isRestricted, boolean isActivityOwner) {
		AddMembersDialogFragment fragment = new AddMembersDialogFragment();
		Bundle args = new Bundle();
		args.putString("com.ibm.lotus.connections.mobile.containerIdExtra", activityId);
		// The isRestricted value is stored under the includePublic key, and it is this flag that
		// later enables the two public options.
		args.putBoolean("com.ibm.lotus.connections.mobile.includePublicExtra", isRestricted);
		args.putBoolean("com.ibm.lotus.connections.mobile.roleExtra.isOwnerExtra", isActivityOwner);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Labels double as map keys, so each option's text must differ from the others for its
		// action to be found.
		final Map<String, RoleAction> actions = new HashMap<String, RoleAction>(3);
		List<String> items = new ArrayList<String>(3);
		boolean isOwner = getArguments().getBoolean("com.ibm.lotus.connections.mobile.roleExtra.isOwnerExtra");
		if (isOwner) {
			items.add(getString(R.string.owners));
			actions.put(getString(R.string.owners), new RoleAction() {
				@Override
				public void invoke() {
					openMemberPicker("owner");
				}
			});
		}
		items.add(getString(R.string.authors));
		actions.put(getString(R.string.authors), new RoleAction() {
			@Override
			public void invoke() {
				openMemberPicker("member");
			}
		});
		items.add(getString(R.string.readers));
		actions.put(getString(R.string.readers), new RoleAction() {
			@Override
			public void invoke() {
				openMemberPicker("reader");
			}
		});
		// The public options need both owner status and the includePublic flag.
		if (isOwner && getArguments().getBoolean("com.ibm.lotus.connections.mobile.includePublicExtra")) {
			items.add(getString(R.string.visibility_public_read_only));
			actions.put(getString(R.string.visibility_public_read_only), new RoleAction() {
				@Override
				public void invoke() {
					addPublicAccess("reader");
				}
			});
			items.add(getString(R.string.visibility_public));
			actions.put(getString(R.string.visibility_public), new RoleAction() {
				@Override
				public void invoke() {
					addPublicAccess("member");
				}
			});
		}

		// The array keeps the list order, so the index the dialog reports points at the label that
		// was tapped.
		final CharSequence[] itemsArray = items.toArray(new CharSequence[items.size()]);

		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.add_members)
		.setItems(itemsArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The tapped label is used to look up and run its action.
				actions.get(itemsArray[which]).invoke();
			}
		}).create();
	}

	protected void addPublicAccess(String role) {
		String activityUuid = getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra");
		String id, title, type;
		// In the LotusLive environment, the active account's organization is added as an
		// organization member. Otherwise, a group with id "*" and the public access title is
		// added.
		if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment()){
			Account account = AccountManager2.getActiveAccount();
			id = account.getOrgId();
			title = account.getOrgName();
			type = "organization";
		}
		else{
			id = "*";
			title = getString(R.string.visibility_public_access);
			type = "group";
		}
		ActivityViews.saveMember(getActivity(), activityUuid, id, title, type, role);
	}

	private void openMemberPicker(String role) {
		Intent intent = new Intent(getActivity(), MembersPicker.class);
		String activityUuid = getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra");
		// Whether the activity counts as internal is passed to the picker as an extra.
		boolean isInternalActivity = !ActivityViews.isActivityExternal(getActivity(), activityUuid, false);
		// Each later line replaces the title only when its role matches, so owner gives owners,
		// member gives authors, reader gives readers and any other role gives 0.
		int titleId = "owner".equals(role)?R.string.owners:0;
		titleId = "member".equals(role)?R.string.authors:titleId;
		titleId = "reader".equals(role)?R.string.readers:titleId;
		intent.putExtra("com.ibm.lotus.connections.mobile.titleExtra", titleId);
		intent.putExtra("com.ibm.lotus.connections.mobile.roleExtra", role);
		intent.putExtra("com.ibm.lotus.connections.mobile.isInternalExtra", isInternalActivity);
		// The picker is started from the host activity with request 256, so its result goes to
		// that activity and not to this dialog.
		getActivity().startActivityForResult(intent, 256);
	}
}
