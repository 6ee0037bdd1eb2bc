/*
 * Lets the user pick the time of day for an all-day event's alarm. newInstance packs the event's
 * URI, start time and current alarm time into the arguments, and onCreateDialog seeds a time
 * picker from them. OK writes the new time to the event row through the content resolver,
 * optionally stores the hour and minute in ServerConfig, then starts EventAlarmService for that
 * event URI.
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
import android.widget.TimePicker;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.events.AlarmUtils;
import com.ibm.lotus.connections.mobile.communities.events.EventAlarmService;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * EventAlarmDialog provides a dialog which allows for choosing the alarm time
 * of an all-day event
 *
 */
public class EventAlarmDialog extends ForwardingDialogFragment {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 0000-A00, Copyright Example Company 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company.";

    /**
     * Creates the dialog for the given event.
     * 
     * @return EventAlarmDialog instance
     */
    public static EventAlarmDialog newInstance(Event event) {
	EventAlarmDialog fragment = new EventAlarmDialog();
	Bundle args = new Bundle();
	// Only the URI string and two longs go into the arguments, so the dialog works from them
	// rather than from the Event object.
	args.putString("extraEventUri", CommunitiesProvider.getEventUri(event.getCommunityUuid(), event.getId()).toString());
	args.putLong("extraEventStartTime", event.getStartDateAsDate().getTime());
	Date alarmDate = event.getAppAlarmAllDayTimeAsDate();
	// 0 is stored when the event has no all-day alarm time yet.
	args.putLong("extraEventAlarmDate", alarmDate == null ? 0 : alarmDate.getTime());

	fragment.setArguments(args);
	return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	View view = View.inflate(getActivity(), R.layout.event_all_day_alarm_dialog, null);

	// use previously set alarm time if there is one, otherwise 7am
	TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
	// A null Calendar from AlarmUtils.getCalendar is what selects the fallback; only the hour and
	// minute of a returned Calendar are used.
	Calendar cal = AlarmUtils.getCalendar(getArguments().getLong("extraEventAlarmDate"));
	timePicker.setCurrentHour(cal == null ? 7 : cal.get(Calendar.HOUR_OF_DAY));
	timePicker.setCurrentMinute(cal == null ? 0 : cal.get(Calendar.MINUTE));

	builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		// The picker is looked up again through the shown dialog, not through the view captured
		// when the dialog was built.
		Dialog d = getDialog();
		TimePicker timePicker = (TimePicker) d.findViewById(R.id.timePicker);
                int h = timePicker.getCurrentHour();
                int m = timePicker.getCurrentMinute();
		// AlarmUtils.setTimeOfDay combines the event start timestamp with the picked hour and
		// minute; picking 8:30 passes h=8 and m=30.
		long alarmTime = AlarmUtils.setTimeOfDay(getArguments().getLong("extraEventStartTime"),
	                h, m);
		ContentValues cv = new ContentValues();
		cv.put("APPALARMALLDAYTIME", alarmTime);
		// Both notification columns are written as null in the same update as the new alarm time.
		cv.put("APPALARMNOTIFIED", (Boolean)null);
		cv.put("APPALARMNOTIFYCLEARED", (Boolean)null);
		d.getContext().getContentResolver().update(Uri.parse(getArguments().getString("extraEventUri")), cv, null, null);

		CheckBox setNextYear = (CheckBox) d.findViewById(R.id.setDefaultAlarmTime);
		
		// if checked, save the chosen time as the default all-day alarm time
			if (setNextYear.isChecked()) {
				ServerConfig.getCurrentInstance().setAllDayAlarmTime(h, m);
			}
		// operation flag for the alarm service
		int flag = setNextYear.isChecked() ? 4 : 16;
		// The flag is 4 when the checkbox is checked and 16 otherwise; the service gets the same
		// event URI that was just updated.
		Intent intent = EventAlarmService.createIntent(getActivity(), flag);
                intent.setData(Uri.parse(getArguments().getString("extraEventUri")));
                getActivity().startService(intent);
	    }
	});

	builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int id) {
		// Cancel only closes the dialog; nothing is written and no service starts.
		dialog.cancel();
	    }
	});

	AlertDialog dialog = builder.create();
	// The layout is attached with zero spacing on all four sides.
	dialog.setView(view, 0,0,0,0);
	return dialog;
    }
}
