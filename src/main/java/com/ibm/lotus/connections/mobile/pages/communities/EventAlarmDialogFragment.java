/*
 * Shows a dialog for choosing how many minutes before a community event its alarm fires.
 * newInstance stores the event's URI and alarm period in the arguments, and falls back to the
 * server's default period when the event's period is 0. On OK the chosen period is written to the
 * event row and its notified flags are cleared. The choice can also be saved as the new default,
 * and then EventAlarmService is started for that event with validation flags.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.events.AlarmUtils;
import com.ibm.lotus.connections.mobile.communities.events.EventAlarmService;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

public class EventAlarmDialogFragment extends ForwardingDialogFragment {

    public static EventAlarmDialogFragment newInstance(Event event) {
        EventAlarmDialogFragment f = new EventAlarmDialogFragment();
        Bundle args = new Bundle();
        args.putString("extraEventUri", CommunitiesProvider.getEventUri(event.getCommunityUuid(), event.getId()).toString());
        int alarmTime = event.getAppAlarmPeriodAsInteger();
        // An event period of 0 is replaced by the configured default, so the dialog always opens
        // with a time selected.
        alarmTime = (alarmTime == 0) ? ServerConfig.getCurrentInstance().getEventAlarmDefaultTime() : alarmTime;
        args.putInt("extraEventAlarmPeriod", alarmTime);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both values come from the arguments that newInstance set, so the dialog can be rebuilt
        // after a configuration change.
        final int alarmMinutes = getArguments().getInt("extraEventAlarmPeriod");
        final String eventUri = getArguments().getString("extraEventUri");

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(R.string.alarm);

        // AlarmUtils maps the minute value to the id of a radio button in this layout, which is
        // then checked.
        View v = View.inflate(getActivity(), R.layout.event_alarm_dialog, null);

        ((RadioButton) v.findViewById(AlarmUtils.minutesToMenuId(alarmMinutes))).setChecked(true);

        adb.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the views through getDialog, because the inflated view is attached to the
                // dialog that the builder creates.
                Dialog d = getDialog();
                RadioGroup rg = (RadioGroup) d.findViewById(R.id.alarmGroup);
                int minutes = AlarmUtils.menuIdToMinutes(rg.getCheckedRadioButtonId());
                ContentValues cv = new ContentValues();
                cv.put("APPALARMPERIOD", minutes);
                // Clearing both flags to null lets the alarm fire again for the new period.
                cv.put("APPALARMNOTIFIED", (Boolean) null);
                cv.put("APPALARMNOTIFYCLEARED", (Boolean) null);
                d.getContext().getContentResolver().update(Uri.parse(eventUri), cv, null, null);
                CheckBox chkDefault = (CheckBox) d.findViewById(R.id.setDefaultAlarmTime);
                if (chkDefault.isChecked()) {
                    ServerConfig.getCurrentInstance().setEventAlarmDefaultTime(minutes);
                }
                int validateFlags = 0;
                // Uses flag 4 when the time was saved as the default, and 16 otherwise.
                validateFlags |= chkDefault.isChecked() ? 4 : 16;
                Intent intent = EventAlarmService.createIntent(getActivity(), validateFlags);
                intent.setData(Uri.parse(eventUri));
                getActivity().startService(intent);
            }
        });

        adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog d = adb.create();
        // Zero padding makes the inflated layout fill the dialog's content area.
        d.setView(v, 0, 0, 0, 0);

        return d;
    }
}
