/*
 * Posts a status update to an activity stream and mirrors it in ActivityStreamProvider's local
 * tables. prepare inserts a "note" object row and an entry row, both built from the model entry.
 * performRequest posts the JSON body from getPath to the URL from getUrl, copies the server's
 * returned object into the local object row, fills the inherited values field, and then marks the
 * affected streams. Subclasses extend writeFields and buildObject to add a file attachment.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.content.ContentValues;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.stream.JsonWriter;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamEntry;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamObject;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.JsonEntry;
import com.ibm.lotus.connections.mobile.model.LinkedText;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamObjectWrapper;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamUrns;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;
import com.ibm.lotus.connections.mobile.services.ActivityStreamHelper;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.io.StringWriter;

public class ActivityStreamPost extends ModelEditTransaction {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Holdings, 5724-S68, Copyright Acme Holdings 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Holdings.";

	/**
	 * Despite its name, this returns the request body: a JSON object holding what writeFields
	 * writes, such as {"content":"hello"} for content text "hello". IOExceptions are rethrown
	 * unchecked because this override declares none.
	 */
	@Override
	protected String getPath() {
		StringWriter buffer = new StringWriter();
		JsonWriter writer = new JsonWriter(buffer);

		try {
			writer.beginObject();
			ActivityStreamEntry entry = (ActivityStreamEntry) model;
			writeFields(writer, entry);
			writer.endObject();
			writer.close();
			return buffer.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Subclasses call this first and then append their own fields; the content goes out as plain
	 * text from LinkedText.getText.
	 */
	protected void writeFields(JsonWriter jsonWriter, ActivityStreamEntry entry) throws IOException {
		jsonWriter.name("content");
		jsonWriter.value((String) LinkedText.getText(entry.getContent()));
	}

	@Override
	protected String getUrl() {
		// The user id is the second path segment of the entry URI. It is reduced with extractId when it
		// starts with PROFILE_PREFIX.
		String userId = getEntryUri().getPathSegments().get(1);
		if (userId.startsWith(ActivityStreamUrns.PROFILE_PREFIX))
			userId = ActivityStreamUrns.extractId(userId);
		return ActivityStreamHelper.getUblogUrl(userId, false);
	}

	@Override
	public void performRequest() throws IOException {
		ActivityStreamEntry entry = (ActivityStreamEntry) model;

		// perform request synchronously
		JsonEntry<ActivityStreamObjectWrapper> requestEntry = new JsonEntry<ActivityStreamObjectWrapper>(
				ActivityStreamObjectWrapper.class);
		String url = getUrl();
		String path = getPath();
		AtomClient.getInstance().post(url, path, requestEntry, "application/json");
		ActivityStreamObjectWrapper object = requestEntry.getEntry();

		// The update is keyed by the entry's own object id, the id prepare stored the object
		// under, so that row takes the server's content values.
		Uri objectUri = ActivityStreamProvider.getObjectUri(entry.getObjectId());
		context.getContentResolver().update(objectUri, object.getContentValues(), null, null);

		// when the post updates, populate the parent's object id, published date and title
		values = new ContentValues();
		// values is the inherited field, not a local; OBJECTID and ROLLUPID both take the id the
		// server assigned.
		values.put("OBJECTID", object.getId());
		values.put("ROLLUPID", object.getId());

		DateConverter.INSTANCE.write(object.getPublishedAsDate(), "PUBLISHED", values, null);

		LinkedText title = entry.getTitle();
		// linkifyHashTags is applied to the entry's title before it is written to the columns
		// prefixed TITLE_.
		object.linkifyHashTags(title);
		title.write("TITLE_", values);

		// wait briefly, then update the status of the affected streams
		try {
			// Sleeps 3000 ms; an interrupt skips the status update through the catch below, and
			// the method still returns normally.
			Thread.sleep(3000);
			Uri sendingUri = getParentUri();
			// Marks four streams with status false: the parent stream plus the @me status, @me all
			// and public all event streams.
			ActivityStreamProvider.setUrisStatus(context, new Uri[] { sendingUri, Uri.withAppendedPath(ActivityStreamProvider.eventsUri, "@me/@all/@status"), Uri.withAppendedPath(ActivityStreamProvider.eventsUri, "@me/@all/@all"), Uri.withAppendedPath(ActivityStreamProvider.eventsUri, "@public/@all/@all") }, false);
		} catch (InterruptedException e) {
			// ok
		}
	}

	@Override
	public void prepare() {
		ActivityStreamEntry entry = (ActivityStreamEntry) model;
		ActivityStreamObject object = buildObject(entry);

		Uri objectUri = ActivityStreamProvider.getObjectUri(object.getId());
		context.getContentResolver().bulkInsert(objectUri, new ContentValues[] { object.getContentValues() });

		ContentValues values = entry.getContentValues();
		// The entry row is stored without its CONTENT_ column; buildObject already put the content
		// text into the object's summary.
		values.remove("CONTENT_");
		context.getContentResolver().bulkInsert(getEntryUri(), new ContentValues[] { values });
	}

	/**
	 * Builds a "note" whose id is the entry's object id, with the actor as author and display
	 * name, the content text as summary, and the entry's published date.
	 */
	protected ActivityStreamObject buildObject(ActivityStreamEntry entry) {
		String actorName = entry.getActorName();
		String objectId = entry.getObjectId();

		ActivityStreamObject object = new ActivityStreamObject();
		object.setAuthorId(entry.getActorId());
		object.setAuthorName(actorName);
		object.setDisplayName(LinkedText.create(actorName));
		object.setId(objectId);
		object.setObjectType("note");
		object.setSummary(LinkedText.create((String) LinkedText.getText(entry.getContent())));
		object.setPublishedAsDate(entry.getPublishedAsDate());

		return object;
	}

	@Override
	protected Uri getTargetUri() {
		return getParentUri();
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_update_post);
	}

	@Override
	public int getRetryLimit() {
		return 3;
	}

	@Override
	protected StorableModelObject createModel() {
		return new ActivityStreamEntry();
	}

	@Override
	public void persist() {
		super.persist();

		// Only failure shows a toast; success stays silent.
		if (!isSuccess()) {
			Toast.makeText(context, R.string.err_update_post, Toast.LENGTH_LONG).show();
		}
	}
}
