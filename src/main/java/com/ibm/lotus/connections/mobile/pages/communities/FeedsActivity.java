/*
 * Lists a community's external feeds from the communities content provider and opens a tapped feed
 * in FeedActivity. The activity builds an ExternalFeedsFragment from its intent extras. The
 * fragment's page URI is the provider's feeds URI with the community id appended. Each tapped
 * cursor row is read back into an ExternalFeed to find the link to open. Favorites are turned off
 * for this list.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.ExternalFeed;
import com.ibm.lotus.connections.mobile.model.Link;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.List;

public class FeedsActivity extends BaseCommunityActivity {

    @Override
    protected Fragment createFragment() {
        Bundle args = getIntent().getExtras();
        // The extras must hold the community id under the entry id extra, because getPageUri
        // builds the query from it.
        return ExternalFeedsFragment.newInstance(args);
    }

    public static class ExternalFeedsFragment extends BaseListFragment {

        /**
         * The community of this page: the community pages pass its id under the entry id extra.
         */
        protected String getCommunityId() {
            return getEntryId();
        }
        public static ExternalFeedsFragment newInstance(Bundle args) {
            ExternalFeedsFragment newInstance = new ExternalFeedsFragment();
            newInstance.setArguments(args);
            return newInstance;
        }

        @Override
        public int getTitleResId() {
            return R.string.feeds;
        }

        @Override
        public Uri getPageUri() {
            // Example: a community id c1 gives the feeds URI with c1 added as its last path
            // segment.
            return Uri.withAppendedPath(CommunitiesProvider.feedsUri, getCommunityId());
        }

        @Override
        public int getContainerId() {
            return R.id.community_feeds_container;
        }

        @Override
        public void bindItem(StorableModelObject model, View view) {
            // Rows are bound as ExternalFeed, the type createModel returns.
            ExternalFeed feed = (ExternalFeed) model;

            View icon = view.findViewById(R.id.itemIcon);
            icon.setVisibility(View.GONE);

            TextView title = (TextView) view.findViewById(R.id.itemTitle);
            title.setText(feed.getTitle().getText());

            View content = view.findViewById(R.id.itemContent);
            content.setVisibility(View.GONE);

            TextView time = (TextView) view.findViewById(R.id.itemTime);
            // Only the title and the updated time are shown. The icon and the second line are
            // hidden on every row.
            time.setText(TextFormatUtils.formatRelativeDate(view.getContext(), feed.getUpdatedAsDate()));
        }

        @Override
        protected StorableModelObject createModel() {
            return new ExternalFeed();
        }

        @Override
        public void onItemClick(ExtendedListView l, View v, int position, long id) {
            Cursor cursor = (Cursor) l.getItemAtPosition(position);
            if (cursor != null) {
                // The row under the cursor is read into a full ExternalFeed so that its links are
                // available.
                ExternalFeed feed = (ExternalFeed) readModel(cursor);

                List<Link> links = feed.getLinks();
                // The first link whose rel is null is the one opened. If no link has a null rel,
                // the tap does nothing.
                for (Link link : links) {
                    String rel = link.getRel();
                    if (rel == null) {
                        Intent intent = new Intent(getActivity(), FeedActivity.class);
                        // FeedActivity reads this URI from its arguments in setActionsEnabled, and
                        // the feed title is sent along with it.
                        intent.putExtra("com.ibm.lotus.connections.mobile.entryUriExtra", link.getHref());
                        intent.putExtra("com.ibm.lotus.connections.mobile.titleExtra", feed.getTitle().getText());
                        startActivity(intent);
                        break;
                    }
                }
            }
        }

        @Override
        public boolean supportsFavorites() {
            return false;
        }
    }
}
