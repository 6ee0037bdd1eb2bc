/*
 * Shows a dialog with one switch for each calendar source of the meetings card. Each switch writes
 * its preference as soon as it is toggled, so the OK button only closes the dialog. The
 * device-calendar switch can only be changed while the app may read calendars. When the dialog
 * goes away, the listener's onDataChanged is called so the action center reloads with the new
 * settings.
 */
package com.ibm.lotus.actioncenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ibm.lotus.actioncenter.interfaces.ActionListener;
import com.ibm.lotus.actioncenter.utilities.PreferenceUtilities;

import permission.support.util.PermissionUtilities;

/**
 * The settings drawer of the action center: which calendars the meetings card shows.
 */
public class SettingsDrawerFragment extends DialogFragment {

    /**
     * Kept only in this field, so after the system recreates the fragment it is null and
     * dismissing notifies no one.
     */
    private ActionListener listener;

    public static SettingsDrawerFragment newInstance(ActionListener listener) {
        SettingsDrawerFragment fragment = new SettingsDrawerFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        // Called every time the dialog is built, including when it is rebuilt after recreation.
        PreferenceUtilities.markSettingsOpened(context);

        // No parent is given because the dialog supplies the view's container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.settings_drawer, null);

        Switch verseSwitch = (Switch) view.findViewById(R.id.verseCalendarSwitch);
        // The stored state is set before the listener is attached, so this initial setChecked does
        // not write the preference again.
        verseSwitch.setChecked(PreferenceUtilities.isVerseCalendarEnabled(context));
        verseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceUtilities.enableVerseCalendar(context);
                } else {
                    PreferenceUtilities.disableVerseCalendar(context);
                }
            }
        });

        Switch deviceSwitch = (Switch) view.findViewById(R.id.deviceCalendarSwitch);
        // the device calendars can only be shown with the permission to read them
        deviceSwitch.setEnabled(PermissionUtilities.hasPermission(context, "android.permission.READ_CALENDAR"));
        deviceSwitch.setChecked(PreferenceUtilities.isDeviceCalendarEnabled(context));
        deviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceUtilities.enableDeviceCalendar(context);
                } else {
                    PreferenceUtilities.disableDeviceCalendar(context);
                }
            }
        });

        // OK has no listener; it only closes the dialog, because the switches have already saved
        // their state.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.settings_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on any dismissal (OK, back or tapping outside), so the action center reloads even
        // when nothing was toggled.
        if (listener != null) {
            listener.onDataChanged();
        }
    }
}
