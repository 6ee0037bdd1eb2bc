/*
 * Abstract base for forum entry detail pages. It shows an entry's HTML body in a web view and,
 * when the entry has attachments, a two-tab switch between that body and an attachment list.
 * Subclasses pass the body to loadHtml and the entry's attachments to showAttachments, which
 * reveals the tab group, applies the remembered tab and fills the list. The checked tab id is kept
 * in selectedTab across recreation through the saved-state bundle. When the server configuration
 * allows downloads and export of a file's name, tapping that attachment queues a file transfer for
 * it and opens it.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.forums.model.Attachment;
import com.ibm.lotus.connections.mobile.pages.BaseWebViewClient;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.providers.FileTypeIcons;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.PressRestrictedWebView;
import com.pelrara.android.common.LotusUtils;

import java.util.List;

public abstract class ForumDetailsFragment extends EntryPageFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5724-S68, Copyright Acme Software 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";
	
	/**
	 * In this class it is assigned only in toggleWebView, so it stays null until a tab has been
	 * applied; populateAttachments relies on that having happened.
	 */
	protected ListView attachmentList;
	protected AttachmentAdapter attachmentAdapter;
	
	/**
	 * Id of the tab to check when attachments are shown. It starts on the body tab and is replaced
	 * by the saved value in createContentView.
	 */
	protected int selectedTab = R.id.tabOne;

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// Restores the tab saved by onSaveInstanceState; selectInitialTab applies it later, once
		// attachments are shown.
		if (savedInstanceState != null) {
			selectedTab = savedInstanceState.getInt("selectedTab");			
		}
		return (ViewGroup) inflater.inflate(R.layout.forum_entry_details, null);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the tab checked right now, so recreation keeps the user on the body view or the
		// attachment view.
		RadioGroup tabGroup = (RadioGroup) contentView.findViewById(R.id.tabGroup);
		outState.putInt("selectedTab", tabGroup.getCheckedRadioButtonId());
	}
	
	protected void showAttachments(List<Attachment> attachments) {
		// Without attachments the tab group is left as the layout defines it and no list is built.
		if (ForumViewBinder.hasAttachments(attachments)) {
			contentView.findViewById(R.id.tabGroup).setVisibility(View.VISIBLE);
			// Must run before populateAttachments, because toggleWebView is what looks up
			// attachmentList.
			selectInitialTab();
			((RadioButton)contentView.findViewById(R.id.tabOne)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					// A checked body tab shows the web view; it is unchecked when the other tab is
					// picked, which shows the list instead.
					toggleWebView(checked);					
				}
			});
			populateAttachments(attachments);
		}
	}
	private void populateAttachments(List<Attachment> attachments) {
		attachmentAdapter = new AttachmentAdapter(getActivity(), attachments);
        
        attachmentList.setAdapter(attachmentAdapter);
        // The click handler is attached only when downloads are allowed. Each click is then
        // checked against the file export rule for its name.
        if (ServerConfig.getCurrentInstance().isDownloadAllowed()) {
            attachmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                	Attachment attachment = (Attachment) parent.getItemAtPosition(position);
                    String filename = attachment.getName();
                    // The export check treats the file as unencrypted, opened in a web view, with
                    // null as the second argument; a refused name leads to no action.
                    boolean isEncrypted = false;
                    boolean openInWebview = true;
                    boolean allow = ServerConfig.getCurrentInstance().isFileExportAllowed(filename, null, isEncrypted, openInWebview);
                    if (allow) {
                        // Opened with attemptToDisplay false.
                        openAttachment(attachment, false);
                    }
                }
            });
        }
	}
	
	private void toggleWebView(boolean showWeb) {
		View webView = contentView.findViewById(R.id.webview);
		// The two views always get opposite visibility: showWeb true makes the web view VISIBLE
		// and the list GONE, and false does the reverse.
		webView.setVisibility(showWeb ? View.VISIBLE : View.GONE);
		attachmentList = (ListView) contentView.findViewById(R.id.attachmentListView);
		attachmentList.setVisibility(showWeb ? View.GONE : View.VISIBLE);
	}
	
	private void selectInitialTab() {
		RadioButton selected = (RadioButton) contentView.findViewById(selectedTab);
		selected.setChecked(true);
		// toggleWebView is called directly because no listener runs on this setChecked:
		// showAttachments attaches the tabOne listener only after this method returns.
		toggleWebView(selectedTab == R.id.tabOne);		
	}
	
	protected void loadHtml(String html) {
		PressRestrictedWebView webView = (PressRestrictedWebView) contentView.findViewById(R.id.webview);
		webView.setWebViewClient(new BaseWebViewClient(true));
		webView.getSettings().setBuiltInZoomControls(true);
		// A null body becomes a paragraph holding one space, so the web view still loads a
		// document.
		String replacedHtml = html != null ? html : "<p> </p>";
		// Using the server URL as the base lets relative links and image paths in the body resolve
		// against the server.
		String baseUrl = ServerConfig.getCurrentInstance().getServerUrlAsUri().toString();
		webView.loadDataWithBaseURL(baseUrl, replacedHtml, "text/html", "UTF-8", null);
	}
	
	protected void openAttachment(Attachment attachment, boolean attemptToDisplay) {
		// Without a network connection a message is shown and nothing is queued.
		if (!LotusUtils.isNetworkConnected(getActivity())) {
			showMessage(getString(R.string.connect_to_network));
		} else {
			String originalUrl = attachment.getFile().getLink();
			// The transfer is keyed by the attachment id, fetched from the file's link, saved
			// under the attachment name and tied to this page's favorite item id. The queued
			// transfer goes straight to openTransfer together with the attemptToDisplay flag.
			FileTransferManager.openTransfer(this,
					FileTransferManager.createAndQueueTransfer(getActivity(),
							attachment.getId(), null, "0", 0.0f, null, 0L, originalUrl, attachment.getName(),
							buildFavoriteItem().getId(), 5, null, false, false, true),
					attemptToDisplay);
		}
	}
	
	@Override
	protected boolean shouldShowOptionsMenu() {
		return true;
	}
	
	/**
	 * Adapter that renders each attachment in a list_item_simple row with a file-type icon, a
	 * display name and a formatted size.
	 */
	private class AttachmentAdapter extends ArrayAdapter<Attachment> {
		
		public AttachmentAdapter(Context context, List<Attachment> attachments) {
			super(context, R.layout.list_item_simple, attachments); 
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused when one is given; inflating a new row assumes the parent's
			// context is an Activity.
			if (view == null) {
				LayoutInflater inflater = ((Activity) parent.getContext()).getLayoutInflater();
				view = (ViewGroup) inflater.inflate(R.layout.list_item_simple, parent, false);
			}
			Attachment attachment = getItem(position);
			bindView(attachment, view);
			return view;
		}
		
		
		private void bindView(Attachment item, View view) {
			int iconResId = FileTypeIcons.getIcon(item.getFile().getType());
			// The file length is stored as text; Long.parseLong throws NumberFormatException
			// unless it is a plain decimal number.
			String formatedSize = FileActions.formatFileSize(view.getContext(), Long.parseLong(item.getFile().getLength()));
			
			((ImageView)view.findViewById(R.id.itemIcon)).setImageDrawable(view.getResources().getDrawable(iconResId));
			TextView itemTitle = (TextView)view.findViewById(R.id.itemTitle);
			
			// The file's own name is preferred; a null or empty name falls back to the attachment
			// name.
			String fileName = !TextUtils.isEmpty(item.getFile().getName()) ? item.getFile().getName() : item.getName();
			itemTitle.setText(fileName);
			((TextView)view.findViewById(R.id.itemContent)).setText(formatedSize);
			// The layout's updated-date row is hidden, since attachment rows show no date.
			view.findViewById(R.id.itemUpdatedRow).setVisibility(View.GONE);
		}
	}
}
