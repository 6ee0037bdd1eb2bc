package com.ibm.lotus.actioncenter;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ibm.lotus.actioncenter.models.ITMEntry;
import com.ibm.lotus.actioncenter.utilities.ItmEntryCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the entries suggested for adding to the user's important entries: related people who are
 * not important entries yet.
 */
public class ItmEntryLoader extends AsyncTaskLoader<List<ITMEntry>> {

    final ItmEntryCache cache;
    private List<ITMEntry> entries;

    public ItmEntryLoader(Context context, ItmEntryCache cache) {
        super(context);
        this.cache = cache;
    }

    @Override
    public List<ITMEntry> loadInBackground() {
        return loadEntries(cache.getEntries().isEmpty());
    }

    /**
     * @param hasNoGroups true when the user has no important entries yet
     * @return the suggested entries
     */
    public List<ITMEntry> loadEntries(boolean hasNoGroups) {
        return hasNoGroups ? new ArrayList<ITMEntry>() : cache.getSuggestedPeopleEntries();
    }

    @Override
    public void deliverResult(List<ITMEntry> data) {
        entries = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (entries != null) {
            deliverResult(entries);
        }
        if (takeContentChanged() || entries == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        entries = null;
    }
}
