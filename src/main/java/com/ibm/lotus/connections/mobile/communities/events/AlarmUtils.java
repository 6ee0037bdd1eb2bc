package com.ibm.lotus.connections.mobile.communities.events;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.db.LocalStoreHelper;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.DateUtils2;
import com.pelrara.android.common.logging.AppLogger;

import java.util.Calendar;
import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Holds utilities needed to support {@link Event} alarms
 */
public class AlarmUtils
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	
	/**
	 * Provides conversion of menu ID's to minute values
	 */
	public static int menuIdToMinutes(int menuId)
	{		
        switch (menuId) {
	        case R.id.oneMinute:
	            return 1;
	            
	        case R.id.fiveMinutes:
	            return 5;
	            
	        case R.id.tenMinutes:
	            return 10;
	            
	        case R.id.fifteenMinutes:
	            return 15;
	            
	        case R.id.thirtyMinutes:
	            return 30;
	            
	        case R.id.sixtyMinutes:
	            return 60;
	            
	       }
        return 0;
	}
	
	
	/**
	 * Provides the context/display label for each of the minute values available
	 */
	public static CharSequence getAlarmLabel(int minutes, Context context)
	{
		switch(minutes)
		{
			case 0:  return context.getString(R.string.alarm_none); 
			
            case 1:  return context.getString(R.string.alarm_1_min_before);
            
            case 5:  return context.getString(R.string.alarm_5_min_before);
            
            case 10: return context.getString(R.string.alarm_10_min_before);
                 
            case 15: return context.getString(R.string.alarm_15_min_before);
            
            case 30: return context.getString(R.string.alarm_30_min_before);
            
            case 60: return context.getString(R.string.alarm_60_min_before);
            
            default:
            	return context.getString(R.string.alarm_none);
		}
	}
	
	
	/**
	 * Computes an alarm time
	 * 
	 * @param start The {@link Event}'s start time
	 * @param minutes How many minutes before the alarm is triggered 
	 */
	public static long computeAlarmTime(long start, int minutes)
	{
        //make sure minutes is set correctly
        int notifyMinutes = minutes == 0 ? ServerConfig.getCurrentInstance().getEventAlarmDefaultTime() : minutes;
        
        //if the default is still 0 (none), no alarm needs to be set
        if(notifyMinutes == 0)
        {
            return 0;
        }

        // 60000L keeps the product in long arithmetic. Example: a 10:00 start with 15 minutes
        // gives start - 900000 ms, which is 09:45.
        return start - notifyMinutes * 60000L;
	}

    /**
     * Set the Date for an event with given time of day (in terms of hour and minutes)
     * 
     * @param startDate date of the event in milliseconds 
     * @param hour the hour to be set
     * @param min the minutes to be set
     * 
     * @return returns date in milliseconds when event occurs in given time of day; -1 if min and hour are not supported 
     */
    public static long setTimeOfDay(long startDate, int hour, int min)
    {
        //check parameters; is it valid hour and minute?
        if (hour < 0 || hour > 23 || min < 0 || min > 59)
        {
            return -1;
        }
        
        long startOfDay = DateUtils2.startOfDay(startDate);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startOfDay);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        
        return cal.getTimeInMillis();
    }
	
	/**
	 * Provides the computed alarm time for an Event, based on its
	 * persisted start time and application-specified alarm period.
	 * 
	 * @param e The {@link Event} to calculate an alarm from
	 * @return The time in ms to "wake up" and notify an {@link AlarmReceiver}.
	 * A 0 return time means "no alarm".
	 * */
	public static long getAlarmTime(Event e)
	{
        Date appAlarm = null;
        long startDate = 0;

        long alarmTime = 0;

        // All-day events use a per-event time of day, falling back to the global all-day time on
        // the event's date. They return 0 if neither is set. Other events use a minute period
        // before the start.
        boolean isAllDay = e.getAllDayAsInteger().intValue() == 1;
        if(isAllDay)
        {
            //User-specific time of day, from the global app setting
            appAlarm = e.getAppAlarmAllDayTimeAsDate();
            if (null == appAlarm)
            {
                Calendar allDayAlarmCal = ServerConfig
                        .getCurrentInstance().getAllDayAlarmTime();
                if (null != allDayAlarmCal)
                {
                    startDate = e.getStartDateAsDate().getTime();
                    
                    int hr = allDayAlarmCal.get(Calendar.HOUR_OF_DAY);
                    int min = allDayAlarmCal.get(Calendar.MINUTE);
                    
                    // hr and min come from Calendar fields, which are always in range, so
                    // setTimeOfDay cannot return -1 here.
                    alarmTime = setTimeOfDay(startDate, hr, min);
                }
            }
            else
            {
                alarmTime = appAlarm.getTime();
            }
        }
        else
        {
        	
            //use global or app alarm
	        Integer appAlarmTime = e.getAppAlarmPeriodAsInteger();
	        
	        // A null period is treated as 0, which means use the app default.
	        int eventMinutes = appAlarmTime != null ? appAlarmTime.intValue() : 0;
            //make sure minutes is set correctly
            int notifyMinutes = eventMinutes == 0 ? ServerConfig.getCurrentInstance().getEventAlarmDefaultTime() : appAlarmTime.intValue();
            
            //if the default is still 0 (none), no alarm needs to be set
            if(notifyMinutes == 0)
            {
                return 0;
            }
            alarmTime = e.getStartDateAsDate().getTime() - notifyMinutes * 60000L;
        }
        

	    return alarmTime;
	}
	
	
	/**
	 * Converts minutes to a Menu ID
	 */
	public static int minutesToMenuId(int minutes)
	{		
        switch (minutes) {
	        case 0:
	            return R.id.none;
	        
	        case 1:
	            return R.id.oneMinute;
	            
	        // Any unlisted value falls through to the 5-minute case. Example: 20 selects
	        // fiveMinutes.
	        default:
	        case 5:
	            return R.id.fiveMinutes;
	            
	        case 10:
	            return R.id.tenMinutes;
	            
	        case 15:
	            return R.id.fifteenMinutes;
	            
	        case 30:
	            return R.id.thirtyMinutes;
	            
	        case 60:
	            return R.id.sixtyMinutes;
	            
	       }
	}

	
	/**
	 * Creates a Calendar from ms time, using {@link ServerConfig}'s computed
	 * all day alarm time if needed
	 */
	public static Calendar getCalendar(long time)
	{
		Calendar cal;
		// A time of 0 returns the global all-day alarm calendar, which may be null.
		if(time == 0)
		{
			cal = ServerConfig.getCurrentInstance().getAllDayAlarmTime();
		}
		else
		{
			cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
		}
		return cal;
	}

    /**
     * Returns null when no alarm applies, false when the alarm is not yet due or its time is 0,
     * and true when it is in the past.
     */
    public static Boolean isAlarmPast(Event e)
    {
        boolean isAllDay = e.getAllDayAsInteger().intValue() == 1;
        long startDate;
        
        Date appAlarm = null;
        if(isAllDay)
        {
            //User-specific time of day, from the global app setting
            appAlarm = e.getAppAlarmAllDayTimeAsDate();
            if (null == appAlarm)
            {
                Calendar allDayAlarmCal = ServerConfig
                        .getCurrentInstance().getAllDayAlarmTime();
                if (null == allDayAlarmCal)
                {
                    return null;
                }
                
                startDate = e.getStartDateAsDate().getTime();
                
                int hr = allDayAlarmCal.get(Calendar.HOUR_OF_DAY);
                int min = allDayAlarmCal.get(Calendar.MINUTE);
                
                appAlarm = new Date(setTimeOfDay(startDate, hr, min));
            }
        } else
        {
            //use global or app alarm
            Integer eventMinutes = e.getAppAlarmPeriodAsInteger();
            
            //make sure minutes is set correctly
            int notifyMinutes = (eventMinutes == null || eventMinutes.intValue() == 0) ? ServerConfig
                    .getCurrentInstance().getEventAlarmDefaultTime()
                    : eventMinutes.intValue();

            //if the default is still 0 (none), no alarm needs to be set
            if (notifyMinutes == 0)
            {
                return null;
            }
            appAlarm = new Date(
                computeAlarmTime(e.getStartDateAsDate().getTime(), notifyMinutes));
        }
        long alarm = appAlarm.getTime();
        // An alarm time of 0 never counts as past.
        return alarm == 0? Boolean.valueOf(false) : alarm < System.currentTimeMillis() ? Boolean.valueOf(true): Boolean.valueOf(false);
    }
    
    /**
     * Returns false when there is no active account or when the account's events table is missing
     * from sqlite_master.
     */
    public static boolean hasEventsTable() {
        Account account = AccountManager2.getActiveAccount();
        if(account == null) {
            AppLogger.logFine("No active accounts");
            return false;
        }
        
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = LocalStoreHelper.getInstance().getReadableDatabase();
            
            String tableName = DataProvider.getAccountTableName("events", account.getIdAsLong());
            StringBuilder sql = new StringBuilder("SELECT name from sqlite_master WHERE type='table' AND name='");
            sql.append(tableName);
            sql.append("'");
            
            AppLogger.logFine("Querying for table " + tableName);
            cursor = db.rawQuery(sql.toString(), null);
            if(cursor.getCount() < 1) {
                AppLogger.logFine("No events table");
                return false;
            }
            else {
                return true;
            }
        }
        finally {
            if(cursor != null) cursor.close();
        }
    }
    
    /**
     * A null whereArgs marks every past notification as cleared. Otherwise the args are the
     * community UUID, then the instance UUID, in that order.
     */
    public static void clearAlarmNotified(String[] whereArgs) {
        ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("APPALARMNOTIFYCLEARED", true);

        StringBuilder where = new StringBuilder();
        where.append("COMMUNITYUUID");
        where.append("=?");
        where.append(" and ");
        where.append("INSTANCEUUID");
        where.append("=?");

        String whereClause = null;

        if (whereArgs == null)
        {
            whereClause = null;
        } else
        {
            whereClause = where.toString();
        }

        resolver.update(CommunitiesProvider.eventPastNotificationsUri, cv, whereClause, whereArgs);
    }
}
