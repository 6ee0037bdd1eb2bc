/*
 * Reads today's remaining meetings from the device calendar provider and binds them to the
 * meetings card. queryMeetings asks for non-all-day instances from a window before now through the
 * end of the day, keeps those still running or upcoming on calendars chosen for sync, and sorts
 * them by start. updateCalendarCards shows the first as the main meeting, the second as a conflict
 * when it starts before the first ends, and adds a countdown widget to the first start; with no
 * meetings it shows the free-schedule text. setupHeaderClick opens the settings drawer from the
 * setup card.
 */
package com.ibm.lotus.actioncenter.utilities;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.actioncenter.R;
import com.ibm.lotus.actioncenter.interfaces.ActionCenterHost;
import com.ibm.lotus.actioncenter.interfaces.ActionListener;
import com.ibm.lotus.actioncenter.viewholders.MeetingsViewHolder;
import com.ibm.lotus.actioncenter.viewholders.SetupCalendarViewHolder;
import com.ibm.lotus.actioncenter.views.MeetingsCountdownWidget;
import com.pelrara.android.common.integration.VerseUriBuilder;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import permission.support.util.PermissionUtilities;

/**
 * Binds the meetings card from the device calendars the user chose to sync.
 */
public class CalendarEventUtilities extends CommonUtilities {

    /**
     * queryMeetings reads the cursor by position (0 title, 1 begin, 2 end, 3 location, 4 calendar
     * id), so this order must not change.
     */
    private static final String[] INSTANCE_COLUMNS = {
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.CALENDAR_ID
    };

    /**
     * A meeting of the card.
     */
    static class Meeting {
        final String title;
        final long begin;
        final long end;
        final String location;

        Meeting(String title, long begin, long end, String location) {
            this.title = title;
            this.begin = begin;
            this.end = end;
            this.location = location;
        }
    }

    /**
     * Shows the next meeting of today (and a meeting that overlaps it), or that the schedule is
     * free.
     */
    public static void updateCalendarCards(MeetingsViewHolder holder, ActionCenterHost host) {
        final Context context = host.getContext();
        List<Meeting> meetings = queryMeetings(context, System.currentTimeMillis());

        // Hidden on every bind; nothing in this class shows it again.
        holder.getMeetingButtonLayout().setVisibility(View.GONE);
        holder.getFullCalendarText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the day view through launchOrPrompt, which offers to install the named app
                // when it is missing.
                Intent intent = new Intent(Intent.ACTION_VIEW, VerseUriBuilder.buildVerseUri("calendar", new Pair<String, String>("view", "day")));
                launchOrPrompt(v.getContext(), "com.pelrara.sync.traveler", intent);
            }
        });

        // An empty list also results when the device calendar is disabled, permission is missing
        // or the read failed; both containers are hidden and the widget removed so nothing from an
        // earlier bind remains.
        if (meetings.isEmpty()) {
            holder.getScheduleFreeText().setVisibility(View.VISIBLE);
            holder.getMainMeetingContainer().setVisibility(View.GONE);
            holder.getConflictMeetingContainer().setVisibility(View.GONE);
            holder.getWidgetContainer().removeAllViews();
            return;
        }

        holder.getScheduleFreeText().setVisibility(View.GONE);
        Meeting next = meetings.get(0);
        bindMeeting(holder.getMainMeetingContainer(), next);

        // Only the second meeting is checked, with a strict comparison: next 10:00 to 11:00 and a
        // second at 10:30 gives a conflict, a second at 11:00 does not.
        Meeting conflict = meetings.size() > 1 && meetings.get(1).begin < next.end ? meetings.get(1) : null;
        if (conflict != null) {
            bindMeeting(holder.getConflictMeetingContainer(), conflict);
        } else {
            holder.getConflictMeetingContainer().setVisibility(View.GONE);
        }

        // Cleared first so rebinding the same holder doesn't stack several countdown widgets.
        holder.getWidgetContainer().removeAllViews();
        MeetingsCountdownWidget widget = new MeetingsCountdownWidget(context);
        widget.setMeetingStartTime(next.begin);
        holder.getWidgetContainer().addView(widget);
    }

    /**
     * Sets the container visible because an earlier bind may have hidden it.
     */
    private static void bindMeeting(View container, Meeting meeting) {
        container.setVisibility(View.VISIBLE);
        ((TextView) container.findViewById(R.id.meetingTitle)).setText(meeting.title);
        ((TextView) container.findViewById(R.id.meetingTime)).setText(
                DateUtils.formatDateRange(container.getContext(), meeting.begin, meeting.end, DateUtils.FORMAT_SHOW_TIME));
        ((TextView) container.findViewById(R.id.meetingLocation)).setText(meeting.location);
    }

    /**
     * Meetings still running (started within the countdown widget's window) or starting later
     * today, from the calendars chosen for syncing, by start time.
     */
    static List<Meeting> queryMeetings(Context context, long now) {
        List<Meeting> meetings = new ArrayList<>();
        if (!PreferenceUtilities.isDeviceCalendarEnabled(context)
                || !PermissionUtilities.hasPermission(context, "android.permission.READ_CALENDAR")) {
            return meetings;
        }

        // The day ends at 23:59:59 local time; milliseconds are not reset and keep now's value.
        Calendar endOfDay = Calendar.getInstance();
        endOfDay.setTimeInMillis(now);
        endOfDay.set(Calendar.HOUR_OF_DAY, 23);
        endOfDay.set(Calendar.MINUTE, 59);
        endOfDay.set(Calendar.SECOND, 59);

        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the range start and end as path segments in this order; the
        // start reaches back by the widget's window so meetings already running are returned.
        ContentUris.appendId(builder, now - MeetingsCountdownWidget.ONGOING_WINDOW_MS);
        ContentUris.appendId(builder, endOfDay.getTimeInMillis());

        Cursor cursor = null;
        try {
            // All-day instances are excluded, and ascending start order makes index 0 the earliest
            // meeting.
            cursor = context.getContentResolver().query(builder.build(), INSTANCE_COLUMNS,
                    CalendarContract.Instances.ALL_DAY + " = ?", new String[] {"0"},
                    CalendarContract.Instances.BEGIN + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                long begin = cursor.getLong(1);
                // The provider returns instances overlapping the range, so this drops ones begun
                // before the window and ones already over: at 10:00 a meeting ending exactly at
                // 10:00 is skipped because end <= now.
                if (begin < now - MeetingsCountdownWidget.ONGOING_WINDOW_MS || cursor.getLong(2) <= now
                        || !PreferenceUtilities.isDeviceCalendarSyncId(context, cursor.getString(4))) {
                    continue;
                }
                meetings.add(new Meeting(cursor.getString(0), begin, cursor.getLong(2), cursor.getString(3)));
            }
        } catch (Exception e) {
            // no meetings are shown when the calendar can't be read
            AppLogger.logFineThrowable(e);
        } finally {
            // Closes the cursor on every path, including after an exception.
            if (cursor != null) cursor.close();
        }
        return meetings;
    }

    /**
     * Until the settings have been opened, the meetings card asks the user to set up the calendar;
     * a tap opens the settings drawer.
     */
    public static void setupHeaderClick(SetupCalendarViewHolder holder, final FragmentManager fragmentManager, final ActionListener listener) {
        // The listener is handed to the drawer so it hears when settings change.
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRightDrawer(fragmentManager, listener);
            }
        });
    }
}
