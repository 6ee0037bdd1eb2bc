/*
 * Serves activity stream content for the content provider: each provider URI type, as reported by
 * ActivityStreamProvider.getUriType, is mapped to a server URL, a model class and a paging
 * strategy. Plain streams page by date through SinceBeforeDateQuery, likes and comments page by
 * index, and the stacked stream (type 128) posts a GraphQL query in a cursor loop whose position
 * is kept in MetaData between calls. Searches with filters are fetched one filter at a time and
 * merged by fetchModel. Before entries are stored, writeObject normalizes their targets and writes
 * the object and target as rows of their own, and resolveUri turns a content URI back into a web
 * page address.
 */
package com.ibm.lotus.connections.mobile.services;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamComment;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamEntry;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamLike;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamObject;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.JsonEntry;
import com.ibm.lotus.connections.mobile.model.JsonList;
import com.ibm.lotus.connections.mobile.model.MetaData;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamEntryWrapper;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamObjectWrapper;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamsActivity;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.ElementContainer;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ActivityStreamHelper extends BaseDataService
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	
	public static String resolveOpenSocialUrl(String url, boolean includeBase)
	{
		// When includeBase is true the path is returned as given; otherwise the current server
		// configuration builds the full URL for the "opensocial" service, and the ublog and
		// activity stream builders below inherit this choice.
		if(includeBase) return url;
		return ServerConfig.getCurrentInstance().buildServiceUrl(url, "opensocial");
	}
	
	public static String getUblogCommentsUrl(String commentId, boolean includeBase)
	{
		// The id is URI-encoded so characters such as '/' or '#' stay inside one path segment.
		return resolveOpenSocialUrl("/rest/ublog/@all/@all/" + Uri.encode(commentId) + "/comments", includeBase);
	}

	public static String getUblogEntryUrl(String entryId, boolean includeBase)
	{
		return resolveOpenSocialUrl("/rest/ublog/@all/@all/" + Uri.encode(entryId), includeBase);
	}

	public static String getUblogUrl(String ownerId, boolean includeBase)
	{
		return resolveOpenSocialUrl("/rest/ublog/" + Uri.encode(ownerId) + "/@all", includeBase);
	}
	
	public static String getUblogLikesUrl(String entryId, boolean includeBase)
	{
		// Likes hang off the entry URL, e.g. entry id "x" gives
		// ".../rest/ublog/@all/@all/x/likes".
		return getUblogEntryUrl(entryId, includeBase) + "/likes";
	}

	public static String getUblogLikeUrlForUser(String entryId, String likeUserId, boolean includeBase)
	{
		// A null user id means the like of the signed-in person, taken from the active account.
		if(likeUserId == null) likeUserId = AccountManager2.getActivePerson().getUserId();
		return getUblogLikesUrl(entryId, includeBase) + "/" + Uri.encode(likeUserId);
	}

	// The names the stream actions use, joined to the builders above.

	public static String getCommentsUrl(String entryId, boolean includeBase)
	{
		return getUblogCommentsUrl(entryId, includeBase);
	}

	public static String getEntryUrl(String entryId, boolean includeBase)
	{
		return getUblogEntryUrl(entryId, includeBase);
	}

	public static String getLikesUrl(String entryId, String likeUserId, boolean includeBase)
	{
		return getUblogLikeUrlForUser(entryId, likeUserId, includeBase);
	}

	public static String getActivityStreamMeUrl(String email, boolean includeBase)
	{
		return resolveOpenSocialUrl("/basic/rest/activitystreams/@me/@all/@all/" + Uri.encode(email), includeBase);
	}
	
	/** A stream entry of the user's own stream, where the stream actions put their flags (saved, actionable). */
	public static String getEntryActionUrl(String entryId, boolean includeBase)
	{
		// The entry id takes the place of the last segment of the user's own stream URL, giving
		// ".../@me/@all/@all/<id>".
		return getActivityStreamMeUrl(entryId, includeBase);
	}

	public static String getActivityStreamUrl(String path, boolean includeBase)
	{
		// The path is appended without encoding, so it must already be an encoded stream path such
		// as "@me/@all/@all"; getCacheKey passes the encoded provider path.
		return resolveOpenSocialUrl("/basic/rest/activitystreams/" + path, includeBase);
	}

	public static String getOrientMeUrl()
	{
		// The stacked stream comes from a GraphQL endpoint of the "orient" service rather than the
		// OpenSocial one, and takes no includeBase choice.
		return ServerConfig.getCurrentInstance().buildServiceUrl("/api/graphql/orient-me", "orient");
	}
	
	/**
	 * Parse target for the stacked stream; the XmlBind paths accept the stack data both at top
	 * level and under data/stackedActivityStream. Each parsed event becomes an entry tagged with
	 * its stack and with its timebox start and a running index inside that timebox, while
	 * loadTimebox and saveTimebox carry that position through MetaData so a later page continues
	 * the numbering.
	 */
	@SuppressLint("ParcelCreator")
	public static class ActivityStreamStackList extends ModelObject implements ElementContainer<ActivityStreamEntryWrapper>
	{
		/**
		 * The server's flag that more stacks follow; it drives the cursor loop in createConfig and
		 * becomes the MetaData has-more flag.
		 */
		private boolean checkNextPage;
		
		private String stackId;
		private String stackName;
		private String stackType;
		
		public void loadTimebox(MetaData data)
		{
			// Expects both paging fields as written by saveTimebox; pagingData2 must hold an
			// integer or parseInt throws.
			this.timeboxStart = DatePagingKeys.INSTANCE.parseKeyDate(data.getPagingData1());
			this.timeboxIndex = Integer.parseInt(data.getPagingData2());
		}
		
		public void saveTimebox(MetaData data)
		{
			// Paging data 1 holds the timebox start as a date key and paging data 2 the next index
			// to hand out.
			data.setHasMore(this.checkNextPage);
			data.setPagingData1(DatePagingKeys.INSTANCE.getKey(this.timeboxStart));
			data.setPagingData2(Integer.toString(this.timeboxIndex));
		}
		
		@XmlBind(paths = {"connections/checkNextPage", "data/stackedActivityStream/connections/checkNextPage"})
		public void setCheckNextPage(String checkNextPage)
		{
			this.checkNextPage = Boolean.parseBoolean(checkNextPage);
		}
		
		private List<ActivityStreamEntryWrapper> items;
		@Override
		@XmlBind(paths = {"connections/timeBoxes/stacks/events", "data/stackedActivityStream/connections/timeBoxes/stacks/events"})
		public void addElements(ActivityStreamEntryWrapper element)
		{
			// Events without a generator id or verb are dropped before they take an index, so the
			// indices of kept events stay contiguous.
			if(element.getGeneratorId() == null || element.getVerb() == null) return;//DO NOT ADD EMPTY OBJECTS
			if(items == null) items = new ArrayList<ActivityStreamEntryWrapper>();
			// The index is handed out and then incremented, so the first event of a timebox gets
			// 0, the next 1, and so on.
			element.setTimeboxIndexAsInteger(timeboxIndex++);
			element.setTimeboxAsDate(timeboxStart);
			// The stack fields are whichever values the stack setters last received, so each event
			// carries the stack read before it.
			element.setStackId(stackId);
			element.setStackTitle(stackName);
			element.setStackType(stackType);
			items.add(element);
		}
		
		@XmlBind(paths = {"connections/timeBoxes/stacks/stackId", "data/stackedActivityStream/connections/timeBoxes/stacks/stackId"})
		public void setStackId(String stackId)
		{
			this.stackId = stackId;
		}
		
		@XmlBind(paths = {"connections/timeBoxes/stacks/stackName", "data/stackedActivityStream/connections/timeBoxes/stacks/stackName"})
		public void setStackName(String stackName)
		{
			this.stackName = stackName;
		}
		
		@XmlBind(paths = {"connections/timeBoxes/stacks/stackType", "data/stackedActivityStream/connections/timeBoxes/stacks/stackType"})
		public void setStackType(String stackType)
		{
			this.stackType = stackType;
		}

		@Override
		public List<ActivityStreamEntryWrapper> getElements()
		{
			// Null until the first accepted element, including when every event was skipped.
			return items;
		}

		@Override
		public ActivityStreamEntryWrapper createElements()
		{
			return new ActivityStreamEntryWrapper();
		}
		
		/**
		 * Start of the timebox being read; together with timeboxIndex it gives the position handed
		 * to the next event.
		 */
		private Date timeboxStart;
		private int timeboxIndex;
		
		@XmlBind(paths = {"connections/timeBoxes/start", "data/stackedActivityStream/connections/timeBoxes/start"})
		public void setTimebox(String start)
		{
			// The index resets only when the start changes: if two stacks share start S their
			// events are numbered 0 to 4 and then 5 onward, while a new start restarts at 0, and a
			// start equal to one restored by loadTimebox keeps the restored index.
			Date oldTimeboxStart = this.timeboxStart;
			this.timeboxStart = DateConverter.INSTANCE.parse(start);
			if(oldTimeboxStart == null || !oldTimeboxStart.equals(this.timeboxStart)) this.timeboxIndex = 0;
		}
	}
	
	public static boolean isAtMentionsEnabled(final Runnable callback)
	{
		ServerConfig current = ServerConfig.getCurrentInstance();
		if(current.hasCapability(5)) return true;
		String enabledPref = current.getStringPrefByResource("opensocial", R.string.key_activitystreams_mentions, null);
		if (enabledPref == null)
		{
			new AsyncTask<String, Void, String>()
		    {
		        @Override
		        protected String doInBackground(String... params)
		        {
		            return fetchAtMentionsSetting(params);
		        }
		        
		        @Override
		        protected void onPostExecute(String result)
		        {
		        	handleAtMentionsResult(result);
		        }
		        
		        protected String fetchAtMentionsSetting(String... params)
				{
					return getUblogSetting("com.ibm.connections.ublog.AtMentionsEnabled", "false");
				}
				
				protected void handleAtMentionsResult(String result)
				{
					ServerConfig.getCurrentInstance().setStringPrefByResource("opensocial", R.string.key_activitystreams_mentions, result);
					if("true".equals(result))
					{
						// A failing callback is logged at fine level and swallowed so it cannot
						// break the post-execute step.
						try{ callback.run(); }catch(Exception e){ AppLogger.logFineThrowable(e); }
					}
				}
		    }.execute((String[]) null);
		    // The caller sees false until the fetch completes and the callback fires.
		    return false;
		}
		return "true".equals(enabledPref);
	}

	/**
	 * Reads one key from the microblog settings document through the handler registered as
	 * "opensocial". Returns defaultValue when the response or its "entry" object is missing or the
	 * key is absent, and null when the request throws IOException, so a failed request can be told
	 * apart from a default.
	 */
	public static String getUblogSetting(String key, String defaultValue)
	{
		String result = defaultValue;
		String settingsUrl = resolveOpenSocialUrl("/rest/ublog/@config/settings",false);
		BaseDataService ds = UriRouter.findHandlerByName("opensocial");
		try
		{
			JSONObject jsonObject = ds.getJsonObject(settingsUrl);
			if (jsonObject != null)
			{
				JSONObject entry = jsonObject.optJSONObject("entry");
				if (entry != null)
				{
					result = entry.optString(key, defaultValue);
				}
			}
		} catch (IOException e) {
			result = null;
		}
		return result;
	}
	
	@Override
	public String getServiceName(Uri uri)
	{
		return "opensocial";
	}

	@Override
	public String getCacheKey(Uri uri)
	{
		// Each provider URI type maps to the server URL its data is fetched from; types without a
		// mapping give null.
		switch(ActivityStreamProvider.getUriType(uri))
		{
			case 2:
			case 3:
				// Drops the leading "/events/" (8 characters), e.g. "/events/@me/@all/@all"
				// becomes "@me/@all/@all".
				return getActivityStreamUrl(uri.getEncodedPath().substring("events".length() + 2),true);
			case 5:
				return getUblogEntryUrl(uri.getLastPathSegment(),true);
			case 8:
				return getUblogCommentsUrl(uri.getLastPathSegment(), true);
			case 16:
			case 32:
				return getUblogLikesUrl(uri.getLastPathSegment(), true);
			case 17:
			case 33:
				// For a single like the last two segments are the entry id and the liking user's
				// id.
				List<String> segments = uri.getPathSegments();
				int smax = segments.size();
				return getUblogLikeUrlForUser(segments.get(smax - 2), segments.get(smax - 1), true);
			case 128:
				return getOrientMeUrl();
			default:
				return null;
		}
	}
	
	@Override
	public Bundle getBundle(Uri uri, Bundle options)
	{
		Bundle result = super.getBundle(uri, options);
		final int type = ActivityStreamProvider.getUriType(uri);
		// Rollup is requested for every type but the GraphQL stack stream.
		if (type != 128)
		{
			result.putString("rollup", "true");
		}

		if(type == 2)
		{
			String query = uri.getQueryParameter("query");
			if(!TextUtils.isEmpty(query)) result.putString("query", query);
			String filters = uri.getQueryParameter("filters");
			if(!TextUtils.isEmpty(filters)) result.putString("filters", filters);
			// A search term or filter makes the server prefer its search index; empty parameters
			// count as absent.
			if(!TextUtils.isEmpty(query) || !TextUtils.isEmpty(filters)) result.putString("preferSearchIndex", "true");
		}
		
		return result;
	}
	
	/**
	 * Chooses the paging strategy per URI type: index paging for likes and comments, a custom
	 * cursor loop for the stack stream, and date paging for all other types.
	 */
	@Override
	public PagingSyncHelper createConfig(Uri uri, Bundle options)
	{
		// Fixed to false, so likes and comments are requested in descending order.
		final boolean sortUpdatesAscending = false;
		final int uriType = ActivityStreamProvider.getUriType(uri);
		switch(uriType)
		{
			case 16:
			case 32:
				// Likes page by startIndex and count and are dated by their published time; both
				// the paging keys and the helper take that date from ActivityStreamLike and give
				// null for any other element.
				return new PagingSyncHelper(false, null, "startIndex", "count", new DatePagingKeys()
				{
					@Override
					public Date getUpdatedDate(ModelObject element)
					{
						return (element instanceof ActivityStreamLike) ? ((ActivityStreamLike) element).getPublishedAsDate() : null;
					}
				}, false, "sortOrder", sortUpdatesAscending ? "ascending" : "descending", null, null)
				{
					@Override
					protected Date getUpdatedDate(ModelObject element)
					{
						return (element instanceof ActivityStreamLike) ? ((ActivityStreamLike) element).getPublishedAsDate() : null;
					}
				};
				
			case 8:
				// Comments are dated by their published time; the argument list carries a
				// descending and an ascending sortBy/sortOrder set, both on published.
				return new PagingSyncHelper(false, null, "startIndex", "count", new DatePagingKeys()
				{
					@Override
					public Date getUpdatedDate(ModelObject element)
					{
						return (element instanceof ActivityStreamComment) ? ((ActivityStreamComment) element).getPublishedAsDate() : null;
					}
				}, true, "sortBy", "published", "sortOrder", sortUpdatesAscending ? "ascending" : "descending", "sortBy", "published", "sortOrder", "ascending")
				{
					@Override
					protected Date getUpdatedDate(ModelObject element)
					{
						return (element instanceof ActivityStreamComment) ? ((ActivityStreamComment) element).getPublishedAsDate() : null;
					}
				};
			case 128:
				return new PagingSyncHelper(false, null, null, null, null, false, null)
				{
					// Loads the stacked stream by posting the GraphQL query with a cursor,
					// resuming from the cursor saved in meta.
					@Override
					public ModelObject load(DataService dataService, int opcode, MetaData meta, Bundle options, Uri uri, BaseDataService resultHandler) throws IOException
					{
						ActivityStreamStackList result = new ActivityStreamStackList();
						
						int cursor;
						String pagingData3 = meta.getPagingData3();
						// Anything but opcode 1 with a saved cursor starts over at cursor 1 and
						// zeroes the updated time.
						if(opcode != 1 || pagingData3 == null)
						{
							cursor = 1;
							meta.setUpdated(0);
						}
						else
						{
							// A continuation resumes at the saved cursor and restores the timebox
							// start and index so event numbering carries on.
							cursor = Integer.parseInt(pagingData3);
							result.loadTimebox(meta);
						}
						
						List<String> variables = uri.getPathSegments();
						// The last three path segments are scope, area and application
						int v = variables.size() - 3;
						String[] variableValues = new String[3];
						for(int i = 0; i < 3; i++)
						{
							variableValues[i] = variables.get(v++);
							// A leading '@' is removed, e.g. a path ending ".../@me/@all/@all"
							// gives scope "me", area "all" and application "all".
							if(variableValues[i].length() > 0 && variableValues[i].charAt(0) == '@') variableValues[i] = variableValues[i].substring(1);
						}
						
						//Read query from assets
						String query = MobileFileUtils.readAssetAsString(ConnectionsApplication.getAppContext(), "stack.graphql");
						// Newlines become the two characters backslash and n so the query text can
						// sit inside the JSON string built below.
						query = query.replace("\n", "\\n");
						String url = UriRouter.buildUrl(uri, options);
						do
						{
							final int type = ActivityStreamProvider.getUriType(uri);
							if(type == 128)
							{
								String scope = variableValues[0];
								String area = variableValues[1];
								String application = variableValues[2];
								
								// Each post asks for ten stacks of ten events at the current
								// cursor.
								String body = "{\"query\": \"" + query + "\", \"operationName\" : \"fetch\", \"variables\": {\"scope\":\"" + scope + "\", \"area\":\"" + area + "\", \"application\":\"" + application + "\", \"numOfStacks\":\"10\", \"stackSize\":\"10\", \"cursor\":\"" + cursor + "\", \"params\":\"\"}}";
								result = (ActivityStreamStackList) AtomClient.getInstance().post(url, body, result, "application/json");
								// The loop posts again with the next cursor while the server
								// reports more stacks and the result holds fewer than 20 events;
								// e.g. starting at cursor 1 with two posts leaves cursor at 3,
								// which is saved as the next start.
								cursor++;
							}
						}
						while(result.checkNextPage && (result.getElements() == null || result.getElements().size() < 20));

						// Stores the load time, the next cursor and the timebox so the next
						// continuation picks up here; saveTimebox also records whether more pages
						// exist.
						meta.setUpdated(System.currentTimeMillis());
						meta.setPagingData3(Integer.toString(cursor));
						result.saveTimebox(meta);
						return result;
					}
					
					@Override
					public void sync(DataService dataService, int opcode, MetaData meta, Bundle options, Uri uri, BaseDataService resultHandler, ModelObject object) throws IOException
					{
						// An updated time of 0 switches the operation to opcode 3 before results
						// are handled.
						if(meta.getUpdatedAsLong() == 0) opcode = 3;
						List<ModelObject> elements = (List<ModelObject>) resultHandler.getElements(uri, object);
						// Metadata is saved before the results are handed on.
						MetaDataStore.saveMetaData(meta);
						resultHandler.handleResult(dataService, opcode, uri, options, object, elements);
					}
				};
			default:
				// Other streams page by date, with updatedBefore for older pages and updatedSince
				// for newer ones, and entries dated by their published time.
				return new SinceBeforeDateQuery("updatedBefore", "updatedSince", "count", SinceDateQuery.isoDateFormat, new DatePagingKeys()
				{
					@Override
					public Date getUpdatedDate(ModelObject element)
					{
						return (element instanceof ActivityStreamEntry) ? ((ActivityStreamEntry) element).getPublishedAsDate() : null;
					}
				})
				{
					@Override
					protected void prepareQuery(DataService dataService, int opcode, MetaData meta, Bundle options, Uri uri, BaseDataService resultHandler) throws IOException
					{
						super.prepareQuery(dataService, opcode, meta, options, uri, resultHandler);
						Bundle queryParams = options.getBundle("queryParams");
						// With a search filter the date goes into dateFilter instead: opcode 1
						// turns updatedBefore value X into {'to':'X'}, opcode 0 turns updatedSince
						// value X into {'from':'X'}, and the plain parameter is removed so only
						// dateFilter is sent.
						if(hasSearchFilter(uri))
						{
							if(opcode == 1)
							{
								String updatedBefore = queryParams.getString("updatedBefore");
								queryParams.remove("updatedBefore");
								queryParams.putString("dateFilter", "{'to':'" + updatedBefore + "'}");
							}
							else if(opcode == 0)
							{
								String updatedSince = queryParams.getString("updatedSince");
								queryParams.remove("updatedSince");
								queryParams.putString("dateFilter", "{'from':'" + updatedSince + "'}");
							}
						}
					}
					
					@Override
					protected boolean hasMorePages(Uri uri, int originalCount, int lastResponseSize, int resultsProcessed, ModelObject responseObject)
					{
						// Search results keep paging as long as the last response was non-empty;
						// otherwise the base rule decides.
						return hasSearchFilter(uri) ? lastResponseSize > 0 : super.hasMorePages(uri, originalCount, lastResponseSize, resultsProcessed, responseObject);
					}
					
					@Override
					protected Date getUpdatedDate(ModelObject element)
					{
						return (element instanceof ActivityStreamEntry) ? ((ActivityStreamEntry) element).getPublishedAsDate() : null;
					}
				};
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public ModelObject createModel(Uri uri)
	{
		switch(ActivityStreamProvider.getUriType(uri))
		{
			case 2:
				return new JsonList<ActivityStreamEntryWrapper>(ActivityStreamEntryWrapper.class);
			case 3:
				return new JsonEntry<ActivityStreamEntryWrapper>(ActivityStreamEntryWrapper.class);
			case 5:
				return new JsonEntry<ActivityStreamObjectWrapper>(ActivityStreamObjectWrapper.class);
			case 8:
				return new JsonList<ActivityStreamComment>(ActivityStreamComment.class);
			case 16:
			case 32:
				return new JsonList<ActivityStreamLike>(ActivityStreamLike.class);
			case 17:
			case 33:
				return new JsonEntry<ActivityStreamLike>(ActivityStreamLike.class);
			case 128:
				return new ActivityStreamStackList();
		}
		
		// Types without a model class give null.
		return null;
	}
	
	private boolean hasSearchFilter(Uri uri)
	{
		// A search is any URI carrying a filters or query parameter, even an empty one.
		return uri.getQueryParameter("filters") != null || uri.getQueryParameter("query") != null;
	}
	
	@Override
	public ModelObject fetchModel(Uri uri, Bundle userData, int flags) throws IOException
	{
		// Without a filters parameter the base fetch is used; otherwise each filter is fetched on
		// its own and the results are merged.
		if(!hasSearchFilter(uri)) return super.fetchModel(uri, userData, flags);
		List<String> filters = uri.getQueryParameters("filters");
		if(filters == null || filters.size() <= 0) return super.fetchModel(uri, userData, flags);
		JsonList<ActivityStreamEntryWrapper> result = new JsonList<ActivityStreamEntryWrapper>(ActivityStreamEntryWrapper.class);
		
		Bundle queryParams = userData.getBundle("queryParams");
		// The page size comes from the count query parameter, which must be present as an integer.
		int limit = Integer.parseInt(queryParams.getString("count"));
		// Cut-off date: entries older than it are left out of the merged result.
		Date started = null;
		for(String filter : filters)
		{
			// Each request carries just one filter; the uri's other query parameters are cleared
			// and userData supplies the rest of the URL.
			String filteredUrl = UriRouter.buildUrl(uri.buildUpon().clearQuery().appendQueryParameter("filters", filter).build(), userData);
			JsonList<ActivityStreamEntryWrapper> serverList = AtomClient.getInstance().get(filteredUrl, new JsonList<ActivityStreamEntryWrapper>(ActivityStreamEntryWrapper.class));
			if(serverList == null) continue;
			List<ActivityStreamEntryWrapper> serverElements = serverList.getElements();
			if(serverElements == null) continue;
			Date ended = null;
			int processed = 0;
			for(ActivityStreamEntryWrapper element : serverElements)
			{
				Date published = element.getPublishedAsDate();
				if(started != null && published.before(started)) continue;
				processed++;
				if(ended == null || published.before(ended)) ended = published;
				result.addElements(element);
			}
			// A filter that kept exactly limit entries may have older ones on the server, so its
			// oldest kept date becomes the cut-off. E.g. with count 20, filter A keeps 20 entries
			// whose oldest is T; filter B then skips entries older than T, and the pass below
			// removes older ones taken earlier.
			if(processed == limit) started = ended;
		}
		
		if(started != null)
		{
			List<ActivityStreamEntryWrapper> elements = result.getElements();
			// Walks backwards so removing an element does not shift the ones still to be checked.
			for(int i = elements.size(); i-- > 0;)
			{
				if(elements.get(i).getPublishedAsDate().before(started))
				{
					elements.remove(i);
				}
			}
		}
		
		return result;
	}
	
	@Override
	public ModelObject loadModelFromString(Uri uri, String data) throws IOException
	{
		ModelObject result = null;
		
		// For type 2 with "@important" as the second path segment the data is ignored and an empty
		// model of that type is returned.
		if(ActivityStreamProvider.getUriType(uri) == 2 && "@important".equals(uri.getPathSegments().get(1)))
		{
			result = createModel(uri);
		}
		else
		{
			result = super.loadModelFromString(uri, data);
			//check empty data
			if(result instanceof ActivityStreamLike && ((ActivityStreamLike) result).getId() == null)
			{
				// A like parsed without an id counts as no data.
				result = null;
			}
		}
		
		return result;
	}
	
	@Override
	protected void writeObject(Uri entityUri, StorableModelObject object, ContentValues contentValues, ContentProviderClient provider) throws RemoteException
	{
		// Stream entries (types 2 and 128) have their object and target normalized and written
		// before the entry itself.
		int type = ActivityStreamProvider.getUriType(entityUri);
		if(type == 2 || type == 128)
		{
			ActivityStreamEntryWrapper entry = (ActivityStreamEntryWrapper)object;
			
			//Strip the fragment from the community target of an event
			if(entry.object != null && entry.target != null && "event".equals(entry.object.getObjectType()) && "community".equals(entry.target.getObjectType()))
			{
				// Removes the fragment, e.g. "x/community#y" becomes "x/community".
				String url = entry.target.getUrl();
				if(url != null)
				{
					int pos = url.indexOf('#');
					if(pos != -1)
					{
						entry.target.setUrl(url.substring(0, pos));
					}
				}
			}
			
			//A comment whose community target points at an event is retargeted to the event
			if(entry.object != null && entry.target != null && "comment".equals(entry.object.getObjectType()) && "community".equals(entry.target.getObjectType()))
			{
				// A target URL containing "eventUuid" marks the comment as on an event: the target
				// type becomes event and its id, e.g. "a.community:b", becomes "a.event:b" on both
				// entry and target, unless it already names an event.
				String url = entry.target.getUrl();
				if(url != null && url.contains("eventUuid"))
				{
					entry.target.setObjectType("event");
					String id = entry.getTargetId();
					if (id != null && !id.contains(".event:"))
					{
						id = id.replace(".community:", ".event:");
						entry.setTargetId(id);
						entry.target.setId(id);
					}
				}
			}
			
			// Each object goes to its own row keyed by its id; the helper clears contentValues
			// afterwards, so the entry's own values below start from empty.
			this.writeObject(entry.object, contentValues, provider);
			this.writeObject(entry.target, contentValues, provider);
		}
		
		super.writeObject(entityUri, object, contentValues, provider);
		
		if(type == 5)
		{
			// A null URL is dropped from the values rather than written.
			if(contentValues.getAsString("URL") == null) contentValues.remove("URL");
			// For attachments the display name is stored as plain text with HTML markup decoded; a
			// failure keeps the original value and is logged.
			if(contentValues.getAsInteger("ATTACHMENT_") == 1)
			{
				try
				{
					String title = contentValues.getAsString("ATTACHMENT_DISPLAYNAME_");
					if(!TextUtils.isEmpty(title))
					{
						title = Html.fromHtml(title).toString();
						contentValues.put("ATTACHMENT_DISPLAYNAME_", title);
					}
				}
				catch(Exception ex)
				{
					AppLogger.logFinerThrowable(ex);
				}
			}
		}
	}
	
	/**
	 * Upserts one activity stream object, and a null object writes nothing. The finally block
	 * empties contentValues even when upsert throws, because the caller reuses the same instance.
	 */
	private void writeObject(ActivityStreamObject object, ContentValues contentValues, ContentProviderClient provider) throws RemoteException
	{
		if(object != null)
		{
			try
			{
				Uri objectUri = ActivityStreamProvider.getObjectUri(object.getId());
				object.write(contentValues);
				upsert(objectUri, contentValues, provider);
			}
			finally
			{
				contentValues.clear();
			}
		}
	}
	
	@Override
	public Intent createIntent(Context context, Uri contentUri)
	{
		// Opens content URIs in ActivityStreamsActivity.
		return new Intent(Intent.ACTION_VIEW, contentUri, context, ActivityStreamsActivity.class);
	}
	
	/**
	 * Gets the web url for activity stream content: a contact page or the matching stream in the updates page.
	 */
	@Override
	public String resolveUri(Context context, Intent intent, Uri contentUri)
	{
		String url = null;

		StringBuilder builder = new StringBuilder();

		// Starts from the service URL built from the content URI and the intent's data.
		builder.append(IntentUtils.buildServiceUrl(contentUri, intent.getData()));

		// attach the contact id or the stream fragment to the url
		if (builder.toString().contains("/mycontacts/home.html"))
		{
			// the contact id is the value after the last colon
			String uid = intent.getStringExtra("android.intent.extra.UID");
			if (uid != null)
			{
				// Takes the part after the last colon, e.g. "a:b:c" gives "c"; a uid without a
				// colon is used whole.
				String contactId = uid.split(":")[uid.split(":").length - 1];
				builder.append("#/contact/").append(contactId);
			}
		}
		else
		{
			// Other pages go to the updates page with the fragment of the stream named in the URI.
			builder.append("/web/updates/");
			builder.append(getStreamFragment(contentUri));
		}
		url = builder.toString();
		return url;
	}
	
	
	/**
	 * Maps the stream named in the content uri to the web UI's url fragment
	 * 
	 * @return url fragment for current stream
	 */
	private String getStreamFragment (Uri contentUri) 
	{
		// The first pattern contained in the URI wins; URIs matching none get the status updates
		// fragment, as does "@me/@all/@status".
		String streamFragment = "#myStream/statusUpdates/all";
		String uri = contentUri.toString();
		if(uri.contains("@me/@all/@status")) streamFragment = "#myStream/statusUpdates/all";
		else if(uri.contains("@me/@all/@all")) streamFragment = "#myStream/imFollowing/all";
		else if(uri.contains("@me/@mentions/@all")) streamFragment = "#atMentions/atMentions";
		else if(uri.contains("@me/@actions/@all")) streamFragment = "#actionRequired/actionRequired/all";
		else if(uri.contains("@me/@saved/@all")) streamFragment = "#saved/saved/all";
		else if(uri.contains("@me/@responses/@all")) streamFragment = "#myNotifications/forme/all";
		else if(uri.contains("@public/@all/@all")) streamFragment = "#myStream/discover/all";

		return streamFragment;
	}
}
