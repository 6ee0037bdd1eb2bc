/*
 * Base screen for the forum forms. It keeps the title, the body text and the description view that
 * subclasses fill in, reads the target entry URI from the fragment arguments, and fixes the layout
 * that every form uses. onCreateView calls prepareView before the superclass inflates contentView
 * and calls bindViews after it, so subclasses look up widgets only once the view exists.
 */
package com.ibm.lotus.connections.mobile.pages.forums.forms;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.PressRestrictedMultiAutoCompleteTextView;

abstract class BaseFormFragment extends PostableFragment {
    protected String title;

    protected String content;

    /**
     * Read once when the fragment is constructed, from whether the current server reports
     * capability 16. A change in server config after that point is not seen by this form.
     */
    protected final boolean richTextEnabled = ServerConfig.getCurrentInstance()
            .hasCapability(16);

    protected PressRestrictedMultiAutoCompleteTextView descriptionView;

    @Override
    protected int getLayoutResId() {
        return R.layout.forum_new_form;
    }

    protected Uri getEntryUri() {
        // The factory methods store the URI under this key. The cast relies on that value being a
        // Uri.
        return (Uri) getArguments().get("com.ibm.lotus.connections.mobile.entryUriExtra");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // prepareView runs before the superclass inflates the layout, so it must not touch
        // contentView. bindViews runs after, once contentView is set.
        prepareView();
        super.onCreateView(inflater, container, savedInstanceState);
        bindViews();
        return contentView;
    }

    /**
     * Empty hook, for subclasses that need set-up before inflation.
     */
    protected void prepareView() {

    }

    protected abstract void bindViews();
}
