package com.ibm.lotus.connections.mobile.animation;

import android.view.animation.Interpolator;

/**
 * Runs a linear 0..1 progress only within part of the animation: before {@code start} it stays
 * at 0, after {@code end} at 1, and in between it rises linearly. FloatingMenu uses it to stagger
 * its buttons within one shared duration.
 */
public class ClampInterpolator implements Interpolator {

    private final float start;
    private final float end;

    /**
     * @param start fraction of the animation at which progress starts, 0..1
     * @param end fraction at which progress is complete, 0..1, not below start
     */
    public ClampInterpolator(float start, float end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= start) {
            return 0f;
        }
        if (input >= end) {
            return 1f;
        }
        return (input - start) / (end - start);
    }
}
