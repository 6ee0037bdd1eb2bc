/*
 * Lists a community's surveys under a two-tab list header, where the active tab loads from
 * buildSurveys16Uri and the closed tab from buildSurveys32Uri, with showingResults recording which
 * tab is in use. Each row is bound from a Survey model to show its title, author, a date line and,
 * on the active tab only, a status icon. A row tap or an entry in the item actions menu either
 * starts the survey or opens its results. Both go through startQuestions, which launches
 * QuestionsActivity with a result flag. The checked tab's view id and the community id are written
 * to the saved-state Bundle and read back when the fragment is recreated.
 */
package com.ibm.lotus.connections.mobile.pages.surveys;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.providers.SurveysProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.surveys.Survey;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.DateUtils2;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.Date;

public class SurveyListFragment extends BaseListFragment {

    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    /**
     * Set by newInstance and restored in onCreate; it feeds the list URIs, the page title and
     * every Intent built by startQuestions.
     */
    private String communityId;

    /**
     * True while the closed tab is checked; it picks the page URI, how rows are bound, whether
     * item actions show and what a row tap opens.
     */
    boolean showingResults;
    /**
     * Holds the view id of the checked RadioButton, not a tab index, so restoring it means looking
     * the id up with findViewById.
     */
    int selectedTab;

    @Override
    protected StorableModelObject createModel() {
        return new Survey();
    }

    public static SurveyListFragment newInstance(String communityId) {
        SurveyListFragment f = new SurveyListFragment();
        f.communityId = communityId;
        f.saveArguments();
        return f;
    }

    @Override
    public Uri getPageUri() {
        // Reads showingResults at call time, so the tab listener must update it before
        // restartDefaultLoader for the reload to use the other tab's URI.
        return showingResults ? SurveysProvider.buildSurveys32Uri(communityId)
                : SurveysProvider.buildSurveys16Uri(communityId);
    }

    @Override
    public int getContainerId() {
        return R.id.surveys_container;
    }

