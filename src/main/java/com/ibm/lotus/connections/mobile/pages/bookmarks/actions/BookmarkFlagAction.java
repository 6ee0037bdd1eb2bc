/*
 * Flag variant of the notify form with its own failure title and a retry limit of zero.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks.actions;

import com.ibm.lotus.connections.mobile.R;

public class BookmarkFlagAction extends BookmarkNotifyForm {
    @Override
    public CharSequence getNotificationTitle() {
        return context.getText(R.string.err_bookmark_flag);
    }

    @Override
    public int getRetryLimit() {
        return 0;
    }
}
