/*
 * Shows the entries of one external feed as a list and opens an entry's link when it is tapped.
 * FeedActivity hosts a FeedFragment built from its intent extras. On every resume the fragment
 * reads the feed URI from its arguments, empties its adapter and starts a LoadFeedTask. The task
 * fetches the feed through AtomClient off the main thread and then, back on it, appends each entry
 * to the FeedAdapter, which shows title, author and a relative date. Starting a load cancels the
 * previous task, so only the latest one adds entries.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.pages.ContentHost;
import com.ibm.lotus.connections.mobile.pages.communities.model.AtomEntry;
import com.ibm.lotus.connections.mobile.pages.communities.model.Feed;
import com.ibm.lotus.connections.mobile.pages.communities.model.FeedEntry;
import com.ibm.lotus.connections.mobile.support.AppConstants;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FeedActivity extends BaseCommunityActivity {

    @Override
    protected Fragment createFragment() {
        FeedFragment feedFragment = new FeedFragment();
        // The extras carry the entry URI that setActionsEnabled reads. FeedsActivity puts the feed
        // link there when a feed is tapped.
        feedFragment.setArguments(getIntent().getExtras());
        return feedFragment;
    }

    public static class FeedFragment extends Fragment implements ContentHost, ExtendedListView.RefreshIdProvider {
        private ExtendedListView listView;

        private FeedAdapter adapter;
        private String entryUri;
        private LoadFeedTask loadTask;

        /**
         * Static, so one formatter is shared by every fragment instance. parseDate is its only
         * user.
         */
        @SuppressLint("SimpleDateFormat")
        private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z"); // Tue, 31 Mar 2015 17:04:44 GMT
        static {
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent, so the view is attached by the fragment machinery rather
            // than here.
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.list_fragment, null);

            listView = (ExtendedListView) view.findViewById(android.R.id.list);

            adapter = new FeedAdapter(getActivity());

            listView.setAdapter(adapter);
            listView.setHeaderEnabled(false);
            listView.setHeaderDividersEnabled(false);
            listView.setFooterEnabled(false);
            // Registers this fragment as the RefreshIdProvider; its getLastItemId starts a new
            // load.
            listView.setOnRefreshListener(this);
            listView.setOnItemClickListener(new ExtendedListView.ItemClickListener() {
                @Override
                public void onItemClick(ExtendedListView l, View v, int position, long id) {
                    // The cast relies on FeedAdapter being the only source of items. A position
                    // with no item is ignored.
                    FeedEntry feedEntry = (FeedEntry) l.getItemAtPosition(position);
                    if (feedEntry != null) {
                        Intent feedIntent = IntentUtils.createUrlIntent(v.getContext(), feedEntry.getLink(), null);
                        LotusUtils.startActivitySafely(v.getContext(), feedIntent);
                    }
                }
            });

            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Every resume clears the list and starts a new fetch, so returning to the screen
            // reloads the feed.
            setActionsEnabled(true);
        }

        @Override
        public String getTitle3() {
            return getString(R.string.feed);
        }

        @Override
        public int getContainerId() {
            return R.id.community_feeds_container;
        }

        @Override
        public void setActionsEnabled(boolean reloadFeed) {
            entryUri = getArguments().getString("com.ibm.lotus.connections.mobile.entryUriExtra");
            //clear the old feed items
            for (int i = adapter.getCount()-1; i >= 0; --i){
              // Walking from the last index down keeps each remaining index valid while items are
              // removed. For n items the loop runs n times and leaves the adapter empty before
              // loadFeed adds anything.
              FeedEntry oldItem = adapter.getItem(i);
              adapter.remove(oldItem);
            }
            loadFeed();
        }

        public void loadFeed() {
            // Cancelling with false lets a running fetch finish. A cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so its entries never reach the adapter.
            if (loadTask != null) {
                loadTask.cancel(false);
            }
            loadTask = new LoadFeedTask(entryUri);
            loadTask.execute();
        }

        class LoadFeedTask extends AsyncTask<Void, Void, Feed> {
            /**
             * Each task keeps its own copy of the URI, so a later change to the fragment's field
             * does not redirect a load already running.
             */
            String entryUri;

            public LoadFeedTask(String entryUri) {
                this.entryUri = entryUri;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Runs on the main thread before the fetch. The empty list shows a loading message
                // until onFeedLoaded replaces it.
                listView.setEmptyViewMessage(R.string.loading);
                AppConstants.reportLoadState(getActivity(), "searchNotifications",
                        entryUri, 0, true);
            }

            @Override
            protected Feed doInBackground(Void... params) {
                // Runs on a worker thread, so no views are touched here.
                return fetchFeed(params);
            }

            protected Feed fetchFeed(Void... params) {
                Feed feed = null;
                try {
                    Feed template = new Feed();

                    // A new empty Feed is passed as the template for the result.
                    feed = AtomClient.getInstance().get(entryUri, template, false);
                } catch (IllegalStateException e) {
                    // Both failure paths yield null. onFeedLoaded then adds nothing, and the
                    // empty-list message stays on screen.
                    AppLogger.logFinerThrowable(e);
                    feed = null;
                } catch (IOException e) {
                    AppLogger.logFinerThrowable(e);
                }

                return feed;
            }

            protected void onFeedLoaded(Feed feed) {
                listView.setSelectedId(System.currentTimeMillis());
                // Replaces the loading message from onPreExecute, so an empty or failed load shows
                // the empty-list text.
                listView.setEmptyViewMessage(R.string.empty_list);
                // Pairs with the report in onPreExecute: same key and URI, with state 1 instead of
                // 0.
                AppConstants.reportLoadState(getActivity(), "searchNotifications",
                        entryUri, 1, true);

                // Entries are appended to whatever the adapter already holds. A null feed or a
                // null entry list adds nothing.
                if (feed != null) {
                    List<FeedEntry> entries = feed.getEntries();
                    if (entries != null) {
                        for (FeedEntry entry : entries) {
                            adapter.add(entry);
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(Feed feed) {
                // onPostExecute runs on the main thread, which is why the adapter and list can be
                // changed inside onFeedLoaded.
                onFeedLoaded(feed);
            }
        }

        @Override
        public long getFirstItemId(ExtendedListView listView, Object adapter) {
            return 0;
        }

        @Override
        public long getLastItemId(ExtendedListView listView, Object adapter) {
            // Asking for the last item id starts a new load and cancels any running one. The
            // returned id is always 0.
            loadFeed();
            return 0;
        }

        /**
         * Returns null for a null string, or for text the shared formatter cannot parse, such as
         * an ISO-style date. bindEntry then shows the raw text instead.
         */
        public Date parseDate(String date) {
            Date published = null;
            if (date != null) {
              try {
                published = dateFormat.parse(date);
              }
              catch (ParseException pe) {
              }
            }
            return published;
          }


        class FeedAdapter extends ArrayAdapter<FeedEntry> {
            public FeedAdapter(Context context) {
                // ArrayAdapter never uses the resource id -1, because getView is overridden and
                // builds the rows itself.
                super(context,  -1);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                // Recycled rows are reused as they are. bindEntry resets the icon and content
                // visibility and the title and time text on every call, so nothing left over from
                // a previous entry stays visible.
                if (view == null) {
                    view = View.inflate(getActivity(), R.layout.list_item_simple, null);
                }

                FeedEntry entry = getItem(position);
                bindEntry(entry, view);

                return view;
            }

            private void bindEntry(FeedEntry entry, View view) {
                View icon = view.findViewById(R.id.itemIcon);
                icon.setVisibility(View.GONE);

                // The title may contain HTML. fromHtml turns it into styled text, and any links in
                // it take the primary text colour set below.
                Spanned html = Html.fromHtml(entry.getTitle());

                TextView title = (TextView) view.findViewById(R.id.itemTitle);
                title.setLinkTextColor(FeedFragment.this.getResources().getColor(R.color.textColorPrimary));

                title.setText(html);

                // True whenever the author string is non-empty. TextUtils.isEmpty already treats
                // null as empty.
                boolean bothNameAndEmail = (entry.getAuthor() != null && !TextUtils.isEmpty(entry.getAuthor()));

                TextView content = (TextView) view.findViewById(R.id.itemContent);
                content.setVisibility(bothNameAndEmail ? View.VISIBLE : View.GONE);
                if (bothNameAndEmail) {
                    content.setText(entry.getAuthor());
                }

                TextView time = (TextView) view.findViewById(R.id.itemTime);

                Date date;
                // Atom entries go through DateConverter's ISO parser. Other entries use parseDate
                // and the shared day-name pattern.
                if (entry instanceof AtomEntry) {
                	date = DateConverter.INSTANCE.parseIso(entry.getDate());
                } else {
                	date = parseDate(entry.getDate());
                }

                // When no date could be parsed, the raw date string is shown as it is, in place of
                // a relative date.
                if (date == null) {
                    time.setText(entry.getDate());
                } else {
                    time.setText(TextFormatUtils.formatRelativeDate(view.getContext(), date));
                }
            }
        }

    }

}
