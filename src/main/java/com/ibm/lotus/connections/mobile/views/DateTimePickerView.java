package com.ibm.lotus.connections.mobile.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A form field for a date: it shows the chosen date, opens a date picker when tapped, and holds
 * an error line (R.id.errorMessage) that forms show when a required date is missing. The value is
 * read and written as an ISO 8601 date-time in UTC, or a plain yyyy-MM-dd date for date-only
 * fields.
 */
public class DateTimePickerView extends LinearLayout implements DatePickerDialog.OnDateSetListener {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private final boolean dateOnly;
    private final TextView dateText;
    private Calendar calendar;

    public DateTimePickerView(Context context, String value) {
        this(context, false, value);
    }

    /**
     * @param dateOnly whether the value is a date without a time of day
     * @param value the current value; null or unreadable means no date chosen yet
     */
    public DateTimePickerView(Context context, boolean dateOnly, String value) {
        super(context);
        this.dateOnly = dateOnly;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.date_time_picker, this, true);
        dateText = (TextView) findViewById(R.id.dateText);
        calendar = parse(value);
        showDate();
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar shown = calendar != null ? calendar : Calendar.getInstance();
                new DatePickerDialog(getContext(), DateTimePickerView.this, shown.get(Calendar.YEAR),
                        shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private Calendar parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        for (String pattern : new String[] { DATE_TIME_PATTERN, DATE_PATTERN }) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            if (pattern == DATE_TIME_PATTERN) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                Calendar parsed = Calendar.getInstance();
                parsed.setTime(format.parse(value));
                return parsed;
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    private void showDate() {
        dateText.setText(calendar == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar.getTime()));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.set(year, month, dayOfMonth);
        findViewById(R.id.errorMessage).setVisibility(View.GONE);
        showDate();
    }

    /** The chosen date, or null when none is chosen. */
    public Calendar getCalendar() {
        return calendar;
    }

    public Date getDateFromCalendar() {
        return calendar == null ? null : calendar.getTime();
    }

    /** The chosen date as the server takes it, or "" when none is chosen. */
    public String getDateString() {
        if (calendar == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(dateOnly ? DATE_PATTERN : DATE_TIME_PATTERN, Locale.US);
        if (!dateOnly) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.format(calendar.getTime());
    }
}
