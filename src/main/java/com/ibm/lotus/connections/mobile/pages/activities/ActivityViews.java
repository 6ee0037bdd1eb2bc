/*
 * Static helpers that fill activity and entry list rows, load activities, entries and members from
 * ActivitiesProvider, queue member edits through EditService and check permissions. The bind
 * methods look up fixed view ids, so the row layout must contain them. Data for those methods
 * comes from the load helpers, which read the first cursor row into a model object. Member changes
 * are not written directly: saveMember chooses between a create transaction and a role-update
 * transaction, both keyed by the member URI.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.activities.model.ActivityMember;
import com.ibm.lotus.connections.mobile.activities.model.AssignedPerson;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.pages.BaseLoaderFragment;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityMemberEditor;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityMemberRoleEditor;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.DateUtils2;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.ArrayList;

public class ActivityViews {

    /**
     * Fills an activity row. The icon depends on priority, and the title falls back to "untitled"
     * when it is null. The content line shows the author, with a community suffix when the
     * activity belongs to a community. The time shows "pending" while edits are queued, and the
     * due date and external badge follow.
     */
    public static void bindActivity(Activity activity, View v, boolean isDarkTheme) {
        int resIcon = getActivityIcon(activity, isDarkTheme);
        ((ImageView) v.findViewById(R.id.itemIcon)).setImageResource(resIcon);
        ((TextView) v.findViewById(R.id.itemTitle)).setText(activity.getTitle() == null ? v
                .getResources().getString(R.string.untitled) : activity.getTitle().getText());

        StringBuilder sb = new StringBuilder();
        // The author must be non-null; there is no fallback here.
        sb.append(activity.getAuthor().getName());
        // For a community activity the line reads "<author> | <community activity label>";
        // otherwise it shows only the author name.
        if (!TextUtils.isEmpty(activity.getCommunityUid())) {
            sb.append(" | ").append(
                    ServerConfig.getStringFromResources(v.getResources(),
                            R.string.community_activity));
        }
        ((TextView) v.findViewById(R.id.itemContent)).setText(sb.toString());

        bindActivityTime(v, activity);
        // The activity is cast to ActivityEntry so the shared due-date binder can be reused; the
        // due line stays hidden when there is no due date.
        bindDueDate(v, (ActivityEntry) activity);

        bindExternalIndicator(v, activity);
    }

    /**
     * If any transaction state bit is set, the relative updated time is replaced by the "pending"
     * text and the progress indicator is shown.
     */
    private static void bindActivityTime(View v, Activity activity) {
        TextView dateView = (TextView) v.findViewById(R.id.itemTime);
        boolean isPending = TransactionStateBits.hasAnyStateSet(activity.getTransactionStateAsLong());
        if (isPending) {
            dateView.setText(R.string.pending);
        } else {
            dateView.setText(TextFormatUtils.formatRelativeDate(v.getContext(),
                    activity.getUpdatedAsDate()));
        }

        v.findViewById(R.id.itemEditProgressIndicator).setVisibility(isPending ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Reads the priority as an integer: 3000 or more gives the high icon, 2000 to 2999 the medium
     * icon, and anything lower the theme's default icon. For example "2500" gives medium. An empty
     * or null priority also gives the default, and a non-numeric value throws
     * NumberFormatException.
     */
    public static int getActivityIcon(Activity activity, boolean isDarkTheme) {
        int resIcon;
        if (TextUtils.isEmpty(activity.getPriority())) {
            resIcon = isDarkTheme ? R.drawable.activities : R.drawable.apps_activities_dark;
        } else {
            int pri = Integer.parseInt(activity.getPriority());
            if (pri >= 3000) {
                resIcon = R.drawable.high_priority;
            } else if (pri >= 2000) {
                resIcon = R.drawable.medium_priority;
            } else {
                resIcon = isDarkTheme ? R.drawable.activities : R.drawable.apps_activities_dark;
            }
        }
        return resIcon;
    }

    private static void bindExternalIndicator(View v, Activity activity) {
        View externalIcon = v.findViewById(R.id.is_external);
        externalIcon.setVisibility(isExternal(activity) ? View.VISIBLE : View.GONE);
    }

    public static int getEntryIcon(ActivityEntry entry) {
        int icon = R.drawable.apps_activities_dark;
        if ("entry".equals(entry.getType())) {
            // plain entries keep the default icon
        } else if ("message".equals(entry.getType())
                || "reply".equals(entry.getType()))
            icon = R.drawable.topic;
        else if ("todo".equals(entry.getType())) {
            icon = entry.getCompleted() == null ? R.drawable.todo : R.drawable.topic_answered;
        }
        return icon;
    }

    public static void bindEntry(StorableModelObject model, View v) {
        ActivityEntry entry = (ActivityEntry) model;
        bindEntryTitle(v, entry);
        if (!"section".equals(entry.getType())) {
            bindEntryHeader(v, entry);
            bindEntryTime(v, entry);
            if ("todo".equals(entry.getType())) {
                bindAssignees(v, entry);
                bindDueDate(v, entry);
            }
        }

    }

    /**
     * With one assignee the row shows that person's name, with two or more the "multiple people"
     * text, and with none the field is hidden.
     */
    private static void bindAssignees(View v, ActivityEntry entry) {
        TextView tv = (TextView) v.findViewById(R.id.itemContent1);
        ArrayList<AssignedPerson> assignees = getAssignedPeople(entry);
        if (assignees != null && !assignees.isEmpty()) {
            String text;
            if (assignees.size() > 1) {
                text = v.getContext().getString(R.string.multiple_people);
            } else {
                text = assignees.get(0).getName();
            }
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    private static void bindDueDate(View v, ActivityEntry entry) {
        TextView tv = (TextView) v.findViewById(R.id.itemContent2);
        tv.setVisibility(entry.getDueDate() == null ? View.GONE : View.VISIBLE);
        if (entry.getDueDate() != null) {

            long dueDate = entry.getDueDateAsDate().getTime();
            // The local start of today and its last millisecond bound the "today" window used
            // below.
            long startOfToday = DateUtils2.startOfDay(System.currentTimeMillis());
            long endOfToday = startOfToday + DateUtils.DAY_IN_MILLIS - 1;
            String prefix;
            boolean isToday = DateUtils.isToday(dueDate);
            // Yesterday means the day-long window just before startOfToday, from its start
            // inclusive to startOfToday exclusive.
            boolean isYesternday = dueDate >= startOfToday - DateUtils.DAY_IN_MILLIS
                    && dueDate < startOfToday;
            if (isToday) {
                prefix = tv.getContext().getString(R.string.today);
            } else if (isYesternday) {
                prefix = tv.getContext().getString(R.string.yesterday);
            } else {
                // Other dates are described in whole days. A future date is measured from the
                // start of today and a past one from the end of today, so partial days do not
                // shift the count.
                prefix = DateUtils.getRelativeTimeSpanString(dueDate,
                        dueDate > startOfToday ? startOfToday : endOfToday, DateUtils.DAY_IN_MILLIS,
                        0).toString();
            }
            String dueText = tv.getContext().getString(R.string.due, prefix);

            // overdue and due-today entries are shown in red
            if (isToday || dueDate < startOfToday) {
                SpannableStringBuilder builder = new SpannableStringBuilder(dueText);
                builder.setSpan(new ForegroundColorSpan(Color.RED), 0, dueText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(builder);
            } else {
                tv.setText(dueText);
            }
        }
    }

    /**
     * Unlike bindActivityTime, this shows the relative updated time with no pending check.
     */
    private static void bindEntryTime(View v, ActivityEntry entry) {
        TextView tv = (TextView) v.findViewById(R.id.itemTime);
        tv.setText(TextFormatUtils.formatRelativeDate(v.getContext(), entry.getUpdatedAsDate()));
    }

    private static void bindEntryHeader(View v, ActivityEntry entry) {
        int icon = getEntryIcon(entry);
        ((ImageView) v.findViewById(R.id.itemIcon)).setImageResource(icon);
        ((TextView) v.findViewById(R.id.itemContent)).setText(entry.getAuthor().getName());
    }

    private static void bindEntryTitle(View v, ActivityEntry entry) {
        TextView titleTextView = ((TextView) v.findViewById(R.id.itemTitle));

        CharSequence entryTitle = entry.getTitle().getText();
        if (entry.getIsPrivate() != null) {
            entryTitle = "["
                    + v.getContext().getResources().getString(R.string.visibility_private) + "] "
                    + entryTitle;
        }

        if ("reply".equals(entry.getType())) {
            String reply = v.getContext().getString(R.string.activity_reply_title,
                    ConnectionsApplication.getUiConfig().formatText(entryTitle.toString()));
            // The bold range is found by searching the formatted reply string for the title text,
            // and it spans the title's length from there.
            final int start = reply.indexOf(entryTitle.toString());
            final int end = start + entryTitle.length();
            SpannableStringBuilder titleSpan = new SpannableStringBuilder();
            titleSpan.append(reply);
            titleSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, reply.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleSpan.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            entryTitle = titleSpan;
            titleTextView.setTypeface(Typeface.DEFAULT);
        } else if ("todo".equals(entry.getType()) && entry.getCompleted() != null) {
            titleTextView.setTypeface(Typeface.DEFAULT);
            SpannableStringBuilder titleSpan = new SpannableStringBuilder();
            titleSpan.append(entryTitle);
            titleSpan.setSpan(new StrikethroughSpan(), 0, entryTitle.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleSpan.setSpan(new ForegroundColorSpan(Color.GRAY), 0, entryTitle.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            entryTitle = titleSpan;
        } else {
            titleTextView.setTypeface(Typeface.DEFAULT);
        }

        titleTextView.setText(entryTitle);
    }

    /**
     * Looks for a locally stored member first. If there is none, a create transaction is started.
     * If the member exists with a different role, only the role is updated and queued. If the role
     * is unchanged, nothing is sent.
     */
    public static void saveMember(Context context, String activityId, String userId, String name,
            String userState, String role) {
        ActivityMember member = loadMember(context, activityId, userId);
        if (member == null) {
            ActivityViews.createMember(context, activityId, userId, name, userState, role);
        } else {
            if (!member.getRole().equals(role)) {
                member.setRole(role);
                ActivityViews.queueMemberUpdate(context, member);
            }
        }
    }

    /**
     * Builds a new member whose type is userState and whose title is a plain "text" Text holding
     * the name. It hands the member to ActivityMemberEditor under the member's provider URI.
     */
    private static void createMember(Context context, String activityId, String userId,
            String name, String userState, String role) {
        ActivityMember member = new ActivityMember();
        member.setActivityId(activityId);
        member.setId(userId);
        member.setRole(role);
        member.setType(userState);
        Text title = new Text();
        title.setType("text");
        title.setText(name);
        member.setTitle(title);

        EditService.startTransactionService(context, ActivityMemberEditor.class, ActivitiesProvider
                .buildMemberUri(activityId, userId).toString(), member);
    }

    /**
     * Queues a role change through ActivityMemberRoleEditor, keyed by the same member URI that
     * createMember uses.
     */
    public static void queueMemberUpdate(Context context, ActivityMember member) {
        EditService.startTransactionService(context, ActivityMemberRoleEditor.class,
                ActivitiesProvider.buildMemberUri(member.getActivityId(), member.getId()).toString(),
                member);
    }

    /**
     * Returns the first matching member row, or null when the query has no rows; the cursor is
     * closed in every case.
     */
    public static ActivityMember loadMember(Context context, String activityId, String userId) {
        ActivityMember member = null;
        Cursor cursor = null;
        Uri uri = ActivitiesProvider.buildMemberUri(activityId, userId);
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor.moveToFirst()) {
                member = new ActivityMember();
                member.read(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return member;
    }

    public static void openActivity(Context context, String uuid) {
        Intent intent = ActivitiesProvider.createOutlineIntent(context, uuid);
        context.startActivity(intent);
    }

    /**
     * Marking a loader page for a full refresh makes it reload everything when the user
     * comes back from the web view. Sections and entries use different intents.
     */
    public static void openActivityItem(Fragment fragment, String activityId, String uuid,
            String type) {
        if (fragment instanceof BaseLoaderFragment) {
            ((BaseLoaderFragment) fragment).setFullRefresh(true);
        }
        Intent intent;
        if ("section".equals(type)) {
            intent = ActivitiesProvider.createSectionWebIntent(fragment.getActivity(), activityId,
                    uuid);
        } else {
            intent = ActivitiesProvider.createEntryWebIntent(fragment.getActivity(), activityId,
                    uuid);
        }
        LotusUtils.startActivitySafely(fragment.getContext(), intent);
    }

    /**
     * The public member (id "*") maps "member" to the public label and "reader" to the public
     * read-only label. Other members map "owner", "member" and "reader" to owner, author and
     * reader. Any other combination, such as a public "owner", returns the alarm_none string.
     */
    public static String getMemberRoleLabel(Context context, ActivityMember member) {
        String role = member.getRole();

        if (isPublicMember(member)) {
            if ("member".equals(role)) {
                return context.getString(R.string.visibility_public);
            } else if ("reader".equals(role)) {
                return context.getString(R.string.visibility_public_read_only);
            }

        } else {
            if ("owner".equals(role)) {
                return context.getString(R.string.owner);
            } else if ("member".equals(role)) {
                return context.getString(R.string.author);
            } else if ("reader".equals(role)) {
                return context.getString(R.string.reader);
            }
        }
        return context.getString(R.string.alarm_none);
    }

    public static boolean isPublicMember(ActivityMember member) {
        return "*".equals(member.getId());
    }

    /**
     * Editing is allowed with edit_all_entries, or when the active account authored the entry and
     * holds edit_personal_entries.
     */
    public static boolean canEditEntry(ActivityEntry entry) {
        return EntryUtils.containsToken(entry.getPermissions(),
                "edit_all_entries")
                || (AccountManager2.getActiveAccount().getUserId().equals(entry.getAuthor()
                        .getUserId()) && EntryUtils.containsToken(entry.getPermissions(),
                        "edit_personal_entries"));
    }

    /**
     * Mirrors canEditEntry with the delete_all_entries and delete_personal_entries tokens.
     */
    public static boolean canDeleteEntry(ActivityEntry entry) {
        return EntryUtils.containsToken(entry.getPermissions(),
                "delete_all_entries")
                || (AccountManager2.getActiveAccount().getUserId().equals(entry.getAuthor()
                        .getUserId()) && EntryUtils.containsToken(entry.getPermissions(),
                        "delete_personal_entries"));
    }

    /**
     * True only for a top-level entry whose in_reply_to equals its activity id; a null entry or an
     * empty activity id gives false.
     */
    public static boolean isReplyToActivity(ActivityEntry entry) {
        if (entry != null) {
            String activityId = entry.getActivity();
            return !TextUtils.isEmpty(activityId) && activityId.equals(entry.getIn_reply_to());
        }
        return false;
    }

    /**
     * Reads the first row for the activity URI into an Activity, or returns null when there are no
     * rows; the cursor is always closed.
     */
    public static Activity loadActivity(Context context, String activityId) {
        Activity activity = null;
        Cursor cursor = null;
        Uri uri = ActivitiesProvider.buildActivityUri(activityId);
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor.moveToFirst()) {
                activity = new Activity();
                activity.read(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return activity;
    }

    /**
     * An empty or null uuid returns null without querying, and a null cursor is treated as no row.
     */
    public static ActivityEntry loadEntry(Context context, String uuid) {
        ActivityEntry entry = null;
        Cursor cursor = null;
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }

        Uri uri = ActivitiesProvider.buildSingleEntryUri(uuid);
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                entry = new ActivityEntry();
                entry.read(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entry;
    }

    /**
     * Builds an unsaved entry in memory; nothing is written to the provider here.
     */
    public static ActivityEntry createEntry(String id, String activityUuid, String parentUuid,
            String subType, String title) {
        ActivityEntry entry = new ActivityEntry();
        entry.setType(subType);
        entry.setIn_reply_to(parentUuid);
        entry.setId(id);
        entry.setActivity(activityUuid);
        final Text entryTitle = EntryUtils.createText(title);
        entry.setTitle(entryTitle);
        return entry;
    }

    /**
     * Returns a copy of the assignees list when it exists, otherwise a copy of assignedTo, and
     * null when both are null.
     */
    public static ArrayList<AssignedPerson> getAssignedPeople(ActivityEntry entry) {
        ArrayList<AssignedPerson> assignedPeople = null;
        if (entry.getAssignees() != null) {
            assignedPeople = new ArrayList<AssignedPerson>(entry.getAssignees());
        } else if (entry.getAssignedTo() != null) {
            assignedPeople = new ArrayList<AssignedPerson>(entry.getAssignedTo());
        }
        return assignedPeople;
    }

    /**
     * Falls back to defaultValue when the activity is not stored locally.
     */
    public static boolean isActivityExternal(Context appContext, String activityId,
            boolean defaultValue) {
        Activity activity = ActivityViews.loadActivity(appContext, activityId);
        return activity != null ? isExternal(activity) : defaultValue;
    }

    public static boolean isExternal(Activity activity) {
        return "external".equals(activity.getAllowExternalUsers());
    }

}
