/*
 * Lets the user pick people and communities as chips: a loader fills a RecyclerView with suggested
 * entries from the ITM entry cache, grouped under people and community headers, and typing a query
 * swaps it for the inherited search list backed by profile and community search. Tapping a
 * suggestion or a search result turns it into a chip; removing a chip puts a suggestion back into
 * the list, while a chip made from a search result is only dropped from addedEntries. Chips
 * survive recreation through the saved-state bundle. The menu action collects each chip's
 * ITMEntry, saves them through the cache on a background AsyncTask and finishes the activity at
 * once.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.itm;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.lotus.actioncenter.ItmEntryLoader;
import com.ibm.lotus.actioncenter.models.ITMEntry;
import com.ibm.lotus.actioncenter.models.ImageEntry;
import com.ibm.lotus.actioncenter.models.MetaDataEntry;
import com.ibm.lotus.actioncenter.utilities.ItmEntryCache;
import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.ContactsSearchSection;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFragment;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.communities.CommunitySearchAdapter;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.ProfileSearchProvider;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.SearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ui.SearchMenuHelper;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.ibm.lotus.connections.mobile.views.PullToRefreshListView;
import com.pelrara.android.common.ui.view.ChipView;
import com.pelrara.android.common.ui.view.ContactChip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ITMAddFragment extends SearchFragment
        implements LoaderManager.LoaderCallbacks<List<ITMEntry>>, 
        ContactChip.OnChipActionListener {

    /**
     * Inherited search result list, visible while a non-empty query is typed.
     */
    private PullToRefreshListView listView;
    /**
     * Suggestion list, added at position 0 of the base view; setResultsVisible keeps exactly one
     * of it and listView visible.
     */
    private RecyclerView recyclerView;
    /**
     * Null until the first onLoadFinished, so callers check it before use.
     */
    private EntryAdapter adapter;
    /**
     * Entries built from search results in this view instance; handleChicletRemoved uses
     * membership here to tell search chips from suggestion chips.
     */
    private List<ITMEntry> addedEntries;

    /**
     * Returns a fresh fragment; intentUri is neither stored nor passed on.
     */
    public static ITMAddFragment newInstance(Uri intentUri) {
        return new ITMAddFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        listView = (PullToRefreshListView) viewGroup.findViewById(android.R.id.list);
        listView.setHeaderProgressEnabled(false);
        listView.setFooterProgressEnabled(false);
        recyclerView = (RecyclerView) inflater.inflate(R.layout.activitystream_itm_add, container, false);
        viewGroup.addView(recyclerView, 0);
        setHasOptionsMenu(true);
        // Recreated with each view, so chips restored in onViewCreated are not in it and go back
        // to the adapter when removed.
        addedEntries = new ArrayList<>();
        return viewGroup;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebuilds chips from the ITMEntry list stored under "chiclets" by onSaveInstanceState,
        // using each entry's image URL when it has an image.
        if (savedInstanceState != null) {
            final ArrayList<ITMEntry> ids = savedInstanceState.getParcelableArrayList("chiclets");
            if (ids != null && ids.size() > 0) {
                for (final ITMEntry id : ids) {
                    addChiclet(id.getName(), id, id.getImage()!=null?id.getImage().getUrl():null);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each chip's tag is the ITMEntry it was created with; an empty list is still stored.
        ArrayList<ITMEntry> chicletIds = new ArrayList<>(getChiclets().size());
        if (getChiclets().size() > 0) {
            for (final ChipView chip : getChiclets()) {
                chicletIds.add((ITMEntry)chip.getTag());
            }
        }
        outState.putParcelableArrayList("chiclets", chicletIds);
    }


    @Override
    public void onStart() {
        super.onStart();
        // initLoader with id 0 reuses an existing loader of that id instead of creating a new one
        // on every start.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<ITMEntry>> onCreateLoader(int id, Bundle args) {
        final ItmEntryCache aic = ServerConfig.getCurrentInstance().getItmCache();
        return new ItmEntryLoader(getContext(), aic) {
            @Override
            public List<ITMEntry> loadEntries(boolean hasNoGroups) {
                final List<ITMEntry> results;
                if (hasNoGroups)
                    results = new ArrayList<>();
                else {
                    if (ITMAddFragment.this.getActivity() != null && !ITMAddFragment.this.isDetached()) {
                        ITMAddFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ITMAddFragment.this.setActionBarVisible(true);
                            }
                        });
                        results = aic.getSuggestedPeopleEntries();
                    } else {
                        results = new ArrayList<>();
                    }
                }
                return results;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<ITMEntry>> loader, final List<ITMEntry> data) {
        if (getActivity() != null && !isDetached()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setActionBarVisible(false);
                    // Non-empty data shows the suggestion list; empty data shows listView instead.
                    setResultsVisible(!data.isEmpty());
                }
            });
        }
        // The new adapter drops entries without metadata or exId and any already shown as chips.
        adapter = new EntryAdapter(data);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<List<ITMEntry>> loader) {
    }

    @Override
    protected void handleChicletRemoved(ChipView cc) {
        super.handleChicletRemoved(cc);
        ITMEntry entry = (ITMEntry)cc.getTag();
        // A search-made chip is only forgotten; any other chip came from the suggestions or saved
        // state and is put back into the list.
        if (addedEntries.contains(entry)) {
            addedEntries.remove(entry);
        } else if (adapter != null) {
            adapter.insertEntry(entry);
        }
        refreshMenu();
    }

    @Override
    public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
        super.onCreateFragmentMenu(menu, inflater);
        // The search menu is added only while at least one chip exists; addChiclet and
        // handleChicletRemoved call refreshMenu so this is rebuilt as the count changes.
        if (getChiclets() != null && getChiclets().size()>0) {
            SearchMenuHelper.addSearchMenu(this, menu, inflater);
        }
    }

    @Override
    public boolean handleFragmentMenuItem(MenuItem item) {
        List<ChipView> chiclets = getChiclets();
        // Snapshot of chip tags taken on the UI thread before the task starts.
        final List<ITMEntry> ids = new ArrayList<ITMEntry>(chiclets.size());

        for (final ChipView chip : getChiclets()) {
            ids.add((ITMEntry)chip.getTag());
        }

        new AsyncTask<List<ITMEntry>, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(List<ITMEntry>... lists) {
                return saveInBackground(lists);
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                onSaveResult(saved);
            }

            protected void onSaveResult(Boolean saved) {
                if (!saved) {
                    // Uses the application context because the activity is finished right after
                    // execute, before this result can arrive.
                    Toast.makeText(ConnectionsApplication.getAppContext(), R.string.itm_err_add, Toast.LENGTH_LONG).show();
                }
            }

            protected Boolean saveInBackground(List<ITMEntry>... id) {
                // Only the first list passed to execute is saved; allEntriesSaved returning false
                // triggers the error toast.
                return ServerConfig.getCurrentInstance().getItmCache().allEntriesSaved(id[0]);
            }
        }.execute(ids);
        // Finishes without waiting for the save, so the screen closes whether or not the save
        // succeeds.
        getActivity().finish();
        return true;
    }

    /**
     * Maps a search result into an ITMEntry: title becomes the id and the metadata exId, subtitle
     * the name. Example: title "u1", subtitle "Design group", extra "community", empty type gives
     * type "community" and image URL CommunityUtils.getImageUrl("u1"); any other extra gives
     * "people" and a profile photo URL. A non-empty result type is taken as the image URL. Every
     * call also records the entry in addedEntries, duplicates included.
     */
    private com.ibm.lotus.actioncenter.models.ITMEntry createEntry(SearchResult srslt) {
        ITMEntry entry = new ITMEntry();
        entry.setId(srslt.getTitle());
        entry.setName(srslt.getSubtitle());
        String entryType = null;
        if (TextUtils.isEmpty(srslt.getExtra()) || !srslt.getExtra().equals("community")) {
            entryType = "people";
        } else {
            entryType = "community";
        }
        entry.setType(entryType);

        MetaDataEntry metaDataEntry = new MetaDataEntry();
        metaDataEntry.setExId(srslt.getTitle());
        entry.setMetadata(metaDataEntry);
        ImageEntry imageEntry = new ImageEntry();
        String imageUrl = null;
        if (!TextUtils.isEmpty(srslt.getType())) {
            imageUrl = srslt.getType();
        } else if ("community".equals(srslt.getExtra())) {
            imageUrl = CommunityUtils.getImageUrl(srslt.getTitle());
        } else {
            imageUrl = ProfileHelper.getPhotoUrl(srslt.getTitle());
        }
        imageEntry.setUrl(imageUrl);
        entry.setImage(imageEntry);

        addedEntries.add(entry);

        return entry;
    }

    /**
     * Asks the cache to refresh its entries on every call and matches the search id against each
     * entry's exId; entries without metadata are skipped.
     */
    private boolean isAlreadyAdded(ITMEntry id) {
        com.ibm.lotus.actioncenter.utilities.ItmEntryCache aic = ServerConfig.getCurrentInstance().getItmCache();
        List<com.ibm.lotus.actioncenter.models.ITMEntry> following = aic.refreshEntries(true);
        for (com.ibm.lotus.actioncenter.models.ITMEntry existing : following) {
            if (existing.getMetadata()!=null && TextUtils.equals(id.getId(), existing.getMetadata().getExId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void showItemToast(SearchResult srslt) {

        com.ibm.lotus.actioncenter.models.ITMEntry entry = createEntry(srslt);
        // A result is a duplicate if it is still in the suggestion list or already in the cache;
        // duplicates only get a toast and no chip.
        if ((adapter != null && adapter.indexOfEntry(entry) >= 0) || isAlreadyAdded(entry)) {
            Toast.makeText(recyclerView.getContext(), R.string.itm_duplicate, Toast.LENGTH_LONG).show();
        } else {
            addChiclet(srslt.getSubtitle(), entry, entry.getImage().getUrl());
        }
        // Runs in both cases, adding the result to the current scope's adapter.
        getCurrentScope().getAdapter().add(srslt);
    }

    /**
     * Matches chips by metadata exId; entry must have metadata, which the adapter constructor
     * checks before calling this.
     */
    private boolean isChiclet(ITMEntry entry) {
        for (final ChipView chip : getChiclets()) {
            ITMEntry tagged = (ITMEntry) chip.getTag();
            if (tagged.getMetadata() != null && TextUtils.equals(tagged.getMetadata().getExId(), entry.getMetadata().getExId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void addChiclet(String title, Object tag, String imageUrl) {
        super.addChiclet(title, tag, imageUrl);
        refreshMenu();
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    public String getTitle3() {
        return getMainTitle();
    }

    @Override
    protected void setupFragment() {
        SearchSection section = new ContactsSearchSection(ServerConfig.getStringFromResources(getResources(), R.string.search));
        ArrayList<SearchSource> sources = new ArrayList<SearchSource>();
        sources.add(new ProfileSearchProvider(getActivity(), section.getAdapter()));
        // The community directory: every community the server lists, searched remotely.
        sources.add(new CommunitySearchAdapter(getActivity(), "/service/atom/communities/all", section.getAdapter()));
        section.setSources(sources);
        setDefaultScope(section);
    }

    @Override
    protected void configureList(ExtendedListView lv) {
        super.configureList(lv);
        lv.setEmptyFooterEnabled(true);
        // On these lists setSelectionFromTop shows the empty state: icon, title, subtitle.
        listView.setSelectionFromTop(R.drawable.empty_important, R.string.add_to_important, R.string.update_add_important);
    }

    /**
     * true shows the suggestion list and hides listView; false does the reverse.
     */
    private void setResultsVisible(boolean hasGroups) {
        listView.setVisibility(hasGroups ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(hasGroups ? View.VISIBLE : View.GONE);
    }

    @Override
    protected android.support.v7.widget.SearchView.OnQueryTextListener createQueryListener() {
        return new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is consumed and does nothing; searching is driven by text changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query brings back the suggestion list; any text shows the search
                // results.
                boolean noQuery = TextUtils.isEmpty(newText);
                setResultsVisible(noQuery);
                if (!ITMAddFragment.this.isDetached()) {
                    ITMAddFragment.this.onQueryChanged(newText);
                }
                return true;
            }
        };
    }

    /**
     * Keeps suggestion entries sorted by type with synthetic header entries, counting people and
     * community entries so each header can be removed when its last entry goes.
     */
    private class EntryAdapter extends RecyclerView.Adapter<ITMEntryViewHolder> implements View.OnClickListener , Comparator {

        private List<ITMEntry> entries;
        private int peopleCount = 0;
        private int communityCount = 0;

        private EntryAdapter(List<ITMEntry> initialEntries) {
            entries = new ArrayList<>();
            for (final ITMEntry entry : initialEntries) {
                if (entry.getMetadata()!= null  && entry.getMetadata().getExId() != null && !isChiclet(entry)) {
                    addEntry(entry);
                }
            }
            Collections.sort(entries, this);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareEntries((ITMEntry) lhs, (ITMEntry) rhs);
        }

        public int compareEntries(com.ibm.lotus.actioncenter.models.ITMEntry lhs, com.ibm.lotus.actioncenter.models.ITMEntry rhs) {
            // Descending string order, which gives peopleHeader, people…, communityHeader,
            // community…, since "peopleHeader" sorts after its prefix "people" and "p" after "c".
            // Collections.sort is stable, so entries of one type keep their insertion order.
            return rhs.getType().compareTo(lhs.getType());
        }

        @Override
        public ITMEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ITMEntryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ITMEntryViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_add_important, parent, false));
        }

        @Override
        public void onBindViewHolder(ITMEntryViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        public void bindItemViewHolder(ITMEntryViewHolder holder, int position) {
            holder.bind(entries.get(position));
            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        // A section header entry is added along with the first entry of each type
        public void addEntry(com.ibm.lotus.actioncenter.models.ITMEntry entry) {
            // The header is appended unsorted; the constructor and insertEntry sort afterwards.
            // Types other than people and community are added without a header or count.
            entries.add(entry);
            if (entry.getType().equals("people")) {
                if (peopleCount == 0) {
                    entries.add(createHeaderEntry("peopleHeader"));
                }
                peopleCount++;
            } else if (entry.getType().equals("community")) {
                if (communityCount == 0) {
                    entries.add(createHeaderEntry("communityHeader"));
                }
                communityCount++;
            }
        }

        public void insertEntry(com.ibm.lotus.actioncenter.models.ITMEntry entry) {
            // Re-sorts the whole list and refreshes all rows, so the header moves into place.
            addEntry(entry);
            Collections.sort(entries, this);
            notifyDataSetChanged();
        }

        public int indexOfEntry(com.ibm.lotus.actioncenter.models.ITMEntry entry) {
            for (int i=0;i<entries.size();i++) {
                com.ibm.lotus.actioncenter.models.ITMEntry check = entries.get(i);
                // Header entries have no metadata and are skipped; list entries have a non-null
                // exId from the constructor filter.
                if (check.getMetadata() != null && entry.getMetadata() != null && check.getMetadata().getExId().equals(entry.getMetadata().getExId())) {
                    return i;
                }
            }
            return -1;
        }

        public void removeEntry(com.ibm.lotus.actioncenter.models.ITMEntry entry) {
            // Relies on the sort order to find headers. Example: [peopleHeader, p1,
            // communityHeader, c1] minus p1 drops peopleCount to 0, so index 0 (peopleHeader) is
            // removed, leaving [communityHeader, c1]; the last community entry leaves
            // communityHeader at the end, which is removed.
            if (entries.remove(entry)) {
                if (entry.getType().equals("people")) {
                    peopleCount--;
                    if (peopleCount == 0) {
                        entries.remove(0);
                    }
                } else if (entry.getType().equals("community")) {
                    communityCount--;
                    if (communityCount == 0) {
                        entries.remove(entries.size()-1);
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Header entries carry only type and id; they have no metadata, name or image.
         */
        private com.ibm.lotus.actioncenter.models.ITMEntry createHeaderEntry(String headerType) {
            final com.ibm.lotus.actioncenter.models.ITMEntry headerEntry = new com.ibm.lotus.actioncenter.models.ITMEntry();
            headerEntry.setType(headerType);
            headerEntry.setId(headerType);
            return headerEntry;
        }

        @Override
        public void onClick(View v) {
            ITMEntryViewHolder ivh = (ITMEntryViewHolder) v.getTag();
            com.ibm.lotus.actioncenter.models.ITMEntry entry = ivh.entry;
            // Taps on header rows are ignored.
            if ("peopleHeader".equals(entry.getType()) || "communityHeader".equals(entry.getType())) {
            } else {
                // Moves a suggestion into the chips; handleChicletRemoved later reinserts it
                // because it is not in addedEntries.
                addChiclet(entry.getName(), entry, entry.getImage() != null ? entry.getImage().getUrl() : null);
                removeEntry(ivh.entry);
            }
        }
    }

    private static class ITMEntryViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title;
        private TextView header;
        private ImageView divider;
        /**
         * The entry last bound, read by the adapter's onClick through the view's tag.
         */
        private com.ibm.lotus.actioncenter.models.ITMEntry entry;

        public ITMEntryViewHolder(View itemView) {
            super(itemView);
            icon  = (ImageView) itemView.findViewById(R.id.itemIcon);
            title = (TextView) itemView.findViewById(R.id.itemTitle);
            divider = (ImageView) itemView.findViewById(R.id.itemDivider);
            header = (TextView) itemView.findViewById(R.id.itemHeader);
        }

        /**
         * Person and community rows show icon, title and divider and load the image by exId; any
         * other type shows only the header text, chosen by the header type.
         */
        public void bind(com.ibm.lotus.actioncenter.models.ITMEntry id) {
            if ("community".equals(id.getType())) {
                icon.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                header.setVisibility(View.GONE);
                CommunityUtils.loadImage(icon, id.getMetadata().getExId(), null, false);
            } else if ("people".equals(id.getType())) {
                icon.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                header.setVisibility(View.GONE);
                ProfileHelper.loadProfilePhoto(icon, id.getMetadata().getExId(), false);
            } else {
                icon.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                header.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
            }
            if ("peopleHeader".equals(id.getType())) {
                header.setText(itemView.getResources().getString(R.string.related_people_all_caps));
            } else if ("communityHeader".equals(id.getType())) {
                header.setText(itemView.getResources().getString(R.string.communities_all_caps));
                header.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
            }
            title.setText(id.getName());
            entry = id;
        }
    }
}
