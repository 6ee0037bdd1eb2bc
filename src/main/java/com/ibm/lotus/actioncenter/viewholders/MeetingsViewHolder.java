/*
 * Holds the meetings row's widget container, main and conflict meeting containers, button layout,
 * and the full-calendar and schedule-free text views. Each is found by id once in the constructor,
 * so binding does not search the view tree again. The adapter passes this holder with the host to
 * CalendarEventUtilities.updateCalendarCards.
 */
package com.ibm.lotus.actioncenter.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ibm.lotus.actioncenter.AppResources;

public class MeetingsViewHolder extends BaseViewHolder {
    private FrameLayout widgetContainer;
    private ViewGroup mainMeetingContainer;
    private ViewGroup conflictMeetingContainer;
    private ViewGroup meetingButtonLayout;
    private TextView fullCalendarText;
    private TextView scheduleFreeText;

    public MeetingsViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null when the layout lacks the id, and the cast keeps that null, so
        // any getter here can return null; a view of a different class makes the cast throw
        // ClassCastException.
        this.widgetContainer = (FrameLayout)itemView.findViewById(AppResources.Ids.widgetContainer);
        this.mainMeetingContainer = (ViewGroup)itemView.findViewById(AppResources.Ids.mainMeetingContainer);
        this.conflictMeetingContainer = (ViewGroup)itemView.findViewById(AppResources.Ids.conflictMeetingContainer);
        this.meetingButtonLayout = (ViewGroup)itemView.findViewById(AppResources.Ids.meetingButtonLinearLayout);
        this.fullCalendarText = (TextView) itemView.findViewById(AppResources.Ids.fullCalendarTextView);
        this.scheduleFreeText = (TextView) itemView.findViewById(AppResources.Ids.scheduleFree);

    }

    public FrameLayout getWidgetContainer() {
        return widgetContainer;
    }

    public ViewGroup getMainMeetingContainer() {
        return mainMeetingContainer;
    }

    public ViewGroup getConflictMeetingContainer() {
        return conflictMeetingContainer;
    }

    public ViewGroup getMeetingButtonLayout() {
        return meetingButtonLayout;
    }

    public TextView getFullCalendarText() {
        return fullCalendarText;
    }

    public TextView getScheduleFreeText() {
        return scheduleFreeText;
    }
}
