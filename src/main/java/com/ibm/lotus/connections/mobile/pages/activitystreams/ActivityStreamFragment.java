/*
 * Shows one Activity Stream feed as a two-column staggered grid, and picks the fragment subclass
 * and settings for a feed URI. forUri matches the URI path suffix to a title, a badge/metric name,
 * flag bits and empty-state resources, and storeArguments keeps these in the arguments bundle; the
 * getters and updateEmptyView read them back later. A ContentObserver registered in onCreate and
 * removed in onDestroy refreshes the data on every change notified for the provider URI. While the
 * fragment is hidden, action enabling and metrics are held in the pendingRefresh, forceRefresh and
 * notVisible fields, and setUserVisibleHint applies them once the fragment becomes visible.
 * Becoming visible also resets the unread badge count.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.activitystreams.itm.ItmHostFragment;
import com.ibm.lotus.connections.mobile.pages.news.PostUpdateActivity;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;
import com.ibm.lotus.connections.mobile.push.BadgeCountManager;
import com.ibm.lotus.connections.mobile.push.HomepagePushHandler;
import com.ibm.lotus.connections.mobile.push.MyNotificationsPushHandler;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.ibm.lotus.connections.mobile.views.PullToRefreshRecyclerView;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Shows an Activity Stream in an appropriate client side representation.  This class is the base for
 * the Activity Stream Fragment implementation and handles the features shared by the different
 * types of Activity Stream streams.
 */
public class ActivityStreamFragment extends BaseListFragment {

    /**
     * Feed currently shown. It is set in onCreate from the saved state or the arguments, and
     * replaced by setUri; when it is null, getPageUri falls back to the "URI" argument.
     */
    private Uri uri;

    /**
     * Registered in onCreate and unregistered in onDestroy, so this reference must survive between
     * the two calls.
     */
    private ContentObserver contentObserver;

    /**
     * True when setActionsEnabled ran, or buildTitle saw unread items, while the fragment was
     * hidden; setUserVisibleHint clears it and applies the deferred call.
     */
    private boolean pendingRefresh;
    /**
     * OR of every enabled value deferred while hidden. For example, setActionsEnabled(false) then
     * setActionsEnabled(true) while hidden leaves it true, so becoming visible enables actions.
     */
    private boolean forceRefresh;
    /**
     * Set by shouldSendMetrics when it skipped tracking because the fragment was hidden, so that
     * setUserVisibleHint can call sendMetrics later.
     */
    private boolean notVisible;

