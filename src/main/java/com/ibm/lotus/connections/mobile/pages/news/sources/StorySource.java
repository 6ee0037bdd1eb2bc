/*
 * Default story source: a generic app icon, and an intent built from the url and service name by
 * IntentUtils. When usesRelatedLink is true and the url equals the story's alternate link,
 * createIntent substitutes the story's related link if one exists.
 */
package com.ibm.lotus.connections.mobile.pages.news.sources;

import android.content.Context;
import android.content.Intent;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.news.model.Story;
import com.ibm.lotus.connections.mobile.support.IntentUtils;

public class StorySource {

	public int getIconResId(Story story) {
		return R.drawable.app;
	}
	
	public Intent createIntent(Context context, String url, String serviceName, Story story) {
		//deal with any alternate-url-matching stuff (like blogs)
		if (usesRelatedLink() && url != null && url.equals(story.getAlternateLinkAsString())) {
			String relatedUrl = story.getRelatedLinkAsString();
			if (relatedUrl != null) {
				url = relatedUrl;
			}
		}
		
		return IntentUtils.createUrlIntent(context, url, serviceName);
	}
	
	public boolean usesRelatedLink() {
		return false;
	}
}
