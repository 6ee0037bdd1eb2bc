/*
 * Holds display data for one swipe button: width, icon, background color, content description, and
 * the list position it acts on. isEnabled returns true unless overridden.
 */
package com.pelrara.android.common.ui;

public abstract class SwipeAction {
    protected int width;
    protected int iconResource;
    protected int backgroundColor;
    protected String contentDescription;
    protected int position;

    public int getWidth() {
        return width;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isEnabled() {
        return true;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getContentDescription() {
        return contentDescription;
    }
}
