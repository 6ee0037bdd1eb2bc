/*
 * Picks the people or groups a doc library file is shared with, then sends the whole share list to
 * the server. Type-ahead picks become DocLibraryShare entries in the shares list, the same list
 * object that is handed to shareAdapter2. Tapping a row takes that entry out again. The list is
 * saved and restored with the fragment, and setupResultList creates a new one only when nothing
 * was restored. On posting, the authenticated users' share, every picked share and, when needed,
 * the owner's share go into one ShareAdd transaction.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryFileShareList;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryShare;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.members.BasePersonAdapter;
import com.ibm.lotus.connections.mobile.members.CommunityPersonAdapter;
import com.ibm.lotus.connections.mobile.members.TypeAheadPerson;
import com.ibm.lotus.connections.mobile.pages.files.actions.ShareAdd;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

/**
 * Picker that collects the people or groups a doc library file is shared with.
 */
public class FileSharePickerFragment extends com.ibm.lotus.connections.mobile.pages.files.FileSharePickerFragment {
    protected DocLibrarySharesAdapter shareAdapter2;
    private ArrayList<DocLibraryShare> shares;

	private boolean isUserPicker;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A request code of 12288 puts the picker in user mode, and any other code puts it in
		// group mode. This flag sets both the type-ahead search and the member type of new shares.
		isUserPicker = getArguments().getInt("requestCode") == 12288;	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// shares is restored here, before setupResultList runs. That keeps the restored list
			// instead of replacing it with an empty one.
			shares = savedInstanceState.getParcelableArrayList("com.ibm.lotus.connections.mobile.fileSharesExtra");
		}
	}
    @Override
	protected BasePersonAdapter createTypeAheadAdapter(View v) {		
		return new CommunityPersonAdapter(v.getContext(), R.layout.type_ahead_person_list_item, suggestions, isFolderGroupShare, getContainerId4(), isUserPicker);
	}

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The typed search text is saved under its own key, separate from the share list.
        outState.putString("com.ibm.lotus.connections.mobile.fileSharesTextExtra", searchInput.getText().toString());
        outState.putParcelableArrayList("com.ibm.lotus.connections.mobile.fileSharesExtra", shares);
    }

    /**
     * Invoked when the user has found a matching person in the UI.
     * Set it to the share list adapter.
     **/
    @Override
    protected AdapterView.OnItemClickListener createSuggestionClickListener() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // the described person has been selected.
                TypeAheadPerson p = (TypeAheadPerson) parent.getItemAtPosition(position);
                // A pick with no user id adds nothing and only closes the drop-down.
                if (p != null && ! TextUtils.isEmpty(p.getUserId()))
                {
                    DocLibraryShare share = new DocLibraryShare();
                    share.setId(p.getUserId());
                    share.setName(p.getUserName());
                    share.setEmail(p.getUserEmail());
                    // Every new pick starts with the Editor role.
                    share.setRole("Editor");
                    
                    if (isUserPicker) {
                    	share.setMemberType("user");
                    } else {
                    	share.setMemberType("group");
                    }

                    // check if this item has been in the list already...
                    for (int i = 0; i < shareAdapter2.getCount(); i++) {
                        DocLibraryShare checkShare = shareAdapter2.getItem(i);
                        if (checkShare.getId().equals(share.getId())) {
                            shareAdapter2.remove(checkShare);
                            break;
                        }
                    }

                    shareAdapter2.add(share);
                    shareAdapter2.notifyDataSetChanged();
                    setMenuEnabled(true);

                    // Reset state.
                    searchInput.clearFocus();
                    // The search box is cleared so the next name can be typed from scratch.
                    searchInput.setText("");
                    searchInput.dismissDropDown();
                }
                else {
                    searchInput.dismissDropDown();
                }
            }
        };
    }

    /**
     * The created DocLibrarySharesAdapter will be the adapter for all shared entries into the list.
     * Set a listener to remove item from the DocLibrarySharesAdapter.
     */
    @Override
    protected void setupResultList(View view, View vheader) {
        resultList = (ListView) view.findViewById(R.id.files_actv_picker_result_list);
        // The header is added before setAdapter, because older Android versions reject
        // addHeaderView after an adapter is set.
        resultList.addHeaderView(vheader);

        if (shares == null) shares = new ArrayList<DocLibraryShare>();
        shareAdapter2 = new DocLibrarySharesAdapter(view.getContext(), true, shares);
        resultList.setAdapter(shareAdapter2);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Position 0 is the header view.
                if (position > 0)
                {
                    // Row positions count the header as 0, so tapping position 2 removes
                    // shares[1].
                    shares.remove(position - 1);
                    shareAdapter2.notifyDataSetChanged();
                    setMenuEnabled(false);
                }
            }
        });
    }

    /**
     * Sends the selected shares to the server and closes the activity.
     */
    @Override
    protected void onPostSelected() {
        DocLibraryFileShareList dshares = new DocLibraryFileShareList();
        DocLibraryShare owner = null;

        // The authenticated users' share goes into the list first, ahead of the picked shares.
        addExistingShare(dshares);
        
        boolean needsOwnerShare = true;
        
        for (DocLibraryShare share : shares) {
            // If any picked id contains this marker, the owner's share is left out of the list.
            if (share.getId().contains("$IC-C-M-")) {
                needsOwnerShare = false;
            }
            dshares.addShares(share);
        }
        
        if (needsOwnerShare) {
            owner = buildOwnerShare();
            dshares.addShares(owner);
        }

        // Make the call to the server.
        EditService.startTransactionService(getActivity(), ShareAdd.class, getFileShareUri().toString(), dshares);
        // The activity closes right after the transaction starts and does not wait for its result.
        getActivity().finish();
    }

    /**
     * The authenticated user should be included in all share calls.
     */
    private void addExistingShare(DocLibraryFileShareList shares) {
        DocLibraryShare readerShare = DocLibraryFileHandler.loadAuthenticatedUsersShare(getActivity(), getFileShareUri());
        if (readerShare != null) {
            // A loaded writer share is sent with the Reader role.
            if (DocLibraryFileHandler.isWriterShare(readerShare)) {
                readerShare.setRole("Reader");
            }
            shares.addShares(readerShare);
        }
    }

    private DocLibraryShare buildOwnerShare() {
        String uuid = getContainerId4();
        // The owner is looked up by the container id from the arguments. Any writer role it has is
        // then changed to Reader, the same as for the authenticated users' share.
        DocLibraryShare ownerShare = DocLibraryFileHandler.loadShareForUser(getActivity(), getFileShareUri(), uuid);
        if (DocLibraryFileHandler.isWriterShare(ownerShare)) {
            ownerShare.setRole("Reader");
        }
        return ownerShare;
    }

    private Uri getFileShareUri() {
        return (Uri) getArguments().getParcelable("com.ibm.lotus.connections.mobile.fileShareUri");
    }
    
    private String getContainerId4() {
    	return getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra");
    }
}
