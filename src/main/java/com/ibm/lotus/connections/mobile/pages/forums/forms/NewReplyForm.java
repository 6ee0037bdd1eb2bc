/*
 * Screen for replying to a forum topic, with an optional file attachment. The activity passes its
 * intent data URI, the topic entry, into the fragment. The fragment shows "reply to" with the
 * topic title in the name field. When a picker returns a result, the fragment stores the
 * attachment URI and shows a preview, or a file-type icon if no preview can be decoded. On post,
 * it builds a new Reply, lets ReplyFormFragment validate the form and fill it, then links the
 * reply to the topic. It then hands the reply to a ReplyCreator service and closes the screen.
 */
package com.ibm.lotus.connections.mobile.pages.forums.forms;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.forums.model.Reply;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.forums.actions.ReplyCreator;
import com.ibm.lotus.connections.mobile.pages.forums.ForumViewBinder;
import com.ibm.lotus.connections.mobile.providers.FileTypeIcons;
import com.ibm.lotus.connections.mobile.providers.ProviderAuthorities;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.LotusUtils;

import java.io.File;
import java.io.IOException;

public class NewReplyForm extends FormActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		// The intent's data URI is the topic being replied to.
		return NewReplyFormFragment.newInstance(getIntent().getData());
	}

	public static class NewReplyFormFragment extends ReplyFormFragment {

		private ImageView attachmentPreview;

		private ImageButton attachButton;

		private ImageButton clearAttachmentButton;

		private EditText attachmentNameView;

		/**
		 * The attachment last chosen. It is null when there is none, and setAttachmentMode(false)
		 * resets it.
		 */
		private Uri attachmentUri;

		/**
		 * Worked out in showAttachment from the content resolver, or failing that from the file
		 * extension.
		 */
		private String mimeType;

		public static NewReplyFormFragment newInstance(Uri entryUri) {
			NewReplyFormFragment instance = new NewReplyFormFragment();
			Bundle args = new Bundle();
			args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", entryUri);
			instance.setArguments(args);
			return instance;
		}

		@Override
		protected void bindViews() {

			super.bindViews();

			// The topic id is the last path segment of the entry URI. It is used to look up the
			// topic title for the header.
			String topicId = getEntryUri().getLastPathSegment();
			String topicTitle = ForumViewBinder.getTopicTitle(contentView.getContext(), topicId);
			TextView topicView = (TextView) contentView.findViewById(R.id.nameText);
			topicView.setText(getResources().getString(R.string.reply_prefix, ConnectionsApplication.getUiConfig().formatText(topicTitle)));

		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			// Any result other than cancel counts, including request codes this switch does not
			// handle.
			if (resultCode != Activity.RESULT_CANCELED) {
				switch (requestCode) {
				// These four request codes all return the chosen file as the result intent's data
				// URI.
				case 4353:
				case 4354:
				case 4355:
				case 4356:
					attachmentUri = (data != null) ? data.getData() : null;
					break;
				case 3001:
					// This request code returns the file as a string extra instead. That string is
					// parsed into a Uri.
					String attachmentName = data.getStringExtra("attachFile");
					attachmentUri = (attachmentName != null) ? Uri.parse(attachmentName) : null;
					break;
				default:
					// other results leave the current attachment unchanged
					break;
				}

				// Runs for every result that is not a cancel. For the default branch, it just
				// shows the current attachment again, if there is one.
				showAttachment();
			}
		}

		private void showAttachment() {
			if (attachmentUri != null) {
				Context context = getActivity();
				Bitmap bitmap = null;
				try {
					// Decodes a reduced bitmap sized by 128. If this throws an IOException, bitmap
					// stays null and the file-type icon is used below.
					bitmap = MobileFileUtils.decodeSampledBitmap(context, attachmentUri, 128);
				} catch (IOException e) {}

				mimeType = context.getContentResolver().getType(attachmentUri);
				// Example: for a URI ending in photo.JPG that the resolver cannot type, the
				// extension "JPG" is lowercased to "jpg" and maps to image/jpeg.
				String fileExtension = MimeTypeMap.getFileExtensionFromUrl(attachmentUri.toString());
				// Fall back to the file extension when the resolver does not know the type
				if ((fileExtension.length() > 0) && (mimeType == null)) {
					mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
				}
				if (bitmap == null) {
					attachmentPreview.setImageResource(FileTypeIcons.getIcon(fileExtension));
				} else {
					attachmentPreview.setImageBitmap(bitmap);
				}
				// The attachment controls are switched on before the name is set, so the name
				// field is visible when it takes focus.
				setAttachmentMode(true);
				attachmentNameView.setText(attachmentUri.getLastPathSegment());
				attachmentNameView.requestFocus();
			}
		}

		/**
		 * Swaps between the attach button and the attachment controls. Switching off also clears
		 * the preview, the name and attachmentUri.
		 */
		private void setAttachmentMode(boolean isAttachment) {
			attachButton.setVisibility(isAttachment ? View.GONE : View.VISIBLE);
			clearAttachmentButton.setVisibility(isAttachment ? View.VISIBLE : View.GONE);
			attachmentNameView.setVisibility(isAttachment ? View.VISIBLE : View.GONE);
			attachmentPreview.setVisibility(isAttachment ? View.VISIBLE : View.GONE);
			if (isAttachment) {
				attachmentPreview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentActivity activity = getActivity();
						if (activity != null) {

							Intent actionViewIntent = new Intent(Intent.ACTION_VIEW);
							actionViewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							// A content URI is passed on as it is. Any other URI string is treated
							// as a file path and wrapped by FileProvider, so the viewing app can
							// open it under the granted read permission.
							Uri uri = ContentResolver.SCHEME_CONTENT.equals(attachmentUri.getScheme()) ? attachmentUri
									: FileProvider.getUriForFile(activity, ProviderAuthorities.fileProviderAuthority,
									new File(attachmentUri.toString()));
							actionViewIntent.setDataAndType(uri, LotusUtils.getMimeTypeOrDefault(attachmentUri.toString()));
							LotusUtils.startFragmentActivitySafely(NewReplyFormFragment.this, actionViewIntent);
						}
					}
				});
			} else {
				// Removes the click handler, both kinds of image, and the name, so a later
				// attachment starts from nothing.
				attachmentPreview.setOnClickListener(null);
				attachmentPreview.setImageBitmap(null);
				attachmentPreview.setImageResource(0);
				attachmentNameView.setText((String) null);
				attachmentUri = null;
			}
		}

		@Override
		protected void onPostSelected() {
			// A fresh Reply is needed before super.onPostSelected, because that method fills it
			// through sendEdit.
			reply = new Reply();
			super.onPostSelected();
			if (titleValid) {
				// The reply's parent is the topic id, the last segment of the entry URI.
				String inReplyTo = getEntryUri().getLastPathSegment();
				reply.setIn_reply_toAsString(inReplyTo);
				String transactionId = EditService.newTransactionUri(getEntryUri());
				Intent intent = EditService.createIntent(getActivity(), ReplyCreator.class, transactionId, reply);
				// Creation goes on in the service after the screen closes. The screen stays open
				// only when the title check fails.
				getActivity().startService(intent);
				getActivity().finish();
			}
		}

	}

}