    /**
     * Used to get an instance of the appropriate subclass based on the provided URI.
     */
    public static ActivityStreamFragment forUri(Context context, Uri uri) {
        String path = uri.getPath();
        int emptyDrawable = R.drawable.empty_updates;
        int emptyTitle = R.string.update_all_quiet;
        int emptySubtitle = 0;

        int flags;
        int titleRid;

        String metricName = null;
        ActivityStreamFragment fragment = null;

        ServerConfig config = ServerConfig.getCurrentInstance();
        boolean isActivityStreamStackEnabled = (config != null && config.isOrientMeEnabled());
        HomeScreenLinkFactory links = config != null ? config.getHomescreenFeed() : null;
        // The feed offers posting (the Post item below) only where its homepage service is on.
        boolean isForumsActivitiesSeparated = (links != null && links.isHomepageEnabled());

        // Bit 4 is the only flag this class reads, in onCreateFragmentMenu. Example: with homepage
        // enabled and stacks off, "@me/@all/@all" gives 4 | 2 | 1 = 7.
        flags = isForumsActivitiesSeparated ? 4 : 0;

        if (isActivityStreamStackEnabled && path.endsWith("stacks/@me/@all/@all")) {
            titleRid = R.string.update_top_updates;
            emptySubtitle = R.string.update_no_top_updates;
        } else if (isActivityStreamStackEnabled && path.endsWith("@me/@all/@all")) {
            titleRid = R.string.update_latest_updates;
            emptyDrawable = R.drawable.empty_time;
            emptySubtitle = R.string.update_no_latest_updates;

            // Latest updates uses ItmHostFragment unless this feature flag is set; otherwise it
            // falls back to the plain fragment created below.
            if (!FeatureFlags.isEnabled(131072)) {
                fragment = new ItmHostFragment();
            }
        } else if (isActivityStreamStackEnabled && path.endsWith("@important/@all/@all")) {
            titleRid = R.string.update_important;
            emptyDrawable = R.drawable.empty_community;
            emptyTitle = R.string.add_to_important;
            emptySubtitle = R.string.update_add_important;
            fragment = new ImportantUpdatesFragment();
        } else if (isActivityStreamStackEnabled && path.endsWith("@me/@responses/@all")) {
            titleRid = R.string.update_responses;
            emptyDrawable = R.drawable.empty_responses;
            emptyTitle = R.string.update_see_responses;
            emptySubtitle = R.string.update_view_all_responses;
        } else if (isActivityStreamStackEnabled && path.endsWith("@me/@mentions/@all")) {
            titleRid = R.string.update_mentions;
            emptyDrawable = R.drawable.empty_mentions;
            emptyTitle = R.string.update_see_mentions;
            emptySubtitle = R.string.update_view_messages_directed_to_you;
        } else if (path.endsWith("@me/@all/@status")) {
            titleRid = R.string.update_status_updates;
            metricName = "activitystream.statusupdates";
            flags |= 1;
            emptyDrawable = R.drawable.empty_status_updates;
            emptyTitle = R.string.update_see_updates;
            emptySubtitle= R.string.update_view_status_updates;
        } else if (path.endsWith("@me/@all/@all")) {
            titleRid = R.string.update_im_following;
            metricName = "activitystream.imfollowing";
            flags |= (2 | 1);
            emptyTitle = R.string.update_stay_informed;
            emptySubtitle = R.string.update_get_updates;
        } else if (path.endsWith("@me/@mentions/@all")) {
            titleRid = R.string.update_mentions;
            metricName = "activitystream.atmentions";
            flags |= 1;
            emptyDrawable = R.drawable.empty_mentions;
            emptyTitle = R.string.update_see_mentions;
            emptySubtitle = R.string.update_view_messages_directed_to_you;
        } else if (path.endsWith("@me/@actions/@all")) {
            titleRid = R.string.update_action_required;
            metricName = "activitystream.actionrequired";
            flags |= 2;
            emptyDrawable = R.drawable.empty_needs_action;
            emptyTitle = R.string.update_take_action;
            emptySubtitle = R.string.update_view_action;
            fragment = new ActionRequiredFragment();
        } else if (path.endsWith("@me/@saved/@all")) {
            titleRid = R.string.update_saved_updates;
            metricName = "activitystream.saved";
            flags |= 2;
            emptyTitle = 0;
            emptyDrawable = 0;
        } else if (path.endsWith("@me/@responses/@all")) {
            titleRid = R.string.update_my_notifications;
            metricName = "activitystream.mynotifications";
            flags |= 2;
            emptyDrawable = R.drawable.empty_notifications;
            emptyTitle = R.string.update_whats_happening;
            emptySubtitle = R.string.update_view_notifications;
            fragment = new ActionRequiredFragment();
        } else if (path.endsWith("@public/@all/@all")) {
            titleRid = R.string.update_discover;
            metricName = "activitystream.discover";
            flags |= (2 | 1);
            emptyDrawable = R.drawable.empty_discover;
            emptyTitle = R.string.update_look_around;
            emptySubtitle = R.string.update_view_discover;
        } else {
            // Default for any other stream
            titleRid = R.string.updates;
            flags |= 2;
            emptyTitle = 0;
            emptyDrawable = 0;
        }

        // Branches that don't pick a subclass get the base fragment.
        if (fragment == null) {
            fragment = new ActivityStreamFragment();
        }

        // Opening these feeds clears the matching push handler's instance, whichever branch above
        // was chosen.
        if (path.endsWith("@me/@actions/@all")) {
            HomepagePushHandler.clearInstance();
        }

        if (path.endsWith("@me/@responses/@all")) {
            MyNotificationsPushHandler.clearInstance();
        }

        // The title string is resolved now with the given context, so the stored title doesn't
        // change if the locale changes later.
        fragment.storeArguments(uri, context.getString(titleRid), metricName, flags,
                emptyDrawable, emptyTitle, emptySubtitle);
        return fragment;
    }


    /**
     * Used to create a new instance for the Activity Stream at the provided URI.
     *
     * @param flags Control attributes that change how the view is presented and displayed.
     *
     * @return A new instance.
     */
    public static ActivityStreamFragment create(Uri uri, String title, String metricName,
                int flags) {
        return createFull(uri, title, metricName, flags, 0, 0, 0);
    }

