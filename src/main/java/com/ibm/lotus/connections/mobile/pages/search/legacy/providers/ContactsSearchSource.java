package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;

/**
 * The user's contacts stored on the device, matched by display name or full name. Each result is
 * titled by the contact's id and shows its name, job title and photo.
 */
public class ContactsSearchSource extends LegacyCursorSearch {

    public ContactsSearchSource(Context context, LoaderManager loaderManager, Uri contentUri, int loaderId,
            SearchFilterListener listener) {
        super(context, loaderManager, contentUri, loaderId, listener);
    }

    /**
     * Null for an empty query, so every contact is listed.
     */
    @Override
    protected String buildSelection() {
        if (TextUtils.isEmpty(searchText)) {
            return null;
        }
        return "coalesce(DISPLAYNAME, FULLNAME) LIKE " + SearchUtils.escapeSql("%" + searchText + "%");
    }

    @Override
    protected String getSortOrder() {
        return "coalesce(DISPLAYNAME, FULLNAME)";
    }

    @Override
    protected void bindResult(Object item, SearchResult result) {
        Cursor cursor = (Cursor) item;
        String name = readString(cursor, "DISPLAYNAME");
        result.setSubtitle(TextUtils.isEmpty(name) ? readString(cursor, "FULLNAME") : name);
        String jobTitle = readString(cursor, "JOBTITLE");
        result.setDetail(TextUtils.isEmpty(jobTitle) ? readString(cursor, "EMAILADDRESS") : jobTitle);
        result.setRank(R.drawable.no_photo_person_64);
        result.setType(readString(cursor, "IMAGELINK"));
    }

    private static String readString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
