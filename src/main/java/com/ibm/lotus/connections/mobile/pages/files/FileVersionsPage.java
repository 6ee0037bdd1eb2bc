/*
 * Lists the versions of one file from the provider's version uri, newest first by numeric version
 * label. Each row shows the label and size, the author with a relative date, and the summary when
 * one exists. Tapping a row opens that version if ServerConfig allows the download under either
 * flag combination. Every row except the first, when its permissions include "Delete", gets an
 * actions menu offering delete and restore. Both actions go through ConfirmationDialog with the
 * version's uri and a task class.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.FileVersion;
import com.ibm.lotus.connections.mobile.menus.ActionPopupMenu;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileVersionDelete;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileVersionRestoreTask;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.DateFormatUtils;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmationDialog;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

public class FileVersionsPage extends BaseListFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Always true here; it gates both the row click and the actions menu.
	 */
	public boolean buildFavoriteItem() {
		return true;
	}
	
	@Override
	protected int getItemLayout() {
		return R.layout.list_item_version;
	}
	@Override
	public int getTitleResId() {
		return R.string.files_versions;
	}
	@Override
	public int getContainerId() {
		return R.id.files_file_versions_container;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        View entryView = super.onCreateView(inflater, parent, savedInstanceState);
        
        // A transparent selector means tapping a row shows no highlight.
        listView.setSelector(android.R.color.transparent);
   
        return entryView;
    }

    @Override
    protected String getSortOrder() {
        // Casting to FLOAT sorts numerically: as text "9" would come before "10" in descending
        // order, but as numbers 10 comes first.
        return "CAST (VERSIONLABEL AS FLOAT) DESC";
    }

    @Override
    protected StorableModelObject createModel() {
        return new FileVersion();
    }

    @Override
    public Uri getPageUri() {
        // Built from the container and entry ids held by the base fragment.
        return FilesProvider.fileVersionUri(containerId, entryId);
    }
    
    @Override
    public void onItemClick(ExtendedListView parent, View v, int position, long id) {
       
            // The cast relies on the row view's tag holding the FileVersion bound to it.
            FileVersion item = (FileVersion) v.getTag();
            if (this.buildFavoriteItem()) {
				// The flag pair (true, false) is tried first, then (false, true); if neither is
				// allowed, the tap does nothing.
				if (ServerConfig.getCurrentInstance().isVersionDownloadAllowed(item, true, false)) {
					FileActions.openVersion(this, item, true);
				}
				else if (ServerConfig.getCurrentInstance().isVersionDownloadAllowed(item, false, true)) {
					FileActions.openVersion(this, item, false);
				}
			}
       
    }
 
    @Override
    public void bindItem(StorableModelObject model, View view) {
        final FileVersion version = (FileVersion)model;
        view.findViewById(R.id.itemIcon).setVisibility(View.INVISIBLE);
        
        // An empty size counts as 0 bytes; a size that is not a number makes Long.parseLong throw
        // NumberFormatException.
        Long size = TextUtils.isEmpty(version.getSize()) ? 0L : Long.parseLong(version.getSize());
        ((TextView)view.findViewById(R.id.itemTitle)).setText(getString(R.string.files_versions_version_detail,
                ConnectionsApplication.getUiConfig().getDisplayName(version.getVersionLabel()),
                FileActions.formatFileSize(getActivity(), size)));
        ((TextView)view.findViewById(R.id.itemContent)).setText(getString(R.string.files_person_on_date, 
                ConnectionsApplication.getUiConfig().getDisplayName(version.getAuthor().getName()), 
                DateFormatUtils.formatRelativeDate(getActivity(), version.getPublishedAsDate(), 604800000L)));
                
        // The summary shows only when its text is non-empty; otherwise it is hidden, so a recycled
        // row never keeps an older summary.
        if (version.getSummary() != null && version.getSummary() != null && !TextUtils.isEmpty(version.getSummary().getText())) {
			view.findViewById(R.id.itemSummary).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.itemSummary)).setText(version.getSummary().getText());
		}
        else {
        	view.findViewById(R.id.itemSummary).setVisibility(View.GONE);
        }
        
        view.findViewById(R.id.itemUpdatedRow).setVisibility(View.GONE);
        
        ImageView actionsButton = (ImageView) view.findViewById(R.id.actionsButton);
		String permissions = version.getPermissions();
		// Position 0 is the highest version label under the sort order, so that row never gets
		// actions. The check assumes the adapter's cursor is still positioned on the row being
		// bound.
		if (this.buildFavoriteItem() && 
				((ResourceCursorAdapter)adapter).getCursor().getPosition() > 0 &&
				EntryUtils.containsToken(permissions, "Delete")) {
			actionsButton.setVisibility(View.VISIBLE);
			actionsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					ActionPopupMenu menu = new ActionPopupMenu(getActivity(), v);
					Menu menuItems = menu.getMenu();
					addVersionMenuItems(menuItems, version);
					if (menuItems.hasVisibleItems()) {
						menu.show();
					}
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the button's space, so rows with and without
			// actions line up.
			actionsButton.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void addVersionMenuItems(Menu menu, final FileVersion version) {
		// The target is the page uri with the version id added as a last path segment, for example
		// .../versions/<id>.
		final String url = getPageUri().buildUpon().appendPath(version.getId()).build().toString();
		// Delete uses item id 0 and restore item id 1. Each item only opens a confirmation that
		// carries the task class, the url and the version.
		menu.add(Menu.NONE, 0, Menu.NONE, R.string.delete).setIcon(R.drawable.ic_delete_dark)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					new ConfirmationDialog<>().show(FileVersionsPage.this, -1, getString(R.string.files_confirm_delete_version, 
							ConnectionsApplication.getUiConfig().getDisplayName(version.getVersionLabel())), true, false, 
							FileVersionDelete.class, url, version);
					return true;
				}
			});
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.restore).setIcon(R.drawable.ic_files_restore)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					new ConfirmationDialog<>().show(FileVersionsPage.this, -1, getString(R.string.files_confirm_restore_version, 
							ConnectionsApplication.getUiConfig().getDisplayName(version.getVersionLabel())), true, false, 
							FileVersionRestoreTask.class, url, version);
					return true;
				}
			});
	}

}
