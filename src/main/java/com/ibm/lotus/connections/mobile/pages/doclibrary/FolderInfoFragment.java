/*
 * Shows the general information page for a Doc Library folder. The model is a DocLibraryEntry
 * loaded from the folder URI built from containerId and entryId. Each time it changes,
 * onEntryChanged clears the links table and rebuilds it with sharing, description, created-by and
 * updated-by rows in that order. The sharing row opens DocLibrarySharesActivity with the entry id,
 * the library id, the entry's permission string and a folder flag.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.support.TableViews;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * The General information page for Folders.
 * 
 */
public class FolderInfoFragment extends EntryPageFragment {

    private String sharingText;
    
    public static FolderInfoFragment newInstance(Bundle arguments) {
        FolderInfoFragment fragment = new FolderInfoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return (ViewGroup)inflater.inflate(R.layout.folder_details_info, null);
    }

    @Override
    protected StorableModelObject createModel() {
        return createEntry();
    }

    @Override
    public Bundle getApiParams() {
        Bundle params = new Bundle();
        params.putString("<arg1>", entryId);
        return params;
    }
    
    private View createSharingRow() {
        // The click listener reads the entry when tapped, not when the row is built, so it sends
        // the ids of whatever entry is loaded at that moment.
        return TableViews.createTwoLabelRow(getActivity(), 
        		getResources().getString(R.string.files_detail_view_sharing), 
				sharingText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DocLibrarySharesActivity.class);
                intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", ((DocLibraryEntry)entry).getId());
                intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", containerId);
                // The permission string comes from FileActions.getPermissionsString for this
                // entry.
                intent.putExtra("permission", FileActions.getPermissionsString((DocLibraryEntry)entry));
                // The flag tells the shares screen that the item is a folder, not a file.
                intent.putExtra("com.ibm.lotus.connections.mobile.isFolderExtra", true);
                getActivity().startActivity(intent);
            }
        });
    }

    private View createDescriptionRow() {
    	DocLibraryEntry dlEntry = (DocLibraryEntry) entry;
        // A missing summary or one with empty text, such as "", falls back to the no_description
        // string.
        String description = dlEntry.getSummary() != null
            && !TextUtils.isEmpty(dlEntry.getSummary().getText())
            ? dlEntry.getSummary().getText()
            : getString(R.string.no_description);
        // The chosen text goes through formatDisplayText before it is placed in the
        // files_description string.
        final String data = getString(R.string.files_description, ConnectionsApplication.getUiConfig().formatDisplayText(description));
		return TableViews.createDefaultButton(getActivity(), data);
    }
    
    private View createCreatedByRow() {
        DocLibraryEntry dlEntry = (DocLibraryEntry) entry;
        // Combines the relative published date with the author's name; the entry must have an
        // author, since getName is called on it directly.
        String data = getString(R.string.folder_info_created_by,
                TextFormatUtils.formatRelativeDate(getActivity(), dlEntry.getPublishedAsDate()),
                ConnectionsApplication.getUiConfig().formatDisplayText(dlEntry.getAuthor().getName()));
		return TableViews.createDefaultButton(getActivity(), data);
    }
    
    private View createUpdatedByRow() {
        DocLibraryEntry dlEntry = (DocLibraryEntry)entry;
        // Same as the created-by row, using the updated date and the modifier, which must also be
        // present.
        String data = getString(R.string.folder_info_updated_by,
                TextFormatUtils.formatRelativeDate(getActivity(), dlEntry.getUpdatedAsDate()),
                ConnectionsApplication.getUiConfig().formatDisplayText(dlEntry.getModifier().getName()));
		return TableViews.createDefaultButton(getActivity(), data);
    }

	
	@Override
	protected void onEntryChanged(StorableModelObject storable) {
		TableLayout linksTable = (TableLayout) contentView.findViewById(R.id.linksTable);
        // Clearing first keeps repeated entry changes from appending a second set of rows.
        linksTable.removeAllViews();
        TableViews.addTableRow(linksTable, createSharingRow());
        TableViews.addTableRow(linksTable, createDescriptionRow());
        TableViews.addTableRow(linksTable, createCreatedByRow());
        TableViews.addTableRow(linksTable, createUpdatedByRow());
		// Runs after all rows are added, so the margins land on the updated-by row, which is the
		// last one.
		TableViews.applyLastRowMargins(linksTable);
 	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
	    loader.getId();
	    super.onLoadFinished(loader, cursor);
	}

    @Override
    public void setActionsEnabled(boolean enabled) {
        super.setActionsEnabled(enabled);
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return super.onCreateLoader(id, args);
    }

    protected Entry createEntry() {
        return new DocLibraryEntry();
    }

    @Override
    public Uri getPageUri() {
        // Same folder URI as FolderDetailsFragment, so both pages read the same entry.
        return DocLibraryProvider.buildFolderUri(containerId, entryId);
    }
    
    @Override
    public int getTitleResId() {
        return R.string.info;
    }

    @Override
    public int getContainerId() {
        return R.id.files_folder_info_details_container;
    }
}
