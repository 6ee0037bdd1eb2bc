/*
 * Single-fragment activity without a navigation drawer. It hosts a StatusUpdateFragment built from
 * the intent's data URI and its subject and text extras, and also stores that fragment in the base
 * class's currentFragment field.
 */
package com.ibm.lotus.connections.mobile.pages.news;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;

/**
 * The Status Update application activity.
 * 
 */
public class PostUpdateActivity extends SingleFragmentActivity
{
    private static final String COPYRIGHT = "Licensed Materials - " +
            "Property of Example, 5724-S68, Copyright Example Corp. 2015 " +
            "   All Rights Reserved. US Government Users Restricted " +
            "Rights - Use, duplication or disclosure restricted by GSA ADP " +
            "Schedule Contract with Example Corp.";

    @Override
    protected boolean hasNavigationDrawer()
    {
        return false;
    };
    
    @Override
    protected boolean isDrawerHome()
    {
        return false;
    }

    @Override
    protected Fragment createFragment()
    {
        // Missing values arrive as null. ShareboxDialog sets the subject but no data URI or text
        // extra, so on that path the other two are null.
        currentFragment = StatusUpdateFragment.newInstance(getIntent().getData(),
                getIntent().getStringExtra(Intent.EXTRA_SUBJECT),
                getIntent().getStringExtra(Intent.EXTRA_TEXT));
        return currentFragment;
    }
}
