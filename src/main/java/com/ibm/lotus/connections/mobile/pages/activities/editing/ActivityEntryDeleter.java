/*
 * Deletes one activity entry, such as a to-do, section or reply, through the activity node
 * service, and chooses an error title that matches the entry's type.
 */
package com.ibm.lotus.connections.mobile.pages.activities.editing;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

/*
 * Deletes an activity entry.
 * 
 */
public class ActivityEntryDeleter extends EditTransactionBase {

    @Override
    protected String getUrl() {
        // Here the full service URL is built first and the UUID is appended afterwards, so
        // Uri.Builder encodes it as a query parameter on the absolute URL.
        final String link = ServerConfig.getCurrentInstance().buildServiceUrl("/service/atom2/activitynode",
                "activities");

        final Uri.Builder builder = Uri.parse(link).buildUpon();
        builder.appendQueryParameter("activityNodeUuid", getEntryUriSegment());

        return builder.toString();
    }

    @Override
    protected StorableModelObject createModel() {
        return new ActivityEntry();
    }

    @Override
    public CharSequence getNotificationTitle() {
        int resourceId = R.string.err_delete_activity_entry;
        final String type = ((ActivityEntry) model).getType();
        
        // Any other type, including null, keeps the generic entry message. equals is called on the
        // literal, so a null type does not throw.
        if("todo".equals(type))
        	resourceId =  R.string.err_delete_activity_todo;
        else if("section".equals(type))
        	resourceId =  R.string.err_delete_activity_section;
        else if("reply".equals(type))
        	resourceId =  R.string.err_delete_activity_comment;
            
        return context.getString(resourceId);
    }
}
