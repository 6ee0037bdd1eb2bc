/*
 * Community screen that shows the survey list fragment for the community id taken from the
 * launching intent.
 */
package com.ibm.lotus.connections.mobile.pages.surveys;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.communities.BaseCommunityActivity;

public class SurveysListActivity extends BaseCommunityActivity {
	@Override
	protected Fragment createFragment() {
		return SurveyListFragment.newInstance(this.getIntent().getStringExtra("com.ibm.lotus.connections.mobile.CommunityId"));
	}
}
