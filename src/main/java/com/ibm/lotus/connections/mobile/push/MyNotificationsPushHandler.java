/*
 * Handles a push for the user's notifications. It starts the responses activity-stream intent,
 * appends the push text to a running list, and shows one inbox notification with every message
 * collected so far. The shared instance keeps the list and the notification id across pushes until
 * clearInstance discards them. The tap target opens the mentions or responses stream depending on
 * the push's service code, and carries the push's UUID along.
 */
package com.ibm.lotus.connections.mobile.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.pages.IBMSCPLauncher;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;

public class MyNotificationsPushHandler implements PushHandler {
	
    /**
     * Public shared instance made lazily by getInstance; its state survives between pushes until
     * clearInstance nulls it.
     */
    public static MyNotificationsPushHandler instance = null;
    /**
     * Zero means unassigned; the first push takes an id from PushNotifier and later pushes reuse
     * it to update the same notification.
     */
    private int notificationId = 0;
    
    public static MyNotificationsPushHandler getInstance() {
        if (instance == null) {
            instance = new MyNotificationsPushHandler();
        }
        return instance;
    }
    
    public static void clearInstance() {
   	 instance = null;
   }

	/**
	 * Gains one entry per push and is never cleared here, so the inbox lists all messages since
	 * the instance was created.
	 */
	private ArrayList<String> messages = new ArrayList<String>();

	@Override
	public void handle(Context context, Intent callerIntent) {

		//start the intent for the responses stream
		final IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
		final Uri now = ActivityStreamProvider.meResponsesUri;
		intentBuilder.startIntent(context, intentBuilder.createIntent(context, now, 0, true));
		
		//Create notification message
		final String message = GCMIntentService.getMessageString(context, callerIntent.getStringExtra("MESSAGE")); 
		messages.add(message);
		
		final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		for (String m : messages){
			inboxStyle.addLine(m);
		}
		
		// Check if this is a Mention and handle accordingly
		final boolean isMention = "3".equalsIgnoreCase(callerIntent.getStringExtra("CONNECTIONS_SERVICE"));

		final String groupPath = "ibmscp://com.ibm.connections/activitystreams/" + ((isMention) ? "@me/@mentions/@all" : "@me/@responses/@all") ;
				
		final Intent overviewIntent = new Intent(context, IBMSCPLauncher.class);
		overviewIntent.setData(Uri.parse(groupPath));
		// Copies the push's UUID onto the launcher intent; a missing extra is passed on as null.
		overviewIntent.putExtra("UUID", callerIntent.getStringExtra("UUID"));
      // With request code 0 and FLAG_UPDATE_CURRENT, each push replaces the data and UUID held by
      // the one existing pending intent.
      final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, overviewIntent, PendingIntent.FLAG_UPDATE_CURRENT);	
      if(notificationId == 0){
      	notificationId = PushNotifier.getNotificationId();
      }
      // The message is both text and ticker; an empty message shows nothing but stays in the list.
      PushNotifier.buildAndShowNotification(null, message, inboxStyle,pendingIntent,null, message, notificationId, 0); 
		AppLogger.logFine("Push Message for MyNotifications is " + message);
	}
}
