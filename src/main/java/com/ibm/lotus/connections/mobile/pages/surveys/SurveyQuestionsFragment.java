/*
 * Shows a survey's questions one per pager page, applies the survey's display and required rules
 * as answers change, keeps partial answers across restarts, and hands finished answers to a
 * background submit service. onEntryChanged drives loading: it parses questions and rules from the
 * model, may stop at an ended, taken or load-error dialog, builds the name-to-index map and the
 * visible list, then sets up the pager and registers rule listeners. questionResults holds every
 * parsed question in order, while visibleQuestions is the ordered subset the rules currently show;
 * pager positions index questionResults, and navigation skips hidden questions. progress records
 * the furthest page reached and limits how many answers serializeAnswers writes when saving.
 */
package com.ibm.lotus.connections.mobile.pages.surveys;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FavoritesHelper;
import com.ibm.lotus.connections.mobile.pages.surveys.model.RuleCondition;
import com.ibm.lotus.connections.mobile.pages.surveys.model.Question;
import com.ibm.lotus.connections.mobile.pages.surveys.model.Rule;
import com.ibm.lotus.connections.mobile.pages.surveys.model.RuleTarget;
import com.ibm.lotus.connections.mobile.pages.surveys.submit.SurveySubmitTask;
import com.ibm.lotus.connections.mobile.providers.SurveysProvider;
import com.ibm.lotus.connections.mobile.services.SurveysDataHandler;
import com.ibm.lotus.connections.mobile.support.AlertDialogs;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.surveys.SurveyQuestions;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment to display the question entity
 */
public class SurveyQuestionsFragment extends SurveyPagerFragment implements Question.QuestionListener {

    private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, "
            + "Copyright Acme Ltd. 2015    All Rights Reserved. US Government Users Restricted "
            + "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract "
            + "with Acme Ltd.";

    /**
     * Subset of questionResults currently shown, kept in questionResults order by applyRule's
     * insertion; page counts, display numbers, navigation and submit validation all use it.
     */
    private List<Question> visibleQuestions;
    /**
     * Maps each question's getNotificationTitle() to its position in questionResults; rebuilt on
     * every onEntryChanged, and rule sources and targets are resolved through it.
     */
    HashMap<String, Integer> questionIndexByName;
    /**
     * Serialized JSON answers, taken from instance state or from the stored survey; countAnswered
     * restores them into the questions.
     */
    private String savedAnswers;
    private String submitLabel;
    /**
     * Highest page index reached; serializeAnswers stores only the first progress + 1 questions,
     * so progress 2 in a five-question survey writes at most three answers.
     */
    private int progress;
    /**
     * Set once the submit label has been parsed, so reloads do not parse it again; it is kept in
     * instance state together with the label.
     */
    private boolean submitLabelRetrieved;
    private List<Rule> rules;
    /**
     * Set by finishSurvey so onSaveInstanceState and onDestroy stop writing answers after
     * submission.
     */
    private boolean submitted;
    /**
     * Set when the user clears answers in the resume dialog or when submission starts; it stops
     * onEntryChanged from reloading stored answers and prompting to resume again.
     */
    private boolean answersCleared;

    /**
     * Stores the survey title as containerId and the source id as entryId, then saveArguments
     * keeps them with the fragment's arguments; getPageUri builds the provider URI from both.
     */
    public static SurveyQuestionsFragment newInstance(String surveyTitle, String sourceId) {
        SurveyQuestionsFragment fragment = new SurveyQuestionsFragment();
        fragment.containerId = surveyTitle;
        fragment.entryId = sourceId;
        fragment.saveArguments();
        return fragment;
    }

    /**
     * Guards notifyLoaded so the inherited default loader starts at most once.
     */
    private boolean navigationDone = false;

    /**
     * The visible list is created here because onEntryChanged only clears and refills it.
     */
    public SurveyQuestionsFragment() {
        visibleQuestions = new ArrayList<Question>();
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        // restore values from a previous instance
        if (savedInstanceState != null) {
            savedAnswers = savedInstanceState.getString("answers");
            submitLabelRetrieved = savedInstanceState.getBoolean("submitLabelRetrieved");
            if (submitLabelRetrieved) {
                // The label is read only when it was parsed before; otherwise it stays unset and
                // onEntryChanged parses it from the model.
                submitLabel = savedInstanceState.getString("submitLabel", null);
            }
        }
        // A recreated fragment has not submitted, so saving on state changes and destroy is
        // enabled again.
        submitted = false;
        return super.createContentView(inflater, parent, savedInstanceState);
    }

