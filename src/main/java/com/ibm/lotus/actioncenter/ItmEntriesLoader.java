package com.ibm.lotus.actioncenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ibm.lotus.actioncenter.models.ITMEntry;
import com.ibm.lotus.actioncenter.utilities.ItmEntryCache;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Loads the user's important entries, and loads them again whenever the cache reports a change.
 */
public class ItmEntriesLoader extends ItmEntryLoader implements Observer {

    public ItmEntriesLoader(Context context, ItmEntryCache cache) {
        super(context, cache);
    }

    @Override
    public List<ITMEntry> loadInBackground() {
        return cache.getEntries();
    }

    @Override
    protected void onStartLoading() {
        cache.addObserver(this);
        super.onStartLoading();
    }

    @Override
    protected void onReset() {
        super.onReset();
        cache.deleteObserver(this);
    }

    /**
     * The cache changed (an entry was added, removed or moved): load again.
     */
    @Override
    public void update(Observable observable, Object data) {
        // The cache may report from a background thread; the loader's state is kept on the main one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onContentChanged();
            }
        });
    }
}
