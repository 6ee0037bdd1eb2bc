/*
 * Holds fixed content URIs for the calendar widget and calendar content providers.
 */
package com.pelrara.android.common.integration;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * This class contains the needed information for the SCP lotuscalendarcontentprovider
 *
 */
public class CalendarProvider implements BaseColumns {

	public static final Uri calendarWidgetUri = Uri
			.parse("content://com.pelrara.sync.traveler.integration.cp.lotuscalendarwidgetcontentprovider/CALENDAR"); //$NON-NLS-1$
	/**
	 * Parses the same string as calendarWidgetUri, so both URIs are equal.
	 */
	public static final Uri calendarWidgetBackupUri = Uri.parse("content://com.pelrara.sync.traveler.integration.cp.lotuscalendarwidgetcontentprovider/CALENDAR"); //$NON-NLS-1$
	public static final Uri calendarUri = Uri.parse("content://com.pelrara.sync.traveler.integration.cp.lotuscalendarcontentprovider/CALENDAR"); //$NON-NLS-1$

}
