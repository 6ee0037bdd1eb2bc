/*
 * Gives profiles stories the profiles list icon; opening uses the default StorySource intent.
 */
package com.ibm.lotus.connections.mobile.pages.news.sources;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.news.model.Story;

public class ProfilesSource extends StorySource {

	@Override
	public int getIconResId(Story story) {
		return R.drawable.app_profiles_list_as;
	}
}
