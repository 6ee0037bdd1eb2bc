/*
 * Starts a list of activities in order, each under a request code equal to its index. Each item
 * starts only if all its conditions hold, and the next one starts from the result of the last. A
 * handler per item decides whether a failed condition stops the sequence and whether a result ends
 * it. Extras from the previous item's intent and from the returned data are merged into the next
 * intent. Rapid mode instead starts every qualifying item at once and finishes.
 */
package com.pelrara.android.common.launch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.pelrara.android.common.Condition;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class LaunchSequenceActivity extends Activity {

    /**
     * Extra holding the LaunchSequenceItem list. It is also the key used in the saved state.
     */
    public static final String EXTRA_SEQUENCE_ITEMS = "com.pelrara.android.common.launch.launchSequence.sequenceItems";

    public static final String EXTRA_RAPID_LAUNCH = "com.pelrara.android.common.launch.launchSequence.rapidLaunch";

    /**
     * Key for the current index in the saved state only.
     */
    private static final String EXTRA_SEQUENCE_INDEX =
            "com.pelrara.android.common.launch.launchSequence" + ".index";

    /**
     * Both codes sit above RESULT_FIRST_USER, so they cannot clash with the platform results.
     */
    public static final int RESULT_OK_AND_SKIP_NEXT_ACTIVITY = Activity.RESULT_FIRST_USER + 1;

    public static final int RESULT_OK_LAUNCH_INTENT = Activity.RESULT_FIRST_USER + 2;

    private ArrayList<LaunchSequenceItem> launchItems;

    /**
     * The index of the item running now, which is also the request code it was started with.
     */
    private int currentIndex;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the result of the item started last is handled here.
        if (requestCode != currentIndex) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            LaunchSequenceItem item = launchItems.get(currentIndex);
            // data is taken as the intent to start next, and the sequence ends first.
            if (RESULT_OK_LAUNCH_INTENT == resultCode) {
                // launched activity has requested an intent be launched
                finish();
                data.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                LotusUtils.startActivitySafely(LaunchSequenceActivity.this, data);
            } else if (item.handler.shouldFinish(requestCode, resultCode, data)) {
                finish();
            } else {
                if (RESULT_OK_AND_SKIP_NEXT_ACTIVITY == resultCode) {
                    // For a skip-next result the index gains one here and one more below. For
                    // example, from 2 the next item tried is 4.
                    currentIndex++;
                }
                startItemAt(++currentIndex, data);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isFinishing() && isValidState()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            Intent intent = getIntent();
            // Subclasses can reject the launch by overriding this check.
            if (!isValidLaunchRequest()) {
                finish();
            } else if (null == savedInstanceState) {
                launchItems = getIntent().getParcelableArrayListExtra(EXTRA_SEQUENCE_ITEMS);
                if (null == launchItems) {
                    launchItems = new ArrayList<LaunchSequenceItem>();
                }

                // Lets subclasses add or change items after those passed in the intent.
                getLaunchItems(launchItems);
                if (null == launchItems || launchItems.isEmpty()) {
                    finish();
                } else if (intent.getBooleanExtra(EXTRA_RAPID_LAUNCH, false)) {
                    performRapidLaunch();
                } else {
                    startItemAt(currentIndex, null);
                }
            } else {
                // On re-creation nothing is started again. The running item's result arrives in
                // onActivityResult against the restored index.
                launchItems = savedInstanceState.getParcelableArrayList(EXTRA_SEQUENCE_ITEMS);
                currentIndex = savedInstanceState.getInt(EXTRA_SEQUENCE_INDEX, 0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putParcelableArrayList(EXTRA_SEQUENCE_ITEMS, launchItems);
        outState.putInt(EXTRA_SEQUENCE_INDEX, currentIndex);
    }

    /**
     * Hook for subclasses to fill in items. It does nothing by default.
     */
    protected void getLaunchItems(List<LaunchSequenceItem> items) {

    }

    protected boolean isValidLaunchRequest() {
        return true;
    }

    private void startItemAt(final int atIndex, final Intent newData) {
        // An index past the end, for example after a skip at the last item, ends the sequence.
        if (atIndex < 0 || launchItems.size() <= atIndex) {
            finish();
            return;
        }

        currentIndex = atIndex;
        // Items whose conditions fail without blocking are skipped, and the loop goes on to the
        // next index.
        for (; currentIndex < launchItems.size(); currentIndex++) {
            LaunchSequenceItem item = launchItems.get(currentIndex);
            boolean shouldLaunch = true;
            if (null != item.conditions && item.conditions.size() > 0) {
                shouldLaunch = true;
                for (final Condition condition : item.conditions) {
                    final boolean satisfied = condition.isSatisfied(this);
                    // A blocking condition ends the whole sequence. Its describe text, if any, is
                    // shown as a toast and logged.
                    if (item.handler.shouldBlock(condition, satisfied)) {
                        finish();
                        String message = condition.describe(this);
                        if (null != message && message.length() > 0) {
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                            AppLogger.logSevere(message);
                        }
                        return;
                    }

                    // All of the item's conditions must hold for it to start. Every condition is
                    // still tested so each can block.
                    shouldLaunch = satisfied && shouldLaunch;
                }
            }

            if (shouldLaunch) {
                item.intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                setClassLoader(item.intent.getExtras());
                if (currentIndex > 0) {
                    // Extras of the item just before are copied in even if that item was skipped.
                    Intent prev = launchItems.get((currentIndex - 1)).intent;
                    if (null != prev) {
                        Bundle prevExtras = prev.getExtras();
                        if (null != prevExtras) {
                            setClassLoader(prevExtras);
                            item.intent.putExtras(prevExtras);
                        }
                    }
                }

                if (null != newData) {
                    Bundle d = newData.getExtras();
                    // Returned data is put in last, so its keys win over the previous item's
                    // extras.
                    if (null != d) {
                        setClassLoader(d);
                        item.intent.putExtras(d);
                    }
                }

                // The index becomes the request code that onActivityResult matches.
                LotusUtils.startActivityForResultSafely(this, item.intent, currentIndex);
                item.handler.onLaunched(item.intent, currentIndex);
                return;
            }
        }

        // No item qualified, so the sequence ends.
        finish();
    }

    private void performRapidLaunch() {
        // Starts every qualifying item in list order without waiting for results or merging
        // extras. A blocking condition finishes silently.
        for (LaunchSequenceItem item : launchItems) {
            boolean shouldLaunch = true;
            if (null != item.conditions && item.conditions.size() > 0) {
                shouldLaunch = true;
                for (final Condition condition : item.conditions) {
                    final boolean satisfied = condition.isSatisfied(this);
                    if (item.handler.shouldBlock(condition, satisfied)) {
                        finish();
                        return;
                    }

                    shouldLaunch = satisfied && shouldLaunch;
                }
            }

            if (shouldLaunch) {
                LotusUtils.startActivitySafely(this, item.intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                item.handler.onRapidLaunch(item.intent);
            }
        }
        finish();
    }

    @SuppressLint("NewApi")
    private void setClassLoader(final Bundle bundle) {
        // Sets this activity's class loader on a bundle that has none, only on Honeycomb or later,
        // so app Parcelables inside the extras can be read.
        if (LotusUtils.isHoneycombOrLater()) {
            if (null != bundle && null == bundle.getClassLoader()) {
                bundle.setClassLoader(getClassLoader());
            }
        }
    }

    protected boolean isValidState() {
        return true;
    }

}
