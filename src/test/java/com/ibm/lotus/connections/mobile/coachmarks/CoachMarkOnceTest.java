package com.ibm.lotus.connections.mobile.coachmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * A coach mark is shown the first time its page opens and never again for that account, also
 * after the manager is rebuilt (as after a logout and login): the seen keys live in the account's
 * server settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectionsApplication.class)
public class CoachMarkOnceTest {

    @Before
    public void startApp() throws Exception {
        RunningApp.start();
        RunningApp.signedIn("https://one.example.com", "ann");
    }

    @After
    public void stopApp() {
        RunningApp.stop();
    }

    @Test
    public void coachMarkIsShownOnce() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout overlay = new FrameLayout(page);

        ArrayList<CoachMark> unseen = new ArrayList<CoachMark>();
        CoachmarkManager.addIfUnseen(unseen, CoachmarkManager.KEY_BLOGBOARD);
        assertEquals(1, unseen.size());
        CoachMark mark = unseen.get(0);
        assertSame(CoachmarkManager.getInstance().getCoachmark(CoachmarkManager.KEY_BLOGBOARD), mark);

        mark.show(page, overlay);
        int shown = overlay.getChildCount();
        assertTrue(shown > 0);
        assertTrue(overlay.findViewById(com.ibm.lotus.connections.mobile.R.id.coachmark_summary) != null);

        mark.show(page, overlay);
        assertEquals("not shown a second time", shown, overlay.getChildCount());

        CoachmarkManager.clearInstance();
        unseen.clear();
        CoachmarkManager.addIfUnseen(unseen, CoachmarkManager.KEY_BLOGBOARD);
        CoachmarkManager.addIfUnseen(unseen, CoachmarkManager.KEY_NAV);
        assertEquals(1, unseen.size());
        assertEquals(CoachmarkManager.KEY_NAV, unseen.get(0).getKey());
    }

    @Test
    public void aMarkSetBackToUnseenShowsAgain() {
        CoachMark mark = CoachmarkManager.getInstance().getCoachmark(CoachmarkManager.KEY_BLOGBOARD_MY_BLOGS);
        mark.setDisplayed(true);
        assertTrue(mark.isDisplayed());
        mark.setDisplayed(false);

        CoachmarkManager.clearInstance();
        ArrayList<CoachMark> unseen = new ArrayList<CoachMark>();
        CoachmarkManager.addIfUnseen(unseen, CoachmarkManager.KEY_BLOGBOARD_MY_BLOGS);
        assertEquals(1, unseen.size());
    }
}
