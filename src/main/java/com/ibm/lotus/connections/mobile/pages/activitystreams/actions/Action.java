/*
 * Defines the actions that can be offered for an activity-stream entry, plus the registry that
 * selects them. Each subclass is a field-less singleton listed in ACTIONS. Callers test entries
 * with isApplicable, show getLabel, and call execute with a base uri that the subclass turns into
 * the transaction target.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamEntryWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class Action {
	
	/**
	 * The order here is the order of the list that getApplicableActions returns. A new subclass is
	 * only ever offered once its INSTANCE is added to this array.
	 */
	private final static Action[] ACTIONS = new Action[] {
			RepostAction.INSTANCE,
			SaveAction.INSTANCE,
			UnsaveAction.INSTANCE,
			DeleteAction.INSTANCE,
			AcceptProfileInvitationAction.INSTANCE,
			IgnoreProfileInvitationAction.INSTANCE,
			AcceptCommunityInvitationAction.INSTANCE,
			IgnoreCommunityInvitationAction.INSTANCE
	};

	public static boolean isAnyApplicable(Context context, ActivityStreamEntryWrapper wrapper) {
		// Stops at the first match, so it checks no more actions than needed when only a yes or no
		// answer is wanted.
		for (Action action : ACTIONS) {
			if (action.isApplicable(context, wrapper)) return true;
		}
		return false;
	}
	
	// Returns null when no action applies.
	public static List<Action> getApplicableActions(Context context, ActivityStreamEntryWrapper wrapper) {
		List<Action> actions = null;
		for (Action action : ACTIONS) {
			if (action.isApplicable(context, wrapper)) {
				// The list is created on the first match, which is why an entry with no applicable
				// action gets null rather than an empty list.
				if (actions == null) actions = new ArrayList<Action>();
				actions.add(action);
			}
		}
		return actions;
	}
	
	public abstract void execute(Context context, ActivityStreamEntryWrapper wrapper, Uri uri);
	
	public abstract String getLabel(Context context, ActivityStreamEntryWrapper wrapper);
	
	public abstract boolean isApplicable(Context context, ActivityStreamEntryWrapper wrapper);
	
}
