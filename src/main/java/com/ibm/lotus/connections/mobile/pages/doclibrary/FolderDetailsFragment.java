/*
 * Shows the header and options menu for one Doc Library folder. The model is a DocLibraryEntry
 * read from the folder URI built from containerId and entryId, and each time it changes
 * onEntryChanged fills in the icon, title and updated time and keeps the activity title in step.
 * The menu always hides share and pin, shows info only once the entry has loaded, and hides delete
 * or edit when the entry lacks the "Delete" or "EditProperties" permission. Edit opens
 * DocLibraryEditFolderForm, delete asks for confirmation before running DeleteFolder on the page
 * URI, and info opens DocLibraryFolderInfo with this fragment's own arguments.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.DeleteFolder;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * The header and options menu for a Doc Library folder.
 */
public class FolderDetailsFragment extends EntryPageFragment {
    
    /**
     * The same arguments bundle is later forwarded unchanged to DocLibraryFolderInfo when the info
     * menu item is chosen.
     */
    public static FolderDetailsFragment newInstance(Bundle arguments) {
        FolderDetailsFragment fragment = new FolderDetailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

	@Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the root's layout params in folder_header are not resolved against a
		// container; the view is handed back as the content view.
		return (ViewGroup)inflater.inflate(R.layout.folder_header, null);
    }
    
    @Override
    protected StorableModelObject createModel() {
    	// onEntryChanged and the menu code cast the entry back to DocLibraryEntry, so an override
    	// of createEntry must keep returning that type.
    	return createEntry();
    }
    
	@Override
	public Bundle getApiParams() {
		// The only API parameter is the folder's entryId, stored under the key "<arg1>".
		Bundle params = new Bundle();
		params.putString("<arg1>", entryId);
		return params;
	}
    
    /**
     * Starts the activity that shows the folder editing form.
     */
	private void openEditForm(DocLibraryEntry entry) {
		// The form gets the entry and library ids from the loaded entry, plus this page's folder
		// URI as a string.
		Intent intent = new Intent(getActivity(), DocLibraryEditFolderForm.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entry.getId());
		intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", entry.getLibraryId());
        intent.putExtra("com.ibm.lotus.connections.mobile.entryUriExtra", getPageUri().toString());
		getActivity().startActivity(intent);
	}

	/**
	 * Show the delete folder confirmation.
	 */
	private void confirmDelete(DocLibraryEntry entry) {
		// The dialog is tied to DeleteFolder with this page's folder URI and the entry as the item
		// to act on.
		new ConfirmDialogBuilder<>()
			.show(this,
				-1,
				Integer.valueOf(R.string.files_confirm_delete_folder),
				true, true, DeleteFolder.class, getPageUri().toString(), entry);
	}
	
	@Override
	protected boolean shouldShowOptionsMenu() {
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.folder_details_menu, menu);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the framework never invokes onCreateOptionsMenu or
		// onPrepareOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Info is hidden first and shown again below only once the entry exists, so it never
		// appears before the entry has loaded.
		menu.findItem(R.id.folderDetailsMenuShare).setVisible(false);
		menu.findItem(R.id.menuPin).setVisible(false);
		menu.findItem(R.id.menuInfo).setVisible(false);
		
		// While the entry is still null, delete and edit keep the visibility defined in
		// folder_details_menu.
		if (entry != null) {
			if (!FileActions.hasEntryPermission((DocLibraryEntry)entry, "Delete")) {
				menu.findItem(R.id.menuDelete).setVisible(false);
			}
			
			if (!FileActions.hasEntryPermission((DocLibraryEntry)entry, "EditProperties")) {
				menu.findItem(R.id.menuEdit).setVisible(false);
			}
			
			menu.findItem(R.id.menuInfo).setVisible(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DocLibraryEntry docLibraryEntry = (DocLibraryEntry) entry;
		int menuItemId = item.getItemId();
		switch (menuItemId) {
		case R.id.menuEdit:
			openEditForm(docLibraryEntry);
			break;
		
		case R.id.menuDelete:
			confirmDelete(docLibraryEntry);
			break;
		
		case R.id.menuInfo:
            // The info activity receives this fragment's arguments, so it addresses the same
            // library and folder.
            Intent intent = new Intent(getActivity(), DocLibraryFolderInfo.class);
            intent.putExtras(getArguments());
            startActivity(intent);
            break;
		}
		// Every case falls through to the superclass handler, and its return value is the result,
		// so handled items are still passed up.
		return super.onOptionsItemSelected(item);
	}

    protected Entry createEntry() {
        return new DocLibraryEntry();
    }

	@Override
	protected void onEntryChanged(StorableModelObject storable) {
		// The icon is always the folder drawable, whatever the entry holds.
		ImageView icon = (ImageView) contentView.findViewById(R.id.itemIcon);
		icon.setImageResource(R.drawable.ft_folder);

		DocLibraryEntry entry = (DocLibraryEntry) storable;
		TextView title = (TextView) contentView.findViewById(R.id.itemTitle);
		title.setText(entry.getTitle().getText());

		TextView content = (TextView) contentView.findViewById(R.id.itemContent);
		content.setVisibility(View.GONE);
		
		// The activity title is replaced only when it differs ignoring case, so a loaded title
		// "reports" leaves an existing "Reports" as it is. The host activity must be an
		// ActionBarFragmentActivity for this cast to succeed.
		String oldTitle = ((ActionBarFragmentActivity)getActivity()).getTitle().toString();
		if (!entry.getTitle().getText().equalsIgnoreCase(oldTitle)) {
			getActivity().setTitle(entry.getTitle().getText());
		}
		
		EntryUtils.bindUpdatedTime(contentView, entry);
	}

    @Override
    public Uri getPageUri() {
        // The same URI is also passed to the edit form and to the DeleteFolder action.
        return DocLibraryProvider.buildFolderUri(containerId, entryId);
    }

    @Override
    public int getTitleResId() {
        return R.string.files_folder;
    }

    @Override
    public int getContainerId() {
        return R.id.files_folder_details_container;
    }

}
