/*
 * Marks an activity as completed on the server, then in the local store. getPath turns the model,
 * which must be an Activity, into Atom XML with the completed flag set. getUrl points at the
 * activity node service for the entry's UUID. updateEntry writes the completed marker into the
 * local row for the same entry URI and shows a confirmation toast.
 */
package com.ibm.lotus.connections.mobile.pages.activities.editing;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.pelrara.android.common.model.StorableModelObject;

/*
 * Completes the Activity.
 *
 */
public class ActivityCompleteEditor extends ValuesEditTransaction {

    @Override
    protected String getPath() {
        final Activity value = (Activity) model;
        // Passing true adds the completed flag category. The tags are joined into one string here
        // because activityToXml splits them again.
        return ActivityXmlBuilder.activityToXml(value, EntryUtils.joinCategories(value.getTags()), true);
    }

    @Override
    protected String getUrl() {
        final Uri.Builder builder = Uri.parse("/service/atom2/activitynode").buildUpon();
        // The UUID goes onto the relative path as a query parameter before the service URL is
        // built, so buildServiceUrl receives the path together with its query.
        builder.appendQueryParameter("activityNodeUuid", getEntryUriSegment());

        return ServerConfig.getCurrentInstance()
                .buildServiceUrl(builder.toString(), "activities");
    }

    @Override
    protected Uri getTargetUri() {
        return getEntryUri();
    }

    @Override
    protected StorableModelObject createModel() {
        return new Activity();
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getString(R.string.err_completing_activity);
    }

    @Override
    protected void updateEntry(final Context context) {
        final ContentValues values = new ContentValues();

        values.put("COMPLETED", "completed");
        context.getContentResolver().update(getEntryUri(), values, null, null);

        Toast.makeText(context, R.string.activity_complete_confirmation, Toast.LENGTH_LONG).show();
    }
}
