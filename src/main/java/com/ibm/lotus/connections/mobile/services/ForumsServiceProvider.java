/*
 * Serves the forums part of the app. For each ForumsProvider match code it picks the cache key,
 * request parameters, model type, paging setup and screen to open. Feed requests go through
 * getBundle and createModel. loadModelPage then fetches the page, conditionally for the first page
 * of code 2, and shouldIgnoreError lets the resulting 304 pass. handleResult strips whitespace
 * from topic and reply text before storing. getIntentForUri and resolveUri translate between forum
 * web URLs and app screens. clearCaches refreshes the stored premoderation setting from the
 * server.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.forums.model.Forum;
import com.ibm.lotus.connections.mobile.forums.model.Member;
import com.ibm.lotus.connections.mobile.forums.model.ModerationServiceDoc;
import com.ibm.lotus.connections.mobile.forums.model.Reply;
import com.ibm.lotus.connections.mobile.forums.model.Topic;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.AtomHttpException;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.forums.Forums;
import com.ibm.lotus.connections.mobile.pages.forums.ForumsActivity;
import com.ibm.lotus.connections.mobile.pages.forums.TopicsActivity;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.MediaFiles;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.ModelObjectHolder;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;

public class ForumsServiceProvider extends BaseDataService {

	@Override
	public void clearCaches() {
		// The moderation service document's URL is built from the current server configuration for
		// the forums service.
		String url = ServerConfig.getCurrentInstance().buildServiceUrl("/atom/moderation/atomsvc", "forums");
		ModerationServiceDoc doc = new ModerationServiceDoc();
		// premod stays empty when the request fails or returns null.
		String premod = "";
		try {
			doc = AtomClient.getInstance().get(url, doc);
			if (doc != null) {
				premod = doc.getIsPostModerated();
			}
		} catch (IOException e) {
			AppLogger.logFine("Forums moderation service document could not be retrieved.", new Object[0]);
			AppLogger.logFinerThrowable(e);
		}
		// An empty value is never written, so after a failed request the stored premoderation
		// preference keeps its previous value.
		if(!TextUtils.isEmpty(premod)){
			ServerConfig.getCurrentInstance().setStringPrefByResource("forums", R.string.key_forum_premoderation, premod);
		}
	}

	
	/**
	 * This method will return the cache key for the forums provider
	 * 
	 * @param uri
	 * @return the cache key
	 */
	@Override
	public String getCacheKey(Uri uri) {
		String cacheKey = null;
		// Several codes share a key. For example, 0, 4, 6 and 8 all use "/atom/forums/my" and
		// differ only in the view and filter values that getBundle adds. Unlisted codes return
		// null.
		switch (ForumsProvider.getUriMatcher().match(uri)) {
			case 0:
			case 4:
			case 6:
			case 8:
				cacheKey = "/atom/forums/my";
				break;
			case 1:
				cacheKey = "/atom/forum";
				break;
			case 2:
			case 19:
			case 20:
				cacheKey = "/atom/forums";
				break;
			case 10:
			case 11:
			case 18:
				cacheKey = "/atom/topics";
				break;
			case 12:
			case 14:
			case 16:
				cacheKey = "/atom/topics/my";
				break;
			case 21:
			case 22:
				cacheKey = "/atom/acl";
				break;
			case 23:
				cacheKey = "/atom/replies";
				break;
			case 25:
				cacheKey = "/atom/reply";
				break;
			default:
				break;
		}
		return cacheKey;
	}

	/**
	 * Method getBundle.
	 * @param uri Uri
	 * @param inputBundle Bundle
	 * @return Bundle
	 */
	@Override
	public Bundle getBundle(Uri uri, Bundle inputBundle) {
		// The parent's bundle comes first, and these keys are added on top of it.
		Bundle bundle = super.getBundle(uri, inputBundle);
		switch (ForumsProvider.getUriMatcher().match(uri)) {
			case 1:
				// Codes 1, 10 and 21 all read the forum id from the last path segment.
				bundle.putString("forumUuid", uri.getLastPathSegment());
				break;
			case 4:
				bundle.putString("view", "following");
				bundle.putString("filter", "forum");
				break;
			case 6:
				bundle.putString("view", "owner");
				bundle.putString("filter", "forum");
				break;
			case 8:
				bundle.putString("view", "member");
				bundle.putString("filter", "forum");
				break;
			case 10:
				bundle.putString("forumUuid", uri.getLastPathSegment());
				break;
			case 12:
				bundle.putString("filter", "questions");
				bundle.putString("view", "member");
				break;
			case 14:
				bundle.putString("filter", "answeredquestions");
				bundle.putString("view", "member");
				break;
			case 16:
				bundle.putString("view", "following");
				bundle.putString("filter", "topic");
				break;
			case 18:
			case 23:
				bundle.putString("topicUuid", uri.getLastPathSegment());
				break;
			case 19:
				bundle.putString("communityUuid", uri.getLastPathSegment());
				break;
			case 21:
				bundle.putString("forumUuid", uri.getLastPathSegment());
				break;
			case 22:
				// For code 22 the forum id is the second-to-last segment, so a path forums/f1/m2
				// gives forumUuid=f1. A path with a single segment would throw
				// IndexOutOfBoundsException.
				List<String> paths = uri.getPathSegments();
				bundle.putString("forumUuid", paths.get(paths.size() - 2));
				break;
			case 25:
				bundle.putString("replyUuid", uri.getLastPathSegment());
				break;
			default:
				break;
		}
		return bundle;
	}

	/**
	 * Method handleResult.
	 * @param dataService DataService
	 * @param id int
	 * @param uri Uri
	 * @param inputBundle Bundle
	 * @param pageModel ModelObject
	 * @param saved List<?>
	 * @throws IOException
	 */
	@Override
	protected void handleResult(DataService dataService, int id, Uri uri, Bundle inputBundle, ModelObject pageModel, List<?> saved) throws IOException {
		// The text cleanup runs before updateEntries, so the stored content is the cleaned text.
		switch (ForumsProvider.getUriMatcher().match(uri)) {
		case 10:
		case 11:
		case 12:
		case 14:
		case 16:
		case 18:
			if (saved != null && !saved.isEmpty()) {
				// The unchecked cast assumes that saved holds only Topic objects for these codes.
				// Any other element throws ClassCastException.
				for (Topic topic : (List<Topic>) saved) {
					if (topic.getContent() != null && topic.getContent().getText() != null) {
						// Each newline and all whitespace after it are removed, so "<p>a</p>\n
						// <p>b</p>" becomes "<p>a</p><p>b</p>". Whitespace before a newline is
						// kept.
						String temp = topic.getContent().getText().replaceAll("\n[ \\t\\r\\n\\f]*", "");
						topic.getContent().setTextAsString(temp);
					}
				}
			}
			break;
		case 23:
		case 24:
		case 25:
			if (saved != null && !saved.isEmpty()) {
				for (Reply reply : (List<Reply>) saved) {
					if (reply.getContent() != null && reply.getContent().getText() != null) {
						// Replies get the same rule as topics, with the list cast to Reply.
						String temp = reply.getContent().getText().replaceAll("\n[ \\t\\r\\n\\f]*", "");
						reply.getContent().setTextAsString(temp);
					}
				}
			}
			break;
		default:
			break;
		}
		// This call runs for every code, including codes that get no cleanup.
		dataService.updateEntries(id, uri, pageModel, saved);
	}
	

	@Override
	public ModelObject createModel(Uri uri) {
		ModelObject modelObject = null;
		// Codes that parse a list get a Feed of the item type, and codes for a single item get a
		// bare Forum, Topic, Member or Reply. Unlisted codes return null.
		switch (ForumsProvider.getUriMatcher().match(uri)) {
			case 0:
			case 2:
			case 4:
			case 6:
			case 8:
			case 19:
				modelObject = new Feed<Forum>(Forum.class);
				break;
			case 1:
				modelObject = new Forum();
				break;
			case 10:
			case 12:
			case 14:
			case 16:
				modelObject = new Feed<Topic>(Topic.class);
				break;
			case 11:
			case 18:
				modelObject = new Topic();
				break;
			case 21:
				modelObject = new Feed<Member>(Member.class);
				break;
			case 22:
				modelObject = new Member();
				break;
			case 23:
				modelObject = new Feed<Reply>(Reply.class);
				break;
			case 24:
			case 25:
				modelObject = new Reply();
				break;
			default:
				break;
		}
		return modelObject;
	}

	@Override
	public String getServiceName(Uri uri) {
		// Every URI belongs to the forums service, whatever its match code.
		return "forums";
	}

	@Override
	public Intent getIntentForUri(Context appContext, Uri uri) {
		// The id query parameter is used only by the forum and topic branches.
		String queryParam = uri.getQueryParameter("id"); 
		Intent intent = null;
		if (uri.getLastPathSegment().equals("forum")) {
			intent = ForumsProvider.getTopicsIntent(appContext, queryParam);
		} else if (uri.getLastPathSegment().equals("topic") || uri.getLastPathSegment().equals("threadTopic")) {
			String queryDecoded = queryParam;
			// Everything from the first '#' on is dropped, so id=abc#r1 opens the replies of abc.
			int loc = queryParam.indexOf('#');
			if (loc != -1) {
				queryDecoded = queryParam.substring(0, loc);
			}
			intent = ForumsProvider.getRepliesIntent(appContext, queryDecoded);
		} else if ("public".equals(uri.getLastPathSegment())) {
			intent = createPublicForumsIntent(appContext);
		} else if ("my".equals(uri.getLastPathSegment())) {
			// For a "my" URL, the view and filter pick the list. For example,
			// view=member&filter=questions opens member questions. A missing view, or any unknown
			// view or filter, falls back to my forums below.
			String viewParam = uri.getQueryParameter("view");
			if (!TextUtils.isEmpty(viewParam)) {
				if ("following".equals(viewParam)) {
					intent = createFollowingForumsIntent(appContext);
				} else if ("owner".equals(viewParam)) {
					intent = createOwnedForumsIntent(appContext);
				} else if ("member".equals(viewParam)) {
					String filterParam = uri.getQueryParameter("filter");
					if (!TextUtils.isEmpty(filterParam)) {
						if ("topics".equals(filterParam)) {
							intent = createMemberTopicsIntent(appContext);
						} else if ("questions".equals(filterParam)) {
							intent = createMemberQuestionsIntent(appContext);
						} else if ("answeredquestions".equals(filterParam)) {
							intent = createAnsweredQuestionsIntent(appContext);
						}
					}
				} 
			}
			if (intent == null) {
				intent = createMyForumsIntent(appContext);
			}
		} else {
			// Any other URL opens the Forums page, without a selection extra, only when the first
			// segment after "forums" is "html". Otherwise null is returned.
			List<String> paths = MediaFiles.getPathSegmentsAfter(uri, "forums");
			if (paths != null && paths.size() >= 1) {
				if ("html".equals(paths.get(0))) {
					intent = new Intent(appContext, Forums.class);
				}
			}
		}
		return intent;
	}

	/**
	 * Method loadModelPage.
	 * @param uri Uri
	 * @param pageUri String
	 * @param start int
	 * @return ModelObject
	 * @throws IOException
	 * @see com.ibm.lotus.connections.mobile.services.BaseDataService#loadModelPage(Uri, String, int)
	 */
	@Override
	public ModelObject loadModelPage(Uri uri, String pageUri, int start) throws IOException {
		ModelObject modelObject = null;
		switch (ForumsProvider.getUriMatcher().match(uri)) {
			case 2: {
				// Only the first page of code 2 is conditional. When start is not 0 there is no
				// break, so control falls through to the default plain load.
				if (start == 0){
					// Conditional request: only fetch the first page if it changed since the last update
					final long timestamp = MetaDataStore.getMetaData(uri.toString(), false).getUpdatedAsLong();
					final Map<String, String> headers = new HashMap<String, String>(1);
					headers.put("If-Modified-Since", DateUtils.formatDate(new Date(timestamp)));
					// The headers map is passed with the request. A ModelObjectHolder result is
					// unwrapped, so callers get the inner model.
					modelObject = AtomClient.getInstance().get(pageUri, createModel(uri), true, null, headers);
					if (modelObject instanceof ModelObjectHolder) {
						modelObject = ((ModelObjectHolder) modelObject).getModelObject();
					}
					break;
				}
			}
			// Later pages of code 2 and every other code are loaded here through
			// loadModelFromString.
			default:
				modelObject = super.loadModelFromString(uri, pageUri);
				break;
		} //end switch
		return modelObject;
	}

	@Override
	public boolean shouldIgnoreError(Uri uri, Exception e) {
		boolean ignoreError = false;
		switch (ForumsProvider.getUriMatcher().match(uri)) {
			case 2:
				// A "not modified" answer to the conditional request is not an error
				if(e instanceof AtomHttpException && ((AtomHttpException)e).getStatusCode() == 304) {
					ignoreError = true;
					break;
				}
			// Any other error for code 2 falls through to here, because the break is inside the
			// 304 check.
			default:
				ignoreError = super.shouldIgnoreError(uri, e);
				break;
		}
		return ignoreError;
	}

	/**
	 * @return the forums updates action
	 */
	public static String getUpdatesAction() {
		return "forumsUpdates";
	}

	/**
	 * @return the my forums Uri
	 */
	public static String getForumsUri() {
		return ForumsProvider.myUri.toString();
	}
	
	/**
	 * @return the followed forums Uri
	 */
	public static String getFollowingForumsUri() {
		return ForumsProvider.forumsIfollowUri.toString();
	}
	
	/**
	 * @return the owned forums Uri
	 */
	public static String getOwnedForumsUri() {
		return ForumsProvider.forumIOwnUri.toString();
	}
	
	/**
	 * @return the public forums Uri
	 */
	public static String getPublicForumsUri() {
		return ForumsProvider.publicUri.toString();
	}
	
	public static String getMemberTopicsUri() {
		return ForumsProvider.topicsIfollowUri.toString();
	}
	
	public static String getMemberQuestionsUri() {
		return ForumsProvider.questionsUri.toString();
	}
	
	public static String getAnsweredQuestionsUri() {
		return ForumsProvider.answersUri.toString();
	}
	
	/**
	 * @param context
	 * @return the intent that shows my forums
	 */
	public static Intent createMyForumsIntent(Context context) {
		// All the create*Intent helpers open Forums and differ only in the list URI they put in
		// the selection extra.
		Intent intent = new Intent(context, Forums.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getForumsUri());
		return intent;
	}
	
	/**
	 * @param context
	 * @return the intent that shows the public forums
	 */
	public static Intent createPublicForumsIntent(Context context) {
		Intent intent = new Intent(context, Forums.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getPublicForumsUri());
		return intent;
	}
	
	/**
	 * @param context
	 * @return the intent that shows the owned forums
	 */
	public static Intent createOwnedForumsIntent(Context context) {
		Intent intent = new Intent(context, Forums.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getOwnedForumsUri());
		return intent;
	}
	
	/**
	 * @param context
	 * @return the intent that shows the followed forums
	 */
	public static Intent createFollowingForumsIntent(Context context) {
		Intent intent = new Intent(context, Forums.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getFollowingForumsUri());
		return intent;
	}
	
	public static Intent createMemberTopicsIntent(Context context) {
		Intent intent = new Intent(context, Forums.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getMemberTopicsUri());
		return intent;
	}
	public static Intent createMemberQuestionsIntent(Context context) {
		Intent intent = new Intent(context, Forums.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getMemberQuestionsUri());
		return intent;
	}
	public static Intent createAnsweredQuestionsIntent(Context context) {
		Intent intent = new Intent(context, Forums.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getAnsweredQuestionsUri());
		return intent;
	}
	
	/**
	 * @see BaseDataService#createIntent(Context, Uri)
	 */
	@Override
	public Intent createIntent(Context context, Uri uri) {
		Intent intent = null;
		// Code 1 opens ForumsActivity and code 10 opens TopicsActivity, both with ACTION_VIEW on
		// the same URI. Other codes use the parent's intent.
		switch (ForumsProvider.uriMatcher.match(uri)) {
			case 1:
				intent = new Intent(Intent.ACTION_VIEW, uri, context, ForumsActivity.class);
				break;
			case 10: 
				intent = new Intent(Intent.ACTION_VIEW, uri, context, TopicsActivity.class);
				break;
			default:
				intent = super.createIntent(context, uri);
				break;
		}
		return intent;
	}
	
	@Override
	public PagingSyncHelper createConfig(final Uri uri, final Bundle extras) {
		// Only the reply feed, code 23, gets its own paging setup. Every other code shares the
		// since-date query.
		PagingSyncHelper pagingSyncHelper = null;
		switch (ForumsProvider.uriMatcher.match(uri)) {
			case 23: {
				// When paging replies, a Reply's date is its published date. Any other object
				// falls back to the default date.
				DatePagingKeys updated = new DatePagingKeys() {
					@Override
					public Date getUpdatedDate(ModelObject modelObject) {
						return (modelObject instanceof Reply) ? ((Reply) modelObject).getPublishedAsDate() : super.getUpdatedDate(modelObject);
					}
				};
				// The trailing strings are sortBy and sortOrder names with their values:
				// updated/desc, then created/asc. They are passed in that order.
				pagingSyncHelper = new PagingSyncHelper(false, null, null, null, updated, false, "sortBy", "updated", "sortOrder", "desc", "sortBy", "created", "sortOrder", "asc") {
					@Override
					protected boolean hasMorePages(Uri uri, int start, int pageSize, int count, ModelObject model) {
						return true;
					}
				};
				break;
			}
			default:
				pagingSyncHelper = new SinceDateQuery(null, false, null, null, null);
				break;
		}
		return pagingSyncHelper;
	}
	
	@Override
	public String resolveUri(Context context, Intent intent, Uri uri) {
		Uri intentUri = intent.getData();
		// The web URL is the service URL for this URI plus "/html/" plus the mapped path. For
		// example, a URI ending in forumsIfollow gives .../html/my?view=following.
		String templateUri = IntentUtils.buildServiceUrl(uri, intentUri) + "/html/";
		String path = buildWebPath(uri);
		return templateUri + path;
	}
	
	/**
	 * Method buildWebPath.
	 * @param uri Uri
	 * @return String
	 */
	private String buildWebPath(Uri uri) {
		String webPath = null;
		String lastSegment = uri.getLastPathSegment();
		// Known list names map to fixed web views with matching view and filter parameters.
		if (lastSegment.equals("my")) {
			webPath = "my";
		} else if (lastSegment.equals("forumsIfollow")) {
			webPath = "my?view=following";
		} else if (lastSegment.equals("forumIOwn")) {
			webPath = "my?view=owner";
		} else if (lastSegment.equals("public")) {
			webPath = "public";
		} else if (lastSegment.equals("topicsIfollow")) {
			webPath = "my?view=member&filter=topics";
		} else if (lastSegment.equals("questions")) {
			webPath = "my?view=member&filter=questions";
		} else if (lastSegment.equals("answers")) {
			webPath = "my?view=member&filter=answeredquestions";
		} else {
			// For an item URI, the kind is the second-to-last segment. topics/abc and forums/abc
			// both give "forum?id=abc", and any other kind, such as replies/xyz, gives
			// "topic?id=xyz".
			List<String> pathSegments = uri.getPathSegments();
			String entryType = pathSegments.get(pathSegments.size() - 2);
			if (entryType.equals("topics") || entryType.equals("forums")) {
				webPath = "forum?id=" + lastSegment;
			} else {
				webPath = "topic?id=" + lastSegment;
			}
		}
		return webPath;
	}
	
}
