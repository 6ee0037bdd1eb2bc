package com.ibm.lotus.connections.mobile.pages.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubs.server.CollaborationServer;

/**
 * The updates screens of a server before 4.0 (News) as the app opens them from the updates row:
 * a status update from the share box.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = ContentJobs.startVersion(app, "3.0", "homepage", "profiles");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void statusUpdateFromTheShareBoxIsPostedOnlyWithText() throws Exception {
        News page = Screens.open(News.class, ConnectionsServicesProvider.findService(app, "homepage").createIntent());
        assertTrue(shadowOf(page).clickMenuItem(R.id.menu_add));
        ContentJobs.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog sharebox = ShadowDialog.getLatestDialog();
        ListView targets = (ListView) sharebox.findViewById(android.R.id.list);
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        PostUpdateActivity post = Screens.next(page, PostUpdateActivity.class);

        MenuItem share = shadowOf(post).getOptionsMenu().findItem(R.id.menu_post);
        assertFalse("an empty update is refused", share.isEnabled());
        ((EditText) post.findViewById(R.id.text)).setText("Release is out");
        ContentJobs.waitFor(() -> shadowOf(post).getOptionsMenu().findItem(R.id.menu_post).isEnabled());
        assertTrue(shadowOf(post).clickMenuItem(R.id.menu_post));

        CollaborationServer.Request sent = ContentJobs.request(server, "POST", "status.do");
        // the message travels base64-encoded in a header
        String summary = sent.header("X_LConn_MV_Message_Summary");
        assertEquals("Release is out", new String(Base64.getMimeDecoder().decode(summary), StandardCharsets.UTF_8));
    }
}
