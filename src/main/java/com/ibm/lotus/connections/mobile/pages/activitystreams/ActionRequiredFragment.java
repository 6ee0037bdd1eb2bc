package com.ibm.lotus.connections.mobile.pages.activitystreams;

/**
 * The stream of updates that ask the user to act (the "action required" stream and, when stacks
 * are off, "my notifications"). ActivityStreamFragment.forUri picks it for those streams; it shows
 * them the way its base does.
 */
public class ActionRequiredFragment extends ActivityStreamFragment {
}
