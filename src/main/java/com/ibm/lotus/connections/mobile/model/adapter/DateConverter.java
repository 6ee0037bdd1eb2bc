package com.ibm.lotus.connections.mobile.model.adapter;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateConverter implements StorableColumn<Date> {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Co.";
	/**
	 * SimpleDateFormat is not thread-safe, so each thread has its own formatters, which the getters
	 * hand out to the calling thread.
	 */
	private static ThreadLocal<SimpleDateFormat> isoFormat = ThreadLocal.withInitial(() -> gmtFormat("yyyy-MM-dd'T'HH:mm:ss"));
	private static ThreadLocal<SimpleDateFormat> isoMillisFormat = ThreadLocal.withInitial(() -> gmtFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
	private static SimpleDateFormat gmtFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Both formatters work in GMT, so text without an offset is read as UTC and output is in
		// UTC whatever the device zone.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}
	public static DateConverter INSTANCE = new DateConverter();

	public DateConverter() {
		super();
	}
	
	public DateFormat getIsoFormat() {
		return isoFormat.get();
	}
	
	public DateFormat getIsoMillisFormat() {
		return isoMillisFormat.get();
	}
	
	/**
	 * A null key throws NullPointerException, and non-digit offset or millisecond digits throw
	 * NumberFormatException; neither is caught here.
	 */
	public Date parseIso(String key) {
		/*
		 * The formatter only parses the first 19 characters; a time zone
		 * offset or a milliseconds suffix is read from the string directly.
		 */
		try {
		 	String date;
			long diff = 0;
			
			/*
			 * See if there is a time zone in the result which we must factor out.
			 * If there isn't any TZ, the date is in UTC.
			 */
			int len = key.length();
			// Only one suffix is applied, chosen by the character at index 19; any other character
			// there, such as 'Z', is dropped and the time is taken as UTC.
			if (len > 19) {
			 	char plusMinus = key.charAt(19);
			 	if (plusMinus == '+' || plusMinus == '-') {
			 		/*
			 		 * TZ appears to be present. Get the hour and minute difference.
			 		 */
			 		if (len >= 25) {
				 		int hourDiff = Integer.parseInt(key.substring(20, 22)) * 60 * 60 * 1000;
				 		int minuteDiff = Integer.parseInt(key.substring(23, 25)) * 60 * 1000;
				 		diff = hourDiff + minuteDiff;
				 		if (plusMinus == '+') {
				 			// The offset is subtracted to reach UTC: "+02:00" gives diff
				 			// -7,200,000 ms, so 05:00 local becomes 03:00 GMT.
				 			diff = -diff;
				 		}
			 		}
			 	}
			 	else if (plusMinus == '.') {
			 		/*
				 	 * We are not currently handling .### values longer than
				 	 * milliseconds, which only take three digits.
			 		 */
			 		if (len >= 23) {
			 			// ".089" adds 89 ms. Text from formatIsoMillis takes this branch, so its
			 			// milliseconds are kept but its "+0000" offset is not read.
			 			diff = Integer.parseInt(key.substring(20, 23));
			 		}
			 	}
			 	
			 	/*
			 	 * Once the time difference is known, trim the string to its
			 	 * first 19 characters.
			 	 */
			 	date = key.substring(0, 19);
			}
			else {
				date = key;
			}
	
			Date parsed = this.getIsoFormat().parse(date);
			
			if (diff != 0) {
				parsed.setTime(diff + parsed.getTime());
			}
			
			return parsed;
		}
		catch (ParseException e1) {
			// Text that does not match the ISO pattern is tried as epoch milliseconds; null is
			// returned when that fails too.
			try {
				// See if we have the time encoded as a string of milliseconds
				return parseEpochMillis(key);
			} catch (Exception e2) {
				e1.printStackTrace();
				e2.printStackTrace();
			}
		}
		return null;
	}
	
	// Parses a date given as milliseconds since the epoch
	public Date parseEpochMillis(String key){
		Date date = null;
		try{
			long diff = 0;
		    int len = key.length();
		    if(len > 19){
		    	char plusMinus = key.charAt(19);
			 	if (plusMinus == '+' || plusMinus == '-') {
			 		/*
			 		 * TZ appears to be present. Get the hour and minute difference.
			 		 */
			 		if (len >= 25) {
				 		int hourDiff = Integer.parseInt(key.substring(20, 22)) * 60 * 60 * 1000;
				 		int minuteDiff = Integer.parseInt(key.substring(23, 25)) * 60 * 1000;
				 		diff = hourDiff + minuteDiff;
				 		if (plusMinus == '+') {
				 			diff = -diff;
				 		}
			 		}
			 	}
			 	else if (plusMinus == '.') {
			 		/*
				 	 * We are not currently handling .### values longer than
				 	 * milliseconds, which only take three digits.
			 		 */
			 		if (len >= 23) {
			 			diff = Integer.parseInt(key.substring(20, 23));
			 		}
			 	}
			 	key = key.substring(0, 19);
		    }
		 	Long parsedDate = Long.parseLong(key);
			date = new Date(parsedDate);
			if (diff != 0) {
				date.setTime(diff + date.getTime());
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return date;
	}

	@Override
	public Date fromKey(String key) {
		return parse(key);
	}

    public Date parse(String key) {
		return parseIso(key);
    }

	public Date readObject(Cursor cursor, int index, StorableModelObject model) {
		// Dates are stored as epoch milliseconds; a stored 0 reads as null, so the epoch instant
		// itself reads back as null.
		long timeMillis = cursor.getLong(index);
		return timeMillis == 0 ? null : new Date(timeMillis);
	}

	@Override
	public String toKey(Date value) {
		return formatIsoMillis(value);
	}

	public String formatIsoMillis(Date value) {
		return value == null ? null : this.getIsoMillisFormat().format(value);
	}

	public void fillValues(Date value, String column, ContentValues cv, StorableModelObject model) {
		if (value != null) {
			// A null date adds nothing to cv for this column.
			cv.put(column, value.getTime());
		}
	}

	public String getTableName() {
		return "INTEGER";
	}

	public String format(Date value) {
		return toKey(value);
	}

	public void write(Date value, String column, ContentValues cv, StorableModelObject model) {
		fillValues(value, column, cv, model);
	}

}
