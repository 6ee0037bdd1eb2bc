/*
 * Form for inviting one user into the active account's network. The activity passes its intent
 * extras unchanged as the fragment's arguments. From these the fragment reads the invitee's id,
 * display title and job title, shows them with the user's photo, and pre-fills an editable message
 * with the default text formatted with the app name. The post action, labelled Send, wraps the
 * message in a Connection and queues a SendInvitation transaction through EditService, then closes
 * the activity without waiting for the result.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.SendInvitation;
import com.ibm.lotus.connections.mobile.profiles.model.Connection;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

public class InviteToNetworkForm extends FormActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

	@Override
	protected Fragment createFragment() {
		return InviteFormFragment.newInstance(getIntent().getExtras());
	}

	/**
	 * Invite to network form
	 * 
	 */
	public static class InviteFormFragment extends PostableFragment {

		/**
		 * Bound in bindViews; onPostSelected reads the message from this field, so the view must
		 * be created before the post action runs.
		 */
		EditText l_formField;

		public static InviteFormFragment newInstance(Bundle arguments) {
			InviteFormFragment f = new InviteFormFragment();
			f.setArguments(arguments);

			return f;
		}

		@Override
		public int getTitleResId() {
			return R.string.add_connection;
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.profiles_invite_to_network_form;
		}

		private String getUserId() {
			// Arguments are the launching intent's extras, so if the activity started without
			// extras they are null and these getters cannot read anything.
			return getArguments().getString("userId");
		}

		private String getJobTitle() {
			return getArguments().getString("userJobTitle");
		}

		private String getUserTitle() {
			return getArguments().getString("userTitle");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			String invitationTextDefault = TextFormatUtils.formatWithAppName(getActivity(),
					R.string.invitation_default_message);
			EditText invitationTextEdit = (EditText) contentView.findViewById(R.id.invitation_text);
			invitationTextEdit.setText(invitationTextDefault);

			// The default text must already be in the field before bindViews runs, because
			// bindViews places the cursor at the end of that text.
			bindViews();
			return contentView;
		}

		@Override
		protected int getPostTitle() {
			return R.string.btn_send;
		}

		private void bindViews() {
			((TextView) contentView.findViewById(R.id.itemTitle)).setText(getUserTitle());
			((TextView) contentView.findViewById(R.id.itemContent)).setText(getJobTitle());

			ImageView photo = (ImageView) contentView.findViewById(R.id.itemIcon);
			ProfileHelper.loadProfilePhoto(photo, getUserId());

			l_formField = (EditText) contentView.findViewById(R.id.invitation_text);
			// Putting the cursor at the end of the pre-filled message means anything the user
			// types is appended to it.
			l_formField.setSelection(l_formField.getText().length());
		}

		/**
		 * The transaction address is connectionsUri followed by the active user's id and then the
		 * invitee's id. For example, user A inviting B gives a URI ending in /A/B.
		 */
		@Override
		protected void onPostSelected() {
			// Create a connection transaction and push it off for processing
			Uri transactionUri = Uri.withAppendedPath(Uri.withAppendedPath(ProfilesProvider.connectionsUri,
					AccountManager2.getActiveAccount().getUserId()), getUserId());

			Connection connection = new Connection();
			EncryptedText encryptedText = new EncryptedText();
			// The message is sent with content type "text", that is, as plain text rather than
			// markup.
			encryptedText.setType("text");
			encryptedText.setText(l_formField.getText().toString());
			connection.setContent(encryptedText);

			EditService.startTransactionService(getActivity(), SendInvitation.class, transactionUri.toString(), connection);

			// yield is only a scheduler hint; the activity finishes whether or not the transaction
			// service has started.
			Thread.yield();
			getActivity().finish();
		}
	}
}
