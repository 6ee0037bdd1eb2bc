/*
 * Saves profile tag edits. performRequest first fetches the current flagged tags from the server
 * into a fresh model, merges the caller's edited tags into it, then lets the base transaction run.
 * getPath turns the flagged subset of the merged tags into Atom categories. getUrl adds the active
 * account's key as sourceKey. updateEntry bulk-inserts the tags locally with refresh and mark set.
 */
package com.ibm.lotus.connections.mobile.pages.profiles.actions;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.profiles.TagUtils;
import com.ibm.lotus.connections.mobile.profiles.model.ProfileTags;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.services.ProfilesContentHandler;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

public class EditProfileTagsTask extends ValuesEditTransaction {

    @Override
	protected boolean usesModelFetch() {
		return false;
	}

    @Override
    protected StorableModelObject createModel() {
        return new ProfileTags();
    }

	@Override
	protected Uri getTargetUri() {
		return getEntryUri();
	}
	
	@Override
	protected String getPath() {
		// The model is reduced to its flagged tags before they are written as categories.
		ProfileTags myTags = (ProfileTags) model;
		myTags = TagUtils.getFlaggedTags(myTags);
		return TagUtils.toAtomCategories(myTags.getTags());
	}

	@Override
	protected String getUrl() {
		String tagsUrl = ProfilesContentHandler.getTagsUrl(entryUri);
		Uri.Builder uriBuilder = Uri.parse(tagsUrl).buildUpon();
		uriBuilder.appendQueryParameter("sourceKey", AccountManager2.getActiveAccount().getKey());
		return uriBuilder.toString();
	}

	@Override
	public void performRequest() throws IOException {
		// Keeps the caller's edited tags, because the model field is replaced before
		// super.performRequest; getPath and updateEntry therefore see the merged result.
		ProfileTags previousTags = (ProfileTags) model;
		model = new ProfileTags();
		AtomClient.getInstance().get(ProfilesContentHandler.getFlaggedTagsUrl(entryUri), model);
		// Keys are propagated on the freshly fetched tags before the previous edits are merged
		// into them.
		TagUtils.propagateKeys((ProfileTags) model);
        TagUtils.mergeTags((ProfileTags) model, previousTags);
        super.performRequest();
	}

	@Override
	public CharSequence getNotificationTitle() {
		// Returns null, so this task supplies no notification title.
		return null;
	}

	@Override
	protected void updateEntry(Context context) {
		// The refresh and mark query parameters travel on the local URI that the tags are
		// bulk-inserted into.
		Uri.Builder uriBuilder = getEntryUri().buildUpon().appendQueryParameter("refresh",  "true").appendQueryParameter("mark", "true");
		Uri uri = uriBuilder.build();
		if (uri != null) {
			context.getContentResolver().bulkInsert(uri, DataProvider.toContentValues(((ProfileTags)model).getTags()));
		}
	}
}
