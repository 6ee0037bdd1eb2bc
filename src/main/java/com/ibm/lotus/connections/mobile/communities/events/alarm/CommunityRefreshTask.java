/*
 * Runs a blocking data-service refresh of one community, or of each community listed in the active
 * account's events table, and then queues follow-up alarm work on the event handler. refreshUri
 * registers a broadcast receiver, starts the sync intent and waits up to two minutes on a lock
 * condition that the receiver signals when the sync reports finished or failed. syncState,
 * syncLock and syncDone are shared between the waiting thread and the receiver. The receiver is
 * registered without a handler, so its broadcasts arrive on the main thread; execute must run on
 * another thread, or the wait can only end by timeout.
 */
package com.ibm.lotus.connections.mobile.communities.events.alarm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.communities.events.AlarmUtils;
import com.ibm.lotus.connections.mobile.db.LocalStoreHelper;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.AppConstants;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Triggers a synchronous refresh of a particular community.  If a community Uri is not
 * provided, all communities are refreshed.  The entry for any event found gets an alarm
 * set.
 */
public class CommunityRefreshTask implements EventAlarmTask {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 0000-000, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    /**
     * Last "state" extra received: 0 until a broadcast arrives, 1 for finished, 2 for failed.
     */
    private int syncState;
    private ReentrantLock syncLock;
    /**
     * Signalled by the receiver for both the finished and failed states; refreshUri waits on it.
     */
    private Condition syncDone;
    /**
     * Replaced by each refreshUri call and unregistered in that call's finally block.
     */
    private BroadcastReceiver syncReceiver;
    private Uri communityUri;

    public CommunityRefreshTask(Uri communityUri) {
        this.communityUri = communityUri;
        syncState = 0;
        syncLock = new ReentrantLock();
        syncDone = syncLock.newCondition();
    }

    @Override
    public void execute(Service service, Handler eventHandler) {
        Message msg;
        if (!LotusUtils.isNetworkConnected(service)) {
            // If we don't have a network connection, don't even bother
            AppLogger.logFine("An event alarm refresh has been requested, but no network is available.  Will not attempt refresh.");
        } else if (!AlarmUtils.hasEventsTable()) {
            AppLogger.logFine("Event alarm refresh requested, but the events table doesn't exist, or there is no current user.");
        } else if (communityUri != null) {
            // The refresh type goes straight to IntentBuilder.createIntent; 2 is used here and 0
            // for the all-communities path.
            if (refreshUri(communityUri, 2, service)) {
                // after a refresh, take the alarm that might have come in and create an EventUriRefreshTask
                msg = eventHandler.obtainMessage();
                // Queued only when refreshUri returns true, meaning state 1 arrived within the
                // timeout. refreshAlarm is false, so no extra pre-reminder refresh alarm is set,
                // and front-of-queue placement makes it run before other pending tasks.
                msg.obj = new EventUriRefreshTask(communityUri, false);
                eventHandler.sendMessageAtFrontOfQueue(msg);
            }
        } else {
            // Refresh all of the communities
            fetchCommunityUuids(service);
        }
    }
    
    /**
     * Reads each distinct COMMUNITYUUID from the active account's events table and refreshes those
     * communities one at a time. Each refresh can block for up to two minutes, so three
     * communities can take up to six. Results are ignored and no follow-up task is queued. An
     * empty table returns early, and the finally block still closes the cursor.
     */
    private void fetchCommunityUuids(Context context) {
        Cursor cursor = null;
        ArrayList<String> communityUuids;
        communityUuids = new ArrayList<String>();
        try {
            SQLiteDatabase db = LocalStoreHelper.getInstance().getReadableDatabase();
            
            String events = DataProvider.getAccountTableName("events", AccountManager2.getActiveAccount().getIdAsLong());
            String query = "SELECT DISTINCT COMMUNITYUUID FROM " + events;
            AppLogger.logFine("Query for different community UUIDs is %s", query);
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    communityUuids.add(cursor.getString(0));
                } while (cursor.moveToNext());
            } else {
                AppLogger.logFine("An event alarm refresh has been requested, but there are no event records.");
                return;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Uri uri;
        // The loop runs after the cursor is closed, so no cursor stays open during the long sync
        // waits.
        for (String communityUuid : communityUuids) {
            uri = CommunitiesProvider.getCommunityUri(communityUuid);
            refreshUri(uri, 0, context);
            
        }
    }
    
    /**
     * Returns true only when the receiver signals within 120 seconds and the last state seen is 1.
     * A failed sync, a timeout or an interrupt all return false.
     */
    private boolean refreshUri(Uri uri, int refreshType, Context context) {
        AppLogger.logFine("Requesting refresh for Uri %s", uri.toString());
        boolean result = false;
        // Create a receiver for dataservice messages
        registerSyncReceiver(context);

        // Create the intent to kick off sync
        IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
        Intent intent = intentBuilder.createIntent(context, uri, refreshType, true);
        // The same resource id appears in the receiver's data path filter built by
        // registerSyncReceiver.
        intent.putExtra("notificationId", Integer.toString(R.id.community_events_receiver));

        // Start the sync operation
        intentBuilder.startIntent(context, intent);

        // Lock prevents the onReceive() from completing until we are ready.
        syncLock.lock();
        try {
            // 120000 ms is two minutes; await returns false when that time passes without a
            // signal.
            if (syncDone.await(120000L, TimeUnit.MILLISECONDS)) {
                AppLogger.logFine("Data service finished, as we are now unblocked.");
                if (syncState == 1) {
                    result = true;
                }
            } else {
                AppLogger.logFine("Time out waiting for data service to finish.");
            }
        } catch (InterruptedException e) {
            // The interrupt is logged and the method falls through to return false.
            AppLogger.logFineThrowable(e);
        } finally {
            syncLock.unlock();
            // Unregistering in finally removes this call's receiver even after a timeout or
            // interrupt, before the next call registers a new one.
            context.unregisterReceiver(syncReceiver);
        }
        AppLogger.logFine("refreshUri is returning %s", Boolean.toString(result));

        return result;
    }
    private void registerSyncReceiver(Context context) {
        // Create a receiver for dataservice messages
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra defaults to 1, so a broadcast without a state counts as a
                // successful sync.
                syncState = intent.getIntExtra("state", 1);

                switch (syncState) {
                    case 2:
                        AppLogger.logFine("SYNC FAILED!!");
                        // A failed sync also unblocks the waiting thread
                    case 1:
                        AppLogger.logFine("Sync finished");
                        // signalAll must be called while holding the lock that created the
                        // condition; otherwise Condition throws IllegalMonitorStateException.
                        syncLock.lock();
                        try {
                            AppLogger.logFine("Data service update is complete, notifying waiting object");
                            syncDone.signalAll();
                        } finally {
                            syncLock.unlock();
                        }
                        break;
                    // Other states only update syncState, and the waiter keeps waiting.
                    default:
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        // Match data service broadcasts for the app's authority and the events receiver path
        filter.addDataScheme("ibm-connections-mobile");
        filter.addDataAuthority(AppConstants.AUTHORITY, null);
        // 2 is PatternMatcher.PATTERN_SIMPLE_GLOB. A path made only of digits has no wildcard
        // characters, so it matches that exact path.
        filter.addDataPath("/" + R.id.community_events_receiver, 2);

        context.registerReceiver(syncReceiver, filter);

    }

    
}
