/*
 * Callback through which a helper reports a single boolean busy state back to its owner.
 */
package com.ibm.lotus.connections.mobile.pages.files;

public interface BusyListener {
	public void setBusy(boolean busy);
}