    /**
     * Used to create a new instance for the Activity Stream at the provided URI.
     *
     * @param flags Control attributes that change how the view is presented and displayed.
     *
     * @return A new instance.
     */
    public static ActivityStreamFragment createFull(Uri uri, String title, String metricName,
                int flags, int emptyDrawable, int emptyTitle, int emptySubtitle) {
        ActivityStreamFragment fragment = new ActivityStreamFragment();
        fragment.storeArguments(uri, title, metricName, flags,
                emptyDrawable, emptyTitle, emptySubtitle);
        return fragment;
    }


    /**
     * Store the provided arguments to be retrieved later.
     */
    public void storeArguments(Uri uri, String title, String metricName, int flags,
                int emptyDrawable, int emptyTitle, int emptySubtitle) {
        // The bundle below is used without a null check, so this call must leave an arguments
        // bundle in place.
        saveArguments();

        Bundle bundle = getArguments();
        bundle.putParcelable("URI", uri);
        bundle.putString("TITLE", title);
        bundle.putString("METRIC", metricName);
        bundle.putInt("FLAGS", flags);
        bundle.putInt("EMPTY_DRAWABLE", emptyDrawable);
        bundle.putInt("EMPTY_TITLE", emptyTitle);
        bundle.putInt("EMPTY_SUBTITLE", emptySubtitle);
    }


    //--------------------------------------------------------------------------
    //  BaseListFragment
    //--------------------------------------------------------------------------

    public boolean buildFavoriteItem() {
        // Only stack URIs get the favourite item; initData passes this value to the adapter.
        return ActivityStreamProvider.isStackUri(getPageUri());
    }

    @Override
    public String getSortOrder() {
        // initData always creates an ActivityStreamsStackAdapter, so the cast holds once initData
        // has run.
        return ((ActivityStreamsStackAdapter)adapter).getSortOrder();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.recycler_fragment;
    }

    @Override
    public void onItemClick(ExtendedListView l, View v, int position, long id) {
        // Only views tagged with an entry wrapper respond to clicks; a click on any other view
        // does nothing.
        Object tag = v.getTag();
        if (tag instanceof ActivityStreamEntryWrapper) {
            ActivityStreamEntryWrapper wrapper = (ActivityStreamEntryWrapper)tag;
            wrapper.showEmbeddedExperience(v.getContext(), getPageUri());
        }
    }

    /**
     * Declared final, so subclasses can't re-enable these list-model hooks; this fragment binds
     * items through its own adapter.
     */
    @Override
    protected final StorableModelObject createModel() {
        // Not supported by this fragment.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void bindItem(StorableModelObject item, View view) {
        // Not supported by this fragment.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean supportsFavorites() {
        return true;
    }

    @Override
    public boolean isGridMode() {
        return false;
    }

    @Override
    protected boolean shouldShowOptionsMenu() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A new adapter is built for whatever getPageUri returns at that moment; setUri depends on
        // this to switch feeds.
        adapter = new ActivityStreamsStackAdapter(getContext(), buildFavoriteItem(), getPageUri(),
                savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the current uri lets onCreate restore a feed switched by setUri, instead of the
        // one in the original arguments.
        outState.putParcelable("URI", uri);

        if (adapter instanceof ActivityStreamsStackAdapter) {
            ((ActivityStreamsStackAdapter)adapter).saveStackPositions(outState);
        }
    }

    /**
     * Switches this view to another Activity Stream feed and reloads its data.
     */
    public void setUri(Uri uri) {
        // Setting the same URI again is a no-op, so nothing reloads. Otherwise the empty view and
        // adapter are rebuilt first (both read the new uri through getPageUri), then the old
        // loader is destroyed before the default loader restarts, and actions stay disabled until
        // loading re-enables them.
        if (!uri.equals(this.uri)) {
            this.uri = uri;

            updateEmptyView();
            initData(null);
            listView.setAdapter(adapter);

            getLoaderManager().destroyLoader(getLoaderId());
            restartDefaultLoader();

            setActionsEnabled(false);
        }
    }

    @Override
    public Uri getPageUri() {
        // A field set by onCreate or setUri takes priority over the creation arguments.
        return uri != null ? uri : (Uri)getArguments().getParcelable("URI");
    }

