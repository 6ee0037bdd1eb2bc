/*
 * Handles a homepage push. It starts the actions activity-stream intent, adds the push text to a
 * running list, and posts one inbox-style notification that lists every message so far. The shared
 * instance from getInstance keeps that list and the notification id between pushes, and
 * clearInstance drops both. Tapping the notification opens the launcher on a responses or actions
 * stream path, chosen from the current server config.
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
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;

public class HomepagePushHandler implements PushHandler {
	
    /**
     * Public shared instance created lazily by getInstance; its messages and notification id last
     * until clearInstance sets it back to null.
     */
    public static HomepagePushHandler instance = null;
    /**
     * Zero means no id has been taken yet. The first push fetches one from PushNotifier and every
     * later push reuses it, so the same notification is updated instead of a new one appearing.
     */
    private int notificationId = 0;
    
    public static HomepagePushHandler getInstance() {
        if (instance == null) {
            instance = new HomepagePushHandler();
        }
        return instance;
    }
    
    public static void clearInstance() {
   	 instance = null;
   }
    
	/**
	 * Grows by one entry per push and is never trimmed here; every entry becomes an inbox line.
	 */
	private ArrayList<String> messages = new ArrayList<String>();
	
	@Override
	public void handle(Context context, Intent callerIntent) {

		//start the intent for the actions stream
		final IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
		
		final Uri now = ActivityStreamProvider.actionsUri;
		intentBuilder.startIntent(context, intentBuilder.createIntent(context, now, 0, true));
		
		//Create notification message
		final String message = GCMIntentService.getMessageString(context, callerIntent.getStringExtra("MESSAGE")); 
		messages.add(message);
		
		final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		for (String m : messages){
			inboxStyle.addLine(m);
		}
		
        final ServerConfig s = ServerConfig.getCurrentInstance();
        // A null server config counts as OrientMe disabled.
        final boolean isOrientMeEnabled = s != null && s.isOrientMeEnabled();
					
		final String groupPath = "ibmscp://com.ibm.connections/activitystreams/" + ((isOrientMeEnabled) ? "@me/@responses/@all" : "@me/@actions/@all");

		final Intent overviewIntent = new Intent(context, IBMSCPLauncher.class);
		overviewIntent.setData(Uri.parse(groupPath));
		
        // Request code 0 with FLAG_UPDATE_CURRENT makes later pushes refresh the data of the same
        // pending intent rather than create a second one.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, overviewIntent, PendingIntent.FLAG_UPDATE_CURRENT);	
        if(notificationId == 0){
        	notificationId = PushNotifier.getNotificationId();
        }
        // The message doubles as ticker, and when 0 leaves the time unset. An empty message posts
        // nothing, though it was already added to messages.
        PushNotifier.buildAndShowNotification(null, message, inboxStyle,pendingIntent,null, message, notificationId, 0); 
		AppLogger.logFine("Push Message for Homepage is " + message);
	}
}
