/*
 * Runs a sequence of coach marks over the whole window of an activity. setCoachMarks lazily adds a
 * hidden, gray, full-size FrameLayout to the decor view, shows the first mark in it and installs a
 * touch listener. Each tap then clears the overlay and shows the next unseen mark, until none
 * remain and the overlay is hidden. While the overlay is visible it swallows every touch, back
 * presses are ignored, and newly supplied marks are appended to the running queue.
 */
package com.ibm.lotus.connections.mobile.coachmarks;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.mdm.MDMActionBarActivity;

import java.util.ArrayList;

/**
 * Fragment activity that adds coach mark overlay container to window view
 * 
 */
public class CoachMarkFragmentActivity extends MDMActionBarActivity implements CoachMarkListener {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, " + //$NON-NLS-1$
            "Copyright Example Vendor 2015    All Rights Reserved. " + //$NON-NLS-1$
            "US Government Users Restricted Rights - Use, duplication or " + //$NON-NLS-1$
            "disclosure restricted by GSA ADP Schedule " + //$NON-NLS-1$
            "Contract with Example Vendor."; //$NON-NLS-1$

    /**
     * The current queue; null when no sequence is running.
     */
    private ArrayList<CoachMark> coachMarks = null;
    protected CoachMark activeCoachMark = null;
    protected FrameLayout overlayContainer = null;

    protected void addOverlayContainer() {
        if (overlayContainer == null) {
            overlayContainer = new FrameLayout(this);
            overlayContainer.setBackgroundColor(getResources().getColor(R.color.transparent_gray_3));
            // The id lets findActiveCoachMark find this view again through the Activity.
            overlayContainer.setId(R.id.coachmark_container);
            overlayContainer.setVisibility(View.GONE);
            FrameLayout content = (FrameLayout) getWindow().getDecorView();
            content.addView(overlayContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Returns the list of {@link CoachMark} items to display; empty by default.
     */
    public ArrayList<CoachMark> createCoachMarkList() {
        return new ArrayList<CoachMark>();
    }

    @Override
    public void setCoachMarks(ArrayList<CoachMark> coachMarks) {
        // A null or empty list is ignored.
        if (coachMarks != null && coachMarks.size() > 0) {
            if (isOverlayVisible()) {
                // During a running sequence the new marks join the end of the current queue
                // instead of restarting it.
                this.coachMarks.addAll(coachMarks);
            }
            else {
                this.coachMarks = coachMarks;
                addOverlayContainer();
                overlayContainer.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only a finger-up advances; returning true consumes every touch, so
                        // nothing under the overlay reacts.
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            activeCoachMark = findActiveCoachMark((Activity) v.getContext(), CoachMarkFragmentActivity.this.coachMarks, activeCoachMark);
                            // No unseen mark left after the active one ends the sequence and
                            // resets its state.
                            if (activeCoachMark == null) {
                                overlayContainer.setVisibility(View.GONE);
                                CoachMarkFragmentActivity.this.coachMarks = null;
                                activeCoachMark = null;
                            }
                        }
                        return true;
                    }
                });
                // When activeCoachMark is null this picks the first list entry even if it was
                // already seen; its show() then inflates nothing, leaving an empty overlay until
                // the next tap.
                activeCoachMark = findNextCoachMark(this.coachMarks, activeCoachMark);
                if (activeCoachMark != null) {
                    overlayContainer.setVisibility(View.VISIBLE);
                    activeCoachMark.show(this, overlayContainer);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed while the overlay is up, so the user has to tap through the marks.
        if (!isOverlayVisible()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns visibility state of the overlay container view.
     */
    public boolean isOverlayVisible() {
        return overlayContainer != null && overlayContainer.getVisibility() == View.VISIBLE;
    }

    protected CoachMark findActiveCoachMark(final Activity context, final ArrayList<CoachMark> coachMarks, CoachMark activeCoachMark) {
        FrameLayout overlayContainer = (FrameLayout) context.findViewById(R.id.coachmark_container);
        // Old arrow and text views are removed before the next mark inflates into the same
        // container.
        overlayContainer.removeAllViews();
        activeCoachMark = findNextCoachMark(coachMarks, activeCoachMark);
        if (activeCoachMark != null) {
            activeCoachMark.show(context, overlayContainer);
        }
        return activeCoachMark;
    }

    /**
     * Scans forward from the active mark's index and returns the first later entry not yet
     * displayed; e.g. [A, B, C] with A active and B seen returns C. If none is found, or the
     * active mark is not in the list, it returns null. With no active mark it returns the first
     * entry, or null for a null or empty list.
     */
    protected CoachMark findNextCoachMark(final ArrayList<CoachMark> coachMarks, CoachMark activeCoachMark) {
        if (activeCoachMark != null) {
            int index = coachMarks.indexOf(activeCoachMark);
            while (index >= 0 && index + 1 < coachMarks.size()) {
                CoachMark coachMark = coachMarks.get(index + 1);
                if (!coachMark.isDisplayed()) {
                    return coachMarks.get(index + 1);
                }
                else {
                    index++;
                }
            }
            activeCoachMark = null;
        }
        else if (coachMarks != null && coachMarks.size() > 0) {
            activeCoachMark = coachMarks.get(0);

        }
        return activeCoachMark;
    }
}
