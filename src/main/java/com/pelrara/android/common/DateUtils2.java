/*
 * Builds date and time formats from the Android system settings and answers day-based questions
 * about millisecond timestamps. getDateTimeFormat joins the patterns of getDateFormat and
 * getTimeFormat. When a system format is not a SimpleDateFormat, it uses buildDatePattern or a 12-
 * or 24-hour pattern instead. startOfDay supplies both ends of the day difference in isWithinDays.
 */
package com.pelrara.android.common;

import android.content.Context;

import com.pelrara.android.common.logging.AppLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings({ "deprecation" })
public class DateUtils2 {
    private static HashMap<String, String> patterns = new HashMap<>();

    static{
        patterns.put("pl_PL", "dd.MM.yyyy");
    }
    public static DateFormat getTimeFormat(Context context) {
        return android.text.format.DateFormat.getTimeFormat(context);
    }

    public static DateFormat getDateFormat(Context context) {
        return android.text.format.DateFormat.getDateFormat(context);
    }

    public static DateFormat getDateTimeFormat(Context context) {
        DateFormat dateFormat = getDateFormat(context);
        DateFormat timeFormat = getTimeFormat(context);

        // A SimpleDateFormat's own pattern is reused. Otherwise a pattern is built from the
        // system's field order, with "/" between fields.
        String datePart =
                ((SimpleDateFormat.class.isAssignableFrom(dateFormat.getClass())) ?
                        ((SimpleDateFormat) dateFormat).toPattern() :
                        buildDatePattern(context, "/"));

        String timePart =
                ((SimpleDateFormat.class.isAssignableFrom(timeFormat.getClass())) ?
                        ((SimpleDateFormat) timeFormat).toPattern() :
                        (android.text.format.DateFormat.is24HourFormat(context)
                                ? "HH:mm" : "h:mm a"));

        // The date part and the time part are passed as the two arguments of a string resource,
        // which decides how they are combined.
        return new SimpleDateFormat(context.getString(Resources2.LogMessage.dateFormat_dateTime, datePart, timePart));
    }

    public static DateFormat getShortDateFormat(Context context){
        DateFormat dateFormat = getDateFormat(context);
        if (SimpleDateFormat.class.isAssignableFrom(dateFormat.getClass())){
            String text = ((SimpleDateFormat)dateFormat).toLocalizedPattern();
            // This removes the year and one neighbouring separator character. For "yyyy.MM.dd", i
            // is 0 and the first five characters are cut, giving "MM.dd". For "dd.MM.yyyy", i is 6
            // and the text before index 5 is kept, giving "dd.MM". If there is no "yyyy", the code
            // falls through to the log call and returns the full format.
            int i = text.indexOf("yyyy");
            if (i == 0)
                return new SimpleDateFormat(text.substring(5), Locale.getDefault());
            else if (i > 0)
                return new SimpleDateFormat(text.substring(0, --i), Locale.getDefault());
        }
        AppLogger.logFine("Unexpected short date format!!", new Object[0]);
        return dateFormat;
    }

    public static String buildDatePattern(Context context, String separator){
        char[] pattern = android.text.format.DateFormat.getDateFormatOrder(context);

        StringBuilder builder = new StringBuilder(3 * 2 + (separator.length() * 2));

        // A year field is written as "yyyy" and other fields as the single character from the
        // system, so the order d, M, y with "/" gives "d/M/yyyy".
        if ('y' == pattern[0] )
            builder.append("yyyy");
        else
            builder.append(pattern[0]);

        for (int i = 1; i < pattern.length; i++) {
            builder.append(separator);
            if ('y' == pattern[i])
                builder.append("yyyy");
            else
                builder.append(pattern[i]);
        }

        return builder.toString();
    }

    public static boolean isSameDay(long timestamp, boolean useCurrentOffset){
        Calendar target = Calendar.getInstance();
        // If useCurrentOffset is set, the default zone's offset is subtracted before the fields
        // are read. With a +2 h offset, 01:00 local time is compared as 23:00 on the previous day.
        target.setTimeInMillis(timestamp - (useCurrentOffset ? TimeZone.getDefault().getOffset(timestamp) : 0));

        Calendar today = Calendar.getInstance();

        return today.get(Calendar.DAY_OF_MONTH) == target.get(Calendar.DAY_OF_MONTH) &&
                today.get(Calendar.MONTH) == target.get(Calendar.MONTH) &&
                today.get(Calendar.YEAR) == target.get(Calendar.YEAR);
    }

    public static boolean isYesterday(long timestamp, boolean useCurrentOffset){
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timestamp - (useCurrentOffset ? TimeZone.getDefault().getOffset(timestamp) : 0));

        Calendar yesterday = Calendar.getInstance();
        // Calendar.add crosses month and year boundaries, so on 1 March the comparison uses the
        // last day of February.
        yesterday.add(Calendar.DATE, -1);

        return yesterday.get(Calendar.DATE) == target.get(Calendar.DATE) &&
                yesterday.get(Calendar.MONTH) == target.get(Calendar.MONTH) &&
                yesterday.get(Calendar.YEAR) == target.get(Calendar.YEAR);
    }

    public static long startOfDay(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        // The fields are cleared in the default time zone, so the result is local midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND,0);

        return calendar.getTimeInMillis();
    }

    public static boolean isWithinDays(int daysRange, Date date) {
        long diff = startOfDay(System.currentTimeMillis()) - startOfDay(date.getTime());
        // Dividing by the milliseconds in a day and rounding absorbs the 23- or 25-hour days
        // around daylight-saving changes. A future date gives a negative difference, so it passes
        // for any non-negative daysRange.
        diff = Math.round(diff / (1000.0 * 60 * 60 * 24));
        return diff <= daysRange;
    }
}
