/*
 * Copies the action center's resource ids, layouts and strings into constants, grouped by kind in
 * nested classes. The adapter and view holders read them from here instead of from R. Each
 * constant holds the same value as the R field it is assigned from, so a resource added to or
 * renamed in a layout must be copied here too before the adapter and holders can use it.
 */
package com.ibm.lotus.actioncenter;

/**
 * The resources of the action center that its adapter and view holders use, gathered in one place.
 */
public final class AppResources {

    /**
     * Holds only constants; it is never instantiated.
     */
    private AppResources() {
    }

    /**
     * View ids looked up in the inflated section layouts.
     */
    public static final class Ids {
        public static final int greetingContainer = R.id.greetingContainer;
        public static final int settingsIcon = R.id.settingsIcon;
        public static final int widgetContainer = R.id.widgetContainer;
        public static final int mainMeetingContainer = R.id.mainMeetingContainer;
        public static final int conflictMeetingContainer = R.id.conflictMeetingContainer;
        public static final int meetingButtonLinearLayout = R.id.meetingButtonLinearLayout;
        public static final int fullCalendarTextView = R.id.fullCalendarTextView;
        public static final int scheduleFree = R.id.scheduleFree;
        public static final int waitingForValue = R.id.waitingForValue;
        public static final int needsActionValue = R.id.needsActionValue;
        public static final int itemIcon = R.id.itemIcon;
        public static final int itemText = R.id.itemText;
        public static final int itemTitle = R.id.itemTitle;
        public static final int itemTimestamp = R.id.itemTimestamp;
        public static final int topUpdatesLabel = R.id.topUpdatesLabel;
        public static final int clearIcon = R.id.clearIcon;
    }

    /**
     * Layouts the adapter inflates, one for each kind of section or row.
     */
    public static final class ResourceLayouts {
        public static final int action_header = R.layout.action_header;
        public static final int action_important = R.layout.action_important;
        public static final int divider = R.layout.divider;
        public static final int action_meetings = R.layout.action_meetings;
        public static final int action_needs_action = R.layout.action_needs_action;
        public static final int action_updates_header = R.layout.action_updates_header;
        public static final int action_update_item = R.layout.action_update_item;
        public static final int setup_calendar = R.layout.setup_calendar;
    }

    /**
     * Texts shown when updates are dismissed, and labels of the undo action.
     */
    public static final class ResourceStrings {
        public static final int update_dismissed = R.string.update_dismissed;
        public static final int updates_dismissed = R.string.updates_dismissed;
        public static final int undo_lower = R.string.undo_lower;
        public static final int undo_upper = R.string.undo_upper;
    }
}
