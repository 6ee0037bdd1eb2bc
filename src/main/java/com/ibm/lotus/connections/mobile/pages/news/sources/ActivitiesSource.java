/*
 * Gives activities stories the activities icon; opening uses the default StorySource intent.
 */
package com.ibm.lotus.connections.mobile.pages.news.sources;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.news.model.Story;

public class ActivitiesSource extends StorySource {

	@Override
	public int getIconResId(Story story) {
		return R.drawable.apps_activities_dark;
	}
}
