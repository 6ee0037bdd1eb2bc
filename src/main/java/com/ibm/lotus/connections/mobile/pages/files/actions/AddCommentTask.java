/*
 * Posts a new comment on a file and mirrors it in the local store. prepare writes a local Comment
 * row under the parent URI, using the current entry segment as its id, before any request is made.
 * getUrl and getPath give the request's target and its Atom body. persist then stores the server's
 * result, re-keys the entry segment to the stored ID and raises the parent file's comment count by
 * one. The task reports a retry limit of 1 and uses the add-comment error text as its notification
 * title.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.files.model.Comment;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.CategoryUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class AddCommentTask extends ModelEditTransaction
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	protected StorableModelObject createModel()
	{
		return createEntry();
	}

	protected String getUrl()
	{
		// The extra data is used as the container id and the comment's source id as the entry id;
		// together they address the document feed the comment is posted to.
		String containerId = getExtraData();
		String entryId = ((Comment) model).getSourceId();
		String path = FilesDataProvider.documentFeedPath(containerId, entryId);
		return ServerConfig.getCurrentInstance().buildServiceUrl(path, "files");
	}

	protected String getPath()
	{
		StringBuilder retVal = new StringBuilder("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
		retVal.append("<category term=\"comment\" scheme=\"tag:ibm.com,2006:td/type\" label=\"comment\"/>");
		retVal.append(CategoryUtils.getContentTypeTag());
		// The comment text is appended through TextFormatUtils rather than raw, just before the
		// content element is closed.
		TextFormatUtils.appendEncryptedText(((Entry) model).getContent(), retVal);
		retVal.append("</content>");

		retVal.append("</entry>");
		return retVal.toString();
	}

	protected Entry createEntry()
	{
		return new Comment();
	}

	protected Uri getTargetUri()
	{
		return getParentUri();
	}

	public CharSequence getNotificationTitle()
	{
		return context.getText(R.string.err_add_comment);
	}

	public CharSequence getErrorMessage()
	{
		return null;
	}

	public int getRetryLimit()
	{
		return 1;
	}
	
	public void prepare()
	{
		((Entry) model).setIdAsString(getEntryUriSegment());
		context.getContentResolver().insert(getParentUri(), model.getContentValues());
	}

	@Override
	public void persist()
	{
		if (isSuccess())
		{
			// SOURCEID is added before super.persist, so the row it writes keeps the link to the
			// commented file.
			values.put("SOURCEID", ((Comment) model).getSourceId());
		}
		super.persist();
		if (isSuccess())
		{
			// ID is read after super.persist, once values hold the stored result, so later steps
			// address the comment by that ID.
			setEntryUriSegment(values.getAsString("ID"));
			Uri parentUri = Uri.withAppendedPath(FilesProvider.filesUri, ((Comment) model).getSourceId());
			Cursor data = null;
			try
			{
				data = context.getContentResolver().query(parentUri, new String[] { "COMMENTS" }, null, null, null);
				if (data.moveToFirst())
				{
					// Example: a file row with COMMENTS 2 is updated to 3. If no file row is
					// found, the count is left alone.
					int val = data.getInt(data.getColumnIndex("COMMENTS"));
					val++;
					ContentValues values = new ContentValues(1);
					values.put("COMMENTS", val);
					context.getContentResolver().update(parentUri, values, null, null);
				}
			}
			finally
			{
				if (data != null)
				{
					data.close();
				}
			}
		}
	}


}
