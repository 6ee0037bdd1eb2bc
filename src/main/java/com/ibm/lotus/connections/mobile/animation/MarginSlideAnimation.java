package com.ibm.lotus.connections.mobile.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view in or out of its parent by animating one of its margins between 0 and minus the
 * view's size, so the views after it move along. Directions: {@link #IN_VERTICAL} (0) and
 * {@link #IN_HORIZONTAL} (1) show the view, {@link #OUT_VERTICAL} (2) and
 * {@link #OUT_HORIZONTAL} (3) hide it; vertical slides use the top margin, horizontal ones the
 * left margin.
 */
public class MarginSlideAnimation extends Animation {

    public static final int IN_VERTICAL = 0;
    public static final int IN_HORIZONTAL = 1;
    public static final int OUT_VERTICAL = 2;
    public static final int OUT_HORIZONTAL = 3;

    private static final long DURATION = 250;

    private final View view;
    private final ViewGroup.MarginLayoutParams params;
    private final boolean vertical;
    private final int from;
    private final int to;

    private MarginSlideAnimation(View view, int direction) {
        this.view = view;
        this.params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        this.vertical = (direction == IN_VERTICAL || direction == OUT_VERTICAL);
        boolean in = (direction == IN_VERTICAL || direction == IN_HORIZONTAL);

        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int size = vertical ? view.getMeasuredHeight() : view.getMeasuredWidth();
        int current = vertical ? params.topMargin : params.leftMargin;
        if (in) {
            // A view that is not shown yet starts fully tucked away.
            this.from = view.getVisibility() == View.VISIBLE ? current : -size;
            this.to = 0;
        } else {
            this.from = current;
            this.to = -size;
        }
        setDuration(DURATION);
    }

    /**
     * Starts the slide of the view in the given direction. A view that is slid in is made
     * visible first; a view that is slid out is made GONE at the end.
     */
    public static void slide(final View view, int direction) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        final boolean in = (direction == IN_VERTICAL || direction == IN_HORIZONTAL);
        MarginSlideAnimation animation = new MarginSlideAnimation(view, direction);
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!in) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        // A running slide is cleared first, so its end cannot hide the view made visible here.
        view.clearAnimation();
        animation.applyMargin(animation.from);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        applyMargin(from + Math.round((to - from) * interpolatedTime));
    }

    private void applyMargin(int margin) {
        if (vertical) {
            params.topMargin = margin;
        } else {
            params.leftMargin = margin;
        }
        view.setLayoutParams(params);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
