/*
 * List row for one network invitation. bindModel keeps the model as boundEntry and fills in the
 * inviter's title, the message and the photo. It then enables or disables the accept and ignore
 * buttons from the entry's transaction state bits and attaches their click listeners. A click
 * queues an AcceptConnectionTask or IgnoreInvitationTask through EditService at an invitations URI
 * built from the connection's source and target ids. The model must be a Connection, since it is
 * cast to one.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.AcceptConnectionTask;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.IgnoreInvitationTask;
import com.ibm.lotus.connections.mobile.profiles.model.Connection;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.LocaleTextUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.views.ListItem;
import com.pelrara.android.common.model.StorableModelObject;

public class ProfilesInvitationItem extends ListItem {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

	public ProfilesInvitationItem(Context context) {
		this(context, null);
	}

	public ProfilesInvitationItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The row layout is inflated into this view once, here; the findViewById calls in
		// bindModel rely on its children.
		inflate(context, R.layout.profiles_invitation_list_item_content, this);
	}

	/** The invitation this row shows, kept from the last bind. */
	private Entry boundEntry;

	@Override
	public void bindModel(StorableModelObject model) {
		Entry entry = (Entry) model;
		// The model is stored first so that getEntry, isActionActive and getUri all see it. The
		// click listeners read it when clicked, so after a rebind they act on the new model.
		boundEntry = entry;
		Connection connection = (Connection) entry;

		// Bind the title
		((TextView) findViewById(R.id.title_text)).setText(entry.getTitle()
				.getText());

		// Bind the invitation message
		TextView subTitle = (TextView) findViewById(R.id.sub_title_text);
		String inviteMsg = connection.getContent().getText();
		// A null or empty message falls back to the app-name default text.
		if (TextUtils.isEmpty(inviteMsg)) {
			inviteMsg = TextFormatUtils.formatWithAppName(getContext(),
					R.string.invitation_default_message);
		}

		subTitle.setText(inviteMsg);

		// Collapse the invitation message to 3 lines
		LocaleTextUtils.collapseText(subTitle, inviteMsg, 3);

		// Bind the profile picture
		ImageView photo = (ImageView) findViewById(R.id.icon_image);
		ProfileHelper.loadProfilePhoto(photo, entry.getAuthor().getUserId());

		// Bind the button handlers
		ImageButton acceptButton = (ImageButton) findViewById(R.id.accept_invitation);
		ImageButton ignoreButton = (ImageButton) findViewById(R.id.ignore_invitation);
		updateButtons(acceptButton, ignoreButton);

		bindClickListeners(acceptButton, ignoreButton);
	}

	private void updateButtons(ImageButton acceptButton, ImageButton ignoreButton) {
		// State bit 0 records an accept and bit 1 an ignore, both read from the entry's long
		// transaction state.
		boolean isAccepted = isActionActive(0);
		boolean isIgnored = isActionActive(1);

		acceptButton.setEnabled(!isAccepted);
		// A button whose action is already recorded is disabled but drawn fully opaque; one still
		// available stays enabled at half alpha. For example, once accept is recorded, accept
		// shows disabled at 1.0 while ignore stays enabled at 0.5.
		acceptButton.setAlpha(isAccepted ? 1.0f : 0.5f);

		ignoreButton.setEnabled(!isIgnored);
		ignoreButton.setAlpha(isIgnored ? 1.0f : 0.5f);
	}

	/**
	 * Bind the click listeners to the controls for this list item
	 * 
	 */
	private void bindClickListeners(ImageButton acceptBtn, ImageButton ignoreBtn) {
		acceptBtn.setOnClickListener(createClickListener(true));
		ignoreBtn.setOnClickListener(createClickListener(false));
	}

	private View.OnClickListener createClickListener(final boolean accept) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Making the clicked button opaque gives immediate feedback. It stays enabled
				// until the next bind recomputes the state.
				v.setAlpha(1.0f);
				// Only accept changes the in-memory connection's status, and it does so before the
				// transaction starts; ignore leaves the status untouched.
				if (accept) {
					((Connection) getEntry()).setStatus("accepted");
				}
				EditService.startTransaction(getContext(),
						accept ? AcceptConnectionTask.class
								: IgnoreInvitationTask.class, getUri());
			}
		};
	}

	protected Entry getEntry() {
		return boundEntry;
	}

	/**
	 * Whether an edit of the given kind (0 accept, 1 ignore) is recorded on the invitation.
	 */
	protected boolean isActionActive(int action) {
		// False until a model has been bound.
		return boundEntry != null && TransactionStateBits.hasState(boundEntry.getTransactionStateAsLong(), action);
	}

	protected String getUri() {
		Connection connection = (Connection) getEntry();
		// The URI is invitationsUri followed by the source id and then the target id. For example,
		// source "a" and target "b" give a URI ending in /a/b. A model must already be bound.
		return Uri
				.withAppendedPath(
						Uri.withAppendedPath(ProfilesProvider.invitationsUri,
								connection.getSourceId()),
						connection.getTargetId()).toString();
	}
}
