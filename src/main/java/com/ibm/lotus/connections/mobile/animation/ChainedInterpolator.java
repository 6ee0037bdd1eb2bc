package com.ibm.lotus.connections.mobile.animation;

import android.view.animation.Interpolator;

/**
 * Composes interpolators: the last one given sees the animation's progress first, and each
 * earlier one is applied to the result of the one after it. {@code new ChainedInterpolator(ease,
 * clamp)} thus eases the clamped progress.
 */
public class ChainedInterpolator implements Interpolator {

    private final Interpolator[] interpolators;

    public ChainedInterpolator(Interpolator... interpolators) {
        this.interpolators = interpolators;
    }

    @Override
    public float getInterpolation(float input) {
        float value = input;
        for (int i = interpolators.length - 1; i >= 0; i--) {
            if (interpolators[i] != null) {
                value = interpolators[i].getInterpolation(value);
            }
        }
        return value;
    }
}
