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
 * read and written in the form the field is made with (an ISO 8601 date-time in UTC by default).
 */
public class DateTimePickerView extends LinearLayout implements DatePickerDialog.OnDateSetListener {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private final DateFormat valueFormat;
    private final boolean startOfDay;
    private final TextView dateText;
    private Calendar calendar;

    /**
     * A date-time field whose value is an ISO 8601 date-time in UTC.
     *
     * @param value the current value; null or unreadable means no date chosen yet
     */
    public DateTimePickerView(Context context, String value) {
        this(context, false, utcFormat());
        calendar = parse(value);
        showDate();
    }

    /**
     * @param dateOnly whether the value is a date without a time of day (the time is then left at
     *        the start of the day)
     * @param valueFormat the form of the value that getDateString gives
     */
    public DateTimePickerView(Context context, boolean dateOnly, DateFormat valueFormat) {
        super(context);
        this.valueFormat = valueFormat;
        this.startOfDay = dateOnly;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.date_time_picker, this, true);
        dateText = (TextView) findViewById(R.id.dateText);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar shown = calendar != null ? calendar : Calendar.getInstance();
                new DatePickerDialog(getContext(), DateTimePickerView.this, shown.get(Calendar.YEAR),
                        shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private static DateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private Calendar parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            Calendar parsed = Calendar.getInstance();
            parsed.setTime(valueFormat.parse(value));
            return parsed;
        } catch (ParseException e) {
            return null;
        }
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
        if (startOfDay) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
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

    /** The chosen date in the value's form, or "" when none is chosen. */
    public String getDateString() {
        return calendar == null ? "" : valueFormat.format(calendar.getTime());
    }

}
