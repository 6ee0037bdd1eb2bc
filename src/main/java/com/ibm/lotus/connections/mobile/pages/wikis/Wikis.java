/*
 * Top-level wikis screen that lists wiki sources in a spinner. My wikis is always offered; public
 * wikis appear only when the server config allows them and the user lacks the VISITOR role. Each
 * source is a PageTab wrapping a ListPageFragment over a WikiListFragment for that source's URI.
 * The selection is stored under the key "wikis" and defaults to index 1.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.ListPageFragment;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.pages.SpinnerDropDownFragmentActivity;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class Wikis extends SpinnerDropDownFragmentActivity {

    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Ltd. 2015    All Rights Reserved. " +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";

    @Override
    public SearchScope prepareFloatingMenu() {
        return SearchScope.WIKIS;
    }

    @Override
    protected PageTabAdapter createNavigationAdapter() {
        PageTabAdapter data = new PageTabAdapter(this);

        // The key is the provider URI string and the label is the service name resolved through
        // ServerConfig; the shorter WikiSource constructor fills in a type of -1.
        data.addItem(new WikiSource(this, WikisProvider.getMyWikisUri(), resolveString(R.string.my_wikis_service), WikisProvider.MY_WIKIS_URI));
        ServerConfig cfg = ServerConfig.getCurrentInstance();
        if (cfg.isPublicWikisAllowed()) {
            // public wikis are not offered to visitors
            if (!cfg.hasRole("VISITOR")) {
                data.addItem(new WikiSource(this, WikisProvider.getPublicUri(), resolveString(R.string.public_wikis_service), WikisProvider.PUBLIC_URI));
            }
        }
        return data;
    }

    private class WikiSource extends PageTab {

        /**
         * Every tab builds its own list fragment at construction time, titled with the same label
         * as the tab.
         */
        public WikiSource(Context context, String key, String label, int type, Uri uri) {
            super(context, key, label, type,
                    ListPageFragment.newInstance(label, new WikiListFragment(uri)));
        }

        public WikiSource(Context context, String key, String label, Uri uri) {
            this(context, key, label, -1, uri);
        }
    }

    private String resolveString(int id) {
        return ServerConfig.getStringFromContext(this, id);
    }

    @Override
    protected String getPreferenceKey() {
        return "wikis";
    }

    /**
     * Index 1 is the public wikis tab when it was added; when only My wikis is present there is no
     * second entry.
     */
    @Override
    protected int getDefaultIndex() {
        return 1;
    }

    @Override
    public CharSequence getActionBarTitle() {
        return ServerConfig.getStringFromResources(getResources(), R.string.wikis);
    }
}
