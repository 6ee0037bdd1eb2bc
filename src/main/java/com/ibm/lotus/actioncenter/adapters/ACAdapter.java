/*
 * Drives the action center list as eight logical rows followed by one row per update entry. The
 * logical rows are header, important entries, divider, meetings or calendar setup, divider, action
 * counts, updates header and updates banner. When the adapter is attached, feature checks can hide
 * logical rows 3 and 5. getDisplayPosition maps an adapter position to its logical row,
 * getItemViewType turns that row into a view type, createHolder inflates the matching holder, and
 * bindViewHolder passes it to a utility binder with the host, fragment manager and listener.
 * Dismissing the banner, one entry or all entries updates the data and shows an undo snackbar;
 * showing it persists the dismissal, and its action reinserts the entries.
 */
package com.ibm.lotus.actioncenter.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.actioncenter.ActionCenterFeatures;
import com.ibm.lotus.actioncenter.AppResources;
import com.ibm.lotus.actioncenter.interfaces.ActionCenterHost;
import com.ibm.lotus.actioncenter.interfaces.ActionListener;
import com.ibm.lotus.actioncenter.viewholders.BaseViewHolder;
import com.ibm.lotus.actioncenter.viewholders.DismissibleUpdateViewHolder;
import com.ibm.lotus.actioncenter.viewholders.DividerViewHolder;
import com.ibm.lotus.actioncenter.viewholders.HeaderViewHolder;
import com.ibm.lotus.actioncenter.viewholders.ImportantViewHolder;
import com.ibm.lotus.actioncenter.viewholders.MeetingsViewHolder;
import com.ibm.lotus.actioncenter.viewholders.NeedsActionViewHolder;
import com.ibm.lotus.actioncenter.viewholders.SetupCalendarViewHolder;
import com.ibm.lotus.actioncenter.viewholders.UpdateItemViewHolder;
import com.ibm.lotus.actioncenter.viewholders.UpdatesHeaderViewHolder;
import com.ibm.lotus.actioncenter.models.ITMEntry;
import com.ibm.lotus.actioncenter.models.UpdateEntry;
import com.ibm.lotus.actioncenter.utilities.ActionCenterHelper;
import com.ibm.lotus.actioncenter.utilities.ActivityStreamBinder;
import com.ibm.lotus.actioncenter.utilities.CalendarEventUtilities;
import com.ibm.lotus.actioncenter.utilities.EntryActions;
import com.ibm.lotus.actioncenter.utilities.GreetingUtilities;
import com.ibm.lotus.actioncenter.utilities.LocaleResources;
import com.ibm.lotus.actioncenter.utilities.PreferenceUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class ACAdapter extends RecyclerView.Adapter {
    /**
     * Passed to the greeting, important-entry and setup-calendar binders.
     */
    private FragmentManager fragmentManager;
    /**
     * Null until setItemEntries is called; handed as-is to EntryActions.bindEntryList for the
     * important row.
     */
    private List<ITMEntry> itemEntries;
    /**
     * Holds the caller's list itself (setUpdateEntries does not copy it), so dismiss and undo edit
     * that same list in place.
     */
    private List<UpdateEntry> updateEntries;
    private ActionCenterHost host;
    /**
     * Logical row indices (0 to 7) that are not shown; a TreeSet, so iteration is ascending, which
     * getDisplayPosition needs, and headSet can count hidden rows below a row.
     */
    private TreeSet<Integer> hiddenPositions;

    /**
     * Set on attach and cleared on detach; getItemViewType reads the context through it for row 3,
     * and dismissAllUpdates does nothing while it is empty.
     */
    private WeakReference<RecyclerView> recyclerRef;
    /**
     * Binders receive listener.get(), which is null once the listener has been collected.
     */
    private WeakReference<ActionListener> listener;

    public ACAdapter(FragmentManager fragmentManager, ActionListener listener) {
        this.fragmentManager = fragmentManager;
        this.updateEntries = new ArrayList<>();
        this.hiddenPositions = new TreeSet<>();
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Only adds rows and never removes them. Row 5 is hidden when section 2 is disabled.
     */
    private void updateHiddenPositions(Context c) {
        if (!ActionCenterFeatures.isSectionEnabled(c, 2)) {
            this.hiddenPositions.add(5);
        }
        // Hide the meetings row when neither of the two sections is enabled
        if (!ActionCenterFeatures.isSectionEnabled(c, 22) &&
                !ActionCenterFeatures.isSectionEnabled(c, 8)) {
            this.hiddenPositions.add(3);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Hidden rows need a context, so they are known only once the adapter is attached;
        // getItemCount and every position mapping depend on them.
        updateHiddenPositions(recyclerView.getContext());
        recyclerRef = new WeakReference<>(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerRef.clear();
    }

    /**
     * Turns a logical row index into an adapter position by subtracting the hidden rows strictly
     * below it. For example, with hidden {3,5}, logical row 6 becomes 6 - 2 = 4. If the given row
     * is itself hidden, the result is the next visible row.
     */
    public void notifyItemChangedAt(int position) {
        notifyItemChanged(position - hiddenPositions.headSet(position).size());
    }

    /**
     * Builds a holder for a view type produced by getItemViewType; returns null for any type not
     * listed.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;

        switch (viewType) {
            case 0:
                v = inflater.inflate(AppResources.ResourceLayouts.action_header, parent, false);
                viewHolder = new HeaderViewHolder(v);
                break;
            case 1:
                v = inflater.inflate(AppResources.ResourceLayouts.action_important, parent, false);
                viewHolder = new ImportantViewHolder(v);
                break;
            // Types 2 and 4 are the two divider rows around the meetings row.
            case 2:
            case 4:
                v = inflater.inflate(AppResources.ResourceLayouts.divider, parent, false);
                viewHolder = new DividerViewHolder(v);
                break;
            case 3:
                v = inflater.inflate(AppResources.ResourceLayouts.action_meetings, parent, false);
                viewHolder = new MeetingsViewHolder(v);
                break;
            case 5:
                v = inflater.inflate(AppResources.ResourceLayouts.action_needs_action, parent, false);
                viewHolder = new NeedsActionViewHolder(v);
                break;
            case 6:
                v = inflater.inflate(AppResources.ResourceLayouts.action_updates_header, parent, false);
                viewHolder = new UpdatesHeaderViewHolder(v);
                break;
            case 7:
                v = inflater.inflate(AppResources.ResourceLayouts.action_update_item, parent, false);
                viewHolder = new UpdateItemViewHolder(v);
                break;
            // Shares the layout of type 7 but uses DismissibleUpdateViewHolder, which
            // dismissHolder treats as one removable entry.
            case 10:
                v = inflater.inflate(AppResources.ResourceLayouts.action_update_item, parent, false);
                viewHolder = new DismissibleUpdateViewHolder(v);
                break;
            case 11:
                v = inflater.inflate(AppResources.ResourceLayouts.setup_calendar, parent, false);
                viewHolder = new SetupCalendarViewHolder(v);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {

        int viewType = 0;
        // Maps the adapter position to its logical row first; any logical row of 8 or more is an
        // update entry and falls to type 10.
        int newPosition = getDisplayPosition(position);

        switch (newPosition) {
            case 0:
                viewType = 0;
                break;
            case 1:
                viewType = 1;
                break;
            case 2:
                viewType = 2;
                break;
            case 3:
                // Chooses meetings (3) once settings have been opened and calendar setup (11)
                // otherwise; the adapter must be attached, because the context is read through
                // recyclerRef.
                boolean settingsOpened = PreferenceUtilities.hasSettingsBeenOpened(recyclerRef.get().getContext());
                if (settingsOpened) {
                    viewType = 3;
                } else {
                    viewType = 11;
                }
                break;
            case 4:
                viewType = 4;
                break;
            case 5:
                viewType = 5;
                break;
            case 6:
                viewType = 6;
                break;
            case 7:
                viewType = 7;
                break;
            default:
                viewType = 10;
                break;
        }

        return viewType;
    }

    /**
     * Walks the hidden rows in ascending order and steps past each one at or before the row
     * reached so far. For example, with hidden {3,5}, position 3 becomes 4, and position 4 becomes
     * 5 and then 6.
     */
    private int getDisplayPosition(int position) {
        int newPosition = position;

        // Skip each hidden row at or before the row reached so far, in ascending order.
        for (Integer hidden : hiddenPositions) {
            if (hidden <= newPosition) {
                newPosition += 1;
            }
        }
        return newPosition;
    }

    /**
     * Dispatches on the holder class; position is the adapter position, not the logical row.
     */
    public void bindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            GreetingUtilities.bindGreetingCard(fragmentManager, (HeaderViewHolder)holder, host, listener.get());
        } else if (holder instanceof ImportantViewHolder) {
            EntryActions.bindEntryList((ImportantViewHolder)holder, fragmentManager, host, itemEntries);
        } else if (holder instanceof MeetingsViewHolder) {
            CalendarEventUtilities.updateCalendarCards((MeetingsViewHolder)holder, host);
        } else if (holder instanceof SetupCalendarViewHolder) {
            CalendarEventUtilities.setupHeaderClick((SetupCalendarViewHolder) holder, fragmentManager, listener.get());
        } else if (holder instanceof NeedsActionViewHolder) {
            ActionCenterHelper.bindActionCounts((NeedsActionViewHolder) holder, host);
        } else if (holder instanceof UpdatesHeaderViewHolder) {
            ActivityStreamBinder.bindMoreUpdates((UpdatesHeaderViewHolder) holder, this, isUpdatesEmpty());
        } else if (holder instanceof UpdateItemViewHolder) {
            ActivityStreamBinder.bindUnreadHeader((UpdateItemViewHolder) holder, host, isUpdatesEmpty());
        } else if (holder instanceof DismissibleUpdateViewHolder) {
            // Entries start right after the fixed rows. For example, with only row 5 hidden there
            // are 7 fixed rows, so adapter position 7 reads entry 0.
            ActivityStreamBinder.bindUpdateEntry((DismissibleUpdateViewHolder) holder, updateEntries.get(position - getFixedRowCount()), host);
        } else if (holder instanceof DividerViewHolder) {

            // Dividers have nothing to bind.
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        // For example, with both rows hidden and 4 entries, the count is 6 + 4 = 10.
        int count = getFixedRowCount() +
                // Update Entries
                (updateEntries == null ? 0 : updateEntries.size());

        return count;
    }

    /**
     * Any other holder type is ignored.
     */
    public void dismissHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof UpdateItemViewHolder) {
            dismissUpdatesBanner((UpdateItemViewHolder) holder);

        } else if (holder instanceof DismissibleUpdateViewHolder) {
            dismissUpdateEntry((DismissibleUpdateViewHolder) holder);
        }
    }

    /**
     * Marks the update banner as dismissed and refreshes its row.
     * @param holder view holder
     */
    private void dismissUpdatesBanner(UpdateItemViewHolder holder) {
        PreferenceUtilities.markMailDismissedOrClicked(host);
        notifyItemChanged(holder.getAdapterPosition());
    }

    private void dismissUpdateEntry(final DismissibleUpdateViewHolder holder) {
        // Adapter position minus fixed rows gives the list index; setPos stores it so undo can put
        // the entry back at the same index.
        final int position = holder.getAdapterPosition() - getFixedRowCount();
        final UpdateEntry updateEntry = updateEntries.remove(position);
        updateEntry.setPos(position);
        notifyDataSetChanged();

        // Showing the snackbar persists the dismissal through SnackbarEntryCallback; its action
        // runs ViewEntryCallback to restore the entry.
        showUndoSnackbar(holder.getRootView(), AppResources.ResourceStrings.update_dismissed,
                new ViewEntryCallback(updateEntry),
                new SnackbarEntryCallback(updateEntry));
    }

    /**
     * The snackbar lasts LENGTH_LONG; LocaleResources picks which of the two undo string ids
     * becomes the action label.
     */
    private void showUndoSnackbar(View v, int messageId, View.OnClickListener listener, Snackbar.Callback callback) {
        Snackbar.make(v, messageId, Snackbar.LENGTH_LONG)
                .setAction(
                        LocaleResources.selectLocalizedResId(AppResources.ResourceStrings.undo_lower, AppResources.ResourceStrings.undo_upper),
                        listener)
                .setCallback(callback)
                .show();
    }

    /**
     * Every row is refreshed because most binders read the host.
     */
    public void setHost(ActionCenterHost host) {
        this.host = host;
        notifyDataSetChanged();
    }

    /**
     * Removes all UpdateEntries from the list and shows a snackbar to undo it.
     */
    public void dismissAllUpdates() {
        // If the RecyclerView has been detached or collected, nothing is removed and no snackbar
        // appears.
        if (recyclerRef.get() != null) {
            final RecyclerView recyclerView = recyclerRef.get();

            // Removing items in descending order because ArrayList removes the elements and shifts the entries upwards
            recyclerView.getItemAnimator().setRemoveDuration(1000);
            final UpdateEntry[] dismissedEntries = new UpdateEntry[updateEntries.size()];
            // For example, with entries A, B, C the loop removes index 2, then 1, then 0. Each
            // index still matches the original position, so setPos and dismissedEntries keep the
            // original order, and each removal is reported at i plus the fixed row count.
            for (int i = updateEntries.size() - 1; i >= 0; i--) {
                UpdateEntry entry = updateEntries.remove(i);
                entry.setPos(i);
                dismissedEntries[i] = entry;
                notifyItemRemoved(i + getFixedRowCount());
            }

            // Refresh the whole list once the remove animation has finished
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            }, recyclerView.getItemAnimator().getRemoveDuration());

            // Show an Undo snackbar to undo the dismiss
            showUndoSnackbar(recyclerRef.get(), AppResources.ResourceStrings.updates_dismissed,
                    new ViewEntryCallback(dismissedEntries),
                    new SnackbarEntryCallback(dismissedEntries));
        }
    }

    /**
     * A null list is allowed here; getItemCount and isUpdatesEmpty treat it as empty.
     */
    public void setUpdateEntries(List<UpdateEntry> updateEntries) {
        this.updateEntries = updateEntries;
        notifyDataSetChanged();
        notifyItemChanged(getItemCount());
    }

    public void setItemEntries(List<ITMEntry> itemEntries) {
        this.itemEntries = itemEntries;
        notifyDataSetChanged();
    }

    /**
     * The offset between adapter positions and update-list indices: 8 with nothing hidden, 6 with
     * both rows hidden.
     */
    private int getFixedRowCount() {
        return 8 - hiddenPositions.size();
    }

    /**
     * Passed to the updates-header and banner binders.
     */
    public boolean isUpdatesEmpty() {
        return (updateEntries == null || updateEntries.size() == 0);
    }

    @Keep
    class ViewEntryCallback implements View.OnClickListener {
        private UpdateEntry[] mItemsToRemove;

        private ViewEntryCallback() {}

        public ViewEntryCallback(UpdateEntry... item) {
            this.mItemsToRemove = item;
        }

        @Override
        public void onClick(View v) {
            // Restores the preference first, then reinserts the entries in array order at their
            // stored indices. For example, A at 0, B at 1 and C at 2 rebuild A, B, C. List.add
            // throws IndexOutOfBoundsException if a stored index exceeds the list's current size.
            PreferenceUtilities.restoreUpdates(host, mItemsToRemove);
            for (UpdateEntry itr : mItemsToRemove) {
                updateEntries.add(itr.getPos(), itr);
            }
            notifyDataSetChanged();
        }
    }

    @Keep
    class SnackbarEntryCallback extends Snackbar.Callback {
        private UpdateEntry[] mItemsToRemove;

        private SnackbarEntryCallback() {}

        public SnackbarEntryCallback(UpdateEntry... item) {
            this.mItemsToRemove = item;
        }

        @Override
        public void onShown(Snackbar snackbar) {
            PreferenceUtilities.dismissUpdates(host, mItemsToRemove);
        }
    }

}
