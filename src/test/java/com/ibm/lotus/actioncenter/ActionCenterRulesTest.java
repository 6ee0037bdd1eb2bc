/*
 * Tests of the action center at its edges, all built on the fixture's host and feeds. They cover
 * the rows that remain in order when the mail app and calendar are absent, and the banner shown
 * for an empty updates feed. They also cover putting back a dismissed update through the
 * snackbar's undo, the calendar set-up prompt leading to the settings drawer, and the dialog shown
 * when an action needs an app that is not installed.
 */
package com.ibm.lotus.actioncenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.actioncenter.adapters.ACAdapter;
import com.ibm.lotus.actioncenter.models.ITMEntry;
import com.ibm.lotus.actioncenter.utilities.EntryActions;
import com.ibm.lotus.actioncenter.utilities.PreferenceUtilities;
import com.ibm.lotus.actioncenter.viewholders.DismissibleUpdateViewHolder;
import com.ibm.lotus.actioncenter.viewholders.MeetingsViewHolder;
import com.ibm.lotus.actioncenter.viewholders.SetupCalendarViewHolder;
import com.ibm.lotus.actioncenter.viewholders.UpdateItemViewHolder;
import com.ibm.lotus.actioncenter.viewholders.UpdatesHeaderViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The rules under the action center: hidden sections, the updates banner, undoing a dismissal,
 * the calendar set-up prompt and a missing app.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionCenterRulesTest extends ActionCenterFixture {

    @Test
    public void withoutMailAppAndCalendarTheRemainingRowsStayInOrder() {
        // An empty list replaces the fixture's updates, so the no-updates banner appears.
        host.getAnswers.put(TestHost.BASE + "/connections/opensocial/basic/rest/activitystreams/@me/@all/@all", "{\"list\":[]}");
        openActionCenter();

        ACAdapter adapter = fragment.getAdapter();
        // With no mail app, calendar or updates, six rows remain: the updates header at 4 and the
        // banner at 5.
        assertEquals(6, adapter.getItemCount());
        holder(4, UpdatesHeaderViewHolder.class);
        UpdateItemViewHolder banner = holder(5, UpdateItemViewHolder.class);
        // A shown banner wraps its content.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, banner.getRootView().getLayoutParams().height);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_updates), text(banner.getTitleView()));

        // once dismissed, the banner stays hidden
        adapter.dismissHolder(banner);
        layOut();
        // Dismissing keeps the banner's row but sets its height to 0, and the height stays 0 after
        // laying out again.
        assertEquals(0, holder(5, UpdateItemViewHolder.class).getRootView().getLayoutParams().height);
    }

    @Test
    public void undoPutsADismissedUpdateBack() {
        // Mail app only, with no device calendar.
        installMailApp();
        openActionCenter();
        ACAdapter adapter = fragment.getAdapter();
        int count = adapter.getItemCount();

        // count - 2 is the first of the two updates, the one with id u1.
        adapter.dismissHolder(holder(count - 2, DismissibleUpdateViewHolder.class));
        // One second of looper time lets the dismissal finish before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(count - 1, adapter.getItemCount());
        assertTrue(PreferenceUtilities.getUserDismissedUpdates(host).contains("u1"));

        // The undo button is the action of the snackbar shown after the dismissal.
        View undo = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertNotNull(undo);
        undo.performClick();
        layOut();

        // Undo restores the count, removes u1 from the dismissed ids and puts the update back in
        // its old place.
        assertEquals(count, adapter.getItemCount());
        assertFalse(PreferenceUtilities.getUserDismissedUpdates(host).contains("u1"));
        assertEquals("Ann posted a status", text(holder(count - 2, DismissibleUpdateViewHolder.class).getTextView()));
    }

    @Test
    public void calendarPromptLeadsToTheSettingsAndThenToTheMeetings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        // calendar settings exist, but the settings drawer has not been opened yet
        PreferenceUtilities.disableVerseCalendar(RuntimeEnvironment.getApplication());
        // Row 3 is then the set-up prompt. Clicking it opens the settings drawer as a dialog
        // fragment tagged with its class name.
        openActionCenter();

        holder(3, SetupCalendarViewHolder.class).getRootView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment settings = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsDrawerFragment.class.getName());
        assertNotNull(settings);
        // Opening the drawer also records that settings have been opened, which is what replaces
        // the prompt.
        assertTrue(PreferenceUtilities.hasSettingsBeenOpened(activity));

        settings.dismiss();
        layOut();
        MeetingsViewHolder meetings = holder(3, MeetingsViewHolder.class);
        // No calendar provider is registered in this test, so the meetings row that takes the
        // prompt's place shows its free-schedule text.
        assertEquals(View.VISIBLE, meetings.getScheduleFreeText().getVisibility());
    }

    @Test
    public void actionForAMissingAppOffersToInstallIt() {
        openActionCenter();
        // The first cached entry is the person from ENTRIES, who has an email address.
        ITMEntry ann = host.getSettingsPanel().getCachedEntries().get(0);

        View.OnClickListener email = EntryActions.createEmailListener(activity, ann, host);
        email.onClick(new View(activity));

        // Without the mail app installed, no activity is started; an alert with the not-installed
        // message is shown instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(activity.getString(R.string.app_not_installed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