    @Override
    public void bindItem(final StorableModelObject item, View v) {
        final Survey survey = (Survey) item;
        ((TextView) v.findViewById(R.id.itemTitle)).setText(survey
                .getTitle().getText());
        ((TextView) v.findViewById(R.id.itemContent))
                .setText(getString(R.string.survey_created_by,
                        ConnectionsApplication.getUiConfig().formatDisplayText(
                                survey.getAuthor().getName())));
        TextView time = (TextView) v.findViewById(R.id.itemTime);
        time.setVisibility(View.VISIBLE);
        ImageView status = (ImageView) v.findViewById(R.id.itemIcon);
        // A non-null completion date wins over any end or close date on both tabs.
        Date complete = survey.getCompletedAsDate();
        if (showingResults) {
            status.setVisibility(View.GONE);
            if (complete != null) {
                time.setText(getString(R.string.completed_on, DateUtils2
                        .getDateTimeFormat(v.getContext()).format(complete)));
            } else {
                Date end = survey.getEndDateAsDate();
                // Closed surveys that were not completed show their end date, falling back to the
                // close date when there is no end date.
                Date close = end == null ? survey.getCloseDateAsDate() : end;
                time.setText(getString(R.string.ended_on, DateUtils2
                        .getDateTimeFormat(v.getContext()).format(close)));
            }
        } else {
            // The active tab shows a status icon, chosen below as completed, in progress or
            // active.
            status.setVisibility(View.VISIBLE);
            if (complete != null) {
                time.setText(getString(R.string.completed_on, DateUtils2
                        .getDateTimeFormat(v.getContext()).format(complete)));
                status.setImageResource(R.drawable.ic_survey_completed);
            } else {
                Date end = survey.getEndDateAsDate();
                if (end != null) {
                    time.setText(getString(R.string.end_date, DateUtils2
                            .getDateTimeFormat(v.getContext())
                            .format(end)));
                } else {
                    // An active survey with no end date has no date line at all.
                    time.setVisibility(View.GONE);
                }
                // A null in-progress flag is treated as false through orDefault, so such surveys
                // get the plain active icon.
                status.setImageResource(EntryUtils.orDefault(
                        survey.getInProgressAsBoolean(), false) ? R.drawable.ic_survey_in_progress
                        : R.drawable.ic_survey_active);
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.surveys;
    }

    @Override
    protected boolean hasItemActions() {
        return true;
    }

    @Override
    protected boolean canShowActions(StorableModelObject item) {
        // The closed tab never offers item actions; a tap there goes to the results.
        if (showingResults) {
            return false;
        }
        Survey survey = (Survey) item;
        // Counts the allowed actions; the menu appears only when both retake and viewing are
        // allowed, because with just one allowed, onItemClick already reaches it.
        int count = 0;
        if (SurveyUtils.allowsRetake(survey)) {
            count++;
        }
        // This check passes the survey's own community id and a false flag, while
        // viewSurveyResults checks against the fragment's communityId.
        if (SurveyUtils.canViewSurvey(getActivity(),
                (Survey) item, survey.getCommunityId(), false)) {
            count++;
        }
        return count > 1;
    }

    @Override
    protected void onPrepareActionsMenu(Menu menu, final StorableModelObject item) {
        final Survey survey = (Survey) item;
        // Repeats canShowActions so the menu stays empty unless both actions apply; Take is added
        // before View Result.
        if (canShowActions(item)) {
            addTakeItem(menu, survey);
            addViewResultItem(menu, survey);
        }
    }

    protected void addViewResultItem(Menu menu, final Survey survey) {
        // The listener returns true so the click counts as handled once the results are opened.
        menu.add(R.string.survey_view_result).setIcon(null)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        viewSurveyResults(survey);
                        return true;
                    }
                });
    }

    protected void addTakeItem(Menu menu, final Survey survey) {
        menu.add(R.string.survey_take).setIcon(null)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        takeSurvey(survey);
                        return true;
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The community id is stored under the same key that startQuestions uses for the Intent
        // extra.
        outState.putInt("selectedTab", selectedTab);
        outState.putString("com.ibm.lotus.connections.mobile.CommunityId", communityId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without saved state, the value assigned by newInstance is kept.
        if (savedInstanceState != null) {
            communityId = savedInstanceState.getString("com.ibm.lotus.connections.mobile.CommunityId");
        }
    }

    @Override
    public void onItemClick(ExtendedListView listView, View view, int position, long id) {
        Cursor it = (Cursor) listView.getItemAtPosition(position);
        // On the active tab, a survey that allows a retake is opened for answering. Every other
        // case goes to the results, which still does nothing if canViewSurveyCursor refuses.
        if (!showingResults && SurveyUtils.allowsRetake(it)) {
            openSurveyFromCursor(it);
        } else {
            viewResultsFromCursor(it);
        }
    }

    private void openSurveyFromCursor(Cursor it){
        if (SurveyUtils.allowsRetake(it)) {
            startQuestions(getIdFromCursor(it), false);
        }
    }

    private void takeSurvey(Survey survey){
        // If no retake is allowed, the menu entry does nothing.
        if (SurveyUtils.allowsRetake(survey)) {
            startQuestions(survey.getIdAsString(), false);
        }
    }

    private void viewResultsFromCursor(Cursor it){
        if (SurveyUtils.canViewSurveyCursor(getActivity(), it,
                communityId)){
            startQuestions(getIdFromCursor(it), true);
        }
    }


    private void viewSurveyResults(Survey survey){
        if (SurveyUtils.canViewSurvey(getActivity(), survey, communityId)){
            startQuestions(survey.getIdAsString(), true);
        }
    }

    private String getIdFromCursor(Cursor it){
        // Reads the survey id from the cursor's "ID" column at its current row.
        return it.getString(it.getColumnIndex("ID"));
    }
    /**
     * A null or empty id launches nothing. The result flag is false to take the survey and true to
     * view its results.
     */
    private void startQuestions(String surveyId, boolean result) {
        if (!TextUtils.isEmpty(surveyId)) {
            Context act = getActivity();
            Intent i = new Intent(act, QuestionsActivity.class);
            i.putExtra("com.ibm.lotus.connections.mobile.CommunityId", communityId);
            i.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", surveyId);
            i.putExtra("com.ibm.lotus.connections.mobile.result", result);
            act.startActivity(i);
        }
    }

    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header must be added before the tabs can be found through listView.findViewById,
        // because the tabs are inside it.
        View header = inflater.inflate(R.layout.two_tab_header, null);
        listView.addHeaderView(header);
        final RadioButton activeTab = (RadioButton) listView
                .findViewById(R.id.tabOne);
        activeTab.setText(R.string.active);
        final RadioButton closedTab = (RadioButton) listView
                .findViewById(R.id.tabTwo);
        closedTab.setText(R.string.closed);

        RadioButton checkedTab;
        // On first creation the active tab is checked. After recreation, the saved view id selects
        // the tab to check again.
        if (savedInstanceState == null) {
            activeTab.setChecked(true);
            checkedTab = activeTab;
            selectedTab = activeTab.getId();
        } else {
            selectedTab = savedInstanceState.getInt("selectedTab");
            checkedTab = (RadioButton) listView.findViewById(selectedTab);
            checkedTab.setChecked(true);
        }
        // Deriving showingResults from the checked tab makes a restored closed tab reopen on its
        // results list.
        showingResults = checkedTab == closedTab;
        // Only the active tab has a listener; the code relies on its checked state flipping
        // whenever the other tab is chosen, so isChecked false means the closed tab.
        activeTab
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        showingResults = !isChecked;
                        RadioButton b = isChecked ? activeTab : closedTab;
                        // save current selected tab.
                        selectedTab = b.getId();

                        // Actions are switched off and the loader is restarted so the list reloads
                        // from the URI for the new tab.
                        setActionsEnabled(false);
                        restartDefaultLoader();
                    }
                });
    }

    @Override
    public boolean supportsFavorites() {
        return true;
    }

    @Override
    protected String getPageTitle() {
        String title = null;
        // With a known community title the page reads "Surveys - <community>"; otherwise the base
        // title is used.
        if (communityId != null) {
            title = CommunityUtils.getCommunityTitle(getActivity(), communityId);
            if (!TextUtils.isEmpty(title)) {
                return getString(R.string.surveys) + " - " + title;
            }
        }
        return  super.getPageTitle();
    }

    @Override
    protected boolean shouldShowOptionsMenu() {
        return true;
    }

    @Override
    protected boolean supportsCopyLink() {
        return false;
    }
}
