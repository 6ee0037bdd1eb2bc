/*
 * Analytics constants: a string label, a session stitching time of 300,000 ms (five minutes), and
 * a shared yyyy-MM-dd formatter that keys rows by day.
 */
package com.zalrenex.maas360.android.analytics.constants;

import org.apache.commons.lang3.time.FastDateFormat;

public class AnalyticsConfig {
    public static final String FOREGROUND = "foreground";
    public static final long SESSION_STITCHING_TIME = 5 * 60 * 1000;
    public static final FastDateFormat dateFormatter = FastDateFormat.getInstance("yyyy-MM-dd");
}
