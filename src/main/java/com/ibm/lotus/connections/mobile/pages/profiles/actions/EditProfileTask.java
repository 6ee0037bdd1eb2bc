/*
 * Updates the signed-in user's profile by reading its entry, changing fields and writing it back.
 * getPath fetches the current document from the URL built by ProfilesContentHandler.buildVCardUrl
 * and parses the entry content into a key/value map. It then overlays the pairs decoded from the
 * JSON in extraData and serialises the merged document as the request body. The local target is
 * the active account's profile URI; there is no model fetch and onSuccess does nothing.
 */
package com.ibm.lotus.connections.mobile.pages.profiles.actions;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.services.ProfilesContentHandler;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.StorableModelObject;

import java.lang.reflect.Type;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class EditProfileTask extends ValuesEditTransaction {

	@Override
	protected Uri getTargetUri() {
		return ProfilesProvider.getProfileUri(AccountManager2.getActiveAccount().getUserId());
	}

	@Override
	public CharSequence getNotificationTitle() {
		final String errorBase = context.getString(R.string.edit_error);
	    String itemDescription = "";
	    // The error text is formatted with an empty item description.
	    return String.format(errorBase, itemDescription);
	}
	
	@Override
	protected boolean usesModelFetch() {
		return false;
	}

	@Override
	protected StorableModelObject createModel() {
		return new Profile();
	}

	@Override
	protected String getPath() {
		// getPath makes a network fetch of its own, using the same URL that getUrl returns.
		final Document doc = ProfileHelper.fetchDocument(getUrl());
		final Node entry = ProfileHelper.findEntryContent(doc);
		if (entry != null) {
			final Map<String, String> data = ProfileHelper.parseProperties(entry.getTextContent()); // the values we fetched.
		    // The TypeToken captures Map<String, String>, which Gson needs because the generic
		    // type is otherwise erased.
		    final Type type = new TypeToken<Map<String, String>>(){}.getType();
		    final Gson gson = new Gson();
		    final Map<String, String> jsonData = gson.fromJson(extraData, type);
		    // Apply the extra values over the fetched ones.
		    for (Map.Entry<String, String> pair : jsonData.entrySet()) {
		    	data.put(pair.getKey(), pair.getValue());
		    }
		    entry.setTextContent(ProfileHelper.formatMap(data));
		    try {
		    	return ProfileHelper.documentToString(doc); // a merged document.
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An empty body is returned when the document has no entry content or when serialisation
		// throws.
		return "";
	}

	@Override
	protected String getUrl() {
		return ProfilesContentHandler.buildVCardUrl((Profile) model);

	}

    @Override
    public void onSuccess() {
	}

}
