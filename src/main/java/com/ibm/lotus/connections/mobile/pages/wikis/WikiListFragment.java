/*
 * Configures a cursor-backed list of wikis: it supplies the row layout, creates empty Wiki models
 * for the cursor to fill, binds each row and opens a wiki when its row is tapped. bindWikiView is
 * public and static, so it needs no list instance. It fills the icon, the title, a subtitle made
 * of the author and a community marker, and a relative update time.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.CursorListConfig;
import com.ibm.lotus.connections.mobile.pages.ListPageFragment;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.wikis.model.Wiki;
import com.pelrara.android.common.model.StorableModelObject;

public class WikiListFragment extends CursorListConfig {

    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Ltd. 2015    All Rights Reserved. " +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";

    public WikiListFragment(ListPageFragment f, Bundle b) {
        super(f, b);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.list_item_simple;
    }

    @Override
    public void bindItemView(StorableModelObject item, View view) {
        Wiki wiki = (Wiki) item;
        bindWikiView(wiki, view);
    }

    public static void bindWikiView(Wiki wiki, View view) {
        // The community name, or failing that the community UUID, only decides whether the wiki
        // belongs to a community; neither value is shown. A non-empty value is replaced by the
        // localized community-wiki label.
        String wikiType = wiki.getCommunity();
        wikiType = TextUtils.isEmpty(wikiType) ? wiki.getCommunityUuid() : wikiType;
        if (TextUtils.isEmpty(wikiType)) {
            wikiType = null;
        } else {
            wikiType = ServerConfig.getStringFromResources(view.getResources(), R.string.community_wiki);
        }

        // The author's name comes first. For a community wiki the subtitle reads the name, " | "
        // and the community label; without a community it is only the name. With neither an author
        // nor a community the subtitle row is hidden.
        Person person = wiki.getAuthor();
        if (null != person) {
            if (null == wikiType) {
                wikiType = person.getName();
            } else {
                wikiType = person.getName() + " | " + wikiType;
            }
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.itemIcon);
        imageView.setImageResource(R.drawable.apps_wikis_dark);
        imageView.setVisibility(View.VISIBLE);

        TextView v = (TextView) view.findViewById(R.id.itemTitle);
        // getTitle() must return non-null here; its text fills the title row.
        v.setText(wiki.getTitle().getText());

        v = (TextView) view.findViewById(R.id.itemContent);
        v.setVisibility((wikiType == null) ? View.GONE
                : View.VISIBLE);
        v.setText(wikiType);

        v = (TextView) view.findViewById(R.id.itemTime);
        v.setText(TextFormatUtils.formatRelativeDate(view.getContext(), wiki.getUpdatedAsDate()));
    }

    @Override
    public StorableModelObject createModel() {
        return new Wiki();
    }

    @Override
    public void onItemClick(ListPageFragment f, StorableModelObject item, View view) {
        view.getContext().startActivity(WikisProvider.createWikiIntent(view.getContext(), (Wiki) item));
    }

    public WikiListFragment(Uri... uris) {
        super(uris);
    }

    /**
     * Always reports the list as available, and logs a wikis READ event through EventTracker on
     * every call.
     */
    @Override
    protected boolean isAvailable(Context ctx) {
        EventTracker.trackEvent(ctx, EventTracker.WIKIS, EventTracker.WIKIS, "READ", EventTracker.WIKIS);
        return true;
    }
}
