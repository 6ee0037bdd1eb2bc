/*
 * Posts a new comment on an activity stream entry and keeps a local copy in step. prepare inserts
 * the comment under the parent URI, with the entry URI segment as its ID. performRequest POSTs a
 * JSON summary to the entry's comments URL and takes the server's reply as values. persist then
 * adopts the server ID on success or shows an error toast.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.content.ContentValues;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.stream.JsonWriter;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamComment;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.JsonEntry;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;
import com.ibm.lotus.connections.mobile.services.ActivityStreamHelper;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.io.StringWriter;

public class CommentCreate extends com.ibm.lotus.connections.mobile.editing.ModelEditTransaction
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

  @Override
  protected String getPath()
  {
    // Despite its name, this returns the request body, a JSON object {"summary": ...} built from
    // the model's summary text. JsonWriter declares IOException, so any such error is rethrown
    // unchecked.
    StringWriter stringWriter = new StringWriter();
    JsonWriter jsonWriter = new JsonWriter(stringWriter);
    try {
      jsonWriter.beginObject();
      jsonWriter.name("summary");
      jsonWriter.value(((ActivityStreamComment)this.model).getSummaryAsString());
      jsonWriter.endObject();
      jsonWriter.close();
      return stringWriter.toString();
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  protected String getUrl() {
    // The second entry URI path segment is taken as the entry id. For example, segments [entries,
    // abc, c1] give "abc".
    return ActivityStreamHelper.getCommentsUrl(getEntryUri().getPathSegments().get(1), false);
  }

  @Override
  public void performRequest() throws IOException
  {
    JsonEntry requestsEntry = new JsonEntry(ActivityStreamComment.class);

    AtomClient.getInstance().post(getUrl(), getPath(), requestsEntry, "application/json");
    // The POST response is parsed into requestsEntry. A null entry leaves values unset and
    // skips the event update.
    ActivityStreamComment comment = (ActivityStreamComment)requestsEntry.getEntry();
    if (comment != null) {
      this.values = comment.getContentValues();
      try {
        // Waits three seconds, then loads the entry's event URIs and sets their status to false.
        // An interrupt during the wait skips that update.
        Thread.sleep(3000L);
        Uri[] uris = ActivityStreamProvider.getEventUris(this.context, getEntryUri().getPathSegments().get(1));
        ActivityStreamProvider.setUrisStatus(this.context, uris, false);
      }
      catch (InterruptedException ex) {
      }
    }
  }

  @Override
  public void prepare() {
    ActivityStreamComment comment = (ActivityStreamComment)this.model;
    comment.setId(getEntryUriSegment());
    comment.setTransactionState(TransactionStateBits.withState(0L, 1L, 2));
    // The local row is written here with the entry URI segment as its ID. persist later swaps in
    // the server's ID when the POST succeeds.
    this.context.getContentResolver().bulkInsert(getParentUri(), new ContentValues[] { comment.getContentValues() });
  }

  @Override
  protected Uri getTargetUri()
  {
    return getParentUri();
  }

  @Override
  public CharSequence getNotificationTitle()
  {
    return this.context.getString(R.string.err_post_comment);
  }

  @Override
  public int getRetryLimit()
  {
    return 2;
  }

  @Override
  public void persist() {
    super.persist();
    if (isSuccess()) {
      // values holds the parsed POST reply. Its ID column becomes the new entry URI segment.
      setEntryUriSegment(this.values.getAsString("ID"));
    }
    else
      Toast.makeText(this.context, R.string.err_post_comment, Toast.LENGTH_LONG).show();
  }

  @Override
  protected StorableModelObject createModel()
  {
    return new ActivityStreamComment();
  }
}
