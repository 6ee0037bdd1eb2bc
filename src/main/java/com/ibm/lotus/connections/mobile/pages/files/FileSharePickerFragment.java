/*
 * Lets the user build a list of people or group shares for a file or folder by typing a name and
 * picking suggestions, then hands that list back to the calling activity. Arguments read in
 * onAttach set the mode and the starting selection. onCreateView restores any saved state in
 * setupSearch, enables posting when a selection exists or may be empty, and binds a
 * FileSharesAdapter over the same selectedShares list. Suggestion clicks add to that list through
 * the adapter, row taps remove from it, and onPostSelected returns it as the activity result.
 * setupSearch must run before setupResultList, because the adapter is built over whatever list the
 * restore left.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.members.BasePersonAdapter;
import com.ibm.lotus.connections.mobile.members.TypeAheadPerson;
import com.ibm.lotus.connections.mobile.members.SharedPersonAdapter;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.pages.ContentHost;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class FileSharePickerFragment extends PostableFragment implements ContentHost {
    protected boolean canShareAsEditor;
    private boolean allowEmptySelection;
    protected boolean isFolder;
    protected boolean isFolderGroupShare;
    protected boolean isExternal;

    private ArrayList<FileShare> selectedShares;

    protected FileSharesAdapter shareAdapter;
    protected AutoCompleteTextView searchInput;
    protected ArrayList<TypeAheadPerson> suggestions;
    protected BasePersonAdapter typeAheadAdapter;
    protected ListView resultList;
    protected String authorUserId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // getArguments must be non-null here. Missing boolean keys fall back to false, and a
        // missing share list stays null until setupResultList replaces it.
        Bundle arguments = getArguments();
        canShareAsEditor = arguments.getBoolean("com.ibm.lotus.connections.mobile.canShareAsEditor", false);
        allowEmptySelection = arguments.getBoolean("com.ibm.lotus.connections.mobile.allowEmptySelectionExtra", false);
        selectedShares = arguments.getParcelableArrayList("com.ibm.lotus.connections.mobile.fileSharesExtra");
        isFolder = arguments.getBoolean("com.ibm.lotus.connections.mobile.isFolder", false);
        isFolderGroupShare = arguments.getBoolean("com.ibm.lotus.connections.mobile.isFolderGroupShare", false);
        authorUserId = arguments.getString("com.ibm.lotus.connections.mobile.fileSharesAuthorUserId");
        isExternal = arguments.getBoolean("isExternal",false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.files_picker, null);
        View headerView = inflater.inflate(R.layout.people_picker_header, null);

        // Runs first so that a saved selection replaces the argument list before the menu state
        // and the adapter read it.
        setupSearch(headerView, savedInstanceState);

        // Decides from the restored selection whether posting starts enabled.
        updateEmptyState(view);

        setupResultList(view, headerView);

        return view;
    }

    @Override
    protected int getPostTitle() {
        return R.string.share;
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the text and the selection so setupSearch can restore both after recreation. This
        // needs searchInput, so it assumes onCreateView has already run.
        outState.putString("com.ibm.lotus.connections.mobile.fileSharesTextExtra", searchInput.getText()
                .toString());
        outState.putParcelableArrayList("com.ibm.lotus.connections.mobile.fileSharesExtra", selectedShares);
    }

    @Override
    public int getTitleResId() {
        return isFolderGroupShare ? R.string.files_sharing_dialog_groups : R.string.files_sharing_dialog_people;
    }

    @Override
    public int getContainerId() {
        return R.id.files_sharing_container;
    }

    @Override
    public void setActionsEnabled(boolean enabled) {
    }

    protected void setupSearch(View header, Bundle savedInstanceState) {
        suggestions = new ArrayList<TypeAheadPerson>();
        typeAheadAdapter = createTypeAheadAdapter(header);

        searchInput = (AutoCompleteTextView) header.findViewById(R.id.people_picker_search);
        // A saved bundle wins over the arguments read in onAttach, so additions and removals made
        // before recreation are kept.
        if (null != savedInstanceState) {
            selectedShares = savedInstanceState.getParcelableArrayList("com.ibm.lotus.connections.mobile.fileSharesExtra");
            searchInput.setText(savedInstanceState.getString("com.ibm.lotus.connections.mobile.fileSharesTextExtra"));
        }

        searchInput.setAdapter(typeAheadAdapter);
        // Suggestions are requested only once at least three characters have been typed.
        searchInput.setThreshold(3);
        searchInput.setOnItemClickListener(createSuggestionClickListener());
    }

    protected BasePersonAdapter createTypeAheadAdapter(View header) {
        return new SharedPersonAdapter(header.getContext(), R.layout.type_ahead_person_list_item, suggestions,
                isFolderGroupShare, authorUserId, isExternal);
    }

    protected AdapterView.OnItemClickListener createSuggestionClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Get the member object.
                TypeAheadPerson person = (TypeAheadPerson) parent.getItemAtPosition(position);
                // A suggestion without a user id adds nothing: the dropdown closes and the text is
                // cleared.
                if (null != person && !TextUtils.isEmpty(person.getUserId())) {
                    final FileShare item = new FileShare();
                    // Only the last segment of the user id is kept as the share id, and the
                    // duplicate check below compares these ids.
                    item.setId(ProfileHelper.extractLastSegment(person.getUserId()));
                    item.setName(person.getUserName());

                    // Match default from spinner.
                    item.setPermission(isFolder ? "reader" : "View");

                    if (isFolderGroupShare) {
                        item.setType("group");
                    } else {
                        item.setType("user");
                    }

                    int i;
                    FileShare fileShare;
                    int size = shareAdapter.getCount();
                    // Picking someone who is already listed removes the old entry, so each id
                    // appears once. The new entry goes to the end with the default permission, so
                    // a person who was set to editor and is picked again comes back as reader or
                    // View.
                    for (i = 0; i < size; ++i) {
                        fileShare = shareAdapter.getItem(i);
                        if (fileShare.getId().equals(item.getId())) {
                            shareAdapter.remove(fileShare);
                            break;
                        }
                    }

                    // The adapter's add writes into selectedShares, which backs the adapter, so
                    // onPostSelected returns this entry.
                    shareAdapter.add(item);
                    shareAdapter.notifyDataSetChanged();

                    // Any addition makes the selection non-empty, so posting is allowed.
                    setMenuEnabled(true);

                    searchInput.clearFocus();
                    searchInput.setText("");
                    searchInput.dismissDropDown();
                } else {
                    searchInput.dismissDropDown();
                    searchInput.setText("");
                }
            }
        };
    }

    private void updateEmptyState(View view) {
        // Posting needs at least one share unless the caller allowed an empty result; a null list
        // counts as empty.
        setMenuEnabled((allowEmptySelection || (null != selectedShares && selectedShares.size() > 0)));
    }

    protected void setupResultList(View view, View header) {
        resultList = (ListView) view.findViewById(R.id.files_actv_picker_result_list);
        resultList.addHeaderView(header);

        // Neither the arguments nor the saved state may hold a list, so an empty one is created to
        // give the adapter and the result a backing list.
        if (null == selectedShares) {
            selectedShares = new ArrayList<FileShare>();
        }

        boolean allowManagerRole = canShareAsEditor;

        // The arguments map by position: names are shown, isFolder is passed as the manager
        // switch, canShareAsEditor decides whether a role spinner is built, and the role array
        // depends on folder mode and a 5.5 server check.
        shareAdapter = new FileSharesAdapter(view.getContext(), true, isFolder, selectedShares,
                allowManagerRole, isFolder ? (ServerConfig.isServerVersionAtLeast("5.5") ? R.array.folder_add_role_spinner_55
                        : R.array.folder_add_role_spinner)
                        : R.array.file_add_role_spinner);
        resultList.setAdapter(shareAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Subtract one to account for header view.
                if (position > 0) {
                    // Tapping the first share row gives position 1 and removes index 0. Removing
                    // from selectedShares also changes the adapter, because that list backs it.
                    selectedShares.remove(position - 1);
                    shareAdapter.notifyDataSetChanged();

                    // Only removing the last share can disable posting, and only when an empty
                    // result is not allowed.
                    if (shareAdapter.getCount() == 0 && !allowEmptySelection) {
                        setMenuEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onPostSelected() {
        final Intent i = new Intent();
        // The result carries the shares as edited in the list, including spinner choices the
        // adapter wrote into each FileShare, plus the file share URI copied from the intent that
        // launched the activity.
        i.putParcelableArrayListExtra("com.ibm.lotus.connections.mobile.fileSharesExtra", selectedShares);
        i.putExtra("com.ibm.lotus.connections.mobile.fileShareUri", (Parcelable) getActivity().getIntent().getParcelableExtra("com.ibm.lotus.connections.mobile.fileShareUri"));

        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();
    }
}
