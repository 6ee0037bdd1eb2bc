/*
 * Forwards each call to the Analytics singleton. setClipboardText logs the text as an event, and
 * enableForeground and disableForeground start and end a session named foreground. The three query
 * methods return the session, event and settings cursors, clearAll clears its data and refresh
 * shuts it down. ensureInitialized initializes Analytics with the given context only when it is
 * not yet initialized, and isInitialized reports that same state.
 */
package com.zalrenex.maas360sdk.ipc;

import android.content.Context;
import android.database.Cursor;

import com.zalrenex.maas360.android.analytics.Analytics;
import com.zalrenex.maas360.android.ipc.model.analytics.AnalyticsSetting;

import java.util.List;

public class IpcServiceClient {

    public static interface ModelListProvider {
        public List<AnalyticsSetting> getModelList();
    }

    public IpcServiceClient() {
    }

    public void setClipboardText(String text) throws IllegalAccessException {
        Analytics.getInstance().logEvent(text);
    }

    public void enableForeground() throws IllegalAccessException {
        Analytics.getInstance().startSession("foreground");
    }

    public void disableForeground() throws IllegalAccessException {
        Analytics.getInstance().endSession("foreground");
    }

    public void ensureInitialized(Context context) {
        if (!Analytics.isInitialized()) {
            Analytics.initialize(context);
        }
    }

    public boolean isInitialized() {
        return Analytics.isInitialized();
    }

    public Cursor queryClips() throws IllegalAccessException {
        return Analytics.getInstance().getSessionCursor();
    }

    public Cursor queryHistory() throws IllegalAccessException {
        return Analytics.getInstance().getEventCursor();
    }

    public Cursor queryItems() throws IllegalAccessException {
        return Analytics.getInstance().getSettingsCursor();
    }

    public void clearAll() throws IllegalAccessException {
        Analytics.getInstance().clearData();
    }

    public void refresh() throws IllegalAccessException {
        Analytics.getInstance().shutdown();
    }
}
