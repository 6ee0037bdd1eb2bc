package com.ibm.lotus.connections.mobile.support;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.DateUtils2;
import com.pelrara.android.common.logging.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TextFormatUtils {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Co., 5724-S68, Copyright Example Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Co."; //$NON-NLS-1$

    /**
     * One of two forms: a run of ASCII letters and digits, or a hyphenated 8-4-4-4-12 hex group.
     * The pattern has no anchors, so callers that need a whole-string match must add them.
     */
    public static final String IDENTIFIER_PATTERN =
            String.format("(%s|%s)",
                    "[a-zA-Z0-9]+", //$NON-NLS-1$
                    "[a-fA-F0-9]{8}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{12}"); //$NON-NLS-1$

    /**
     * Wrap text in a CDATA tag. See appendCdata(StringBuilder,CharSequence,int,int) for more info.
     *
     * @param text a string to be wrapped in a CDATA tag
     * @return a CDATA string representing a string, or the empty string if text is null or empty
     */
    public static String toCdataString(CharSequence text) {
        String result;

        // Null or empty text gives "", not an empty CDATA block.
        if (TextUtils.isEmpty(text)) {
            result = ""; //$NON-NLS-1$
        } else {
            StringBuilder buf = new StringBuilder();
            appendCdata(buf, text, 0, text.length());
            result = buf.toString();
        }

        return result;
    }

    /**
     * Append a region of text to a StringBuilder inside a CDATA tag.
     * Nested CDATA blocks will properly handled with the following idea:
     * The string "]]>" must not appear anywhere inside a CDATA string, and it also exactly defines the terminating
     * sequence. Therefore, in order to express any such string within a CDATA block, the string must be split
     * somewhere, such that the split string does not appear in either the first or the second string. This
     * method uses "]]]]><![CDATA[>" to represent ">" if preceded by two "]".
     *
     * @param buf the buffer to append to
     * @param text the text to append
     * @param start start index of text to append within text
     * @param end first index of text not to append within text
     */
    public static void appendCdata(StringBuilder buf, CharSequence text, int start, int end) {

        // Example: "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>". The first block ends after
        // "a]]", and the second starts with ">", so a parser reads back "a]]>b".
        final String cdataEnd = "]]>";
        final String escapedEnd = "]]]]><![CDATA[>";
        final String cdataStart = "<![CDATA[";

        buf.append(cdataStart);
        int next;
        // The search is bounded by end, so only terminators that lie wholly inside the region are
        // split.
        while ((next = TextUtils.indexOf(text, cdataEnd, start, end)) != -1) {
            buf.append(text, start, next);
            buf.append(escapedEnd);
            // Scanning resumes after the whole terminator, so "]]>]]>" is split twice.
            start = next + cdataEnd.length();
        }
        buf.append(text, start, end);
        buf.append(cdataEnd);
    }

    public static String htmlEscape(String text) {
        return TextUtils.htmlEncode(text);
    }

    public static void appendEscaped(String str, StringBuilder buf) {
        // Null or empty input appends nothing.
        if ((str != null) && (str.length() > 0)) {
            buf.append(htmlEscape(str));
        }
    }

    public static void appendText(Text text, StringBuilder buf) {
        if (text != null) {
            appendEscaped(text.getText(), buf);
        }
    }

    public static void appendEncryptedText(EncryptedText text, StringBuilder buf) {
        if (text != null) {
            appendEscaped(text.getTextAsString(), buf);
        }
    }

    public static String urlEncode(String str) {
        String encoded = str;
        // Null is returned as null. If the encoding fails, the input comes back unencoded.
        if (str != null) {
            try {
                // Note that java's URLEncoder.encode() replaces spaces with +
                encoded = URLEncoder.encode(str, "UTF-8"); //$NON-NLS-1$
            } catch (UnsupportedEncodingException e) {
                Log.e(TextFormatUtils.class.getSimpleName(), null, e);
            }
        }
        return encoded;
    }

    public static int parseIntOr(String toParse, int defaultValue) {
        int ret = defaultValue;
        // Null, empty, non-numeric or out-of-range input (e.g. "3000000000") yields defaultValue.
        if (!TextUtils.isEmpty(toParse)) {
            try {
                ret = Integer.parseInt(toParse);
            } catch (Exception e) {
                //ignore
            }
        }
        return ret;
    }

    public static CharSequence formatRelativeDate(Context context, Date date) {
        return date == null ? null : formatRelativeDate(context, date.getTime());
    }

    public static CharSequence formatRelativeTime(Context context, long timeInMillis) {
        return formatRelativeDate(context, timeInMillis);
    }

    public static CharSequence formatRelativeDate(Context context, long timeInMillis) {
        // The default resolution is one minute, with the switch to absolute dates after a week.
        return formatRelativeDate(context, timeInMillis, DateUtils.MINUTE_IN_MILLIS);
    }

    public static CharSequence formatRelativeDate(Context context, Date date, long minResolution) {
        return date == null ? null : formatRelativeDate(context, date.getTime(), minResolution);
    }

    public static CharSequence formatRelativeDate(Context context, Date date, long minResolution, long transitionResolution) {
        return date == null ? null : formatRelativeDateTime(context, date.getTime(), minResolution, transitionResolution, 0);
    }

    public static CharSequence formatRelativeDate(Context context, long timeInMillis, long minResolution) {
        return formatRelativeDateTime(context, timeInMillis, minResolution, DateUtils.WEEK_IN_MILLIS, 0);
    }

    //Performs the same functionality as DateUtils.getRelativeDateTimeString(), but upper-cases a lower-case first character.
    public static CharSequence formatRelativeDateTime(Context cx, long time, long minResolution, long transitionResolution, int flags) {
        CharSequence dateTimeString;
        try {
            dateTimeString = android.text.format.DateUtils.getRelativeDateTimeString(cx, time, minResolution, transitionResolution, flags);
            // An empty result makes charAt(0) throw. That is caught below, so any failure returns
            // null.
            if (Character.isLowerCase(dateTimeString.charAt(0))) {
                StringBuilder sb = new StringBuilder();
                // Only the first character changes. The rest keeps the casing the platform
                // produced.
                sb.append(Character.toUpperCase(dateTimeString.charAt(0)));
                sb.append(dateTimeString.subSequence(1, dateTimeString.length()));
                dateTimeString = sb.toString();
            }
        } catch (Exception ecx) {
            AppLogger.logSevere("formatDate failed!"); //$NON-NLS-1$
            dateTimeString = null;
        }
        return dateTimeString;
    }

    /**
     * Returns a date string that is relatively formatted to the time provided, instead of today.
     * <p>
     * For time in the previous 2 days, return similar to DateUtils.formatRelativeDate
     * <p>
     * For anything older, the absolute date is formatted
     * @param cx Context for formatting
     * @param time in millis
     * @return a string representing the date-time or null if formatting failed
     */
    public static CharSequence formatSmartDate(Context cx, long time) {
        CharSequence dateTimeString;

        long now = System.currentTimeMillis();
        // This uses the absolute difference, so times up to two days in the future also get the
        // relative form.
        if (Math.abs(now - time) < DateUtils.DAY_IN_MILLIS * 2) {
            dateTimeString =
                    TextFormatUtils.formatRelativeDateTime(cx,
                            time,
                            DateUtils.DAY_IN_MILLIS,
                            DateUtils.DAY_IN_MILLIS * 2,
                            0);
        } else {
            // Older dates show an abbreviated month. The year is added only for Polish.
            dateTimeString =
                    DateUtils.formatDateTime(cx,
                            time,
                            LocaleTextUtils.isPolish()
                                    ? DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR
                                    : DateUtils.FORMAT_ABBREV_MONTH);
        }
        return dateTimeString;
    }

    /**
     * Construct a time-ago string to display to the user relative to now.
     * @param cx Context for formatting
     * @param time in milliseconds since UTC Epoch
     * @return the string
     */
    public static String formatTimeAgo(Context cx, long time) {
        return formatTimeAgoAt(cx, System.currentTimeMillis(), time, true);
    }

    public static String formatTimeAgoAt(Context cx, long now, long time, boolean abbreviated) {

        long timeSpan = now - time;

        // All of the "today" checks compare time against this day boundary of now. endOfYesterday
        // is one day earlier.
        long endOfToday = DateUtils2.startOfDay(now);
        long endOfYesterday = endOfToday - DateUtils.DAY_IN_MILLIS;
        long timeDay = DateUtils2.startOfDay(time);

        // Despite its name, this is inclusive up to 31 minutes.
        boolean withinTwentyNineMinutes = (time >= endOfToday) && (timeSpan <= DateUtils.MINUTE_IN_MILLIS * 31);
        boolean withinOneHour = (time >= endOfToday) && (timeSpan < DateUtils.HOUR_IN_MILLIS);
        boolean withinOneDay = (time >= endOfToday) && (timeSpan < DateUtils.DAY_IN_MILLIS);
        // Measured between the starts of the two days
        boolean withinOneWeek = ((endOfToday - timeDay) <= DateUtils.WEEK_IN_MILLIS);
        boolean withinLastDay = (time >= endOfYesterday) && (time < endOfToday);
        // Any time at or after the boundary that is in the future gives a negative timeSpan, so it
        // lands here and shows as "now".
        boolean withinOneMinute = (time >= endOfToday) && (timeSpan <= DateUtils.MINUTE_IN_MILLIS);

        String timeAgoString;

        // today, within the last minute
        if (withinOneMinute) {
            timeAgoString = cx.getString(R.string.time_now);
        } else if (withinTwentyNineMinutes) {
            // today and within 31 minutes, e.g., "NN minutes ago"
            long count = (now - time) / DateUtils.MINUTE_IN_MILLIS;
            timeAgoString = cx.getResources().getQuantityString(abbreviated ? R.plurals.time_abbreviated_minutes : R.plurals.time_minutes_ago, (int) count, (int) count);
        } else if (withinOneHour) {
            // today and within the last hour, e.g., "1 hour ago"
            timeAgoString = cx.getResources().getQuantityString(abbreviated ? R.plurals.time_abbreviated_hours : R.plurals.time_hours_ago, 1, 1);
        } else if (withinOneDay) {
            // today, more than one hour ago, e.g., "NN hours ago"
            long count = timeSpan / DateUtils.HOUR_IN_MILLIS;
            timeAgoString = cx.getResources().getQuantityString(abbreviated ? R.plurals.time_abbreviated_hours : R.plurals.time_hours_ago, (int) count, (int) count);
        } else if (withinLastDay) {
            // any time yesterday
            timeAgoString = cx.getResources().getQuantityString(abbreviated ? R.plurals.time_abbreviated_days : R.plurals.time_days_ago, 1, 1);
        } else if (withinOneWeek && abbreviated) {
            // within seven days ago, e.g., "N days ago"
            boolean timeIsDST = TimeZone.getDefault().inDaylightTime(new Date(endOfToday));
            boolean nowIsDST = TimeZone.getDefault().inDaylightTime(new Date(timeDay));
            // A daylight-saving change between the two day starts makes the gap an hour off. For
            // example, three days across a spring-forward is 71 hours, and 71/24 gives 2. Shifting
            // timeDay by an hour restores 72 hours and a count of 3.
            if (timeIsDST != nowIsDST) {
                if (timeIsDST) timeDay -= DateUtils.HOUR_IN_MILLIS;
                else timeDay += DateUtils.HOUR_IN_MILLIS;
            }
            long count = (endOfToday - timeDay) / DateUtils.DAY_IN_MILLIS;
            timeAgoString = cx.getResources().getQuantityString(R.plurals.time_abbreviated_days, (int) count, (int) count);
        } else {

            int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;

            boolean lastYear = (getYear(time) <= getLastYear()) || LocaleTextUtils.isPolish();
            if (lastYear) {
                flags |= DateUtils.FORMAT_SHOW_YEAR; // show the year if it is last year or earlier, or for Polish
            } else {
                flags |= DateUtils.FORMAT_NO_YEAR; // don't show the year
            }

            timeAgoString = DateUtils.formatDateTime(cx, time, flags);
        }
        return timeAgoString;
    }

    // calendar years, so the year boundary is exact
    private static int getYear(long timeInMillis) {
        Calendar aCal = Calendar.getInstance();
        aCal.setTimeInMillis(timeInMillis);
        return aCal.get(Calendar.YEAR);
    }

    private static int getLastYear() {
        Calendar aCal = Calendar.getInstance();
        aCal.add(Calendar.YEAR, -1);
        return aCal.get(Calendar.YEAR);
    }

    public static String formatWithAppName(Context cx, int resId) {
        ServerConfig currentConfig = ServerConfig.getCurrentInstance();
        // The server config's app name is used when one is current, otherwise the bundled
        // app_name. resId must take one format argument.
        String appName = currentConfig == null ? cx.getString(R.string.app_name) : currentConfig.getAppName();
        return cx.getString(resId, appName);
    }

    public static Spannable errorText(String text) {
        Spannable textSpan = new SpannableString(text);
        // The span covers the whole text, so text must not be null. The style is resolved against
        // the application context.
        textSpan.setSpan(new TextAppearanceSpan(ConnectionsApplication.getAppContext(), R.style.ErrorText), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return textSpan;
    }

    /**
     * Determines whether a string appears to contain HTML tags. <br> and <wbr> tags alone are not
     * considered rich text.
     * @param unsafe an unsafe string
     * @return true if there is something that could be a non-self closing HTML tag in there
     */
    public static boolean containsHtmlTag(String unsafe) {
        boolean containsTag = false;
        if (!TextUtils.isEmpty(unsafe)) {
            final String allowedTags = "<br>"; //$NON-NLS-1$
            // Only the exact lowercase forms "<br>" and "<wbr>" are removed. "<br/>" or "<BR>"
            // still count as tags.
            unsafe = unsafe.replace(allowedTags, "\n"); //$NON-NLS-1$
            // <wbr> (word-break) tags are dropped
            final String wbr = "<wbr>"; //$NON-NLS-1$
            unsafe = unsafe.replace(wbr, ""); //$NON-NLS-1$
            // (?s) lets the match span line breaks. "<>" does not match, because at least one
            // character is needed between the brackets.
            containsTag = unsafe.matches("(?s).*\\<([^>]+)>.*"); //$NON-NLS-1$
        }
        return containsTag;
    }

    public static void showRichTextError(Fragment fragment) {
        ConfirmDialogBuilder<Boolean> errBuilder = new ConfirmDialogBuilder<Boolean>();
        errBuilder.show(fragment, -1, Integer.valueOf(R.string.err_rich_text_format), true, false, true);
    }

    /**
     * Formats the string as an integer to reflect the current locale
     * <p>
     * @return the formatted number, or an empty string if it is not an integer
     */
    public static String formatNumber(String number) {
        String result = "";
        try {
            // %d uses the default locale's digits but adds no grouping separators, so 12345 stays
            // 12345. Null or non-integer input returns "".
            result = String.format("%d", Integer.parseInt(number)); //$NON-NLS-1$
        } catch (NumberFormatException e) {
            AppLogger.logSevere("getFormattedNumber failed!"); //$NON-NLS-1$
            AppLogger.logFineThrowable(e);
        }

        return result;
    }
}
