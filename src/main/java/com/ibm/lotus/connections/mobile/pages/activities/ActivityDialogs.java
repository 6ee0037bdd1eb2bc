package com.ibm.lotus.connections.mobile.pages.activities;

/**
 * The edit transactions that the activities' confirm dialogs start on OK, under the names the
 * dialogs are given.
 */
public final class ActivityDialogs {

    private ActivityDialogs() {
    }

    /** Deletes the confirmed entry, reply or to-do. */
    public static class ActivityEntryDeleter extends com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityEntryDeleter {
    }
}
