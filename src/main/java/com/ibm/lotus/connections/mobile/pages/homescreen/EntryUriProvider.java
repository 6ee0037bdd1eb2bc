package com.ibm.lotus.connections.mobile.pages.homescreen;

import android.net.Uri;

/**
 * Supplies the entry URI that is handed on to write activities.
 */
public interface EntryUriProvider
{
    /**
     * @return the entry URI of the current view
     */
    Uri onRefresh();
}
