/*
 * Shows a strip of important entries above an activity stream and switches the stream its host
 * shows when one is picked. Loaded entries pass through showItems into ItmBarAdapter, which places
 * them between an add header and, when any remain, an order header, and which picks the starting
 * stream through openEntry or openUriForItems. Both of those set selectedId and hand a URI to the
 * parent ItmHostFragment through setUri; selectedId survives recreation and stops the adapter from
 * choosing again. Tapping a header starts the add or order activity, and tapping an entry goes
 * through toggleSelection.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.itm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.actioncenter.ItmEntriesLoader;
import com.ibm.lotus.actioncenter.models.ITMEntry;
import com.ibm.lotus.actioncenter.models.MetaDataEntry;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.coachmarks.CoachMark;
import com.ibm.lotus.connections.mobile.coachmarks.CoachMarkFragmentActivity;
import com.ibm.lotus.connections.mobile.coachmarks.CoachmarkManager;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamsNavigator;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class ItmBarFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<ITMEntry>> {

    /**
     * Parent fragment, cast in onCreateView; the bar asks it for URIs and the metric flag and
     * reports visibility changes to it.
     */
    private ItmHostFragment host;
    private ViewGroup rootView;
    private RecyclerView recyclerView;
    private ItmBarAdapter adapter;
    /**
     * Id of the selected entry, or null when the host shows the argument URI or all items; saved
     * across recreation.
     */
    private String selectedId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.activitystream_itm_bar, container, false);
        host = (ItmHostFragment) this.getParentFragment();
        if (savedInstanceState != null) {
            selectedId = savedInstanceState.getString("selectedUid", null);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("selectedUid", selectedId);
    }

    @Override
    public void onStart() {
        super.onStart();
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<ITMEntry>> onCreateLoader(int id, Bundle args) {
        return new ItmEntriesLoader(getContext(), ServerConfig.getCurrentInstance().getItmCache());
    }

    @Override
    public void onLoadFinished(Loader<List<ITMEntry>> loader, List<ITMEntry> data) {
        showItems(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<List<ITMEntry>> loader) {
    }


    /**
     * Builds a new adapter for every load, so selection markers come only from selectedId;
     * building the adapter may already switch the host's URI.
     */
    public void showItems(Loader<List<ITMEntry>> loader, List<ITMEntry> data) {
        adapter = new ItmBarAdapter(data);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.itmbar);
        recyclerView.setAdapter(adapter);

        // the adapter always contains the 'add' header
        boolean emptyList = adapter.getItemCount() <= 1;
        // Example: two usable entries give four rows (add header, two entries, order header), so
        // the list does not count as empty.
        host.onVisibilityChanged(rootView, emptyList);
        rootView.findViewById(R.id.itmempty).setVisibility(emptyList ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the selection and lets the host pick the URI for the whole row list, header rows
     * included.
     */
    private void openUriForItems(List<ITMEntry> items) {
        selectedId = null;
        host.setUri(host.getUriForItems(items));
    }

    /**
     * A null entry, or one without an id, falls back to the host's argument URI. Community entries
     * open a page URI built from the exId, and other types open the stream URI from buildUri.
     */
    private void openEntry(ITMEntry entry) {
        Uri uri;
        if (entry == null || entry.getId() == null) {
            selectedId = null;
            uri = host.getArgumentUri();
        } else {
            selectedId = entry.getId();
            ActivityStreamsNavigator nav = ActivityStreamsNavigator.getInstance();
            if ("community".equals(entry.getType())) {
                uri = nav.buildPageUri(entry.getMetadata().getExId());
            } else {
                uri = nav.buildUri(entry.getMetadata().getExId());
            }
        }
        host.setUri(uri);
    }


    /**
     * Rows are the add header at index 0, then the entries that have metadata and an exId, then
     * the order header when at least one entry passed.
     */
    private class ItmBarAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private List<ITMEntry> items = new ArrayList<>();
        private ItmBarViewHolder selectedHolder;

        private ItmBarAdapter(List<ITMEntry> allItems) {
            ITMEntry addHeader = new ITMEntry();
            addHeader.setType("addHeader");
            items.add(addHeader);
            if (allItems != null) {
                for (ITMEntry entry : allItems) {
                    MetaDataEntry md = entry.getMetadata();
                    if (md != null && md.getExId() != null) {
                        items.add(entry);
                    }
                }
                // More than one row means at least one real entry. With nothing selected yet, a
                // true metric flag opens the combined URI, and a false one selects the entry at
                // index 1.
                if (items.size() > 1) {
                    ITMEntry orderHeader = new ITMEntry();
                    orderHeader.setType("orderHeader");
                    items.add(orderHeader);
                    if (selectedId == null) {
                        if (host.getMetricName()) {
                            openUriForItems(items);
                        } else {
                            openEntry(items.get(1)); // select first important item
                        }
                    }
                } else {
                    openEntry(null); // only 'add' item is added
                }
            } else {
                openEntry(null); // nothing is added
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItmBarViewHolder) holder, position);
        }

        public ItmBarViewHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.activitystream_itm_item, parent, false);
            return new ItmBarViewHolder(view);
        }

        /**
         * A recycled holder may have been the selected one for another position, so the marker
         * reference is dropped and taken back only if this entry's id matches selectedId. The
         * holder goes in the row's tag for onClick.
         */
        public void bindItemHolder(ItmBarViewHolder holder, int position) {
            if (holder == selectedHolder) {
                selectedHolder = null;
            }
            ITMEntry entry = items.get(position);
            boolean selected = selectedId != null && selectedId.equals(entry.getId());
            holder.bind(entry, selected);
            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(this);
            if (selected) {
                selectedHolder = holder;
            }
        }

        @Override
        public void onClick(View view) {
            ItmBarViewHolder holder = (ItmBarViewHolder) view.getTag();
            if ("addHeader".equals(holder.entry.getType())) {
                Intent intent = new Intent(view.getContext(), ITMAddActivity.class);
                view.getContext().startActivity(intent);
            } else if ("orderHeader".equals(holder.entry.getType())) {
                Intent intent = new Intent(view.getContext(), ITMOrderActivity.class);
                view.getContext().startActivity(intent);
            } else {
                toggleSelection(holder);
            }
        }

        /**
         * With the metric flag false, tapping the selected entry does nothing; with it true, the
         * same tap clears the marker and opens the combined URI. Tapping any other entry moves the
         * marker there and opens that entry's stream.
         */
        private void toggleSelection(ItmBarViewHolder holder) {
            if (!host.getMetricName() && selectedHolder == holder) {
                return; // clicked current selected item
            }
            if (selectedHolder != null) {
                selectedHolder.selectedIcon.setVisibility(View.GONE);
                if (holder == selectedHolder) {
                    selectedHolder = null;
                    openUriForItems(items);
                    return;
                }
            }
            selectedHolder = holder;
            selectedHolder.selectedIcon.setVisibility(View.VISIBLE);
            openEntry(selectedHolder.entry);
        }
    }

    /**
     * Row view for entries and headers alike; bind stores the entry so a click knows what was
     * tapped.
     */
    private static class ItmBarViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private ImageView selectedIcon;
        private TextView title;
        private ITMEntry entry;

        public ItmBarViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.image);
            title = (TextView) v.findViewById(R.id.name);
            selectedIcon = (ImageView) v.findViewById(R.id.selected);
        }

        /**
         * Header rows get fixed icons and content descriptions; community and people entries load
         * theirs from the exId.
         */
        public void bind(ITMEntry item, boolean selected) {
            if ("community".equals(item.getType())) {
                CommunityUtils.loadImage(icon, item.getMetadata().getExId(), null, false);
            } else if ("people".equals(item.getType())) {
                ProfileHelper.loadProfilePhoto(icon, item.getMetadata().getExId(), false);
            } else if ("orderHeader".equals(item.getType())) {
                icon.setImageResource(R.drawable.itm_overflow);
                icon.setContentDescription(itemView.getContext().getString(R.string.more));
            } else if ("addHeader".equals(item.getType())) {
                icon.setImageResource(R.drawable.itm_add);
                icon.setContentDescription(itemView.getContext().getString(R.string.add));
            }
            selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            title.setText(item.getName());
            entry = item;
        }
    }

    /**
     * Runs only when the bar holds a real entry and a coach mark manager exists. If the mark has
     * not been shown yet, it scrolls to the last row, the order header, and hands the mark to the
     * activity, which must be a CoachMarkFragmentActivity.
     */
    public void showCoachMark() {
        if (adapter != null && adapter.getItemCount() > 1 && CoachmarkManager.getInstance() != null) {
            CoachMark coachMark = CoachmarkManager.getInstance().getCoachmark(CoachmarkManager.KEY_ACTIVITY_STREAM_MORE);
            if (!coachMark.isDisplayed()) {
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                ArrayList<CoachMark> coachMarks = new ArrayList<>(1);
                coachMarks.add(coachMark);
                ((CoachMarkFragmentActivity) getActivity()).setCoachMarks(coachMarks);
            }
        }
    }
}
