/*
 * Loader entry screen that opens one community survey from the communityId and surveyId extras.
 * onZipStarted chooses what to fetch and stores a URI and source type, which onFinish and
 * getServiceType then report. When the survey loads, it starts the questions or results activity
 * and returns true. Otherwise it returns false and leaves the stored URI in place.
 */
package com.ibm.lotus.connections.mobile.pages.surveys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.LoaderEntryActivity;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.SurveysProvider;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.services.SurveysDataHandler;
import com.ibm.lotus.connections.mobile.surveys.Survey;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;

public class LoadSurvey extends LoaderEntryActivity {
	private Uri surveyUri;
	private int sourceType;

	@Override
	protected String getLoadingText() {
		return getString(R.string.loading);
	}

	/*
	 * Loads the community membership first when it is not known yet,
	 * otherwise opens the survey questions or results directly.
	 */
	@Override
	protected boolean onZipStarted() {
		final String communityId = this.getCommunityIdExtra();
		// The membership query is picked only on the first pass, when surveyUri is still null and
		// no member role is known. A later call with surveyUri set skips this even if the role is
		// still missing.
		if (surveyUri == null && CommunityUtils.getMemberRole(this, communityId) == null) {
			surveyUri = CommunitiesProvider.getCommunityMembersUriForUser(communityId, (String) null);
			sourceType = 2;
			return false;
		}
		// Surveys feed for the community, with a page size of 100, reported as source type 3.
		surveyUri = DataService.withPageSize(SurveysProvider.buildSurveysUri(communityId), "100");
		sourceType = 3;

		Survey survey = SurveyUtils.loadSurvey(this, communityId, this.getSurveyIdExtra());
		if (survey != null) {
			Intent intent;
			// A survey that allows retakes always opens its questions. Otherwise the results are
			// shown, but only if the user may view the survey.
			if (SurveyUtils.allowsRetake(survey)) {
				intent = SurveysDataHandler.createQuestionsIntent(this, survey.getCommunityId(), survey.getId());
			}
			else {
				if (!SurveyUtils.canViewSurvey(this, survey, communityId)) {
					// Cleared so that onFinish returns null instead of the surveys feed while the
					// no-permission dialog is shown.
					surveyUri = null;
					(new ConfirmDialogBuilder<>()).show(getSupportFragmentManager(), null, getString(R.string.err_no_permission), false, true, true);
					return false;
				}
				intent = SurveysDataHandler.createResultsIntent(this, survey.getCommunityId(), survey.getId());
			}
			startActivity(intent);
			return true;
		}
		// The survey is not loaded yet, so the surveys feed URI and type 3 stay set for the loader
		// to report.
		return false;
	}

	private String getCommunityIdExtra() {
		// Either lookup returns null when the intent carries no extras at all.
		Bundle extras = this.getIntent().getExtras();
		return extras == null ? null : extras.getString("communityId");
	}

	private String getSurveyIdExtra() {
		Bundle extras = this.getIntent().getExtras();
		return extras == null ? null : extras.getString("surveyId");
	}

	@Override
	protected Uri onFinish() {
		return surveyUri;
	}

	@Override
	protected int getServiceType() {
		return sourceType;
	}

	@Override
	protected int getErrorMessageId() {
		return R.string.survey_err;
	}
}
