/*
 * Fills the shared topic list with open questions. Each override hands TopicListFragment one
 * setting: a title string, a container view id, the provider URI that supplies the rows, and a
 * favorites flag. Loading, binding, row clicks and the context menu all stay in TopicListFragment.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;

/**
 * Fragment that manages the list of open questions.
 */
public class OpenQuestionsFragment extends TopicListFragment
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    @Override
    public int getTitleResId()
    {
        return R.string.topics_open_questions;
    }

    @Override
    public int getContainerId()
    {
        return R.id.topics_questions;
    }

    /**
     * The questions URI picks which provider rows the base list loads and shows.
     */
    @Override
    public Uri getPageUri()
    {
        return ForumsProvider.questionsUri;
    }

    @Override
    public boolean supportsFavorites()
    {
        return true;
    }
    
}
