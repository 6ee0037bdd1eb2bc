/*
 * Contract for an object that turns page ids into the app's navigation targets. These include page
 * URIs, list fragments, page, new-item and launch intents, share and view intents for a URI, and
 * the activity class that hosts the pages. It also reports whether the files, blogs and homepage
 * features are enabled. Pages can be built with createPage, which takes a Context, or looked up by
 * id with findPage, which does not.
 */
package com.ibm.lotus.connections.mobile.pages.homescreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;

public interface HomeScreenLinkFactory
{
    public Intent buildShareIntent(Context ctx, Uri uri, CharSequence subject, FileTransfer pull2);
    public Intent buildViewIntent(Context ctx, Uri uri);
    
    public Uri buildUri(String pageId);
    public Uri buildPageUri(String pageId);

    public BaseListFragment createPage(Context activity, String pageId);
    
    public Intent createPageIntent(Context activity, String pageId);
    public Intent createNewIntent(Context activity, String pageId);    

    /**
     * @return the activity class that hosts the pages
     */
    public Class<? extends Activity> getActivityClass();
    
    public Intent createLaunchIntent(Context ctx, String pageId);

    public BaseListFragment findPage(String pageId);
    
    public boolean isFilesEnabled();
    public boolean isBlogsEnabled();
    public boolean isHomepageEnabled();
}
