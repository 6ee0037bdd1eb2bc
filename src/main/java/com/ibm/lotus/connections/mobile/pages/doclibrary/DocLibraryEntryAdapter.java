package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.pages.files.FileListAdapter;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.providers.FileTypeIcons;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * List adapter for the folders and files of a doc library.
 */
public class DocLibraryEntryAdapter extends FileListAdapter {

	public DocLibraryEntryAdapter(BaseListFragment fragment, ExtendedListView listView) {
		super(fragment, listView, null);
	}
	
	public DocLibraryEntry createEntry() {
		return new DocLibraryEntry();
	}
	
	@Override
	protected void loadThumbnail(Context context, CommonFile fileObj, ImageView thumb) {
		// Every override here casts to DocLibraryEntry. This adapter must therefore only see rows
		// built by createEntry; any other CommonFile throws a ClassCastException.
		bindThumbnail(context, (DocLibraryEntry) fileObj, thumb);
	}
	
	/**
	 * Bind the thumbnail.
	 */
	protected void bindThumbnail(Context context, DocLibraryEntry doclibObj, ImageView thumb) {
		// Do nothing.
	}

	@Override
	protected int getIconResId(CommonFile fileObj, boolean isGridMode) {
		return getIconResource((DocLibraryEntry) fileObj, isGridMode);
	}

	protected int getIconResource(DocLibraryEntry doclibObj, boolean isGridMode) {
		int result;
		// A null folder flag counts as "not a folder".
		if (Boolean.TRUE.equals(doclibObj.getIsFolderAsBoolean())) {
			result = isGridMode ? R.drawable.ft_grid_folder : R.drawable.ft_folder;
		} else if ("draft".equalsIgnoreCase(doclibObj.getCategory()) && "application/octet-stream".equalsIgnoreCase(doclibObj.getType())) {
			// A draft stored with the generic octet-stream type gets its icon from the MIME type
			// guessed from its title.
			result = FileTypeIcons.getIcon(LotusUtils.getMimeTypeOrDefault(doclibObj.getTitle().getText()));
		} else {
			result = super.getIconResId(doclibObj, isGridMode);
		}
		return result;
	}

	@Override
	protected void addCustomMenuItems(Context context, Menu menu, CommonFile fileObj) {
		addShareMenuItem(context, menu, (DocLibraryEntry) fileObj);
	}

	@Override
	protected void addActionsMenu(Context context, CommonFile fileObj, View view) {
		hideActionsForFolder(context, (DocLibraryEntry) fileObj, view);
	}

	/**
	 * When in the files view, there are no actions available for folders from the overflow
	 * menu.
	 */
	protected void hideActionsForFolder(Context context, DocLibraryEntry doclibObj, View view) {
		if (Boolean.TRUE.equals(doclibObj.getIsFolderAsBoolean())) {
			// Folders do not have any actions. 
			ImageView ov = (ImageView) view.findViewById(R.id.actionsButton);
			// Folders have no actions, so the overflow button is hidden instead of populated.
			ov.setVisibility(View.GONE);
		} else {
			super.addActionsMenu(context, doclibObj, view);
		}
	}

	
	@Override
	public void bindAltView(View view, Context context, CommonFile fileObj) {
		bindDraftTypeColored(view, context, (DocLibraryEntry) fileObj);
	}

	@Override
	public void downloadFile(Context context, CommonFile fileObj) {
		openEntry(context, (DocLibraryEntry) fileObj);
	}

	@Override
	public void bindPrimaryView(View view, Context context, CommonFile fileObj) {
		bindDraftTypeLabel(view, context, (DocLibraryEntry) fileObj);
	}

	@Override
	public void bindListView(View view, Context context, StorableModelObject fileObj) {
		bindDraftTypeLabel(view, context, (DocLibraryEntry) fileObj);
	}

	@Override
	protected Intent createIntent(Context context, CommonFile fileObj) {
		return createOpenIntent(context, (DocLibraryEntry) fileObj);
	}

	@Override
	public StorableModelObject createModel() {
		return createEntry();
	}

	@Override
	public void bindGridView(View view, Context context, StorableModelObject fileObj) {
		bindDraftTypeColored(view, context, (DocLibraryEntry) fileObj);
	}

	/**
	 * The label used to display the state that an entry is in.
	 */
	public void bindDraftTypeLabel(View view, Context context, DocLibraryEntry doclibObj) {
		super.bindPrimaryView(view, context, doclibObj);
		
		int draftLabel = getDraftLabelRes(doclibObj);
		
		TextView draftTypeLabel = (TextView) view.findViewById(R.id.itemDraftType);
		// Visibility is set on every bind, both ways, so a reused row does not keep the label of
		// an earlier entry.
		draftTypeLabel.setVisibility(draftLabel == 0 ? View.GONE : View.VISIBLE);

		if (draftLabel != 0) {
			// 0 is not a valid string resource, so the text is only set when there is a draft
			// label.
			draftTypeLabel.setText(draftLabel);
		}
	}

