package com.ibm.lotus.connections.mobile.pages.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.pages.LoaderEntryActivity;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.pelrara.android.common.LotusUtils;

public class ActivityEntryLoader extends LoaderEntryActivity {

    @Override
    protected Uri onFinish() {
        String entryId = getEntryId();
        return TextUtils.isEmpty(entryId) ? null : ActivitiesProvider.buildSingleEntryUri(entryId);
    }

    @Override
    protected boolean onZipStarted() {
        Activity activity = asActivity();
        String entryId = getEntryId();
        // A null entry leaves result false and opens nothing.
        ActivityEntry entry = ActivityViews.loadEntry(activity, entryId);
        boolean result = false;
        if (entry != null) {
            result = true;
            String action = getIntent().getExtras().getString("action");
            // Any non-empty action goes to openEditForm, even names it does not handle.
            if (!TextUtils.isEmpty(action)) {
                openEditForm(activity, action, entry);
            } else {
                openEntry(activity, entry);
            }
        }
        return result;
    }

    private void openEditForm(Context context, String action, ActivityEntry entry) {
        // Only "EditTodo" and "EditEntry" open a form. Any other action does nothing, although
        // onZipStarted still returns true.
        if ("EditTodo".equals(action)) {
            Intent intent = new Intent(context, EditTodoForm.class);
            intent.putExtra("com.ibm.lotus.connections.mobile.modelExtra", entry);
            context.startActivity(intent);
        } else if ("EditEntry".equals(action)) {
            Intent intent = new Intent(context, EditEntryForm.class);
            intent.putExtra("com.ibm.lotus.connections.mobile.modelExtra", entry);
            context.startActivity(intent);
        }
    }

    private void openEntry(Context context, ActivityEntry entry) {
        String entryId = getEntryId();
        // Only the type "section" gets the section page; every other type opens as an entry.
        if ("section".equals(entry.getType())) {
            // Both branches start the activity through startActivitySafely and pass the entry's
            // parent activity with the entry id.
            LotusUtils.startActivitySafely(context,
                    ActivitiesProvider.createSectionWebIntent(context, entry.getActivity(), entryId));
        } else {
            LotusUtils.startActivitySafely(context, ActivitiesProvider.createEntryWebIntent(context,
                    entry.getActivity(), entryId));
        }
    }

    private String getEntryId() {
        return getIntent().getExtras().getString("com.ibm.lotus.connections.mobile.entryIdExtra");
    }
}
