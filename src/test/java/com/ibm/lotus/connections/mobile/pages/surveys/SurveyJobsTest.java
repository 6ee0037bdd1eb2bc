/*
 * Runs the surveys screens end to end against a stub server set up for the surveys and communities
 * services. Setup stores one active survey under the community's id. The list test opens
 * SurveysListActivity for that community and reads its row. The two answer tests first store a
 * one-question form for the same survey and open it from the list into QuestionsActivity. They
 * then type into the first EditText in the view tree, press next, and look in the server's log for
 * the POST of answers to the forms data path.
 */
package com.ibm.lotus.connections.mobile.pages.surveys;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ibm.lotus.connections.mobile.R;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.services.SurveysDataHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/** A community's surveys as the app opens them from the community's surveys row. */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobsTest {

    /**
     * Used both in the list intent and in the groupId of the survey path stored in setup, so the
     * two must stay equal.
     */
    static final String COMMUNITY = "c0000000-0000-0000-0000-000000000001";

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        // A stub server for the two services the survey screens call; it is stopped in stopApp.
        server = ContentJobs.start(app, "surveys", "communities");
        // the community's survey "Lunch poll", active, as its owner Bob made it
        RunningApp.put(server, "/surveys/secure/org/connectionsApp/s1?groupId=" + COMMUNITY, "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:nitro=\"http://www.ibm.com/xmlns/prod/forms/nitro/feed/1.0\">"
                + "<id>s1</id><title type=\"text\">Lunch poll</title><author><name>Bob</name></author>"
                + "<summary>Where do we eat?</summary><nitro:created>2026-12-01T10:00:00Z</nitro:created>"
                + "<nitro:status>active</nitro:status><updated>2026-12-01T10:00:00Z</updated></entry>");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void surveysListShowsTheCommunitysSurveys() throws Exception {
        // Opens the list with the same intent the community's surveys row builds.
        SurveysListActivity page = Screens.open(SurveysListActivity.class, SurveysDataHandler.createSurveysIntent(app, COMMUNITY));
        ContentJobs.waitForRow(page, "Lunch poll");
        // The row's secondary text names the survey's author.
        assertTrue(Screens.texts(page).contains("Survey created by Bob"));
    }

    @Test
    public void answerASurveyANumberOutOfRangeRefused() throws Exception {
        // the survey's form: one number question, from 1 to 20
        QuestionsActivity questions = openOneQuestionSurvey("<question uid=\"q1\" name=\"F_People\" required=\"true\" min=\"1\" max=\"20\"><label>How many come?</label></question>", "<number uid=\"q1\"/>");
        // The form's only input, found by walking the window's view tree.
        android.widget.EditText field = firstEditText(questions.getWindow().getDecorView());
        View next = questions.findViewById(R.id.next_button);

        // 99 is above the question's maximum of 20.
        field.setText("99");
        next.performClick();
        // Runs the click's pending main-looper work so the error is on screen before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The page stays open when an answer is refused.
        assertFalse(questions.isFinishing());
        // the range is shown in a snackbar
        assertTrue(Screens.texts(questions).contains(app.getString(R.string.survey_validation_number_err, 1L, 20L)));
        // No answers were posted for the refused value.
        for (CollaborationServer.Request r : server.getRequests()) {
            assertFalse(r.path, r.method.equals("POST") && r.path.contains("/secure/org/data/"));
        }

        // 4 lies within 1 to 20, so this click submits.
        field.setText("4");
        next.performClick();
        // Finds the POST to the survey's F_Form1 data path that carries the F_People field.
        CollaborationServer.Request post = ContentJobs.sent(server, "POST", "/secure/org/data/s1/F_Form1", "F_People");
        String body = new String(post.body, java.nio.charset.StandardCharsets.UTF_8);
        // The number is posted as a double, with "4" becoming "4.0", inside CDATA.
        assertTrue(body, body.contains("<F_People><![CDATA[4.0]]></F_People>"));
    }

    @Test
    public void answerASurveyATextWithoutALengthLimitIsPosted() throws Exception {
        // the survey's form: one text question with no length limit
        QuestionsActivity questions = openOneQuestionSurvey("<question uid=\"q1\" name=\"F_Food\" required=\"true\"><label>What do we eat?</label></question>", "<textField uid=\"q1\"/>");
        android.widget.EditText field = firstEditText(questions.getWindow().getDecorView());

        // With no length limit set, plain text passes validation and is posted.
        field.setText("Thai");
        questions.findViewById(R.id.next_button).performClick();
        CollaborationServer.Request post = ContentJobs.sent(server, "POST", "/secure/org/data/s1/F_Form1", "F_Food");
        String body = new String(post.body, java.nio.charset.StandardCharsets.UTF_8);
        // The text is posted as typed, wrapped in CDATA.
        assertTrue(body, body.contains("<F_Food><![CDATA[Thai]]></F_Food>"));
    }

    /** Stores the survey's form with one question on the server and opens it from the community's list. */
    private QuestionsActivity openOneQuestionSurvey(String question, String cell) throws Exception {
        // Serves the form at the surveyinfo path: the question goes into type F_Form1's fields and
        // the cell into the ui, with empty rule lists.
        RunningApp.put(server, "/surveys/secure/org/connectionsApp/s1/surveyinfo/s1", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:nitro=\"http://www.ibm.com/xmlns/prod/forms/nitro/feed/1.0\">"
                + "<id>s1</id><title type=\"text\">Lunch poll</title><author><name>Bob</name></author>"
                + "<nitro:status>active</nitro:status><updated>2026-12-01T10:00:00Z</updated>"
                + "<content type=\"application/xml\"><application xmlns=\"\"><types><type name=\"F_Form1\"><fields>"
                + question + "</fields></type></types><ui><cell>" + cell + "</cell></ui><rules><ruleDefs/><ruleRefs/></rules></application></content></entry>");
        SurveysListActivity page = Screens.open(SurveysListActivity.class, SurveysDataHandler.createSurveysIntent(app, COMMUNITY));
        // Tapping the survey's row is what leads to QuestionsActivity.
        ContentJobs.clickRow(page, "Lunch poll");
        QuestionsActivity questions = Screens.next(page, QuestionsActivity.class);
        // A one-slot array lets the lambda below store the field it finds.
        final android.widget.EditText[] field = new android.widget.EditText[1];
        // Waits until the form has loaded and its field is both present and shown.
        ContentJobs.waitFor(() -> (field[0] = firstEditText(questions.getWindow().getDecorView())) != null && field[0].isShown());
        return questions;
    }

    /**
     * Searches the view tree depth-first in child order and returns the first EditText found, or
     * null if there is none.
     */
    private static android.widget.EditText firstEditText(View v) {
        if (v instanceof android.widget.EditText) {
            return (android.widget.EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.EditText hit = firstEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
