/*
 * Builds display strings for events: a relative day label (today, yesterday, tomorrow or a date)
 * combined with either an all-day text or a start-to-end time range, plus a title with a fallback.
 * All strings come from resources through the application context, so these static methods need no
 * caller context.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.model.Text;
import com.pelrara.android.common.DateUtils2;
import com.pelrara.android.common.model.ModelObject;

import java.util.Date;

public class EventDisplayHelper {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 0000-A00, Copyright Example Company 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company.";
	public static CharSequence formatEventTime(Event event) {
		// special formatting for all day events
		if (event.getAllDayAsInteger() == 1) {
			return formatAllDayText(event.getStartDateAsDate());
		}
		// otherwise show the day and the time range
		return formatTimeRange(event);
	}
	private static CharSequence formatTimeRange(Event event) {
		Date start = event.getStartDateAsDate();
		Date end = event.getEndDateAsDate();
		// Without both a start and an end date it returns null, and callers get no time text.
		if (start != null && end != null) {
			final Context context = ConnectionsApplication.getAppContext();
			String day = formatRelativeDay(start.getTime());
			String time = DateUtils.formatDateRange(context, start.getTime(), end.getTime(),
					DateUtils.FORMAT_SHOW_TIME);
			// Repeating events use a separate format string that takes the same day and time
			// arguments.
			if (event.getRepeatsAsBoolean()) {
				return context.getString(R.string.event_time_format_repeats, day, time);
			}
			return context.getString(R.string.event_time_format, day, time);
		}
		return null;
	}

	private static CharSequence formatAllDayText(Date startDate) {
		final Context context = ConnectionsApplication.getAppContext();
		return context.getString(R.string.event_all_day, formatRelativeDay(startDate.getTime()));
	}

	private static String formatRelativeDay(long time) {
		final Context context = ConnectionsApplication.getAppContext();
		// today is the start of the current day in milliseconds; yesterday and tomorrow are the
		// 24-hour windows before it and after its end. If today starts at T, a time of T+30h falls
		// in [T+24h, T+48h) and is labeled tomorrow.
		long today = DateUtils2.startOfDay(System.currentTimeMillis());
		long tomorrow = today + DateUtils.DAY_IN_MILLIS;
		// Today is tested first with the platform's own check, so the windows below decide only
		// the other two labels.
		boolean isToday = DateUtils.isToday(time);
		boolean isYesterday = time >= today - DateUtils.DAY_IN_MILLIS && time < today;
		boolean isTomorrow = time >= tomorrow && time < tomorrow + DateUtils.DAY_IN_MILLIS;

		if (isToday) {
			return context.getString(R.string.today);
		} else if (isYesterday) {
			return context.getString(R.string.yesterday);
		} else if (isTomorrow) {
			return context.getString(R.string.tomorrow);
		}
		// Outside the three windows, only the date is shown, with no time.
		return DateUtils.formatDateRange(context, time, time, DateUtils.FORMAT_SHOW_DATE);
	}

	public static String getEventTitle(ModelObject object) {
		String eventTitle = null;
		if (object instanceof Event) {
			Text title = ((Event) object).getTitle();
			if (title != null) {
				eventTitle = title.getText();
			}
		}
		// The fallback applies when the object is not an Event, has no title, or its title text is
		// null or empty.
		if (TextUtils.isEmpty(eventTitle)) {
			eventTitle = ConnectionsApplication.getAppContext().getString(R.string.events);
		}
		return eventTitle;
	}
}
