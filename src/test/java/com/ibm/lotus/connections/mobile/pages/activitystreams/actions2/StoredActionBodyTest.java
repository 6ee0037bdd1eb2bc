/*
 * Rebuilds the unsave and mark-done transactions from their EditService intents and checks that
 * the JSON each holds in its path sets its flag under "connections" to the string "false".
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamEntry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Unsave and mark done on a stream update: the action queued through EditService clears the
 * update's "connections" flag the action names.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredActionBodyTest {

    /**
     * Parses the transaction's path as JSON and returns its connections object; the cast to
     * StoredActionBase requires the action to extend it, and a path without that object makes the
     * parse throw.
     */
    private JSONObject bodyOf(Class<? extends EditTransaction> action) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityStreamEntry entry = new ActivityStreamEntry();
        Intent intent = EditService.createIntent(context, action,
                "content://test/activitystreams/@me/@all/@all/entry-1", entry);
        StoredActionBase tx = (StoredActionBase) EditTransaction.fromIntent(context, intent);
        return new JSONObject(tx.getPath()).getJSONObject("connections");
    }

    @Test
    public void unsaveAndDoneClearTheirFlags() throws Exception {
        assertEquals("false", bodyOf(ActivityStreamUnsave.class).getString("saved"));
        assertEquals("false", bodyOf(ActivityStreamUnactionable.class).getString("actionable"));
    }
}
