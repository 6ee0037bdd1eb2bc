/*
 * Search fragment for choosing one of the user's blogs. initReceiver builds one section fed by two
 * sources: a local cursor over MY_BLOGS_URI filtered by title, and a remote Atom feed limited to
 * main and ideation blog categories. setupFragment makes that section the default scope, and
 * onSearchReady reuses the current scope as the secondary one or builds a fresh section. A chosen
 * result is placed in the activity result, and the activity finishes.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFragment;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.AtomFeedSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.CommunityFeedSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.LegacyCursorSearch;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.SearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchItemView;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;

public class BlogSearchFragment extends SearchFragment {
    @Override
    protected void setupFragment() {
        setDefaultScope(initReceiver());
    }

    @Override
    protected void onSearchReady() {
        if (getCurrentScope() != null) {
            // When no current scope exists, a second section with its own sources is built rather
            // than sharing the default one.
            setSecondaryScope(getCurrentScope());
        } else {
            setSecondaryScope(initReceiver());
        }
    }

    @Override
    public String getTitle3() {
        return ServerConfig.getStringFromContext(getActivity(), R.string.search_my_blogs_service);
    }

    @Override
    protected void showItemToast(SearchResult item) {
        // The picked item goes back to the caller under the selectionExtra key with RESULT_OK, and
        // the picker closes.
        Intent intent = new Intent();
        intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", item);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    protected SearchSection initReceiver() {
        SearchSection searchSection = new SearchSection(ServerConfig
                .getStringFromContext(getActivity(), R.string.search_my_blogs_service)) {

            @Override
            protected SearchItemView createAdapter() {
                // The section's item view overrides isEnabled to return false.
                return new SearchItemView() {
                    @Override
                    protected boolean isEnabled() {
                        return false;
                    }
                };
            }
        };
        // Both sources deliver into the same section adapter, with the local cursor source added
        // before the remote feed source.
        ArrayList<SearchSource> sources = new ArrayList<SearchSource>();
        sources.add(buildBlogSource(searchSection));
        sources.add(new BlogFeedSource(getActivity(), searchSection.getAdapter()));
        searchSection.setSources(sources);

        return searchSection;
    }

    protected CommunityFeedSource buildBlogSource(SearchSection searchSection) {
        CommunityFeedSource blogsCursorSearchAdapter = new LegacyCursorSearch(getActivity(), getActivity().getSupportLoaderManager(),
                BlogsProvider.MY_BLOGS_URI, R.id.blogs_search_container, searchSection.getAdapter()) {
            @Override
            protected String buildSelection() {
                // An empty search text yields a null selection. Text "dev" yields the
                // account-keyed TITLE_TEXT column, then " LIKE ", then escapeSql("%dev%"), so the
                // match can fall anywhere in the title.
                String textQuery;
                if (TextUtils.isEmpty(searchText)) {
                    textQuery = null;
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(DataProvider.getAccountKey("blogs"));
                    sb.append(".");
                    sb.append("TITLE_").append("TEXT");
                    sb.append(" LIKE ").append(SearchUtils.escapeSql("%" + searchText + "%"));
                    textQuery = sb.toString();
                }
                return textQuery;
            }

            @Override
            protected void fillResult(Object entryObj, SearchResult target) {
                super.fillResult(entryObj, target);
                String searchHandle = ((Cursor) entryObj).getString(((Cursor) entryObj).getColumnIndex("HANDLE"));
                String blogType = ((Cursor) entryObj).getString(((Cursor) entryObj).getColumnIndex("BLOGTYPE"));
                String communityID = ((Cursor) entryObj).getString(((Cursor) entryObj).getColumnIndex("COMMUNITYID"));

                Bundle bundle = new Bundle();
                bundle.putString("leafType", "blogs");
                bundle.putString("blogType", blogType);
                bundle.putString("communityId", communityID);
                target.setRank(SearchUtils.getIconFromBundle("blogs", bundle));

                if (!TextUtils.isEmpty(searchHandle)) {
                    bundle.putString("blogHandle", searchHandle);
                }
                target.setBundle(bundle);
            }

        };
        return blogsCursorSearchAdapter;
    }

    static class BlogFeedSource extends AtomFeedSource {
        BlogFeedSource(Context context, SearchFilterListener listener) {
            // Passes the main blog and ideation blog category terms, plus a "true" flag, to the
            // Atom feed source.
            super(context, listener, new String[] { "blogs:main", "blogs:ideationblogs:ideationblog" }, "true");
        }

        @Override
        protected void appendFieldQuery(Uri.Builder builder, String title) {
            builder.appendQueryParameter("fieldvalue", "title:" + SearchUtils.toWildcardQuery(title));
        }
    }

}
