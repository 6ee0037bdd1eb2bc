/*
 * Configures a paged CMIS query for the media gallery. The cache key comes from the repository id
 * in the URI's last segment. getBundle adds sorting, a page size of 25, rendition and
 * related-object options, and a query string built from the URI's query parameters. The query
 * selects file fields from snx:file, optionally filters by a name pattern, limits object types to
 * the given type, photo or video values, and orders by last modification, newest first. Paging
 * uses the skipCount and maxItems parameters, and results are parsed into a Feed of MediaEntry.
 */
package com.ibm.lotus.connections.mobile.services;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.mediagallery.model.MediaEntry;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.pelrara.android.common.model.ModelObject;

import java.io.IOException;
import java.util.List;

/**
 * Secondary Fields
 * com.ibm.lotus.connections.mobile.typeExtra - If provided, this only works with one type of item. For example, videos or photos.
 * 	If provided, this overrides com.ibm.lotus.connections.mobile.PhotoType and com.ibm.lotus.connections.mobile.VideoType
 * com.ibm.lotus.connections.mobile.PhotoType - If provided, allows the user to retrieve photos
 * com.ibm.lotus.connections.mobile.VideoType - If provided, allows the user to retrieve videos
 * cmis:name - If provided, searches for items like the given value
 */
public class MediaGalleryService extends BaseDataService
{
	@Override
    public String getCacheKey(Uri uri)
    {
    	final String path = "files/basic/cmis/repository/<arg1>/query";

    	// For a URI ending in segment "abc" this yields "files/basic/cmis/repository/abc/query".
    	return path.replace("<arg1>", uri.getLastPathSegment());
    }
	
	@Override
	protected void handleResult(DataService service, int count, Uri uri, Bundle bundle, ModelObject content, List<?> extra) throws IOException
	{	
		super.handleResult(service, count, uri, bundle, content, extra);
	}
	
	@Override
	public Bundle getBundle(Uri uri, Bundle bundle)
	{
		Bundle newBundle = super.getBundle(uri, bundle);

		newBundle.putString("orderBy", "snx:contentStreamLastModified DESC");
		// Sent as a string; the same "maxItems" name is handed to the paging helper in
		// createConfig.
		newBundle.putString("maxItems", "25");
		newBundle.putString("includeAdditionalObjectsAllowableActions", "true");
		newBundle.putString("includeAdditionalObjectsById", "snx:files");
		newBundle.putString("renditionFilter", "*");
		newBundle.putString("q", buildSearchQuery(uri));

		return newBundle;
	}
	
	@Override
	public String getTag(Uri uri, Bundle bundle)
	{
		return super.getTag(uri, bundle);
	}
	
	private String buildSearchQuery(Uri uri)
	{
		StringBuilder q = new StringBuilder();
		
		q.append("SELECT ");
		q.append("cmis:name,");
		q.append("cmis:lastModifiedBy,");
		q.append("snx:contentStreamLastModified,");
		q.append("cmis:contentStreamId,");
		q.append("cmis:objectTypeId,");
		q.append("cmis:objectId,");
		q.append("cmis:contentStreamLength,");
		q.append("snx:commentCount,");
		q.append("snx:downloadCount");
		q.append(" FROM ");
		q.append("snx:file");
		q.append(" WHERE ");		
		
		String name = uri.getQueryParameter("cmis:name");
		// The name condition is added only when a non-empty name is given, and it ends with AND so
		// the type condition can follow it.
		if (!TextUtils.isEmpty(name))
		{
			q.append("cmis:name");
			q.append(" LIKE ");
			q.append(SearchUtils.escapeSql("%" + name + "%"));
			q.append(" AND ");
		}
		
		q.append("cmis:objectTypeId");
		q.append(" IN ('");
		
		String type = uri.getQueryParameter("com.ibm.lotus.connections.mobile.typeExtra");
		// A non-empty type parameter wins, and the photo and video parameters are then not read at
		// all.
		if (!TextUtils.isEmpty(type))
		{
			q.append(escapeLiteral(type));
		}
		else
		{
			String photoType = uri.getQueryParameter("com.ibm.lotus.connections.mobile.PhotoType");
			String videoType = uri.getQueryParameter("com.ibm.lotus.connections.mobile.VideoType");
			
			if (!TextUtils.isEmpty(photoType))
			{
				q.append(escapeLiteral(photoType));
			}
			
			// The separator goes in only when both values are present, so photo "p" with video "v"
			// gives IN ('p','v'), while photo alone gives IN ('p').
			if (!TextUtils.isEmpty(photoType) && !TextUtils.isEmpty(videoType))
			{
				q.append("','");
			}
			
			if (!TextUtils.isEmpty(videoType))
			{
				q.append(escapeLiteral(videoType));
			}
		}
		
		q.append("') ");
		q.append("ORDER BY ");
		q.append("snx:contentStreamLastModified DESC");
		
		return q.toString();
	}

	private static String escapeLiteral(String value)
	{
		// Backslashes are doubled before quotes are escaped; in the reverse order, the backslash
		// added before each quote would itself be doubled. For example, a'b becomes a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	@Override
	public PagingSyncHelper createConfig(Uri uri, Bundle bundle)
	{
		return new PagingSyncHelper(true, "skipCount", null, "maxItems", null, false);
	}

	@Override
	public ModelObject createModel(Uri uri)
	{
		return new Feed<MediaEntry>(MediaEntry.class);
	}

	@Override
	public String getServiceName(Uri uri)
	{
		return "media_gallery";
	}
}
