package com.ibm.lotus.connections.mobile.pages.activitystreams;

/**
 * The "important to me" stream, chosen by ActivityStreamFragment.forUri for
 * {@code @important/@all/@all} when stacks are on; it shows the stream the way its base does.
 */
public class ImportantUpdatesFragment extends ActivityStreamFragment {
}
