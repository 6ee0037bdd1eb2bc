package com.ibm.lotus.actioncenter.utilities;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ibm.lotus.actioncenter.interfaces.ActionCenterHost;
import com.ibm.lotus.actioncenter.models.Feed;
import com.pelrara.android.common.logging.AppLogger;

import java.util.Observable;
import java.util.concurrent.TimeUnit;

/**
 * Handles loading and storing data for each type of feed
 */
public abstract class FeedRepository extends Observable {
    /**
     * Endpoint the feed gets its data from
     */
    abstract String getEndpoint();

    /**
     * parameter for the endpoint (if any) used to fetch data
     */
    abstract String getParameter();

    /**
     * Timestamp of the last time we fetched the data
     */
    private long lastFetchTime;

    /**
     * Data source to use with the ActionCenter
     */
    private ActionCenterHost dataSource;

    /**
     * {@link Feed} containing data loaded from the data source
     */
    private Feed feed;

    /**
     * Constructor
     * @param dataSource {@link ActionCenterHost} data source to use with the ActionCenter
     */
    public FeedRepository(ActionCenterHost dataSource) {
        // A fetch time of 0 makes the feed stale, so the first getFeed call always fetches.
        setLastFetchTime(0);
        // setFeed(null) calls getDefaultFeed from this constructor, before subclass fields are
        // set, so getDefaultFeed must not rely on subclass instance state.
        setFeed(null);
        setDataSource(dataSource);
    }

    /**
     * Updates current time as the last time we fetched the data from data source
     */
    protected void updateTimestamp() {
        setLastFetchTime(System.currentTimeMillis());
    }

    /**
     * Checks the timestamp of the last time we fetched the data to determine if we need to refresh it or not
     */
    private boolean isFresh() {
        // The feed stays fresh for the cache duration; e.g. fetched at time t, it refreshes after
        // t + 120000 ms.
        return System.currentTimeMillis() - getLastFetchTime() < getCacheDuration();
    }

    /**
     * Returns default {@link Feed} object for this model
     */
    abstract Feed getDefaultFeed();

    /**
     * Loads the feed from data source and stores it, or returns the default feed if nothing could be parsed
     */
    private Feed fetchFeed() {
        // Without a parameter the endpoint is read directly; otherwise the parameter is passed
        // along with it.
        String content = TextUtils.isEmpty(getParameter())
                ? getDataSource().getPreference(getEndpoint())
                : getDataSource().getPreferenceWithDefault(getEndpoint(), getParameter());
        try {
            // Empty content skips parsing and falls through to the default feed.
            if (!TextUtils.isEmpty(content)) {
                Gson JSON = configureGson(new Gson());

                // parse our response into a json object
                JsonElement root = parseJson(content);

                // try to deserialize as our current type
                Feed response = JSON.fromJson(root, getDefaultFeed().getClass());
                storeFeed(response);
                return response;
            }
        }
        catch (Exception e) {
            // Any parse or deserialization failure is logged and the default feed is returned,
            // which the caller then stores.
            AppLogger.logFine(String.format("Error parsing %s response: %s", getDefaultFeed().getClass().getName(), e.getMessage()));
        }
        return getDefaultFeed();
    }

    /**
     * Parse the content loaded from the dataSource.
     *
     * @param content The raw JSON string.
     * @return A new {@link JsonElement} representing the json content
     */
    protected JsonElement parseJson(String content) {
        // JsonParser throws on malformed content; fetchFeed catches that.
        return new JsonParser().parse(content);
    }

    /**
     *
     * @return dataSource object to use with the ActionCenter
     */
    protected ActionCenterHost getDataSource() {
        return dataSource;
    }

    /**
     *
     * @param dataSource dataSource object to use with the ActionCenter
     */
    protected void setDataSource(ActionCenterHost dataSource) {
        this.dataSource = dataSource;
    }

    /**
     *
     * @return timestamp in milliseconds of the last time we fetched the data
     */
    protected long getLastFetchTime() {
        return lastFetchTime;
    }

    /**
     *
     * @param lastFetchTime timestamp in milliseconds of the last time we fetched the data from data source
     */
    protected void setLastFetchTime(long lastFetchTime) {
        this.lastFetchTime = lastFetchTime;
    }

    /**
     *
     * @return number of milliseconds to use as cache duration before we refresh the data stored in the feed.
     */
    protected long getCacheDuration() {
        // 2 minutes is 120000 ms.
        return TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES);
    }

    /**
     * Configure the Gson instance to be used with the ActionCenter
     *
     * @return a {@link Gson} to use for deserializing the feed
     */
    protected Gson configureGson(Gson inputBuilder) { return inputBuilder; }

    /**
     *
     * @return {@link Feed} containing data loaded from the data source
     */
    public Feed getFeed() { return getFeedMaybeRefresh(false); }

    /**
     * Refreshes the data in the feed if necessary
     * @param ignoreCache when true, the stored feed is returned without checking whether it needs refreshing
     * @return {@link Feed} containing data loaded from the data source
     */
    public Feed getFeedMaybeRefresh(boolean ignoreCache) {
        // refresh only when allowed and the stored data is stale
        if (!ignoreCache && !isFresh()) {
            // retrieve data
            storeFeed(fetchFeed());
        }

        return feed;
    }

    /**
     * Sets the {@link Feed} object that contains the fetched data from data source
     * @param feed The {@link Feed} to use as containers for items in the current feed.
     */
    public void setFeed(Feed feed) {
        // A null feed is replaced by the default, so getFeed does not return null as long as
        // getDefaultFeed does not.
        this.feed = feed == null ? getDefaultFeed() : feed;
    }

    /**
     * Updates the timestamp, sets the {@link Feed} object to the actual data from data source
     * and notifies all the other observers that data has changed
     * @param feed The {@link Feed} to use as containers for items in the current feed.
     */
    protected void storeFeed(Feed feed) {
        // The timestamp and feed are updated before notifying, so an observer that calls getFeed
        // sees the new feed and does not trigger another fetch.
        updateTimestamp();
        setFeed(feed);

        notifyFeedChanged();
    }

    /**
     * Notifies all observers that data has changed
     */
    public void notifyFeedChanged() {
        // Without setChanged, notifyObservers does nothing.
        setChanged();
        notifyObservers();
    }
}
