/*
 * Lists the attachments of one wiki page. bindItem fills each row from an Attachment read off the
 * list cursor. A tap downloads and opens the file through FileTransferManager, and a long press
 * copies its link to the clipboard. newInstance writes the page URI into the fragment arguments
 * and getPageUri reads it back, so both must keep using the same key.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.providers.FileTypeIcons;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.ibm.lotus.connections.mobile.wikis.model.Attachment;
import com.pelrara.android.common.model.StorableModelObject;

public class WikiAttachmentListFragment extends BaseListFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of " + //$NON-NLS-1$
			"Example Vendor, 5724-S68, Copyright Example Vendor 2015 " + //$NON-NLS-1$
			"   All Rights Reserved. US Government Users Restricted " + //$NON-NLS-1$
			"Rights - Use, duplication or disclosure restricted " + //$NON-NLS-1$
			"by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

	/**
	 * Create instances through this factory so that the arguments bundle holding the page URI
	 * exists before getPageUri runs; a fragment built any other way has no arguments to read.
	 */
	public static WikiAttachmentListFragment newInstance(Uri pageUri) {
		WikiAttachmentListFragment fragment = new WikiAttachmentListFragment();
		Bundle args = new Bundle();
		args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", pageUri);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Uri getPageUri() {
		return (Uri) getArguments().getParcelable("com.ibm.lotus.connections.mobile.entryUriExtra");
	}

	@Override
	public int getContainerId() {
		return R.id.wikis_attachments_container;
	}

	@Override
	public int getTitleResId() {
		return R.string.attachments;
	}

	/**
	 * Only a null title is guarded, and it shows as empty text; the author, published date and
	 * type must be present. The date is shown relative to now, and FileTypeIcons picks the icon
	 * resource from the attachment type.
	 */
	@Override
	public void bindItem(StorableModelObject item, View view) {
		Attachment attachment = (Attachment) item;
		Text attachmentText = attachment.getTitle();
		String addedBy = getString(R.string.files_details_added_by, ConnectionsApplication.getUiConfig().formatDisplayName(attachment.getAuthor().getName()));

		TextView title = (TextView) view.findViewById(R.id.itemTitle);
		title.setText(attachmentText == null ? "" : attachmentText.getText());

		TextView desc = (TextView) view.findViewById(R.id.itemContent);
		desc.setText(addedBy);

		// Date
		CharSequence dateDesc = TextFormatUtils.formatRelativeTime(getActivity(), attachment.getPublishedAsDate().getTime());
		TextView date = (TextView) view.findViewById(R.id.itemTime);
		date.setText(dateDesc);

		// Icon
		ImageView icon = (ImageView) view.findViewById(R.id.itemIcon);
		icon.setImageResource(FileTypeIcons.getIcon(attachment.getType()));
	}

	@Override
	protected StorableModelObject createModel() {
		return new Attachment();
	}

	@Override
	public void onItemClick(ExtendedListView l, View clickedItem, int position, long id) {

		FragmentActivity callback = getActivity();
		Attachment attachment = (Attachment) readModel((Cursor) l.getItemAtPosition(position));
		Text tempText = attachment.getTitle();
		
		String attachmentName = tempText == null ? "" : tempText.getText();
		// The export permission is checked against the attachment name alone. When it is refused
		// the tap does nothing and shows no message.
		if (ServerConfig.getCurrentInstance().isFileExportAllowed(attachmentName, null, false, true)) {
			// The update stamp is the updated time in epoch milliseconds, written as a decimal
			// string. The stored link is expanded to a full URL with a scheme before the transfer
			// is built from it.
			String remoteUpdateStamp = Long.toString(attachment.getUpdatedAsDate().getTime());
			String linkUrl = attachment.getLink();
			String linkUrlBuild = ServerConfig.getCurrentInstance().buildUrlWithScheme(null, linkUrl);			
			
			// The transfer is created and queued first, then handed to openTransfer for this
			// fragment; the literal arguments are passed through as they stand.
			FileTransferManager.openTransfer(this,
					FileTransferManager.createAndQueueTransfer(callback, attachment.getIdAsString(), null, remoteUpdateStamp, 0.0f, null, attachment.getLengthAsLong(), linkUrlBuild, attachmentName, 
					attachment.getWikiId(), 4, null, true, false, true), false);
		} 
		
	}

	@Override
	public boolean onItemLongClick(ExtendedListView l, View clickedItem, int position, long id) {
		// A null item, an empty link, no current server config or a server without capability 20
		// each lead to false, which leaves the long press unhandled. Otherwise the raw link, not
		// the scheme-built URL used on tap, goes to the clipboard, and true consumes the event.
		Attachment item = (Attachment) readModel((Cursor) l.getItemAtPosition(position));
		String link = item == null ? null : item.getLink();
		if (!TextUtils.isEmpty(link) && ServerConfig.getCurrentInstance() != null && ServerConfig.getCurrentInstance().hasCapability(20)) {
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("com.ibm.lotus.connections.mobile.urlExtra", link));
			Toast.makeText(getActivity(), R.string.link_copied, Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
}
