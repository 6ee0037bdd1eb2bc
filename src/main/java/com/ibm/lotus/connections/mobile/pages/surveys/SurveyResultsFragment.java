/*
 * Shows a survey's results one question per page. It loads a SurveyResults model for entryId in
 * containerId and turns it into questions through SurveyUtils.parseResults. Each page holds a
 * table of choices sorted by count from highest to lowest, with count and percentage of the
 * question's total. After the choices come a bold total row and a line comparing submissions with
 * invitations. When parsing gives null or an empty list, no pager is built; a dialog names the
 * reason and OK closes the activity.
 */
package com.ibm.lotus.connections.mobile.pages.surveys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.SurveysProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.surveys.SurveyResults;
import com.ibm.lotus.connections.mobile.pages.surveys.model.NumberQuestion;
import com.ibm.lotus.connections.mobile.pages.surveys.model.Question;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SurveyResultsFragment extends SurveyPagerFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
	public static SurveyResultsFragment newInstance(String containerUrl, String url) {
		SurveyResultsFragment f = new SurveyResultsFragment();
		// These become the containerId and entryId used by getPageUri and getSurveyTitle.
		f.containerId = containerUrl;
		f.entryId = url;
		f.saveArguments();
		return f;
	}

	@Override
	protected void onEntryChanged(StorableModelObject model) {
		String title = getSurveyTitle();
		setPageTitle(title);
		questionResults = SurveyUtils.parseResults((SurveyResults)model);
		AppLogger.logFine("survey %s results list empty", title);
		final boolean showResult = questionResults != null
				&& !questionResults.isEmpty();
		if (showResult) {
			setupPager();
			setupNavigation();
			// onPageSelected is called by hand because setupPager registers its listener after
			// jumping to the page, so labels, back button and progress would otherwise stay
			// unchanged for a restored page.
			pager.setCurrentItem(currentPage);
			onPageSelected(currentPage);	// ensure view updates after setting up its views
		} else {
			// Without results the progress views are looked up only to show 0 of 0 and blank the
			// next button.
			findProgressViews();
			updateProgress(0, 0);
			nextButton.setText("");
			// Null means there were no submissions; an empty list means submissions exist but none
			// could be charted.
			final int msg = questionResults == null ? R.string.survey_no_submissions : R.string.survey_cannot_chart_submissions;
			new AlertDialog.Builder(getActivity()).setMessage(msg)
					.setCancelable(false)
					.setPositiveButton(R.string.ok_button,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									getActivity().finish();
								}
							}).show();
		}
	}

	@Override
	protected StorableModelObject createModel() {
		return new SurveyResults();
	}

	@Override
	public Uri getPageUri() {
		return SurveysProvider.buildResultUri(this.containerId, this.entryId);
	}

	@Override
	public int getContainerId() {
		return R.id.survey_results_container;
	}

	@Override
	protected String getSortOrder() {
		// no sorting with result uri.
		return null;
	}

	@Override
	protected String getCloseLabel() {
		return getString(R.string.close);
	}

	/**
	 * Builds a three-column row of name, count and percent; title rows get an opaque white
	 * background and bold text.
	 */
	private TableRow buildRow(Context ctx, boolean isTitle, String name, String count, String percent) {
		TableRow tr= new TableRow(ctx);
		TextView nameText = new TextView(ctx);
		nameText.setText(name);
		nameText.setPadding(8, 8, 8, 8);
		tr.addView(nameText);
		TextView countText = new TextView(ctx);
		countText.setText(count);
		countText.setPadding(8, 8, 8, 8);
		tr.addView(countText);
		TextView percentText = new TextView(ctx);
		percentText.setText(percent);
		percentText.setPadding(8, 8, 8, 8);
		tr.addView(percentText);
		if(isTitle){
			tr.setBackgroundColor(0xffffffff);
			makeBold(nameText);
			makeBold(countText);
			makeBold(percentText);
		}
		return tr;
	}

	private void makeBold(TextView view){
		view.setTypeface(view.getTypeface(), Typeface.BOLD);
	}

	/* (non-Javadoc)
	 * @see com.ibm.lotus.connections.mobile.pages.surveys.SurveyPagerFragment#buildQuestionView(android.view.ViewGroup, com.ibm.lotus.connections.mobile.pages.surveys.model.Question)
	 */
	@Override
	protected ViewGroup buildQuestionView(ViewGroup container, Question question) {
		Context mainContext = getActivity();
		LayoutInflater inflater = LayoutInflater.from(mainContext);
		ViewGroup container2 = (ViewGroup) inflater.inflate(
				R.layout.survey_result, container, false);
		TextView descTxt = (TextView) container2.findViewById(R.id.title);
		CharSequence desc = question.isSuccess();
		descTxt.setText(desc);
		TableLayout table = (TableLayout)container2.findViewById(R.id.question_result_table);
		// The choice column may shrink so long choice text wraps, while all columns stretch to
		// fill the width.
		table.setColumnShrinkable(0, true);
		table.setStretchAllColumns(true);

		// total is the denominator for every percentage; submission and invited only feed the
		// summary line.
		int total = question.getExtraUriSegment();
		int submission = question.getExtraData();
		int invited = question.getExtraUri();

		// The table is emptied first, so it holds only the rows added here.
		table.removeAllViews();
		table.addView(buildRow(mainContext, true, mainContext.getString(R.string.choice), mainContext.getString(R.string.count), mainContext.getString(R.string.percentage)));

		Map<String, Integer> map = question.getEntryUri();
		//sort, descending.
		List<Map.Entry<String, Integer>> list =
				new LinkedList<Map.Entry<String, Integer>>(map.entrySet());

		// Compares the second entry's count to the first, giving counts from highest to lowest;
		// for {A=2, B=5}, B is listed first. Equal counts keep their map order because
		// Collections.sort is stable.
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((Comparable) (((
						Map.Entry<String, Integer>) (o2)).getValue()))
							.compareTo((((
						Map.Entry<String, Integer>) (o1)).getValue()));
			}

		});

		for (Iterator<Map.Entry<String, Integer>> it = list.iterator(); it
				.hasNext();) {
			Map.Entry<String, Integer> entry = it.next();

			Integer count = entry.getValue();
			// For example, 3 of 8 gives 37.5, formatted for the default locale with at most one
			// decimal. A zero total yields 0 instead of dividing by zero.
			float percentage = total == 0 ? 0 : count * 100f / total;
			NumberFormat formater = NumberFormat.getInstance(Locale.getDefault());
			formater.setMaximumFractionDigits(1);
			String percentageString = formater.format(percentage);
			// Keys of number questions go through formatNumber; other keys are shown as they are.
			String text = question instanceof NumberQuestion
					? TextFormatUtils.formatNumber(entry.getKey())
					: entry.getKey();
			table.addView(buildRow(mainContext, false, text, String.format("%d", count), percentageString));
		}
		String totalText = String.format("%d", total);
		// The total row always shows 100 as its percentage, whatever the rows above add up to.
		table.addView(buildRow(mainContext, true, mainContext.getString(R.string.total), totalText, String.format("%d",100)));

		TextView summary = (TextView) container2.findViewById(R.id.survey_result_summary);
		summary.setText(mainContext.getString(R.string.survey_submission_rate, String.format("%d", submission), String.format("%d", invited)));

		TextView statistics = (TextView) container2.findViewById(R.id.survey_result_statistics);
		question.hideView(mainContext, statistics);

		return container2;
	}

	@Override
	protected String getPageTitle() {
		String title = getSurveyTitle();
		// The survey title is formatted for display and placed in the results-of string.
		return getString(R.string.survey_results_of, (ConnectionsApplication.getUiConfig().formatDisplayText(title)));
	}

}
