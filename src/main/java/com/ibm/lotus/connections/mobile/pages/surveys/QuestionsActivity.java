/*
 * Hosts a single survey fragment chosen from the intent extras, passing it the community and
 * survey ids. A true result flag shows the results, and a missing or false flag shows the
 * questions.
 */
package com.ibm.lotus.connections.mobile.pages.surveys;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;

public class QuestionsActivity extends SingleFragmentActivity {
	@Override
	protected Fragment createFragment() {
		final Intent intent = this.getIntent();
		final String surveyId = intent.getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra");
		final String communityId = intent.getStringExtra("com.ibm.lotus.connections.mobile.CommunityId");

		return intent.getBooleanExtra("com.ibm.lotus.connections.mobile.result", false)
				? SurveyResultsFragment.newInstance(communityId, surveyId)
				: SurveyQuestionsFragment.newInstance(communityId, surveyId);
	}

	@Override
	public void onBackPressed() {
		// When the questions fragment is showing, Back calls its goBack instead of closing the
		// activity.
		if (this.currentFragment != null && this.currentFragment instanceof SurveyQuestionsFragment) {
			((SurveyQuestionsFragment) this.currentFragment).goBack();
		}
		else {
			super.onBackPressed();
		}
	}
}