    /**
     * Hides the inherited refresh item when the menu contains it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.menu_refresh);
        if (item != null) {
            item.setVisible(false);
        }
    }

    /**
     * The checks run in order and each stops loading: an empty question list shows the load error,
     * a close date shows the ended dialog, and a completed one-per-user survey shows the taken
     * dialog; only then is the pager built.
     */
    @Override
    protected void onEntryChanged(StorableModelObject model) {
        if (model == null) {
            return;
        }

        SurveyQuestions questions = (SurveyQuestions) model;

        setPageTitle(questions.getTitle() != null ? questions.getTitle().getText() : null);
        setPageSubtitle(getSurveyTitle());
        // questionResults is the inherited list the pager pages over; each position in it is one
        // page.
        questionResults = SurveyUtils.parseQuestions(questions);
        if (questionResults == null || questionResults.isEmpty()) {
            AppLogger.logFine("survey %s question list empty", getSurveyTitle());
            showLoadError();
            return;
        }
        if (!TextUtils.isEmpty(questions.getCloseDate())) {
            showSurveyEndedDialog(questions);
            return;
        }
        if (questions.getCompletedAsDate() != null && questions.getOneItemPerUserAsBoolean()) {
            showSurveyTakenDialog(questions);
            return;
        }

        if (!submitLabelRetrieved) {
            submitLabelRetrieved = true;
            submitLabel = SurveyUtils.parseSubmitLabel(questions);
        }

        int targetPage;
        // The changed-survey prompt only appears when there are answers to discard; otherwise
        // loading continues normally.
        // The answers to discard: those kept in instance state, else those stored with the survey.
        String currentAnswers = TextUtils.isEmpty(savedAnswers) ? questions.getAnswers() : savedAnswers;
        // Answers are discarded only when the survey is flagged as changed and there is something
        // to lose, meaning not empty and not the empty JSON array "[]".
        if (questions.getSurveyChangedAsBoolean() && !TextUtils.isEmpty(currentAnswers)
                && !"[]".equals(currentAnswers)) {
            // clear previous answers
            AlertDialogs.createDialog(getActivity(),
                    getString(R.string.survey_changed_message), getString(R.string.survey_changed)).show();
            // Saving null removes the stored answers; clearing the SURVEYCHANGED flag afterwards
            // keeps this prompt from appearing again on the next load.
            SurveyUtils.saveAnswer(getActivity(), entryId, containerId, null);
            savedAnswers = null;
            progress = 0;
            targetPage = 0;
            goToPage(targetPage);
            clearSurveyChangedFlag(questions);
        } else {
            // Without a change, the page the pager was on is kept unless stored answers move it.
            targetPage = currentPage;

            // Answers from instance state are restored silently, with no resume dialog, since the
            // user was already in this survey.
            if (!TextUtils.isEmpty(savedAnswers)) {
                progress = Math.max(0, countAnswered());
            } else {
                if (!answersCleared) {
                    savedAnswers = questions.getAnswers();
                    if (!TextUtils.isEmpty(savedAnswers) && !"[]".equals(savedAnswers)) {
                        // countAnswered restores the stored answers into the questions and its
                        // result becomes both progress and the page to resume on, followed by a
                        // prompt to continue or clear.
                        progress = countAnswered();
                        targetPage = Math.max(0, progress);

                        if (progress >= 0) {
                            showResumeDialog(questions);
                        }
                    }
                }
            }
        }

        // Map the questions by name to retrieve them later on by field reference
        questionIndexByName = new HashMap<>(questionResults.size());
        int i = 0;
        for (Question question : questionResults) {
            // A later question with the same title overwrites the earlier entry in the map.
            questionIndexByName.put(question.getNotificationTitle(), i++);
        }

        // Every question starts visible, and applyRulesForField(null) then evaluates all rules and
        // hides or shows the targets.
        visibleQuestions.clear();
        visibleQuestions.addAll(questionResults);
        rules = SurveyUtils.parseRules(questions);

        applyRulesForField(null);
        setupPager();
        // Swiping is off, so pages change only through goToNextPage and goToPreviousPage, which
        // step over hidden questions.
        pager.setPagingEnabled(false);
        setupNavigation();
        pager.setCurrentItem(targetPage);
        // Called directly so the starting page also updates progress and the keyboard.
        onPageSelected(targetPage);
        // Listeners are attached last, after the pager and visible list exist, because
        // onQuestionChanged uses both.
        registerRuleListeners();
    }

