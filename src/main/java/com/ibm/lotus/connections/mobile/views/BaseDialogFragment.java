package com.ibm.lotus.connections.mobile.views;

/**
 * Base of the app's dialog fragments: the common library's dialog fragment, with its activity
 * checks and lifecycle hooks, under the app's views package.
 */
public abstract class BaseDialogFragment extends com.pelrara.android.common.ui.BaseDialogFragment {
}
