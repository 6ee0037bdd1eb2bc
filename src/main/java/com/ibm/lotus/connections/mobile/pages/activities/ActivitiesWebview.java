/*
 * Web view for an activity entry opened from an intent URI. It reloads its page when a matching
 * edit broadcast arrives while the screen is in the foreground. On creation, a background task
 * loads the entry named in the URI and, if it has a title, records a search-history event for it.
 * The event carries a rebuilt HTML entry URL and any "uid" notification id from the URI. The
 * refresh receiver is built once in onCreate, then registered in onResume and unregistered in
 * onPause.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebViewClient;

import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.pages.BaseWebViewActivity;
import com.ibm.lotus.connections.mobile.pages.MainWebViewActivity;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.logging.AppLogger;

public class ActivitiesWebview extends MainWebViewActivity {

    /**
     * Created in onCreate and registered only between onResume and onPause, which keeps each
     * register paired with one unregister.
     */
    private BroadcastReceiver refreshReceiver;
    private IntentFilter refreshFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only builds the receiver and filter. Registration happens in onResume, which runs after
        // onCreate.
        registerRefreshReceiver();

        // The entry lookup and the event tracking run off the UI thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Activity activity = asActivity();
                Uri intentUri = getIntent().getData();
                String activitiesIntentUrl = intentUri.toString();
                String entryUuid = intentUri.getQueryParameter("entryUid");
                // A section link carries sectionUid instead of entryUid, so that parameter is the
                // fallback id.
                if (entryUuid == null) {
                    entryUuid = intentUri.getQueryParameter("sectionUid");
                }
                String notificationId = intentUri.getQueryParameter("uid");
                ActivityEntry entry = ActivityViews.loadEntry(activity, entryUuid);
                if (entry != null && entry.getTitle() != null) {
                    int urlTail = activitiesIntentUrl.lastIndexOf(intentUri.getPathSegments().get(0));
                    String baseUri = activitiesIntentUrl.substring(0, urlTail - 1);
                    String activityUrl = Uri.parse(baseUri)
                            .buildUpon()
                            .appendPath("activities")
                            .appendPath("service")
                            .appendPath("html")
                            .appendPath("activityentry")
                            .appendQueryParameter("uuid", entryUuid).build()
                            .toString();
                    String activityName = entry.getTitle().getText();
                    EventTracker.trackSearchEvent(activity, EventTracker.ACTIVITIES,
                            entry.getType().toUpperCase(), entryUuid, activityName,
                            activityUrl, null, notificationId, null, null, null);
                } else {
                    // The event is skipped when the entry is missing or untitled, because its
                    // title supplies the activity name.
                    AppLogger.logFiner(
                            "Failed to retrieve Activity Entry to send search history metrics.");
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (refreshReceiver != null) {
            registerReceiver(refreshReceiver, refreshFilter);
        }
    }

    private void registerRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts can arrive off the UI thread, so the reload is posted to the UI
                // thread.
                ActivitiesWebview.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivitiesWebview.this.webView.reload();
                    }
                });
            }
        };

        refreshFilter = new IntentFilter();
        // Matches only data URIs with this scheme and the edit-notification authority, on any
        // port.
        refreshFilter.addDataScheme("ibm-connections-mobile");
        refreshFilter.addDataAuthority(EditTransaction.NOTIFICATION_ACTION, null);
    }

    @Override
    public WebViewClient createWebViewClient() {
        return new BaseWebViewActivity.BaseWebViewClient() {

            // The client is told to handle every URL, not just some.
            @Override
            public boolean shouldHandleAllUrls() {
                return true;
            }
        };
    }

    @Override
    public SearchScope getSearchType() {
        return SearchScope.ACTIVITIES;
    }
}