    /**
     * Non-cancelable error dialog whose only button finishes the activity; nothing is shown if the
     * activity is gone or finishing.
     */
    private void showLoadError() {
        final FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setMessage(R.string.survey_err)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * The ended dialog's OK finishes the activity; when canViewQuestions allows it, a second
     * button opens the results screen first, while -1 and null leave that button out. A
     * NumberFormatException from building the message is logged and no dialog appears.
     */
    private void showSurveyEndedDialog(final SurveyQuestions questions) {
        final FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            final boolean canView = SurveyUtils.canViewQuestions(activity, questions, containerId);
            AlertDialogs.createDialog(activity, activity.getString(R.string.survey_ended_on,
                    ConnectionsApplication.getUiConfig().formatName(getSurveyTitle()),
                    TextFormatUtils.formatRelativeDate(activity, questions.getCloseDateAsDate(), 60000L, 0L)), null,
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            activity.finish();
                        }
                    },
                    canView ? R.string.survey_view_result : -1,
                    canView ? new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            startActivity(SurveysDataHandler.createResultsIntent(activity, containerId, entryId));
                            activity.finish();
                        }
                    } : null)
                    .show();
        } catch (NumberFormatException e) {
            AppLogger.logFinerThrowableMessage(e, "QuestionsFragment show survey ended dialog ");
        }

    }

    /**
     * Single-button dialog for an already-taken survey; canViewQuestions is checked when the
     * button is pressed, opening results if allowed, and the activity always finishes.
     */
    private void showSurveyTakenDialog(final SurveyQuestions questions) {
        final FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            AlertDialogs.createDialog(activity, getString(R.string.survey_taken,
                    ConnectionsApplication.getUiConfig().formatName(getSurveyTitle()),
                    TextFormatUtils.formatRelativeDate(activity, questions.getCompletedAsDate())), null,
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            final boolean canView = SurveyUtils.canViewQuestions(activity, questions, containerId);
                            if (canView) {
                                startActivity(SurveysDataHandler.createResultsIntent(activity, containerId, entryId));
                            }
                            activity.finish();
                        }
                    },
                    -1,
                    null)
                    .show();
        } catch (NumberFormatException e) {
            AppLogger.logFinerThrowableMessage(e, "QuestionsFragment show survey completed dialog ");
        }
    }

    /**
     * Continue keeps the restored answers and hides the keyboard for the resumed page; Clear
     * removes the stored answers, resets the page and progress, sets answersCleared and reruns
     * onEntryChanged, which then skips reloading the stored answers.
     */
    private void showResumeDialog(final SurveyQuestions questions) {
        final FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.survey_resume)
                .setMessage(R.string.survey_continue)
                .setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        hideKeyboardForQuestion(progress);
                    }
                })
                .setNegativeButton(R.string.clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SurveyUtils.saveAnswer(activity, entryId, containerId, null);
                        savedAnswers = null;
                        currentPage = 0;
                        progress = 0;
                        answersCleared = true;
                        onEntryChanged(questions);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Each condition's source question, and each question named by a "field:P_" operand in
     * person-field conditions, gets this fragment as listener, so a change to any of them
     * re-evaluates the rules.
     */
    private void registerRuleListeners() {
        for (Rule rule : rules) {
            for (RuleCondition condition : rule.conditions) {
                Question question = getQuestion(condition.source);
                question.setListener(this);
                if (condition.hasPersonField) {
                    for (String operand : condition.operands) {
                        if (operand.startsWith("field:P_")) {
                            String questionName = SurveyUtils.extractFieldName(operand);
                            Question targetQuestion = TextUtils.isEmpty(questionName) ? null : getQuestion(questionName);
                            if (targetQuestion != null) {
                                targetQuestion.setListener(this);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-evaluates only rules referencing the changed question, then refreshes the page display
     * through the base onPageSelected, which leaves progress and the keyboard alone.
     */
    @Override
    public void onQuestionChanged(Question question) {
        String name = question.getNotificationTitle();
        applyRulesForField(name);

        int position = questionIndexByName.get(name);
        super.onPageSelected(position);
    }

    /**
     * Writes SURVEYCHANGED as false to this survey's row at getPageUri through the content
     * resolver.
     */
    private void clearSurveyChangedFlag(SurveyQuestions questions) {
        FragmentActivity activity = getActivity();
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("SURVEYCHANGED", false);
        resolver.update(getPageUri(), values, null, null);
    }

    @Override
    protected StorableModelObject createModel() {
        return new SurveyQuestions();
    }

    @Override
    public Uri getPageUri() {
        return SurveysProvider.buildQuestionUri(entryId, containerId);
    }

    @Override
    public int getContainerId() {
        return R.id.survey_questions_container;
    }

    /**
     * Falls back to the generic submit string when the survey has no submit label of its own.
     */
    @Override
    protected String getCloseLabel() {
        return TextUtils.isEmpty(submitLabel) ? getString(R.string.submit) : submitLabel;
    }

    /**
     * Validation covers only visible questions; the first failure shows a dialog and jumps to that
     * question. Answers are then saved and submitted is set, so later lifecycle saves do nothing.
     * Offline, a dialog explains the failure and finishing leaves the answers stored; online, the
     * survey is read back from storage after saveAnswers wrote to it and passed to
     * SurveySubmitTask through EditService.
     */
    @Override
    protected void finishSurvey() {
        final FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        for (Question question : visibleQuestions) {
            String error = question.getValidationError(activity);
            if (!TextUtils.isEmpty(error)) {
                AlertDialogs.createDialog(activity, activity.getString(R.string.survey_err_required_questions),
                        activity.getString(R.string.survey_almost_done)).show();
                int position = questionIndexByName.get(question.getNotificationTitle());
                goToPage(position);
                return;
            }
        }
        saveAnswers();
        submitted = true;
        if (!LotusUtils.isNetworkConnected(activity)) {
            AlertDialogs.createDialog(activity, getString(R.string.survey_err_submit),
                    getString(R.string.no_connection), android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    }, -1, null)
                    .show();
        } else {
            answersCleared = true;
            Class service = SurveySubmitTask.class;
            SurveyQuestions entry = SurveyUtils.loadQuestions(activity, entryId, containerId);
            Uri data = getPageUri();
            Intent intent = EditService.createIntentForUri(activity, service, data, entry);
            // The submit service also receives containerId as "extra_data".
            intent.putExtra("extra_data", containerId);
            activity.startService(intent);
            activity.finish();
        }
    }

    /**
     * Unsubmitted answers go into the bundle only when serializeAnswers returns something, so an
     * untouched survey adds no "answers" key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!submitted) {
            String serializedAnswers = serializeAnswers();
            if (!TextUtils.isEmpty(serializedAnswers)) {
                outState.putString("answers", serializedAnswers);
            }
        }
        outState.putBoolean("submitLabelRetrieved", submitLabelRetrieved);
        if (submitLabelRetrieved) {
            outState.putString("submitLabel", submitLabel);
        }
    }

    /**
     * Restores savedAnswers into questionResults via SurveyUtils and returns its count, which
     * callers use as the progress page.
     */
    public int countAnswered() {
        return SurveyUtils.restoreAnswers(savedAnswers, questionResults);
    }

    /**
     * Leaving without submitting writes the current answers to storage so a later visit can offer
     * to resume.
     */
    @Override
    public void onDestroy() {
        if (!submitted) {
            saveAnswers();
        }
        super.onDestroy();
    }

    @Override
    public void requestRefreshWithSort(Uri uri, int requestCode, boolean forceRefresh, int sort) {
        // always force a refresh
        super.requestRefreshWithSort(uri, requestCode, true, sort);
    }

    private void saveAnswers() {
        // serializeAnswers may return null, which stores no answers.
        SurveyUtils.saveAnswer(getActivity(), entryId, containerId, serializeAnswers());
    }

    /**
     * Walks the first min(size, progress + 1) questions, skipping hidden ones; an unanswered
     * question contributes its getParentUri() object instead of a model. The result is null when
     * unsetCount equals the range size, e.g. progress 1 with two visible unanswered questions
     * gives count 2 and unsetCount 2.
     */
    private String serializeAnswers() {
        String answers = null;
        if (questionResults != null && !questionResults.isEmpty()) {
            int count = Math.min(questionResults.size(), progress + 1);
            JSONArray jsonArray = new JSONArray();
            int unsetCount = 0;
            for (int i = 0; i < count; i++) {
                Question question = questionResults.get(i);
                if (visibleQuestions.contains(question)) {
                    JSONObject jsonModel = question.createModel();
                    if (jsonModel == null) {
                        unsetCount++;
                        jsonModel = question.getParentUri();
                    }
                    jsonArray.put(jsonModel);
                }
            }
            if (unsetCount != count) {
                answers = jsonArray.toString();
            }
        }
        return answers;
    }

    /**
     * Validates the pager's current question; on success the rules that reference it are
     * re-evaluated so visibility is current before moving on, otherwise the warning appears in a
     * Snackbar and false is returned.
     */
    @Override
    protected boolean canAdvance() {
        FragmentActivity activity = getActivity();
        Question question = questionResults.get(pager.getCurrentItem());
        String validationWarning = question.getValidationError(activity);
        boolean ok = validationWarning == null;
        if (ok) {
            applyRulesForField(question.getNotificationTitle());
        } else {
            Snackbar.make(contentView, validationWarning, Snackbar.LENGTH_LONG).show();
        }
        return ok;
    }

    @Override
    public ViewGroup buildQuestionView(ViewGroup container, Question question) {
        FragmentActivity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.survey_question, container, false);
        question.bindView(activity, view);
        return view;
    }

    /**
     * progress only grows, so going back a page never shrinks the range of answers that gets
     * saved.
     */
    @Override
    public void onPageSelected(int page) {
        super.onPageSelected(page);
        hideKeyboardForQuestion(page);
        progress = Math.max(progress, page);
    }

    /**
     * The bounds check protects callers such as the resume dialog, which pass progress rather than
     * a pager position; the keyboard hides only when the question's getTransactionUri() is true.
     */
    protected void hideKeyboardForQuestion(int page) {
        if (page >= 0 && page < questionResults.size() &&
                questionResults.get(page).getTransactionUri()) {
            final View focusedView = getActivity().getCurrentFocus();
            if (focusedView != null) {
                ViewUtils.hideKeyboard(focusedView);
            }
        }
    }

    @Override
    protected boolean supportsCopyLink() {
        return false;
    }

    /**
     * Pager positions are converted to visible indexes so hidden questions are skipped: with
     * questions A, B, C, D and B hidden, moving on from A (position 0, visible index 0) lands on C
     * at position 2. On the last visible question the current page is re-selected and kept.
     */
    @Override
    void goToNextPage() {
        int nextPosition;
        int currentPosition = pager.getCurrentItem();
        int currentIndex = getVisibleIndex(currentPosition);
        if (currentIndex == visibleQuestions.size() - 1) {
            onPageSelected(currentPosition);
            nextPosition = currentPosition;
        } else {
            Question question = visibleQuestions.get(currentIndex + 1);
            nextPosition = questionResults.indexOf(question);
        }
        goToPage(nextPosition);
    }

    /**
     * Finishing the activity doubles as back from the first visible question, or when no pager or
     * questions exist.
     */
    @Override
    void goToPreviousPage() {
        if (pager == null || getQuestionCount() == 0) {
            getActivity().finish();
        } else {
            int currentPosition = pager.getCurrentItem();
            int currentIndex = getVisibleIndex(currentPosition);
            if (currentPosition == 0 || currentIndex <= 0) {
                getActivity().finish();
            } else {
                Question question = visibleQuestions.get(currentIndex - 1);
                int previousPosition = questionResults.indexOf(question);
                goToPage(previousPosition);
            }
        }
    }

    @Override
    protected int getQuestionCount() {
        return visibleQuestions.size();
    }

    /**
     * Page numbers count visible questions from 1: with B hidden, position 2 (C) shows as page 2.
     */
    @Override
    protected int toDisplayPage(int position) {
        return getVisibleIndex(position) + 1;
    }

    /**
     * Returns -1 when the question at the position is currently hidden.
     */
    private int getVisibleIndex(int position) {
        Question question = questionResults.get(position);
        return visibleQuestions.indexOf(question);
    }

    /**
     * The end of loading also starts the deferred default loader via notifyLoaded.
     */
    @Override
    protected void hideLoading() {
        notifyLoaded();
        super.hideLoading();
    }

    /**
     * Only rules referencing the given field (all rules for null) are re-evaluated, but every
     * rule's targets are applied again from its stored matched value.
     */
    private void applyRulesForField(String questionToApply) {
        evaluateRules(questionToApply);
        for (Rule rule : rules) {
            applyRule(rule);
        }
    }

    /**
     * Each condition is evaluated by its source question. A single condition sets matched
     * directly; with "and", matched follows each result until one is false; otherwise one true
     * result sets matched. E.g. "and" over true, false gives false, and "or" over false, true
     * gives true.
     */
    private void evaluateRules(String field) {
        for (Rule rule : rules) {
            if (field == null || SurveyUtils.isFieldReferenced(rule, field)) {
                boolean evalAnd = "and".equals(rule.operator);
                rule.matched = false;

                for (RuleCondition condition : rule.conditions) {
                    if (condition.hasPersonField) {
                        ArrayList<String> newOperands = new ArrayList<>(condition.operands.size());
                        for (String operand : condition.operands) {
                            // Person-field operands name another question; its getTargetUri()
                            // value replaces the reference, and operands whose name cannot be
                            // extracted are logged and dropped.
                            if (operand.startsWith("field:P_")) {
                                String questionName = SurveyUtils.extractFieldName(operand);
                                if (TextUtils.isEmpty(questionName)) {
                                    AppLogger.logFine("rule could retrieve operand question name %s", operand);
                                } else {
                                    Question question = getQuestion(questionName);
                                    newOperands.add(question.getTargetUri());
                                }
                            } else {
                                newOperands.add(operand);
                            }
                        }
                        // A new condition is built so the rule keeps its field references for
                        // later evaluations.
                        condition = new RuleCondition(condition.operator, condition.negate, condition.source, newOperands);
                    }

                    boolean conditionMatched = getQuestion(condition.source).evaluateCondition(condition);
                    if (rule.conditions.size() == 1) {
                        rule.matched = conditionMatched;
                        break;
                    }
                    if (evalAnd) {
                        rule.matched = conditionMatched;
                        if (!conditionMatched) {
                            break;
                        }
                    } else { //OR
                        if (conditionMatched) {
                            rule.matched = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * For "displayed" the outcome is matched unless the target is negated, e.g. matched with
     * negate gives hidden. A shown question is inserted before the first visible question that
     * comes later in questionResults: with A, B, C and only A, C visible, showing B inserts at
     * index 1. "required" sets the silent flag the same way; unknown targets are logged and
     * skipped.
     */
    private void applyRule(Rule rule) {
        for (RuleTarget target : rule.targets) {
            Integer index = questionIndexByName.get(target.target);
            if (index == null) {
                AppLogger.logFine("rule targets unknown field %s", target.target);
            } else {
                Question question = questionResults.get(index);
                switch (target.targetField) {
                    case "displayed":
                        boolean displayed = rule.matched ? !target.negate : target.negate;
                        if (displayed) {
                            if (!visibleQuestions.contains(question)) {
                                int indexOf = questionResults.indexOf(question);
                                int insertionPoint = visibleQuestions.size();
                                for (int i = 0; i < visibleQuestions.size(); i++) {
                                    Question currentQuestion = visibleQuestions.get(i);
                                    if (questionResults.indexOf(currentQuestion) > indexOf) {
                                        insertionPoint = i;
                                        break;
                                    }
                                }
                                visibleQuestions.add(insertionPoint, question);
                            }
                        } else {
                            visibleQuestions.remove(question);
                        }
                        break;
                    case "required":
                        question.setSilent(rule.matched ? !target.negate : target.negate);
                        break;
                }
            }
        }
    }

    /**
     * Offline, loading starts at once; online, it waits until hideLoading calls notifyLoaded.
     */
    @Override
    protected void initDefaultLoader() {
        // when online, wait for the network call to finish before loading
        if (!LotusUtils.isNetworkConnected(getActivity())) {
            notifyLoaded();
        }
    }

    /**
     * Later calls after the first do nothing, so hideLoading can call this on every load.
     */
    protected void notifyLoaded() {
        if (!navigationDone) {
            navigationDone = true;
            super.initDefaultLoader();
        }
    }

    /**
     * When the page has no content and favorites are supported, the page is removed from
     * favorites.
     */
    @Override
    protected void showNoContent() {
        super.showNoContent();
        if (supportsFavorites()) {
            Intent intent = getPageIntent();
            FavoritesHelper.removeFavoriteWithToast(intent, false);
        }
    }

    /**
     * Resolves a question by notification title through the index map into questionResults.
     */
    private Question getQuestion(String name) {
        return questionResults.get(questionIndexByName.get(name));
    }
}
