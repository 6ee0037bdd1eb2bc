/*
 * Shows a dialog listing the actions for one important entry. newInstance puts the entry into the
 * fragment arguments and sets the host field directly. When the dialog is built, onCreateDialog
 * recovers a missing host from an OrientMeFragment in the same fragment manager, asks EntryActions
 * for the entry's actions, and renders each one with its icon and text. Tapping a row runs that
 * action's own click listener, so the dialog itself holds no per-action logic.
 */
package com.ibm.lotus.actioncenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.actioncenter.interfaces.ActionCenterHost;
import com.ibm.lotus.actioncenter.models.ActionItem;
import com.ibm.lotus.actioncenter.models.ITMEntry;
import com.ibm.lotus.actioncenter.utilities.EntryActions;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer of actions for an important person or community: chat, call, email, profile, or the
 * community actions.
 */
public class ActionDrawerFragment extends DialogFragment {

    /**
     * Key under which the entry is parcelled into the arguments, which the system keeps when it
     * recreates the fragment.
     */
    private static final String ARG_ENTRY = "entry";

    /**
     * Held only in this field, not in the arguments, so it is null after the system recreates the
     * fragment until onCreateDialog looks it up.
     */
    private ActionCenterHost host;

    public static ActionDrawerFragment newInstance(ITMEntry entry, ActionCenterHost host) {
        ActionDrawerFragment fragment = new ActionDrawerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ENTRY, entry);
        fragment.setArguments(args);
        fragment.host = host;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        // Recreated by the system, the drawer takes the host of the action center beside it.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            // The null check keeps a host passed to newInstance, and stops the search at the first
            // OrientMeFragment that returns a non-null host.
            if (host == null && fragment instanceof OrientMeFragment) {
                host = ((OrientMeFragment) fragment).getActionCenterContext();
            }
        }
        ITMEntry entry = getArguments().getParcelable(ARG_ENTRY);
        List<ActionItem> found = EntryActions.getActions(context, entry, host);
        // A null result from getActions becomes an empty list, so the adapter and the click
        // handler always get a list; the dialog then shows only its title.
        final List<ActionItem> actions = found != null ? found : new ArrayList<ActionItem>();

        ArrayAdapter<ActionItem> adapter = new ArrayAdapter<ActionItem>(context, R.layout.action_drawer_item, actions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list view offers one, and inflates a new row
                // only otherwise.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.action_drawer_item, parent, false);
                ActionItem item = getItem(position);
                ((ImageView) view.findViewById(R.id.actionIcon)).setImageResource(item.getIconResId());
                ((TextView) view.findViewById(R.id.actionText)).setText(item.getTextResId());
                return view;
            }
        };

        return new AlertDialog.Builder(context)
                .setTitle(entry.getName())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the clicked row's position, and the adapter shows the same
                        // list, so it indexes the matching action; the dialog's ListView is passed
                        // as the clicked view.
                        actions.get(which).getClickListener().onClick(((AlertDialog) dialog).getListView());
                    }
                })
                .create();
    }
}
