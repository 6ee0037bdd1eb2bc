/*
 * Runs a paged search whose response is JSON. Each JsonFetchTask builds the request URL and sends
 * status notices under a path derived from the object type. It fetches with the shared
 * HttpManager, unwraps the body and hands the JSONObject to parseResults, which subclasses
 * override. Only non-null results are delivered as a page, and results and completion notices are
 * produced only while the task's query is still the provider's latest.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResultPage;
import com.ibm.lotus.connections.mobile.support.AppConstants;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.auth.HttpManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonSearchProvider extends PagedSearchProvider {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public JsonSearchProvider(Context context,
			SearchFilterListener listener) {
		super(context, listener);
	}

	@Override
	public Runnable createTask(String objectType, String query, int page) {
		return new JsonFetchTask(objectType, query, page);
	}

	/**
	 * Returns null here, so a subclass that does not override it delivers nothing while the task
	 * still reports completion.
	 */
	protected SearchResult[] parseResults(JSONObject json)
			throws JSONException {
		return null;
	}

	private class JsonFetchTask implements Runnable {

		String query;

		int page;

		String path;

		HttpGet request;

		JsonFetchTask(String objectType, String query, int page) {
			this.query = query;
			this.page = page;
			// Example: object type "files" gives "searchNotifications/files"; an empty type leaves
			// plain "searchNotifications".
			this.path = "searchNotifications";
			if (!TextUtils.isEmpty(objectType)) {
				this.path = this.path + "/" + objectType;
			}
		}

		public void run() {
			try {

				String reqUrl = buildSearchUri(query, page).toString();
				// Status 0 is sent before the request, whatever the query's state.
				AppConstants.notifySearchStatus(
						context,
						this.path, reqUrl, 0, true);

				request = new HttpGet(MobileFileUtils.appendLangParam(reqUrl));

				HttpResponse response = null;
				try {
					response = HttpManager.getInstance().execute(request);

				} catch (IOException e) {
					e.printStackTrace();
					// Task failed, report failure for async search
					if (isSameQuery(query)) {
						AppConstants.notifySearchStatus(
								context,
								this.path, reqUrl, 2, true);
					}
				}
				if (response != null) {
					int code = response.getStatusLine().getStatusCode();
					// A non-2xx response reports failure and returns without parsing.
					if (code < 200 || code >= 300) {
						if (isSameQuery(query)) {
							AppConstants.notifySearchStatus(
									context,
									this.path, reqUrl, 2, true);
						}
						return;
					}
					try {
						// A stale query skips both parsing and the completion notice, so old
						// results are not delivered.
						if (isSameQuery(query)) {
							parseEntity(response.getEntity());
							// Task completed, report completion for async search
							AppConstants.notifySearchStatus(
									context,
									this.path, reqUrl, 1, true);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						// Task failed, report failure for async search
						if (isSameQuery(query)) {
							AppConstants.notifySearchStatus(
									context,
									this.path, reqUrl, 2, true);
						}
					}
				}

			} catch (Exception ex) {
				// Any other failure, such as building the URI, is only printed, with no status
				// notice.
				ex.printStackTrace();
			}
		}

		private void parseEntity(HttpEntity entity) throws IOException,
				JSONException {
			String content = readStream(entity.getContent());
			// Example: "({"a":1});" becomes {"a":1}, and "{}&&{"a":1}" also becomes {"a":1}; other
			// bodies are parsed as they are.
			if (content.startsWith("(") && content.endsWith(");")) {
				content = content.substring(1, content.length() - 2);
			} else if (content.startsWith("{}&&")) { // strip the "{}&&" prefix
				content = content.substring(4);
			}
			JSONObject json = new JSONObject(content);

			SearchResult[] results = JsonSearchProvider.this
					.parseResults(json);
			if (results != null) {
				// The total passed is just this page's result count.
				deliver(new SearchResultPage(page, results.length, results));
			}
		}

		String readStream(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				out.write(c);
			}
			return out.toString("utf-8").trim().replace("/*", "").replace("*/",
					"");
		}
	}
}
