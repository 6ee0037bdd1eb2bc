/*
 * Builds the two action counts shown in a needs-action row and links each count to a screen in the
 * traveler package. bindActionCounts calls queryActionCounts, which runs one content-provider
 * query per list for the host's user and counts the rows. It then either collapses the row or
 * fills both text views and attaches click handlers that call openTravelerAction with different
 * action names. Counts fall back to zero whenever the feature check fails or a query throws, and
 * two zero counts collapse the row.
 */
package com.ibm.lotus.actioncenter.utilities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.actioncenter.ActionCenterFeatures;
import com.ibm.lotus.actioncenter.interfaces.ActionCenterHost;
import com.ibm.lotus.actioncenter.viewholders.NeedsActionViewHolder;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.integration.ActionsProvider;
import com.pelrara.android.common.integration.VerseUriBuilder;

public class ActionCenterHelper extends CommonUtilities {

    /*
     * build and launch intent to perform traveler-launchable action
     */
    public static void openTravelerAction(Context context, String action) {
        // The action name goes in as the single query pair on a URI from VerseUriBuilder, and
        // launchOrPrompt receives the traveler package name along with the intent.
        Intent intent = new Intent(Intent.ACTION_VIEW)
        .setData(VerseUriBuilder.buildVerseUri("actions", new Pair<String, String>("action", action)));
        launchOrPrompt(context, "com.pelrara.sync.traveler", intent);
    }

    public static void bindActionCounts(final NeedsActionViewHolder viewHolder, final ActionCenterHost host) {
        Context context = viewHolder.getRootView().getContext();
        final Pair<Integer, Integer> counts = queryActionCounts(host);

        final ViewGroup.LayoutParams params = viewHolder.getRootView().getLayoutParams();
        // Zero height hides the row only when both counts are zero; one non-zero count, say (0,
        // 3), keeps WRAP_CONTENT and shows both numbers.
        params.height = counts.first == 0 && counts.second == 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        viewHolder.getRootView().setLayoutParams(params);

        // Checked against the height just set, so a collapsed row gets no text and no click
        // listeners.
        if (params.height == 0) {
            return;
        }

        TextView view = viewHolder.getNeedsActionView();
        view.setText(Integer.toString(counts.first));
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openTravelerAction(v.getContext(), "launchNeedsAction");
            }
        });

        view = viewHolder.getWaitingForView();
        view.setText(Integer.toString(counts.second));
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openTravelerAction(v.getContext(), "launchWaitingFor");
            }
        });
    }

    /*
     * fetch action counts
     */
    public static Pair<Integer, Integer> queryActionCounts(final ActionCenterHost host) {
        Cursor needsAction = null;
        Cursor waitingFor = null;

        int numNeedsAction = 0;
        int numWaitingFor = 0;

        Context context = host.getContext();
        if (ActionCenterFeatures.isFeatureEnabled(context, 2)) {
            try {
                needsAction = context.getContentResolver()
                        .query(appendUsername(ActionsProvider.needsActionUri, host), null, null, null, null);
                waitingFor = context.getContentResolver()
                        .query(appendUsername(ActionsProvider.waitingForUri, host), null, null, null, null);
                // Both queries run before either count is read, so if either query throws, the
                // catch leaves both counts at 0; a null cursor also counts as 0.
                if (needsAction != null) {
                    numNeedsAction = needsAction.getCount();
                }
                if (waitingFor != null) {
                    numWaitingFor = waitingFor.getCount();
                }
            } catch (Exception e) {
                // nothing to do here, just don't display and move on
                AppLogger.logFineThrowable(e);
            } finally {
                // Whichever cursors were opened are closed here, including when a query or
                // getCount throws.
                if (needsAction != null) needsAction.close();
                if (waitingFor != null) waitingFor.close();
            }
        }
        // needs-action and waiting-for counts
        return new Pair<Integer, Integer>(numNeedsAction, numWaitingFor);
    }

}
