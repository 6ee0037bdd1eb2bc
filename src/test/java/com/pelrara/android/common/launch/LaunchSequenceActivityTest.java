/*
 * Starts LaunchSequenceActivity under Robolectric with a list of items in its intent, then steps
 * it by hand: each started child is taken from the shadow, and a result fed back with
 * receiveResult moves the sequence on. Conditions are FixedCondition objects, so which items run,
 * are skipped or block is set entirely by the test. The assertions use each child's request code,
 * which in these tests equals the item's index in the list, to show which items were passed over.
 * Parceling an item is checked separately because the whole list reaches the activity as a
 * parcelable extra.
 */
package com.pelrara.android.common.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.pelrara.android.common.CertificateWarningActivity;
import com.pelrara.android.common.Condition;
import com.pelrara.android.common.LotusFragmentActivity;
import com.pelrara.android.common.ui.app.AboutAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launch sequence as the app's launchers build it: a list of items, each an intent guarded by
 * conditions, started one after the other for result.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchSequenceActivityTest {

    static {
        // MDM loads the MaaS360 provider, whose SDK would load its native helper library; there is
        // none on the JVM.
        System.setProperty("skipLoadingUtilsHelper", "true");
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Explicit intent for one activity class; started children are identified by this component's
     * class name.
     */
    private Intent screen(Class<? extends Activity> cls) {
        return new Intent(context, cls);
    }

    /**
     * Wraps one FixedCondition in the list form LaunchSequenceItem takes; the description may be
     * null.
     */
    private static List<Condition> when(boolean satisfied, String description) {
        return Collections.<Condition>singletonList(new FixedCondition(satisfied, description));
    }

    /**
     * setup() takes the activity through create, start and resume, so on return the first runnable
     * item has been started or the sequence has already blocked.
     */
    private LaunchSequenceActivity start(LaunchSequenceItem... items) {
        Intent intent = new Intent(context, LaunchSequenceActivity.class);
        ArrayList<LaunchSequenceItem> list = new ArrayList<LaunchSequenceItem>();
        Collections.addAll(list, items);
        intent.putParcelableArrayListExtra(LaunchSequenceActivity.EXTRA_SEQUENCE_ITEMS, list);
        return Robolectric.buildActivity(LaunchSequenceActivity.class, intent).setup().get();
    }

    @Test
    public void startsItemsInOrderSkippingUnmetConditionsAndPassingResultsOn() {
        // The three flags after the intent, as these tests use them: finish after RESULT_OK,
        // finish after any other result, block when a condition fails. Item two's condition is
        // false but it does not block, so it is skipped.
        LaunchSequenceActivity activity = start(
                new LaunchSequenceItem(when(true, null), screen(AboutAppActivity.class), false, true, false),
                new LaunchSequenceItem(when(false, null), screen(LotusFragmentActivity.class), false, true, false),
                new LaunchSequenceItem(screen(CertificateWarningActivity.class), true, true, false));
        ShadowActivity shadow = shadowOf(activity);

        ShadowActivity.IntentForResult first = shadow.getNextStartedActivityForResult();
        assertEquals(AboutAppActivity.class.getName(), first.intent.getComponent().getClassName());
        // Request code 0 is the first item's index.
        assertEquals(0, first.requestCode);

        Intent result = new Intent().putExtra("account", "alice");
        // The extras of this OK result are expected on the next item that starts.
        shadow.receiveResult(first.intent, Activity.RESULT_OK, result);

        // The second item's condition is not met, so the third starts, with the result's extras.
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(CertificateWarningActivity.class.getName(), next.intent.getComponent().getClassName());
        // Request code 2 shows the item at index 1 was skipped rather than started.
        assertEquals(2, next.requestCode);
        assertEquals("alice", next.intent.getStringExtra("account"));

        shadow.receiveResult(next.intent, Activity.RESULT_OK, null);
        // Once the last item returns OK, the sequence activity is finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blockingConditionStopsTheSequenceAndShowsItsDescription() {
        // The first item's condition fails and its block flag is set, so nothing starts, the
        // condition's description is shown as a toast, and the activity finishes.
        LaunchSequenceActivity activity = start(
                new LaunchSequenceItem(when(false, "Access is blocked"), screen(AboutAppActivity.class), false, true, true),
                new LaunchSequenceItem(screen(LotusFragmentActivity.class), true, true, false));

        assertTrue(activity.isFinishing());
        // Null means no child was started at all, not even the unguarded second item.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Access is blocked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skipNextResultSkipsTheFollowingItem() {
        // No item finishes on either result, so only the skip code decides what follows the first.
        LaunchSequenceActivity activity = start(
                new LaunchSequenceItem(screen(AboutAppActivity.class), false, false, false),
                new LaunchSequenceItem(screen(LotusFragmentActivity.class), false, false, false),
                new LaunchSequenceItem(screen(CertificateWarningActivity.class), false, false, false));
        ShadowActivity shadow = shadowOf(activity);

        ShadowActivity.IntentForResult first = shadow.getNextStartedActivityForResult();
        // This result code passes over index 1, so index 2 is the next to start.
        shadow.receiveResult(first.intent, LaunchSequenceActivity.RESULT_OK_AND_SKIP_NEXT_ACTIVITY, null);

        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(CertificateWarningActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(2, next.requestCode);
    }

    @Test
    public void itemsSurviveTheParcelTheirIntentCarries() {
        // Flags true, false, true: finish on OK, not on other results, and block when the
        // condition fails.
        LaunchSequenceItem item = new LaunchSequenceItem(when(false, "No account"), screen(AboutAppActivity.class), true, false, true);

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewind before reading back what was just written.
        parcel.setDataPosition(0);
        LaunchSequenceItem copy = LaunchSequenceItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(AboutAppActivity.class.getName(), copy.intent.getComponent().getClassName());
        assertEquals(1, copy.conditions.size());
        // The condition came through parceling with its description intact.
        assertEquals("No account", copy.conditions.get(0).describe(context));
        // The handler keeps its flags: block on failure, finish on OK but not otherwise.
        assertTrue(copy.handler.shouldBlock(copy.conditions.get(0), false));
        assertTrue(copy.handler.shouldFinish(0, Activity.RESULT_OK, null));
        assertEquals(false, copy.handler.shouldFinish(0, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void cancelledItemFinishesWhenTheHandlerSaysSo() {
        // The first item finishes on a non-OK result, so a cancel ends the sequence before the
        // second item starts.
        LaunchSequenceActivity activity = start(
                new LaunchSequenceItem(screen(AboutAppActivity.class), false, true, false),
                new LaunchSequenceItem(screen(LotusFragmentActivity.class), false, false, false));
        ShadowActivity shadow = shadowOf(activity);

        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        assertNull(shadow.getNextStartedActivityForResult());
    }
}