    @Override
    public String getTitle3() {
        return getArguments().getString("TITLE");
    }

    public CharSequence buildTitle() {
        // The title gets a leading bullet when the badge metric for this feed has unread items.
        // For example, "Mentions" with 3 unread becomes "• Mentions", with bold and colour spans
        // covering only index 0 to 1, the bullet.
        String title = getTitle3();

        CharSequence newTitle = title;

        String metricName = getMetricName();
        if (!TextUtils.isEmpty(metricName)) {
            try {
                int count = BadgeCountManager.getUnreadCount(metricName);
                if (count > 0) {
                    // Unread items mean the data is stale, so an enable of actions is queued for
                    // the next time the fragment is visible.
                    pendingRefresh = true;
                    forceRefresh = true;

                    SpannableStringBuilder ssb = new SpannableStringBuilder("\u2022 " + title);
                    newTitle = ssb;
                    ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(0xffe71d32), 0, 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (RemoteException e) {
            }
        }

        return newTitle;
    }

    @Override
    public int getContainerId() {
        // A unique id for this fragment instance.
        return hashCode();
    }

    @Override
    public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
        // The Post item appears only when forUri set bit 4, which it does when the homepage
        // service is enabled.
        if ((getArguments().getInt("FLAGS") & 4) != 0) {
            menu.add(0, R.string.post, 0, "").setIcon(R.drawable.ic_edit_light);
        }
    }

    @Override
    public boolean handleFragmentMenuItem(MenuItem item) {
        // Post is the only item this fragment adds, so every selected item is treated as Post.
        onPost(getContext());
        return true;
    }


    //--------------------------------------------------------------------------
    //  Fragment
    //--------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state takes priority so that a URI switched by setUri survives recreation.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        this.uri = bundle.getParcelable("URI");

        // With a null Handler, onChange runs directly on the thread that delivers the
        // notification. Each change to the provider URI (descendants are excluded by the false
        // argument) refreshes the data.
        contentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                refreshData(0, true);
            }
        };
        getActivity().getContentResolver().registerContentObserver(ActivityStreamProvider.CONTENT_URI, false,
                contentObserver);

        // The badge is reset at creation only when the fragment is hosted by
        // ActivityStreamsActivity; the other reset happens on each visibility change in
        // setUserVisibleHint.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ActivityStreamsActivity) {
            resetBadgeCount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
    }


    /**
     * Resets the badge count for this stream's metric name in the background, when enabled.
     */
    public void resetBadgeCount() {
        ServerConfig config = ServerConfig.getCurrentInstance();
        // Badge counts are only reset with push enabled and a metric name for this feed; the reset
        // runs on TaskExecutor rather than the calling thread.
        if (config != null && config.isPushEnabled()) {
            final String metricName = getMetricName();
            if (metricName != null) {
                AppLogger.logFine("Resetting badge count service: " + metricName);
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        BadgeCountManager.resetCount(metricName, true);
                    }
                });
            }
        }
    }

    /**
     * Returns the badge metric name matching the path of this stream, or null if there is none.
     */
    private String getMetricName() {
        // These badge names differ from the "METRIC" argument used for event tracking. With stacks
        // enabled, actions and responses both map to "6"; with them disabled, responses maps to
        // "4". Mentions maps to "3" either way, and any other path gives null, so there is no
        // badge bullet and no reset.
        String path = getPageUri().getPath();

        ServerConfig config = ServerConfig.getCurrentInstance();
        boolean isActivityStreamStackEnabled = (config != null && config.isOrientMeEnabled());

        String metricName = null;
        if (isActivityStreamStackEnabled && (path.endsWith("@me/@actions/@all") ||
                    path.endsWith("@me/@responses/@all") || path.endsWith("@me/@responses/@all"))) {
            metricName = "6";
        } else if (path.endsWith("@me/@actions/@all")) {
            metricName = "2";
        } else if (path.endsWith("@me/@mentions/@all")) {
            metricName = "3";
        } else if (path.endsWith("@me/@responses/@all")) {
            metricName = "4";
        }

        return metricName;
    }

    @Override
    protected boolean shouldSendMetrics() {
        // Remembers a hidden state so the skipped metric is sent when setUserVisibleHint reports
        // visibility. True is returned only when visible and a METRIC argument exists.
        notVisible = !getUserVisibleHint();

        if (!notVisible) {
            String metricName = getArguments().getString("METRIC");
            if (metricName != null) {
                EventTracker.trackEvent(getActivity(), EventTracker.HOMEPAGE, metricName,
                    "READ", metricName);

                return true;
            }
        }

        return false;
    }


    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // listView is cast to PullToRefreshRecyclerView, which the recycler_fragment layout must
        // supply.
        ViewGroup root = super.createContentView(inflater, container, savedInstanceState);

        // Two-column staggered grid instead of a standard list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                2, StaggeredGridLayoutManager.VERTICAL);
        ((PullToRefreshRecyclerView)listView).setLayoutManager(layoutManager);

        ((PullToRefreshRecyclerView)listView).setBackgroundResource(R.color.gray_6);

        // The empty state is set up here, once the list view exists, and again by setUri.
        updateEmptyView();
        listView.setFooterProgressEnabled(false);

        return root;
    }


    protected void updateEmptyView() {
        Bundle bundle = getArguments();
        int emptyDrawable = bundle.getInt("EMPTY_DRAWABLE", 0);
        int emptyTitle = bundle.getInt("EMPTY_TITLE", 0);
        int emptySubtitle = bundle.getInt("EMPTY_SUBTITLE", 0);

        // The second path segment is taken as the stream's LSID; a URI with fewer than two
        // segments throws here. Community and profile streams replace the stored empty-state
        // values with their own.
        String lsid = getPageUri().getPathSegments().get(1);
        if (lsid.startsWith(ActivityStreamUrns.COMMUNITY_PREFIX)) {
            emptyDrawable = R.drawable.empty_community;
            emptyTitle = R.string.update_be_the_first;
            emptySubtitle = R.string.update_no_community_updates;
        } else if (lsid.startsWith(ActivityStreamUrns.PROFILE_PREFIX)) {
            emptyDrawable = R.drawable.empty_person_update;
            emptyTitle = R.string.update_all_quiet;
            emptySubtitle = R.string.update_no_profile_updates;
        }
        // On these lists setSelectionFromTop shows the empty state: icon, title, subtitle.
        listView.setSelectionFromTop(emptyDrawable, emptyTitle, emptySubtitle);
    }

    /**
     * Opens the screen for posting a new update to the current community, profile or status.
     */
    public void onPost(Context context) {
        Uri uri = getPageUri();
        // The post target comes from the same second path segment. Community and profile streams
        // post to that stream's URI; any other stream sets uri to null, so PostUpdateActivity
        // receives no data and posts a status update.
        String lsid = uri.getPathSegments().get(1);

        int titleRid;
        int hintRid;
        if (lsid.startsWith(ActivityStreamUrns.COMMUNITY_PREFIX)) {
            titleRid = R.string.update_post_community_title;
            hintRid = R.string.update_post_community_hint;
        } else if (lsid.startsWith(ActivityStreamUrns.PROFILE_PREFIX)) {
            titleRid = R.string.update_post_profile_title;
            hintRid = R.string.update_post_profile_hint;
        } else {
            uri = null;
            titleRid = R.string.update_post_status_title;
            hintRid = R.string.update_post_status_hint;
        }

        Intent intent = new Intent(context, PostUpdateActivity.class);
        intent.setData(uri);
        intent.putExtra(Intent.EXTRA_TITLE, context.getString(titleRid));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(hintRid));
        context.startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (pendingRefresh) {
                pendingRefresh = false;
                // The deferred value goes straight to the superclass, because the override below
                // would defer it again based on the visibility hint.
                super.setActionsEnabled(forceRefresh);
                forceRefresh = false;
            }

            if (notVisible) {
                notVisible = false;
                // Sends the metric that shouldSendMetrics skipped while this fragment was hidden.
                sendMetrics();
            }

            resetBadgeCount();
        }
    }

    @Override
    public void setActionsEnabled(boolean enabled) {
        // While hidden, the call is only recorded, and forceRefresh keeps the OR of the requested
        // values. When visible, it applies immediately and clears any stored request.
        pendingRefresh = !getUserVisibleHint();
        forceRefresh |= enabled;
        if (!pendingRefresh) {
            forceRefresh = false;
            super.setActionsEnabled(enabled);
        }
    }
}
