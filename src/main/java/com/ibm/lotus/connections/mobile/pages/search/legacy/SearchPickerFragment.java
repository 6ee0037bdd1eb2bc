/*
 * Search fragment used as a picker: selecting a result ends the activity at once, returning that
 * single result with RESULT_OK instead of showing a toast.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public abstract class SearchPickerFragment extends SearchFragment {

    @Override
    protected void showItemToast(SearchResult result) {
        // Send the selection back as soon as an item is selected.
        ArrayList<SearchResult> list = new ArrayList<>();
        list.add(result);
        returnResults(list);
    }

    protected void returnResults(ArrayList<SearchResult> results) {
        Intent intent = new Intent();
        intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", results);
        // getArguments() must be non-null here; the role string from it is sent back with the
        // results.
        intent.putExtra("com.ibm.lotus.connections.mobile.roleExtra", getArguments().getString("com.ibm.lotus.connections.mobile.roleExtra"));
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
