package com.ibm.lotus.connections.mobile.coachmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.activitystreams.itm.ITMOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * A coach mark is shown the first time its page opens and never again for that account, also
 * after the manager is rebuilt (as after a logout and login): the seen keys live in the account's
 * server settings.
 */
@RunWith(RobolectricTestRunner.class)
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

    /** The reorder screen, opened as the activity stream's bar opens it. */
    private static View overlayOfReorderScreen() {
        Activity screen = Robolectric.buildActivity(ITMOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ITMOrderActivity.class)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(com.ibm.lotus.connections.mobile.R.id.coachmark_container);
    }

    @Test
    public void coachMarkIsShownOnce() {
        View overlay = overlayOfReorderScreen();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(overlay.findViewById(com.ibm.lotus.connections.mobile.R.id.coachmark_summary) != null);
        // a tap on the mark dismisses it
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.GONE, overlay.getVisibility());

        overlay = overlayOfReorderScreen();
        assertTrue("not shown a second time", overlay == null || overlay.getVisibility() != View.VISIBLE);

        // also not after the manager is rebuilt, as after a logout and login
        CoachmarkManager.clearInstance();
        overlay = overlayOfReorderScreen();
        assertTrue("not shown after a new login", overlay == null || overlay.getVisibility() != View.VISIBLE);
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
