/*
 * Fills the shared topic list with answered questions. Each override hands TopicListFragment one
 * setting: a title string, a container view id, the provider URI whose rows fill the list, and a
 * favorites flag. Row binding, clicks and context menus all come from the base class.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;

public class AnsweredTopicsFragment extends TopicListFragment
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    @Override
    public int getTitleResId()
    {
        return R.string.topics_answered_question;
    }

    @Override
    public int getContainerId()
    {
        return R.id.topics_answers;
    }

    /**
     * The answers URI picks which provider rows the base list loads and shows.
     */
    @Override
    public Uri getPageUri()
    {
        return ForumsProvider.answersUri;
    }

    @Override
    public boolean supportsFavorites()
    {
        return true;
    }
}
