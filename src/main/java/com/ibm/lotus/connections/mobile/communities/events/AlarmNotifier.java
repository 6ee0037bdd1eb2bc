package com.ibm.lotus.connections.mobile.communities.events;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.pages.communities.EventAlarmPastNotificationsActivity;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.push.PushNotifier;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * Posts and cancels the system notification for event alarms.
 */
public class AlarmNotifier
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	
	/**
	 * Posts a summary notification when notified alarms are not yet cleared, otherwise
	 * a notification for the given event, or cancels the notification if there is no event
	 */
	public static void notifyEvents(Event e, Context context)
	{
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CommunitiesProvider.eventsUri, null, 
                            "APPALARMNOTIFIED=1 AND APPALARMNOTIFYCLEARED IS NULL", 
                            null, null);
	        //if there is a list of notifications on the device, generate new system tray notification
            //even if the incoming notification is for an item in the list.
	        if(c != null && c.moveToFirst())
	        {
	        	int count = c.getCount();
	        	if(e != null)
	        	{
	        		count += 1; 
	        	}
        	    showPastNotifications(count, context);
        	}
        	//otherwise, we have no past alarms to show.  just notify this event
	        else if(e == null)
	        {
	        	//Nothing to notify, so simply cancel for good measure and return.
	        	cancelNotification(context);
	        }
	        else
	        {
	        	showEventNotification(e, context);
	        }
        } finally {
            if(c != null) c.close();
        }
	}

	
	/**
	 * Cancels a notification posted by this class
	 */
	private static void cancelNotification(Context context)
	{
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // This uses the same id as postNotification, so only one alarm notification exists at a
        // time and each post replaces the last.
        notificationManager.cancel(199283);	
	}
	
	/**
	 * Posts a basic notification with exposed event information
	 * 
	 * @param e The {@link Event} to notify
	 */
	private static void showEventNotification(Event e, Context context)
	{
		
        //build notification
        NotificationCompat.Builder builder = PushNotifier.createNotificationBuilder(context, 
        		context.getString(R.string.events), 
        		e.getTitle().getText(), 
        		e.getLocation());

        //clear notification on click
        builder.setAutoCancel(true);
    	Intent intent = CommunityIntentResolver.eventIntent(context, e);
    	intent.putExtra("fromNotification", true);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later event notification replaces the
        // extras of an earlier matching pending intent.
        PendingIntent pi = PendingIntent.getActivity(context, 0, 
        		ConnectionsLauncher.createLaunchIntent(context, intent), 
        		PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);

        //send it
        postNotification(context, builder);
	}

	
	/**
	 * Builds and posts a notification for a list of past events
	 */
	private static void showPastNotifications(int count, Context context)
	{
        NotificationCompat.Builder builder = PushNotifier.createNotificationBuilder(context,
        		context.getString(R.string.event_alarms_app_title, ServerConfig.getCurrentInstance().getAppName()),
        		context.getString(R.string.view_alarms),
        		null);
        
        // The timestamp is set to now, so the summary shows when it was last refreshed.
        builder.setWhen(System.currentTimeMillis());
        builder.setNumber(count);
        
        //Pending intent targets a list view of notifications
        PendingIntent intent = PendingIntent.getActivity(context, 0, 
        		new Intent(context, EventAlarmPastNotificationsActivity.class), 
        		0);
        builder.setContentIntent(intent);
        
        //send it
        postNotification(context, builder);
    }
	
	
	/**
	 * Sends the notification builder to the {@link NotificationManager} 
	 */
	private static void postNotification(Context context, NotificationCompat.Builder builder)
	{
		NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(199283, builder.build());
	}
}
