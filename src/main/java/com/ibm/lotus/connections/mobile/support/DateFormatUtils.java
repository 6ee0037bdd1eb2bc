package com.ibm.lotus.connections.mobile.support;

import android.content.Context;

import java.util.Date;

/**
 * Date texts for lists; they come from {@link TextFormatUtils}.
 */
public class DateFormatUtils {

    /**
     * "5 minutes ago" and the like, down to the given resolution; see
     * {@link TextFormatUtils#formatRelativeDate(Context, Date, long)}.
     */
    public static CharSequence formatRelativeDate(Context context, Date date, long minResolution) {
        return TextFormatUtils.formatRelativeDate(context, date, minResolution);
    }
}
