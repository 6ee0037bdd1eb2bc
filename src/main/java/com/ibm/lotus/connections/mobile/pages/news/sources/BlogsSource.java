/*
 * Shows the blogs icon and enables the related link, so createIntent opens a story's related link
 * in place of its alternate link.
 */
package com.ibm.lotus.connections.mobile.pages.news.sources;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.news.model.Story;

public class BlogsSource extends StorySource {

	@Override
	public boolean usesRelatedLink() {
		return true;
	}
	
	@Override
	public int getIconResId(Story story) {
		return R.drawable.app_blogs_list_as;
	}
}