	/**
	 * The label and font color used to display the state that an entry is in.
	 */
	public void bindDraftTypeColored(View view, Context context, DocLibraryEntry doclibObj) {
		super.bindAltView(view, context, doclibObj);

		int draftLabel = getDraftLabelRes(doclibObj);

		// Only rejected drafts are shown in red. Every other state, including non-drafts, uses the
		// blue color.
		int textColor = context.getResources().getColor(draftLabel == R.string.rejected ? R.color.HOOVER_RED : R.color.OBAMA_BLUE);

		TextView draftTypeLabel = (TextView) view.findViewById(R.id.itemDraftType);
		draftTypeLabel.setVisibility(draftLabel == 0 ? View.GONE : View.VISIBLE);
		draftTypeLabel.setTextColor(textColor);

		if (draftLabel != 0) {
			draftTypeLabel.setText(draftLabel);
		}
	}

	/**
	 * Add the share item into the options menu element.
	 */
	protected void addShareMenuItem(final Context context, Menu menu, final DocLibraryEntry entry) {
        MenuItem item = menu.add(R.string.share);
		item.setIcon(R.drawable.action_share);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(context, DocLibrarySharesActivity.class);
                // The entry key is passed rather than the plain entry ID.
                intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", DocLibraryFileHandler.getEntryKey(entry));
                intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", entry.getLibraryId());
                intent.putExtra("permission", FileActions.getRawPermissions(entry));
                parentPage.startActivity(intent);
                return true;
            }
        });
	}

	/**
	 * Retrieve the String resource label for the entry category state.
	 */
	private int getDraftLabelRes(DocLibraryEntry entry) {
		// 0 means "no label", and callers use it to hide the label view. A draft with a null or
		// unrecognised approval state gets the plain draft label.
		int draftLabel = 0;
		if ("draft".equalsIgnoreCase(entry.getCategory())) {
			String approvalState = entry.getApprovalState();
			if ("pending".equalsIgnoreCase(approvalState)) {
				draftLabel = R.string.draft_in_review;
			} else if ("rejected".equalsIgnoreCase(approvalState)) {
				draftLabel = R.string.rejected;
			} else {
				draftLabel = R.string.draft;
			}
		}
		return draftLabel;
	}

	/**
	 * Opens the entry.
	 *
	 * A folder is opened directly. A file whose version ID is known is downloaded.
	 * Otherwise the entry's versions are retrieved first, the entry is reloaded and
	 * opened again.
	 */
	public void openEntry(final Context context, final DocLibraryEntry entry) {
		if (Boolean.TRUE.equals(entry.getIsFolderAsBoolean())) {
			// Folders go through openFile and are never downloaded.
			openFile(context, entry);
		} else if (! TextUtils.isEmpty(entry.getVersionId())) {
			// The version ID is set, which tells us how to open the file.
			super.downloadFile(context, entry);
		} else {
			// The version ID has not been fetched yet.  This causes a call to retrieve the versions of the entry.
			// Then once the versions come back, reload the DocLibraryEntry object to check the version ID.
			new RetrieveVersionsDialogFragment() {
				@Override
				protected void onVersionsRetrieved(Fragment fragment, String libraryId, String entryId) {
					Uri entryRequest = DocLibraryProvider.buildLibraryEntryUri(libraryId, entryId);
			    	final DocLibraryEntry reloadedEntry = DocLibraryFileHandler.loadEntry(getActivity(), entryRequest);
		    		
		    		// If the reloaded entry still has no version ID, it is opened with openFile
		    		// instead of calling openEntry again. This keeps the code from requesting
		    		// versions over and over.
		    		if (TextUtils.isEmpty(reloadedEntry.getVersionId())) {
		    			DocLibraryEntryAdapter.this.openFile(context, reloadedEntry);
		    		} else {
		    			// The version ID is now set, so this call takes the download branch.
		    			DocLibraryEntryAdapter.this.openEntry(context, reloadedEntry);
		    		}
				}
			}.retrieveVersions(parentPage, entry.getLibraryId(), entry.getId());
		}
	}

    /*
     * Generate the Intent object for a folder, a draft or a file.
     */
	protected Intent createOpenIntent(Context context, DocLibraryEntry entry) {
		Intent intent = null;
		
		// The doc type and community come from the parent page's arguments, not from the entry. A
		// missing ShareDocType key reads as false.
		Bundle bundle = parentPage.getArguments();
		if (Boolean.TRUE.equals(entry.getIsFolderAsBoolean())) {
			intent = DocLibraryDataService.createFolderIntent(context, entry,
					bundle.getBoolean("com.ibm.lotus.connections.mobile.ShareDocType"),
					bundle.getString("com.ibm.lotus.connections.mobile.CommunityId"));
		} else {
			boolean isShareDocType = bundle.getBoolean("com.ibm.lotus.connections.mobile.ShareDocType");
			if ("draft".equalsIgnoreCase(entry.getCategory())) {
				intent = DocLibraryDataService.createDraftIntent(context, entry.getLibraryId(), entry.getId(), isShareDocType);
			} else {
				intent = DocLibraryDataService.createFileIntent(context, entry.getLibraryId(), entry.getId(), isShareDocType);
			}
		}
			
		return intent;
	}

}
