package com.ibm.lotus.connections.mobile.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.services.LocationService;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;

/**
 * Static notification helpers. Every overload ends in buildAndShowNotification, which always uses
 * the application context.
 */
public class PushNotifier {
	/**
	 * Id -1 makes each call draw a fresh id, so every call shows a separate notification.
	 */
	public static void showNotification(final String message, final PendingIntent pendingIntent, final String ticker) {
		showNotificationWithId(message, pendingIntent, ticker, -1);
	}
	
	public static void showNotificationWithId(final String message, final PendingIntent pendingIntent, final String ticker, final int notificationId) {
		showNotificationWithTitleAndWhen(null, message, pendingIntent, ticker, notificationId, 0);
	}
	
	public static void showNotificationWithTitle(final String title, final String message, final PendingIntent pendingIntent, final String ticker) {
		showNotificationWithTitleAndWhen(title, message, pendingIntent, ticker, -1, 0);
	}

	public static void showNotificationWithTitleAndWhen(final String title, final String message, final PendingIntent pendingIntent, final String ticker, final int notificationId, final long when) {
		showNotificationWithDeleteIntent(title, message, pendingIntent, null, ticker, notificationId, when);
	}
	
	/**
	 * @param title The title of the notification
	 * @param message The message to show the user
	 * @param pendingIntent The intent to fire when the user taps the notification
	 * @param deleteIntent The intent to fire when the user dismisses the notification
	 * @param ticker The ticker text
	 * @param notificationId The notification id; a negative value makes a new id be generated
	 * @param when Set the "when" field of the notification
	 */
	public static void showNotificationWithDeleteIntent(final String title, final String message, final PendingIntent pendingIntent, final PendingIntent deleteIntent, final String ticker, final int notificationId, final long when) {
		buildAndShowNotification(title, message, null, pendingIntent, deleteIntent, ticker, notificationId, when);
	}

	/**
	 * A null or empty message shows nothing: no builder is made and notify is never called.
	 */
	public static void buildAndShowNotification(final String title, final String message, final NotificationCompat.Style style, final PendingIntent pendingIntent, final PendingIntent deleteIntent, final String ticker, final int notificationId, final long when){
		if(!TextUtils.isEmpty(message)){
			final Context context = ConnectionsApplication.getAppContext();
			
			final NotificationCompat.Builder b = createNotificationBuilder(context, title, message, ticker);
			
			// Tapping the notification dismisses it.
			b.setAutoCancel(true);
			
			// Without a given style, the full message is shown as expandable big text.
			if(style == null){
				//Default big text style
				final NotificationCompat.BigTextStyle contentBigText = new NotificationCompat.BigTextStyle().bigText(message);
		        b.setStyle(contentBigText);
			} else{
		        b.setStyle(style);
			}
            
			b.setContentIntent(pendingIntent);
			
			if(deleteIntent != null){
				b.setDeleteIntent(deleteIntent);
			}
			
	        // A when of 0 or less keeps the builder's default time.
	        if(when > 0){
		        b.setWhen(when);	
		        }
	        
	        final NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	
			Notification n = b.build();
			
			// A negative id draws a new one. Any id of 0 or more is used as given, so posting
			// again with it replaces that notification.
			notificationMgr.notify((notificationId >= 0 ? notificationId : getNotificationId()), n);
		}
	
	}
   
	/**
	 * Callers keep this id to update or cancel the same notification later.
	 */
	/**
	 * Sets how often, at most, the location reports started beside push go out (in milliseconds).
	 */
	public static void schedule(int intervalMs) {
		LocationService.schedule(intervalMs);
	}

	public static int getNotificationId(){
	    return LotusUtils.nextId();
	}

	public static void cancelNotification(final int notificationId){
	    final Context context = ConnectionsApplication.getAppContext();
	    final NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationMgr.cancel(notificationId);
	}

	public static NotificationCompat.Builder createNotificationBuilder(final Context context, final String title, final String message, final String ticker){
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setColor(ContextCompat.getColor(context, R.color.OBAMA_BLUE));
        
        if (!TextUtils.isEmpty(ticker)) {
	    	builder.setTicker(ticker);
	    }
        
        //Set the content title of the notification
        builder.setContentTitle(!TextUtils.isEmpty(title) ? title : ((ServerConfig.getCurrentInstance() != null ? ServerConfig.getCurrentInstance().getAppName() : context.getString(R.string.app_name))));
        
        //Set the notification content text
        builder.setContentText(message);

        return builder;
    }
}
