package com.ibm.lotus.connections.mobile.views;

/**
 * A confirmation that runs an edit transaction when confirmed: the confirm dialog builder under
 * the name the file version actions use.
 */
public class ConfirmationDialog<T> extends ConfirmDialogBuilder<T> {
}
