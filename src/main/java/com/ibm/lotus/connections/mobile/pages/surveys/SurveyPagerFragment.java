/*
 * Base fragment that pages through a survey's questions, held in questionResults, using a
 * CustomViewPager, next and back buttons and a progress bar with start and end labels. Subclasses
 * supply each page through buildQuestionView and the last-page label through getCloseLabel. Once
 * questionResults is filled, they call setupPager and then setupNavigation. currentPage is the
 * zero-based pager position and is saved under "page"; the progress views and buttons show
 * position plus one through toDisplayPage. A 404 load failure clears the stored update times of
 * the container's survey lists.
 */
package com.ibm.lotus.connections.mobile.pages.surveys;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.pages.surveys.model.Question;
import com.ibm.lotus.connections.mobile.providers.SurveysProvider;
import com.ibm.lotus.connections.mobile.services.MetaDataStore;
import com.ibm.lotus.connections.mobile.surveys.Survey;
import com.pelrara.android.common.logging.AppLogger;

import java.util.List;

public abstract class SurveyPagerFragment extends EntryPageFragment implements
	ViewPager.OnPageChangeListener {

	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
	/**
	 * Null until setupPager runs; goToPage and goToPreviousPage check for that.
	 */
	CustomViewPager pager;
	Button nextButton;
	/**
	 * Filled by subclasses; null counts as zero questions in getQuestionCount.
	 */
	List<Question> questionResults;
	/**
	 * Zero-based. It is restored before the pager is built and kept current by goToPage and
	 * onPageSelected so a recreated fragment reopens on the same question.
	 */
	int currentPage;
	/**
	 * Loaded lazily by getSurveyTitle when no title has been set.
	 */
	Survey currentSurvey;
	private String title;
	private ProgressBar progressBar;
	private TextView progressStart;
	private TextView progressEnd;
	private ImageButton backButton;

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		onEntryLoaded(loader, data);
	}

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getInt("page");
		}
		return (ViewGroup)inflater.inflate(R.layout.survey_question_pager, null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("page", currentPage);
	}

	@Override
	protected boolean shouldShowOptionsMenu() {
		return true;
	}

	@Override
	public void onEntryLoaded(Loader<Cursor> laoder, Cursor data) {
		// An empty cursor is only logged, and the base onEntryLoaded is skipped, so no model
		// change is delivered.
		if (data.getCount() > 0) {
			super.onEntryLoaded(laoder, data);
		} else {
			AppLogger.logFine("loader: %d onLoadFinished returned no result", laoder.getId());
		}
	}

	public void setSurveyTitle(String title) {
		this.title = title;
	}

	/**
	 * Shows the title in the hosting activity's title bar.
	 */
	protected void setPageTitle(String pageTitle) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.setTitle(pageTitle);
		}
	}

	/**
	 * Shows the subtitle under the title in the hosting activity's action bar, when it has one.
	 */
	protected void setPageSubtitle(String subtitle) {
		FragmentActivity activity = getActivity();
		if (activity instanceof AppCompatActivity) {
			ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
			if (actionBar != null) {
				actionBar.setSubtitle(subtitle);
			}
		}
	}

	protected String getSurveyTitle() {
		// The title is cached. When it is empty, the survey is loaded once from containerId and
		// entryId; if loading fails the title becomes "" and the next call tries again.
		if (TextUtils.isEmpty(title)) {
			if(currentSurvey == null){
				currentSurvey = SurveyUtils.loadSurvey(getActivity(), containerId, entryId);
			}
			title = currentSurvey!=null ? currentSurvey.getTitle().getText() : "";
		}
		return title;
	}

	protected int getQuestionCount(){
		return questionResults == null ? 0 : questionResults.size();
	}

	protected abstract ViewGroup buildQuestionView(ViewGroup container, Question question);
	protected abstract String getCloseLabel();

	protected void setupPager() {
		// setup the pager now
		pager = (CustomViewPager) contentView.findViewById(R.id.pager);
		// The initial page is set before this fragment is registered as listener, so that jump
		// does not call onPageSelected; callers must refresh the navigation views themselves.
		pager.setAdapter(new SurveyPagerAdapter(this, questionResults));
		pager.setCurrentItem(currentPage);
		pager.addOnPageChangeListener(this);
	}

	/**
	 * Must run before updateProgress or onPageSelected, which use these views.
	 */
	protected void findProgressViews(){
		progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
		progressStart = (TextView) contentView.findViewById(R.id.progress_start);
		progressEnd = (TextView) contentView.findViewById(R.id.progress_end);
		nextButton = (Button) contentView.findViewById(
				R.id.next_button);
		backButton = (ImageButton) contentView.findViewById(
				R.id.back_button);
	}
	protected void setupNavigation() {
		findProgressViews();
		int total = getQuestionCount();
		// Progress starts at 1 of total; with at most one question the next button shows the close
		// label right away.
		updateProgress(1, total);
		nextButton.setText(total<=1 ? getCloseLabel() : getString(R.string.next));
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canAdvance()){
					// On the last question the button finishes instead of advancing. For example,
					// with 3 questions at position 2 the display page is 3, which is at least 3.
					// canAdvance can veto both.
					if (toDisplayPage(pager.getCurrentItem()) >= getQuestionCount()) {
						finishSurvey();
					} else {
						goToNextPage();
					}
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPreviousPage();
			}
		});
	}

	protected void finishSurvey(){
		getActivity().finish();
	}

	protected void goToPage(int index) {
		// currentPage is updated even before a pager exists, so setupPager later opens on that
		// page.
		currentPage = index;
		if (pager != null) {
			pager.setCurrentItem(index);
			updateProgress(toDisplayPage(index), getQuestionCount());
		}
	}
	void goToPreviousPage() {
		// Going back from the first question, or before the pager exists, closes the activity.
		if (pager == null || pager.getCurrentItem() == 0) {
			// we are on the first page, close the view.
			getActivity().finish();
		} else {
			goToPage(pager.getCurrentItem() - 1);
		}
	}

	void goToNextPage() {
		goToPage(pager.getCurrentItem() + 1);
	}

	public void goBack() {
		goToPreviousPage();
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// no-op
	}

	@Override
	public void onPageSelected(int position) {
		//record the current page in case of orientation change.
		currentPage = position;

		int displayPage = toDisplayPage(position);
		int total = getQuestionCount();
		// The last page shows the close label, and the back button is hidden on the first page.
		nextButton.setText(displayPage >= total ? getCloseLabel() : getString(R.string.next));
		backButton.setVisibility(displayPage<=1? View.GONE : View.VISIBLE);

		updateProgress(displayPage, total);
	}

	protected void updateProgress(int value, int total) {
		// The bar's maximum is the question count and its value the one-based page, so page 2 of 4
		// fills half.
		progressBar.setMax(total);
		progressBar.setProgress(value);
		progressStart.setText(String.format("%d", value));
		progressEnd.setText(String.format("%d", total));
	}

	protected int toDisplayPage(int position){
		return position+1;
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		// no-op
	}

	protected boolean canAdvance(){
		return true;
	}

	@Override
	protected void handleLoadFailure(int statusCode, boolean hasContent, String message, Bundle bundle) {
		super.handleLoadFailure(statusCode, hasContent, message, bundle);
		// reset the update times so that a refresh will be triggered later.
		if(statusCode == 404){
			// All three list URIs for this container are reset, which covers both tabs of the
			// survey list as well as the plain list.
			MetaDataStore.setUpdatedTime(SurveysProvider.buildSurveysUri(containerId).toString(), 0l);
			MetaDataStore.setUpdatedTime(SurveysProvider.buildSurveys16Uri(containerId).toString(), 0l);
			MetaDataStore.setUpdatedTime(SurveysProvider.buildSurveys32Uri(containerId).toString(), 0l);
		}
	}

	@Override
	public boolean supportsFavorites() {
		return true;
	}
}
