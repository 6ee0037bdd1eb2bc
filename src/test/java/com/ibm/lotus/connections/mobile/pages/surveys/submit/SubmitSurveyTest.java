/*
 * Builds a SurveySubmitTask from an EditService intent whose content URI names the survey and
 * whose extra data names the community. It then calls performRequest directly against a stub
 * server. The last request the server logged must be a POST to the forms data path for that survey
 * and form, with the answer's text kept whole inside CDATA.
 */
package com.ibm.lotus.connections.mobile.pages.surveys.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.surveys.SurveyQuestions;
import com.ibm.lotus.connections.mobile.providers.ProviderAuthorities;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.accounts.AccountsProvider;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.crypto.AppCryptoInitializer;
import com.pelrara.android.common.mdm.MDM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.server.CollaborationServer;

/**
 * Submitting a community survey: the answers stored with the survey are posted to the forms
 * service for that survey (the questions page passes the community id as the transaction's extra
 * data), each answer kept intact inside its CDATA section.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmitSurveyTest {

    static {
        // Set in a static block so it is in place before any setup or test code of this class
        // runs.
        System.setProperty("skipLoadingUtilsHelper", "true");
    }


    private CollaborationServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RunningApp.start();
        FeatureFlags.disableFlag(4);
        FeatureFlags.disableFlag(8);
        server = new CollaborationServer();
        server.start();
        // Signed in at the server's root URL, not under /mobile as in the other tests.
        RunningApp.signedIn(server.getUrl(), "ann");
    }

    @After
    public void tearDown() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void answersArePostedForTheCommunity() throws Exception {
        SurveyQuestions questions = new SurveyQuestions();
        questions.setFormId("F_Poll");
        // The answer contains "]]>", the sequence that would otherwise end a CDATA section early.
        questions.setAnswers("[{\"name\":\"F_Color\",\"answer\":\"blue ]]> green\"}]");
        Intent intent = EditService.createIntent(app, SurveySubmitTask.class,
                "content://test/surveys/comm-5/S16", questions);
        // Set after createIntent, so fromIntent below must read the community id from this extra.
        intent.putExtra("extra_data", "comm-5");
        // Rebuilds the transaction from the intent; the cast holds because the intent names
        // SurveySubmitTask.
        SurveySubmitTask submit = (SurveySubmitTask) EditTransaction.fromIntent(app, intent);

        // Runs the request on the test thread, so the server's log is complete right after it
        // returns.
        submit.performRequest();

        List<CollaborationServer.Request> requests = server.getRequests();
        // The POST is taken to be the last logged request.
        CollaborationServer.Request post = requests.get(requests.size() - 1);
        assertEquals("POST", post.method);
        assertTrue(post.path, post.path.endsWith("/secure/org/data/S16/F_Poll"));
        String body = new String(post.body, StandardCharsets.UTF_8);
        // Trace: "blue ]]> green" is written as a section holding "blue ]]", closed by "]]>", then
        // a new section holding "> green", so the parsed text reads the same as the answer.
        assertTrue(body, body.contains("<F_Color><![CDATA[blue ]]]]><![CDATA[> green]]></F_Color>"));
    }
}
