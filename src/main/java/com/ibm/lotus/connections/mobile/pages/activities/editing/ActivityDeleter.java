/*
 * Deletes an activity through the activity node service and, once the request has succeeded, flags
 * the local row instead of removing it. getUrl targets the node by the UUID taken from the entry
 * URI. persist writes the DELETED marker to that same entry URI and confirms with a toast.
 */
package com.ibm.lotus.connections.mobile.pages.activities.editing;

import android.content.ContentValues;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/*
 * A class to manage deletion of Activity .
 * 
 */
public class ActivityDeleter extends EditTransactionBase {

    @Override
    protected String getUrl() {
        final Uri.Builder builder = Uri.parse("/service/atom2/activitynode").buildUpon();
        builder.appendQueryParameter("activityNodeUuid", getEntryUriSegment());
        return ServerConfig.getCurrentInstance().buildServiceUrl(builder.toString(), "activities");
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getString(R.string.err_deleting_activity);
    }

    @Override
    protected Uri getTargetUri() {
        return getEntryUri();
    }

    /**
     * super.persist() is not called. This method only flags the local row as deleted and shows the
     * confirmation.
     */
    @Override
    public void persist() {

        // When the request did not succeed nothing is written, so the local row is left unchanged.
        if (isSuccess()) {
            final ContentValues values = new ContentValues(1);
            values.put("DELETED", "deleted");
            context.getContentResolver().update(getEntryUri(), values, null, null);
            Toast.makeText(context, R.string.activity_delete_confirmation, Toast.LENGTH_LONG).show();
        }
    }
}
