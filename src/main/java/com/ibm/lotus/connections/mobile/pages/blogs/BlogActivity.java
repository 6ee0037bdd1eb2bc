/*
 * Opens a single blog in one fragment. When the intent's is4point5 flag is set and the server is
 * at version 5.0 or later, it first swaps the blog handle for a URL supplied by the server.
 * setupFragmentContainer runs that lookup in the background, stores the answer in resolvedUrl and
 * then calls itself again; with resolvedUrl now set, the second pass takes the plain superclass
 * path. createFragment passes resolvedUrl to the fragment when present and the raw handle
 * otherwise. onPause cancels an unfinished lookup and onResume starts it over.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.services.BaseDataService;
import com.ibm.lotus.connections.mobile.services.UriRouter;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.Logger;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogActivity extends BaseBlogActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Empty until a lookup finishes with a non-empty answer; once set, both createFragment and
	 * setupFragmentContainer skip the lookup path.
	 */
	private String resolvedUrl;
	
	/**
	 * Non-null only while a lookup runs or after onPause cancelled it; applyResolvedUrl clears it,
	 * which keeps onResume from starting a second lookup.
	 */
	private AsyncTask<Void, Void, String> loadTask;
	
	@Override
	protected Fragment createFragment() {
		Intent intent = getIntent();
		
		String blogHandle = intent.getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra");
		// The same containerIdExtra is read as the community id in setupFragmentContainer.
		String blogTitle = intent.getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra");
		boolean is4point5 = intent.getBooleanExtra("com.ibm.lotus.connections.mobile.typeExtra", false);
		
		return BlogFragment.newInstance(TextUtils.isEmpty(resolvedUrl) ? blogHandle : resolvedUrl, blogTitle, is4point5);
	}
	
	@Override
	protected void setupFragmentContainer(final Bundle savedInstanceState) {
		Intent intent = getIntent();
		boolean is4point5 = intent.getBooleanExtra("com.ibm.lotus.connections.mobile.typeExtra", false);
		
		if (is4point5 && TextUtils.isEmpty(resolvedUrl) && ServerConfig.isServerVersionAtLeast("5.0")) {
			// An empty container carrying main_fragment_container is shown while the lookup runs,
			// with the progress indicator switched on in onPreExecute.
			FrameLayout containerView = new FrameLayout(this);
			
			containerView.setId(R.id.main_fragment_container);
			setContentView(containerView);
			
			final String blogHandle = intent.getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra");
			final String communityId = intent.getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra");
			
			loadTask = new AsyncTask<Void, Void, String>() {

				@Override
				protected void onPreExecute() {
					showProgress(true);
				}

				/* (non-Javadoc)
				 * @see android.os.AsyncTask#doInBackground(Params[])
				 */
				@Override
				protected String doInBackground(Void... params) {
					return loadResolvedUrl(params);
				}

				/* (non-Javadoc)
				 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
				 */
				@Override
				protected void onPostExecute(String result) {
					applyResolvedUrl(result);
				}
				
				protected String loadResolvedUrl(Void... params) {
					Uri.Builder uriBuilder = Uri.parse(
							ServerConfig.getCurrentInstance().buildServiceUrl("/roller-services/json/getIdeations", "blogs")
							).buildUpon();
					
					// The query asks the blogs service for ideation blogs matching this widget
					// handle and community, newest first; sortby, order and lang are fixed values.
					uriBuilder.appendQueryParameter("widgetId", blogHandle);
					uriBuilder.appendQueryParameter("assocId", communityId);
					uriBuilder.appendQueryParameter("type", "ideation_blog");
					uriBuilder.appendQueryParameter("sortby", "0");
					uriBuilder.appendQueryParameter("order", "desc");
					uriBuilder.appendQueryParameter("lang", "en_us");
					
					BaseDataService service = UriRouter.findHandlerByName("blogs");
					// This local shadows the field; only applyResolvedUrl copies the result into
					// the field.
					String resolvedUrl;
					
					try {
						JSONObject jIdeation = service.getJsonObject(uriBuilder.build().toString());
						
						if (jIdeation == null) {
							Logger.logWarning("Blog getIdeationId json is null", new Object[0]);
							resolvedUrl = blogHandle;
						} else {
							JSONObject jData = jIdeation.optJSONObject("data");
							// A missing items array makes getJSONArray throw JSONException, which
							// lands in the catch below and falls back to the handle.
							JSONArray jItems = jData == null ? null : jData.getJSONArray("items");
							
							// No match or more than one match, so the plain handle is kept.
							if (jItems == null || jItems.length() != 1) {
								resolvedUrl = blogHandle;
							} else {
								JSONObject jIdea = (JSONObject) jItems.get(0);
								
								if (jIdea == null) {
									Logger.logWarning("Blog getIdeationId data/items is null", new Object[0]);
									resolvedUrl = blogHandle;
								} else {
									// A single matching item without a url field also yields the
									// handle.
									resolvedUrl = jIdea.optString("url", blogHandle);
								}
							}
						}
					} catch (IOException e) {
						Logger.logException(e);
						resolvedUrl = blogHandle;
					} catch (JSONException e) {
						Logger.logException(e);
						// A parse failure also opens the blog by its handle.
						resolvedUrl = blogHandle;
					}
					
					return resolvedUrl;
				}
				
				protected void applyResolvedUrl(String resolvedUrl) {
					BlogActivity.this.loadTask = null;
					// Only a non-empty result is stored; while the field stays empty, the call to
					// setupFragmentContainer below takes the lookup branch again.
					if (!TextUtils.isEmpty(resolvedUrl)) {
						BlogActivity.this.resolvedUrl = resolvedUrl;
					}
					
					Activity activity = asActivity();
					// The lookup may finish after the activity began finishing, so the UI is
					// touched only while it is still alive.
					if (activity != null && !activity.isFinishing()) {
						showProgress(false);
						setupFragmentContainer(savedInstanceState);
					}
				}
			}.execute();
		} else {
			super.setupFragmentContainer(savedInstanceState);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (loadTask != null) {
			// A cancelled AsyncTask never calls onPostExecute, so the lookup is started again
			// in onResume.
			loadTask.cancel(true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Restarts only a lookup that onPause cancelled and that produced no URL; onResume has no
		// saved state to hand on, so null is passed.
		if (loadTask != null && loadTask.isCancelled() && TextUtils.isEmpty(resolvedUrl)) {
			loadTask = null;
			setupFragmentContainer(null);
		}
	}
}
