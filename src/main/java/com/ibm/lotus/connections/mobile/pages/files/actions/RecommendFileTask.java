/*
 * Recommends a file on the server and updates the local file row. performRequest posts a fixed
 * Atom recommendation entry to the file's document feed and keeps any Location header. persist is
 * empty, so the local change happens in onFinish: on success it increments the file's
 * recommendation count and stores the header's link. The notification title picks between the like
 * and recommend error strings according to server capability 2.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class RecommendFileTask extends ModelEditTransaction
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	/**
	 * The request body is fixed and carries no file data, since the target file is named by the
	 * URL.
	 */
	private final String RECOMMEND_XML =
			"<entry xmlns=\"http://www.w3.org/2005/Atom\">" +
			"<category term=\"recommendation\" scheme=\"tag:ibm.com,2006:td/type\" label=\"recommendation\"></category>" +
			"</entry>";

	protected StorableModelObject createModel()
	{
		return createEntry();
	}

    protected String getPath()
    {
        return RECOMMEND_XML;
    }

    protected String getUrl()
    {
    	File file = (File) model;
		// The file's library id and its own id select the document feed the entry is posted to.
		String url = FilesDataProvider.documentFeedPath(file.getLibraryId(), file.getId());
		return ServerConfig.getCurrentInstance().buildServiceUrl(url, "files");
    }

	protected String location;

	public void performRequest() throws IOException
	{
		HttpResponse response = AtomClient.getInstance().post(getUrl(), getPath());
		if (response != null)
		{
			// If there is no Location header, location stays null and onFinish skips the link.
			Header lHeader = response.getFirstHeader("Location");
			if (lHeader != null)
			{
				location = lHeader.getValue();
			}
			// The body is consumed without being parsed; only the header is used.
			MobileFileUtils.consumeEntity(response.getEntity());
		}
	}

    protected Uri getTargetUri()
    {
    	return Uri.withAppendedPath(FilesProvider.filesUri, getEntryUriSegment());
    }

    public CharSequence getNotificationTitle()
    {
        return context.getText(ServerConfig.getCurrentInstance().hasCapability(2) ? R.string.err_like_file : R.string.err_recommend_file);
    }

    public CharSequence getErrorMessage()
    {
        return null;
    }

    public int getRetryLimit()
    {
        return 3;
    }

	protected Entry createEntry()
	{
		return new File();
	}

    /**
     * Left empty so the inherited persist step writes nothing; the local update happens in
     * onFinish instead.
     */
    public void persist()
    {
    }

    public void onFinish()
    {
    	super.onFinish();
    	if (isSuccess())
    	{
	    	CommonFile file = (CommonFile) model;
	    	int recs = 0;
	    	if (!TextUtils.isEmpty(file.getRecommendations()))
	    	{
	    		// An empty or null count counts as 0. Example: "4" becomes "5", and an empty value
	    		// becomes "1".
	    		recs = Integer.parseInt(file.getRecommendations());
	    	}
	    	recs++;
	    	file.setRecommendations(Integer.toString(recs));
	
	        final ContentValues values = new ContentValues(2);
	        values.put("RECOMMENDATIONS", file.getRecommendations());
	        // Without a Location header, only the count is updated.
	        if (location != null)
	    	{
	        	file.setRecommendationLink(location);
	        	values.put("RECOMMENDATIONLINK", location);
	    	}
	        context.getContentResolver().update(getUpdateUri(), values, null, null);
    	}
    }

    protected Uri getUpdateUri()
    {
    	return getEntryUri();
    }
}
