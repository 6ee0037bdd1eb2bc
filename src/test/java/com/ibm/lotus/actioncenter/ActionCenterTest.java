/*
 * End-to-end tests of the action center drawer with the mail app installed and the device calendar
 * set up, so every section these tests check is present. They check which holder sits at each row
 * and what the rows show from the fixture's feeds and providers. They also cover dismissing an
 * update and reloading, an important person's actions drawer and the intents it starts, and that
 * drawer surviving the activity being recreated.
 */
package com.ibm.lotus.actioncenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.lotus.actioncenter.adapters.ACAdapter;
import com.ibm.lotus.actioncenter.utilities.PreferenceUtilities;
import com.ibm.lotus.actioncenter.viewholders.DismissibleUpdateViewHolder;
import com.ibm.lotus.actioncenter.viewholders.HeaderViewHolder;
import com.ibm.lotus.actioncenter.viewholders.ImportantViewHolder;
import com.ibm.lotus.actioncenter.viewholders.MeetingsViewHolder;
import com.ibm.lotus.actioncenter.viewholders.NeedsActionViewHolder;
import com.ibm.lotus.actioncenter.viewholders.UpdatesHeaderViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Executor;

/**
 * The action center drawer as the app shows it: the host fragment reads the host's feeds and shows
 * the greeting, important entries, meetings, needs-action counts and top updates.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionCenterTest extends ActionCenterFixture {

    @Test
    public void showsTheSectionsFromTheHostsFeeds() {
        installMailApp();
        setUpDeviceCalendar();
        openActionCenter();

        ACAdapter adapter = fragment.getAdapter();
        // Eight fixed rows, plus one per update; the fixture's feed has two updates.
        assertEquals(8 + 2, adapter.getItemCount());

        // The greeting varies, so only its first word is checked.
        assertTrue(text(holder(0, HeaderViewHolder.class).getGreetingView()).startsWith("Good"));

        ImportantViewHolder important = holder(1, ImportantViewHolder.class);
        // Entries fill children 0 and 2 of the left container in feed order. Child 4, which has no
        // third entry, is invisible.
        ViewGroup first = (ViewGroup) important.getLeftContainer().getChildAt(0);
        assertEquals("Ann Person", text(first.findViewById(R.id.itemTitle)));
        ViewGroup second = (ViewGroup) important.getLeftContainer().getChildAt(2);
        assertEquals("Design Community", text(second.findViewById(R.id.itemTitle)));
        assertEquals(View.INVISIBLE, important.getLeftContainer().getChildAt(4).getVisibility());

        MeetingsViewHolder meetings = holder(3, MeetingsViewHolder.class);
        assertEquals("Design review", text(meetings.getMainMeetingContainer().findViewById(R.id.meetingTitle)));
        // A meeting was found, so the free-schedule text is hidden.
        assertEquals(View.GONE, meetings.getScheduleFreeText().getVisibility());

        NeedsActionViewHolder counts = holder(5, NeedsActionViewHolder.class);
        // Three rows in the needs-action table and one in the other table give these counts.
        assertEquals("3", text(counts.getNeedsActionView()));
        assertEquals("1", text(counts.getWaitingForView()));

        // The updates header shows its clear icon when there are updates.
        assertEquals(View.VISIBLE, holder(6, UpdatesHeaderViewHolder.class).getClearIcon().getVisibility());
        // Rows 8 and 9 are the two updates in feed order. The text view shows the plain title, and
        // the title view shows the actor's name.
        assertEquals("Ann posted a status", text(holder(8, DismissibleUpdateViewHolder.class).getTextView()));
        assertEquals("Bob", text(holder(9, DismissibleUpdateViewHolder.class).getTitleView()));
    }

    @Test
    public void theNextMeetingCountsDownTheMinutesLeft() {
        installMailApp();
        setUpDeviceCalendar();
        openActionCenter();

        // the meeting starts in an hour
        MeetingsViewHolder meetings = holder(3, MeetingsViewHolder.class);
        // The countdown shows the minutes left: the provider sets the start 3,600,000 ms, that is
        // 60 minutes, after its query.
        assertEquals("60", text(meetings.getWidgetContainer().findViewById(R.id.meetingCoundownWidgetNumber)));
    }

    @Test
    public void dismissedUpdateIsRemovedAndStaysHidden() {
        installMailApp();
        setUpDeviceCalendar();
        openActionCenter();
        ACAdapter adapter = fragment.getAdapter();

        adapter.dismissHolder(holder(8, DismissibleUpdateViewHolder.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // One update row is gone.
        assertEquals(8 + 1, adapter.getItemCount());
        assertTrue(PreferenceUtilities.getUserDismissedUpdates(host).contains("u1"));

        // reloading the feed keeps the dismissed update out
        fragment.onDataChanged();
        // onDataChanged reloads the feeds. u1 is still among the dismissed ids, so it stays out
        // and row 8 now holds the second update.
        layOut();
        assertEquals(8 + 1, adapter.getItemCount());
        assertEquals("Bob shared a file", text(holder(8, DismissibleUpdateViewHolder.class).getTextView()));
    }

    @Test
    public void opensAnEntrysActions() {
        installMailApp();
        setUpDeviceCalendar();
        openActionCenter();

        // an update opens the item it is about
        holder(8, DismissibleUpdateViewHolder.class).getRootView().performClick();
        // Opening an update hands its atom URL to the host.
        assertEquals("https://connections.example.com/atom/u1", host.opened.get(0));

        // a person's drawer offers chat, call, email and profile
        ViewGroup ann = (ViewGroup) holder(1, ImportantViewHolder.class).getLeftContainer().getChildAt(0);
        // Clicking the person's icon opens the actions drawer, which is found by its class name
        // used as tag.
        ann.findViewById(R.id.itemIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment drawer = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ActionDrawerFragment.class.getName());
        ListView actions = ((AlertDialog) drawer.getDialog()).getListView();
        // Items follow the order in the comment above, so position 1 is call, 2 is email and 3 is
        // profile.
        assertEquals(4, actions.getAdapter().getCount());

        // email goes to the mail app
        actions.performItemClick(null, 2, 2);
        // Email goes to the mail app package, with the address in a mailto query parameter of the
        // data URI.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(TRAVELER, mail.getPackage());
        assertEquals("ann@example.com", mail.getData().getQueryParameter("mailto"));

        // call dials the work number
        actions.performItemClick(null, 1, 1);
        // Call dials the person's work number as a tel URI.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals("+1 555 0100", call.getData().getSchemeSpecificPart());

        // the profile is opened inside the app when the host handles it
        host.handleInternally = true;
        // With handleInternally set, the host records the profile in internal as people: followed
        // by the external id.
        actions.performItemClick(null, 3, 3);
        assertEquals("people:ann-1", host.internal.get(0));
        assertFalse(host.internal.isEmpty());
    }

    @Test
    public void anImportantPersonsIconDrawsThePlaceholderShownWhileThePhotoLoads() {
        installMailApp();
        setUpDeviceCalendar();
        openActionCenter();
        ViewGroup ann = (ViewGroup) holder(1, ImportantViewHolder.class).getLeftContainer().getChildAt(0);
        android.widget.ImageView icon = (android.widget.ImageView) ann.findViewById(R.id.itemIcon);

        // the app's host shows a person's placeholder before the photo comes
        com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper.showPhoto(icon, null, null);
        // The test makes no assertion: it passes as long as drawing the icon with the placeholder
        // set throws nothing.
        icon.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aDrawerOpenAsTheScreenTurnsStillOpensTheProfileInTheApp() {
        installMailApp();
        setUpDeviceCalendar();
        openActionCenter();
        ViewGroup ann = (ViewGroup) holder(1, ImportantViewHolder.class).getLeftContainer().getChildAt(0);
        ann.findViewById(R.id.itemIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the screen turns: the activity is made again from its saved state and gives the action
        // center its host again as it is created, as the app's activities do
        Bundle state = new Bundle();
        // Saves the state, then takes the activity through pause, stop and destroy.
        controller.saveInstanceState(state).pause().stop().destroy();
        ActivityController<FragmentActivity> turned = Robolectric.buildActivity(FragmentActivity.class);
        turned.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        // Creating from the saved state restores the fragment under tag ac along with the open
        // drawer. The host is given back between create and start.
        turned.create(state);
        ((OrientMeFragment) turned.get().getSupportFragmentManager().findFragmentByTag("ac")).setActionCenterContext(host);
        turned.start().postCreate(state).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        // The recreated drawer is found under the same tag in the new activity.
        DialogFragment drawer = (DialogFragment) turned.get().getSupportFragmentManager()
                .findFragmentByTag(ActionDrawerFragment.class.getName());
        ListView actions = ((AlertDialog) drawer.getDialog()).getListView();
        host.handleInternally = true;
        actions.performItemClick(null, 3, 3);
        // Exactly one internal open, for the profile, shows that the recreated drawer reaches the
        // host given after recreation.
        assertEquals(Arrays.asList("people:ann-1"), host.internal);
    }
}
