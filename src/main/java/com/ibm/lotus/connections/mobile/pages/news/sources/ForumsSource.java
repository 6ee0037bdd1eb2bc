/*
 * Gives forums stories the forums list icon; opening uses the default StorySource intent.
 */
package com.ibm.lotus.connections.mobile.pages.news.sources;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.news.model.Story;

public class ForumsSource extends StorySource {

	@Override
	public int getIconResId(Story story) {
		return R.drawable.app_forums_list_as;
	}
}
