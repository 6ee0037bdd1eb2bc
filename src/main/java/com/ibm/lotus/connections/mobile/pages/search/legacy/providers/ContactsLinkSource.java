package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.services.ContactsServiceProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote search of the user's contacts on the people service (the OpenSocial people list of the
 * user, filtered by display name). Each result is titled by the person's id and shows the name and
 * e-mail address. Unless non-members are allowed, only the organization's users (ids of the form
 * "...:user:...") are kept and outside contacts are dropped.
 */
public class ContactsLinkSource extends JsonSearchProvider {

    private final boolean allowNonMembers;

    public ContactsLinkSource(Context context, SearchFilterListener listener) {
        this(context, listener, true);
    }

    public ContactsLinkSource(Context context, SearchFilterListener listener, boolean allowNonMembers) {
        super(context, listener);
        this.allowNonMembers = allowNonMembers;
    }

    @Override
    protected Uri buildBaseUri(String query) {
        Uri.Builder builder = Uri.parse(ContactsServiceProvider.getMyContactsUrl(false)).buildUpon();
        builder.appendQueryParameter("filterBy", "displayName");
        builder.appendQueryParameter("filterOp", "contains");
        builder.appendQueryParameter("filterValue", query);
        return builder.build();
    }

    @Override
    protected SearchResult[] parseResults(JSONObject json) throws JSONException {
        JSONArray entries = json.optJSONArray("entry");
        List<SearchResult> results = new ArrayList<SearchResult>();
        if (entries != null) {
            for (int i = 0; i < entries.length(); i++) {
                JSONObject person = entries.getJSONObject(i);
                String id = person.getString("id");
                if (!allowNonMembers && !id.contains(":user:")) {
                    continue;
                }
                SearchResult result = new SearchResult(id, person.optString("displayName", null));
                String email = person.optString("emailAddress", null);
                if (!TextUtils.isEmpty(email)) {
                    result.setDetail(email);
                }
                result.setRank(R.drawable.no_photo_person_64);
                results.add(result);
            }
        }
        return results.toArray(new SearchResult[results.size()]);
    }
}
