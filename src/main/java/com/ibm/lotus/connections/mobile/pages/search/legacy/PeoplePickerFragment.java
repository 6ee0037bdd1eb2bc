package com.ibm.lotus.connections.mobile.pages.search.legacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;

import java.util.ArrayList;

public abstract class PeoplePickerFragment extends SearchTabFragment {

    /**
     * This contains all of the selected results. These are automatically added to the "selectedContainer"
     */
    protected ArrayList<SearchResult> selectedResults;
    /**
     * A container for a set of results that have been selected.
     */
    ViewGroup selectedContainer;

    @Override
    protected boolean shouldShowOptionsMenu() {
        return true;
    }

    @Override
    public int getMainTitleResId() {
        // A positive title resource passed in the arguments wins; zero, a missing value or no
        // arguments at all falls back to the inherited title.
        int titleRes = 0;
        if (getArguments() != null) {
            titleRes = getArguments().getInt("com.ibm.lotus.connections.mobile.titleExtra", 0);
        }
        return titleRes > 0 ? titleRes : super.getMainTitleResId();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle bundle) {
        // Call super to inflate/bind the view
        super.onCreateView(inflater, parent, bundle);
        // setupSelection adds the container with the selected items.
        setupSelection(inflater, parent, bundle);

        // Returns the inherited container rather than the value from super, so the selection views
        // added by setupSelection are part of what gets shown.
        return container;
    }

    private void setupSelection(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

        // Do we have selected results already?
        if (bundle != null) {
            // Restores the list saved by onSaveInstanceState under the same key. With no saved
            // state, any list this instance already holds is kept.
            selectedResults = bundle.getParcelableArrayList("com.ibm.lotus.connections.mobile.selectionExtra");
        }
        // If still null -- start with a new list
        if (selectedResults == null) {
            selectedResults = new ArrayList<>();
        }

        // add results to the selected container.
        selectedContainer = (ViewGroup) container.findViewById(R.id.selectedPeople);
        // Rebuilds one removable view per selected result, so the views match the list after a
        // restore.
        for (SearchResult result : selectedResults) {
            addSelectedView(result);
        }
    }

    /**
     * Add a result to the selected Results container.
     */
    private void addSelectedView(final SearchResult result) {
        // Create a new view, tag it with the result, make it clickable to remove the view from the list
        TextView view = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.people_picker_selection, selectedContainer, false);
        view.setTag(result);
        view.setText(result.getSubtitle());
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The tag is the result itself, so removing by tag drops the matching entry from
                // selectedResults. The container is hidden once its last view goes.
                selectedContainer.removeView(view);
                selectedResults.remove(view.getTag());
                if (selectedContainer.getChildCount() == 0) {
                    selectedContainer.setVisibility(View.GONE);
                }
            }
        });

        selectedContainer.addView(view);
        selectedContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.people_picker;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Create a "post/save" menu item to send results back to the activity.
        inflater.inflate(R.menu.save_menu, menu);
        // Reuses the save menu's post item and retitles it; selecting it returns the selection
        // rather than posting.
        MenuItem item = menu.findItem(R.id.menu_post);
        item.setTitle(R.string.apply);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // Are we saving?
        if (item.getItemId() == R.id.menu_post) {
            returnSelection();
            handled = true;
        } else {
            // Nope -- pass it on
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void showSelectedItem(SearchResult result) {

        // Results already in the list, by equals, are ignored, and the search text is cleared only
        // when a new result is added.
        if (!selectedResults.contains(result)) {
            selectedResults.add(result);
            addSelectedView(result);
            // Clear the search text
            if (searchField != null) {
                searchField.setText("");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // SearchResult must be Parcelable for this call. The key matches the one setupSelection
        // reads back.
        bundle.putParcelableArrayList("com.ibm.lotus.connections.mobile.selectionExtra", selectedResults);
    }

    protected void returnSelection() {
        // Return the results to the activity that opened the picker
        Intent intent = new Intent();
        // Sends the list even when it is empty. The role extra is copied through from the
        // arguments, so the arguments must be set or this throws.
        intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", selectedResults);
        intent.putExtra("com.ibm.lotus.connections.mobile.roleExtra", getArguments().getString("com.ibm.lotus.connections.mobile.roleExtra"));
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
