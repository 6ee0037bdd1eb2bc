/*
 * Gives communities stories the communities icon; opening uses the default StorySource intent.
 */
package com.ibm.lotus.connections.mobile.pages.news.sources;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.news.model.Story;

public class CommunitiesSource extends StorySource {

	@Override
	public int getIconResId(Story story) {
		return R.drawable.communities;
	}
}
