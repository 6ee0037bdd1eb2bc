package com.ibm.lotus.actioncenter;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ibm.lotus.actioncenter.models.ITMEntry;
import com.ibm.lotus.actioncenter.utilities.ItmEntryCache;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Loads the user's important entries, and loads them again whenever the cache reports a change.
 */
public class ItmEntriesLoader extends AsyncTaskLoader<List<ITMEntry>> implements Observer {

    private final ItmEntryCache cache;
    private List<ITMEntry> entries;

    public ItmEntriesLoader(Context context, ItmEntryCache cache) {
        super(context);
        this.cache = cache;
    }

    @Override
    public List<ITMEntry> loadInBackground() {
        return cache.getEntries2();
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
        cache.addObserver(this);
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
        cache.deleteObserver(this);
        entries = null;
    }

    /**
     * The cache changed (an entry was added, removed or moved): load again.
     */
    @Override
    public void update(Observable observable, Object data) {
        onContentChanged();
    }
}
