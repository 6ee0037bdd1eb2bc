/*
 * Quick search type-ahead that queries the nested search typeahead endpoint for up to seven
 * results and reads the 'pages' array as TypeAheadFolder items. It puts every parsed item into the
 * given adapter, and leaves the adapter unchanged when nothing comes back.
 */
package com.ibm.lotus.connections.mobile.members;

import android.widget.Filter;

import com.google.gson.reflect.TypeToken;
import com.ibm.lotus.connections.mobile.services.BaseDataService;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Type-ahead for quick search
 */
public class QuickSearchFilter extends JsonApiFilter {

    private static final int SEARCH_SIZE = 7;

    private TypeAheadAdapter<TypeAheadFolder> adapter;
    
    public QuickSearchFilter(TypeAheadAdapter<TypeAheadFolder> adapter) {
    	this.adapter = adapter;
    }

    @Override
    protected BaseDataService getServiceHelper() {
        return new FilesDataProvider();
    }

    @Override
    protected String getServiceName() {
        return "nested_search";
    }

    @Override
    protected String getLink() {
        return "/search/fba/quickresults/typeahead";
    }

    @Override
    protected String getJsonRoot() {
        return "pages";
    }

    @Override
    protected Type getCollectionType() {
        return new TypeToken<ArrayList<TypeAheadFolder>>(){}.getType();
    }

    /**
     * Returns the input unchanged, so no parsed item is dropped.
     */
    @Override
    protected List<Object> filter(List<Object> input) {
        return input;
    }
    
    @Override
    protected HashMap<String, String> getHeaders(final String query) {
        HashMap<String, String> params = new HashMap<String, String>(3);
        params.put("query", query);
        params.put("pageSize", Integer.toString(SEARCH_SIZE));
        // Sending false keeps spelling correction switched on.
        params.put("disableSpellingCorrection", Boolean.FALSE.toString());

        return params;
    }
    
    @Override
    protected void publishResults(final CharSequence constraint,
    							  final Filter.FilterResults results) {
        // With no results, the previous suggestions stay visible, because the adapter is only
        // cleared when new ones arrive.
        if (results.count > 0) {
            // Auto-notify is switched off so that clear and addAll do not each refresh the list;
            // the explicit notify then refreshes it once.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll((List<TypeAheadFolder>) results.values);
            adapter.notifyDataSetChanged();
        }
    }

}
