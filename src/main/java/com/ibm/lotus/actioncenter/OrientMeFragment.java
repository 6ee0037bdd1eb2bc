/*
 * Shows the action center as a RecyclerView whose sections an ACAdapter builds.
 * setActionCenterContext binds a host, watches its settings panel and creates an UpdatesRepository
 * for it. Data loads only once both the adapter and a host exist, so whichever comes second,
 * setActionCenterContext or onCreateView, starts load. load reads the important entries and the
 * updates not yet dismissed in a background task, and drops the result if the host changed in the
 * meantime. Closing the settings drawer calls onDataChanged, which reloads; changes of the
 * important entries come through update and are applied on the UI thread.
 */
package com.ibm.lotus.actioncenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.actioncenter.adapters.ACAdapter;
import com.ibm.lotus.actioncenter.interfaces.ActionCenterHost;
import com.ibm.lotus.actioncenter.interfaces.ActionListener;
import com.ibm.lotus.actioncenter.models.ITMEntry;
import com.ibm.lotus.actioncenter.models.UpdateEntry;
import com.ibm.lotus.actioncenter.models.UpdatesFeed;
import com.ibm.lotus.actioncenter.utilities.ItmEntryCache;
import com.ibm.lotus.actioncenter.utilities.PreferenceUtilities;
import com.ibm.lotus.actioncenter.utilities.UpdatesRepository;
import com.ibm.lotus.actioncenter.viewholders.DismissibleUpdateViewHolder;
import com.ibm.lotus.actioncenter.viewholders.UpdateItemViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * The action center ("Orient Me") drawer: a list of its sections, filled from the host's feeds.
 */
public class OrientMeFragment extends Fragment implements ActionListener, Observer {

    private ActionCenterHost host;
    private ACAdapter adapter;
    /**
     * Built from the current host, and null whenever the host is null.
     */
    private UpdatesRepository updates;

    /**
     * Sets the host the action center reads its data through, and loads the data. A null host
     * leaves the list empty.
     */
    public void setActionCenterContext(ActionCenterHost host) {
        // Stops watching the old host's panel first, so only the current host can trigger update.
        if (this.host != null) {
            this.host.getSettingsPanel().deleteObserver(this);
        }
        this.host = host;
        this.updates = host == null ? null : new UpdatesRepository(host);
        if (host != null) {
            host.getSettingsPanel().addObserver(this);
        }
        // Without the adapter the view is not created yet; onCreateView loads once it exists.
        if (adapter != null && host != null) {
            adapter.setHost(host);
            load();
        }
    }

    /**
     * Package-private so that ActionDrawerFragment can take the host back after it is recreated.
     */
    ActionCenterHost getActionCenterContext() {
        return host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_orient_me, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ACAdapter(getFragmentManager(), this);
        list.setAdapter(adapter);

        // updates and the updates banner are swiped away
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only updates and the updates banner can be swiped; returning 0 turns swiping off
                // for every other row.
                return viewHolder instanceof DismissibleUpdateViewHolder || viewHolder instanceof UpdateItemViewHolder
                        ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false turns off drag-to-reorder.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter decides how the swiped row is dismissed.
                adapter.dismissHolder(viewHolder);
            }
        }).attachToRecyclerView(list);

        // Covers a host that was set before the view existed.
        if (host != null) {
            adapter.setHost(host);
            load();
        }
        return list;
    }

    @Override
    public void onDestroy() {
        // Unregisters from the panel of the host held at the end, matching the registration in
        // setActionCenterContext.
        if (host != null) {
            host.getSettingsPanel().deleteObserver(this);
        }
        super.onDestroy();
    }

    /**
     * @return the adapter of the list, null before the view is created.
     */
    public ACAdapter getAdapter() {
        return adapter;
    }

    /**
     * Loads the important entries and the updates in the background, then shows them.
     */
    void load() {
        // The host and repository are captured at the start so the background work uses one
        // consistent pair, even if setActionCenterContext replaces them while it runs.
        final ActionCenterHost loadHost = host;
        final UpdatesRepository loadUpdates = updates;
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                // Runs on the background thread before the entries are read.
                PreferenceUtilities.syncDeviceCalendar(loadHost.getContext());
                List<ITMEntry> entries = loadHost.getSettingsPanel().getEntries();
                UpdatesFeed feed = (UpdatesFeed) loadUpdates.getFeed();
                // updates the user has dismissed stay hidden
                Set<String> dismissed = PreferenceUtilities.getUserDismissedUpdates(loadHost);
                List<UpdateEntry> shown = new ArrayList<>();
                for (UpdateEntry entry : feed.getEntries()) {
                    if (!dismissed.contains(entry.getId())) {
                        shown.add(entry);
                    }
                }
                // Position 0 holds the entries and 1 the updates; onPostExecute casts by these
                // positions, so the order must stay the same.
                return new Object[] {entries, shown};
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object[] result) {
                // Drops the result when the view is gone or a different host was set after this
                // load started, so stale data never replaces newer data.
                if (adapter == null || loadHost != host) {
                    return;
                }
                adapter.setItemEntries((List<ITMEntry>) result[0]);
                adapter.setUpdateEntries((List<UpdateEntry>) result[1]);
            }
        }.execute();
    }

    @Override
    public void onItemChanged(int position) {
        if (adapter != null) {
            adapter.notifyItemChangedAt(position);
        }
    }

    @Override
    public void onDataChanged() {
        // Redraws first with the data already held, then reloads from the host.
        if (adapter != null && host != null) {
            adapter.notifyDataSetChanged();
            load();
        }
    }

    /**
     * The important entries have changed (added, removed or moved).
     */
    @Override
    public void update(Observable observable, Object data) {
        // Other observables are ignored, and a detached fragment has no activity to post to; the
        // entries are read on the reporting thread and handed to the adapter on the UI thread.
        if (adapter != null && observable instanceof ItmEntryCache && getActivity() != null) {
            final List<ITMEntry> entries = ((ItmEntryCache) observable).getCachedEntries();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setItemEntries(entries);
                }
            });
        }
    }
}
