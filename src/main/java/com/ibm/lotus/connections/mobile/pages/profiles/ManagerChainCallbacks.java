/*
 * Loads one manager chain per profile URI in the background and, once the started loads have
 * delivered, reports the deepest entry that all chains share. startLoaders registers each URI's
 * hash code as a loader id with a pending flag. ManagerChainLoader walks manager links into a list
 * ordered from the top manager down. onLoadFinished stores that list under the loader id and flips
 * its flag. When no flag is pending, the shared entry goes to the ClosestEntryListener, and
 * getEntriesFor can then return any stored chain by its URI.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;

import java.util.ArrayList;
import java.util.List;

public class ManagerChainCallbacks implements LoaderManager.LoaderCallbacks<List<Entry>> {
    
    /**
     * Receives the result of the chain comparison; the entry is null when the chains already
     * differ at their first position.
     */
    public static interface ClosestEntryListener {
        void onEntryFound(Entry closestEntry);
    }
    
    private final Context context;
    
    /**
     * Keyed by loader id, which is the URI hash code; false while that loader has not yet
     * delivered a non-empty chain.
     */
    private final SparseBooleanArray loadedFlags;
    
    /**
     * Chains stored per loader id, each ordered from the topmost manager down to the profile the
     * URI names.
     */
    private final SparseArray<List<Entry>> entriesByLoader;

    private final ClosestEntryListener listener;
    
    public ManagerChainCallbacks(Context context, ClosestEntryListener listener) {

        this.listener = listener;
        loadedFlags = new SparseBooleanArray();
        entriesByLoader = new SparseArray<List<Entry>>();
        this.context = context;
    }
    
    
    /**
     * Synchronized with storeEntries so flag writes share one lock. Null URIs are skipped, so a
     * caller can pass an optional second URI; each remaining URI gets a pending flag before its
     * loader is started.
     */
    public synchronized void startLoaders(LoaderManager lm,Uri... entryUris) {
        Bundle args = new Bundle();


        for (Uri uri : entryUris) {
            
            if (uri == null) {
                continue;
            }
            
            // The hash code doubles as the loader id, which is how onCreateLoader, storeEntries
            // and getEntriesFor reach the same slot.
            loadedFlags.put(uri.hashCode(), false);
            
            args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", uri);
            
            lm.initLoader(uri.hashCode(), args, this);
        }
    }
    
    @Override
    public Loader<List<Entry>> onCreateLoader(int loaderId, Bundle args) {

        Uri entryUri = args.getParcelable("com.ibm.lotus.connections.mobile.entryUriExtra");
        
        return new ManagerChainLoader(context, entryUri);
    }

    @Override
    public void onLoadFinished(Loader<List<Entry>> loader, List<Entry> entries) {
        
        deliverEntries(loader, entries);
    }
    

    @Override
    public void onLoaderReset(Loader<List<Entry>> loader) {
        
    }

    /**
     * A null or empty chain is dropped without touching the flags, so that loader stays pending
     * and the listener is not called.
     */
    public void deliverEntries(Loader<List<Entry>> loader, List<Entry> entries) {

        if (entries == null || entries.size() == 0) {
            return;
        }
            
        int loaderId = loader.getId();
            
        storeEntries(loaderId, entries);
        
        // The listener fires only after the last pending flag has become true.
        if (allLoadsFinished()) {
            listener.onEntryFound(findCommonEntry());
        }
    }
    
    private synchronized void storeEntries(int loaderId, List<Entry> entries) {
        entriesByLoader.put(loaderId, entries);
        loadedFlags.put(loaderId, true);

    }

    // Walks all loaded chains in step and returns the last entry they all share.
    private Entry findCommonEntry() {

        Entry commonEntry = null;
        
        try {
            
            // Example: chains [C, B, A] and [C, B, D] match at index 0 and 1 and differ at 2, so B
            // is returned.
            int entryIndex = 0;

            while (true) {

                Entry ref = entriesByLoader.valueAt(0).get(entryIndex);


                // Compares every other chain with the first one at the same depth; with a single
                // chain the body never runs and the result is that chain's last entry.
                for (int i = 1; i < loadedFlags.size(); i++) {
                    Entry other = entriesByLoader.valueAt(i).get(entryIndex);
                    if (!ref.getId().equals(other.getId())) {
                        return commonEntry;
                    }
                }

                commonEntry = ref;
                entryIndex++;
            }
        
        } catch (IndexOutOfBoundsException e) {
            // Running past the end of any chain ends the walk, so [C, B] against [C, B, D] gives
            // B.
            return commonEntry;
        }
    }

    private boolean allLoadsFinished() {
        for (int i = 0; i < loadedFlags.size(); i++) {
            if (loadedFlags.valueAt(i) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * SparseArray returns null when nothing is stored for that hash code, for example before the
     * load has finished.
     */
    public List<Entry> getEntriesFor(Uri entryUri) {
        return entriesByLoader.get(entryUri.hashCode());
    }

    /**
     * Caches its last chain so a restart redelivers it without reloading, and reloads when the
     * watched URI reports a change.
     */
    public static class ManagerChainLoader extends AsyncTaskLoader<List<Entry>> {

        private Uri uri;
        private List<Entry> cachedEntries;
        private final ForceLoadContentObserver observer;
    
        public ManagerChainLoader(Context context, Uri uri) {
            super(context);
            this.uri = uri;
            
            observer = new ForceLoadContentObserver();
        }
        
        @Override
        public List<Entry> loadInBackground() {
            
            return loadChain();
        }
        
        // Follows the manager links upwards; the topmost manager ends up first in the list.
        public List<Entry> loadChain() {
            
            List<Entry> chain = new ArrayList<Entry>(10);
            
            // The last path segment is the starting profile id; without one the loader yields null
            // instead of a chain.
            String profileId = uri.getLastPathSegment();
            
            if (TextUtils.isEmpty(profileId)) {
                return null;
            }
            
            while (true) {
                
                Profile profile = ProfileHelper.loadProfileById(getContext(), profileId);
                
                if (profile == null) {
                    break;
                }
                
                // Prepending keeps the list ordered top down: A reports to B, B to C, C to itself
                // gives [C, B, A].
                chain.add(0, profile);
                String managerId = profile.getManagerUid();
                
                // A profile naming itself as manager marks the top; the loop also stops when a
                // profile is not found locally.
                if (profileId.equals(managerId)) {
                    break;
                }
                
                profileId = managerId;
            }
            
            return chain;
        }

        
        @Override
        public void deliverResult(List<Entry> entries) {
            
            deliverChain(entries);
        }
        
        
        /**
         * Results arriving after reset are dropped; while the loader is stopped they are only
         * cached and are delivered at the next start.
         */
        public void deliverChain(List<Entry> chain) {

            if (isReset()) {
                return;
            }

            cachedEntries = chain;

            if (isStarted()) {
                super.deliverResult(chain);
            }
        }
        
        @Override
        protected void onStartLoading() {
            
            ContentResolver resolver = getContext().getContentResolver();
            // Unregistering first keeps the observer registered just once across repeated starts.
            resolver.unregisterContentObserver(observer);
            resolver.registerContentObserver(uri, false, observer);
            
            if (cachedEntries != null) {
                deliverChain(cachedEntries);
            }
            
            // Reloads when the observer flagged a change or nothing is cached yet; a cached chain
            // was already delivered just above.
            if (takeContentChanged() || cachedEntries == null) {
                forceLoad();
            }
        }
        
        @Override
        protected void onReset() {
            
            super.onReset();
            
            ContentResolver resolver = getContext().getContentResolver();
            resolver.unregisterContentObserver(observer);

            // The cache is cleared after stopping, so the next start loads afresh.
            onStopLoading();
            
            cachedEntries = null;
        }
    }
}
