/*
 * Keeps an in-memory, read-only list of ITM entries for the host's account and notifies Observers
 * whenever that list is replaced. Reads come from host.getPreference, keyed by an entries URL, and
 * are reused for two minutes; add, remove and move send a request through the host and rewrite the
 * list while holding one lock. saveEntries is the single path that replaces the list, persists it
 * through CommonUtilities.cacheFeed and notifies observers. Remove and move save the changed list
 * before their request and put the old list back if the request fails. Related-people data is used
 * to suggest people who have no entry yet.
 */
package com.ibm.lotus.actioncenter.utilities;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ibm.lotus.actioncenter.interfaces.ActionCenterHost;
import com.ibm.lotus.actioncenter.models.ITMEntry;
import com.ibm.lotus.actioncenter.models.ITMFeed;
import com.ibm.lotus.actioncenter.models.ImageEntry;
import com.ibm.lotus.actioncenter.models.MetaDataEntry;
import com.ibm.lotus.actioncenter.models.RelatedPeople;
import com.ibm.lotus.actioncenter.models.RelatedPeopleFeed;
import com.ibm.lotus.actioncenter.models.TelephoneEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

public class ItmEntryCache extends Observable {

    /**
     * Two minutes, or 120000 ms, counted from the last successful parse.
     */
    private static final long     cacheTtlMillis = TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES);

    private final Object          lock            = new Object();

    private ActionCenterHost      host          = null;
    private List<ITMEntry>        entries       = null;
    /**
     * Zero means never fetched, so the first non-cached call always reloads.
     */
    private long                  lastUpdatedMs = 0;

    public ItmEntryCache(ActionCenterHost host) {
        this.host     = host;
        // Starts with an empty read-only list, so getCachedEntries does not return null.
        setCachedEntries(null);
    }

    /**
     * Builds a fresh Gson on each call with TelephoneEntry's deserializer registered; malformed
     * JSON throws JsonSyntaxException to the caller.
     */
    public <T> T fromJson(String json, Class<T> dataModel) throws JsonSyntaxException {
        return new GsonBuilder()
        .registerTypeAdapter(TelephoneEntry.class, TelephoneEntry.DESERIALIZER)
        .create()
        .fromJson(json, dataModel);
    }

    public List<ITMEntry> getEntries() {
        return refreshEntries(false);
    }

    public List<ITMEntry> refreshEntries(boolean cachedOnly) {
        // With cachedOnly true, or while still within the TTL, the stored list is returned without
        // reading anything.
        if (!cachedOnly && !isCacheFresh()) {
            synchronized (lock) {
                Uri uri = suggestedEntriesUri();
                // The lookup key is the suggested-entries URL plus a type parameter naming
                // communities and people.
                String url = uri.buildUpon().appendQueryParameter("type", "community".concat(",").concat("people")).toString();
                String data = host.getPreference(url);
                if (!TextUtils.isEmpty(data)) {
                    List<ITMEntry> entries = fromJson(data, ITMFeed.class).getEntries();
                    // The fetch time is stamped only when a list parses, so empty data or a feed
                    // without entries leaves the cache stale and the next call tries again.
                    if (entries != null) {
                        markFetched();
                        saveEntries(entries);
                    }
                }
            } // end synchronized lock
        }
        return getCachedEntries();
    }

    public List<RelatedPeople> fetchRelatedPeople() {
        List<RelatedPeople> related = new ArrayList<RelatedPeople>();
        Uri relatedPeopleUri = relatedPeopleUri();
        String data = host.getPreference(relatedPeopleUri.toString());
        // With no stored data the result is an empty list; otherwise it is whatever list the feed
        // holds.
        if (!TextUtils.isEmpty(data)) {
            RelatedPeopleFeed feed = new Gson().fromJson(data, RelatedPeopleFeed.class);
            related = feed.getRelatedPeople();
        }
        return related;
    }

    public List<ITMEntry> getSuggestedPeopleEntries() {
        List<RelatedPeople> relatedPeople = fetchRelatedPeople();
        List<ITMEntry> entries = getEntries();
        List<ITMEntry> suggestedEntries = new ArrayList<ITMEntry>(relatedPeople.size());
        // Suggest only related people that don't already have an entry.
        for (RelatedPeople person : relatedPeople) {
            String id = person.getPersonId();
            // Linear scan per person; a match on an entry's metadata exId clears id, which marks
            // the person as already present.
            for (ITMEntry entry : entries) {
                if (entry.getMetadata() != null && TextUtils.equals(id, entry.getMetadata().getExId())) {
                    id = null;
                    break;
                }
            }
            if (id != null) {
                // The person id is set both as the entry id and as the metadata exId, the field
                // the check above compares.
                ITMEntry suggestion = new ITMEntry();
                suggestion.setType("people");
                suggestion.setId(id);
                suggestion.setName(person.getPersonName());
                ImageEntry image = new ImageEntry();
                image.setUrl(person.getProfilePhotoUrl());
                image.setAlt(person.getPersonName());
                suggestion.setImage(image);
                MetaDataEntry meta = new MetaDataEntry();
                meta.setExId(id);
                suggestion.setMetadata(meta);
                suggestedEntries.add(suggestion);
            }
        }
        return suggestedEntries;
    }

    private void saveEntries(List<ITMEntry> entries) {
        // The list is swapped before notifying, so observers that read getCachedEntries see the
        // new list.
        setCachedEntries(entries);
        ITMFeed feed = new ITMFeed();
        feed.setEntries(entries);
        CommonUtilities.cacheFeed(feed, "ActionCenterCacheITM", host);
        notifyEntriesChanged();
    }

    private Uri suggestedEntriesUri() {
        return entriesUri(true);
    }

    private Uri entriesUri(boolean suggestedOnly) {
        String url = host.getAccountId().concat("/itm/api/entries");
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        if (suggestedOnly) builder.appendQueryParameter("tag", "suggestedEntry");
        uri = builder.build();
        return uri;
    }

    private Uri relatedPeopleUri() {
        String url = host.getAccountId().concat("/search/basic/relatedpeople");
        return Uri.parse(url);
    }

    public boolean allEntriesSaved(List<ITMEntry> entries) {
        int failures = 0;
        // Every entry is attempted even after a failure, and an empty list returns true.
        for(ITMEntry entry : entries) {
            ITMEntry saved = addEntry(entry);
            if (saved == null) {
                failures++;
            }
        }
        return failures <= 0;
    }

    public ITMEntry addEntry(ITMEntry entry) {
        synchronized (lock) {
            ITMEntry entryAdded = null;
            String url = host.getAccountId().concat("/itm/api/entries");
            // The entry is sent as JSON with the entries URL; a non-empty reply is parsed as the
            // stored entry and appended to a copy of the cache.
            String result = host.getLocalizedString(url, new Gson().toJson(entry));
            if (!TextUtils.isEmpty(result)) {
                entryAdded = fromJson(result, ITMEntry.class);
                List<ITMEntry> entries = new ArrayList<ITMEntry>(getCachedEntries());
                entries.add(entryAdded);
                saveEntries(entries);
            }
            return entryAdded;
        } // end synchronized lock
    }

    public boolean removeEntry(ITMEntry entry) {
        boolean success;
        synchronized (lock) {
            // oldList is the previous read-only list, kept intact so it can be restored if the
            // host call fails.
            List<ITMEntry> oldList = getCachedEntries();
            List<ITMEntry> updatedList = new ArrayList<ITMEntry>(getCachedEntries());
            // Removal matches by ITMEntry.equals, and the shortened list is saved and announced
            // before the request, so on failure observers are notified twice.
            updatedList.remove(entry);
            saveEntries(updatedList);
            String url = host.getAccountId().concat("/itm/api/entry/".concat(entry.getId()));
            if (host.isFlagSet(url)) {
                success = true;
            } else {
                saveEntries(oldList);
                success = false;
            }
        }
        return success;
    }

    public boolean deleteEntry(ITMEntry entry) {
        return removeEntry(entry);
    }

    public boolean moveEntry(ITMEntry movedEntry, ITMEntry anchorEntry) {
        boolean success = false;
        synchronized (lock) {
            List<ITMEntry> oldList = getCachedEntries();
            List<ITMEntry> updatedList = new ArrayList<ITMEntry>(getCachedEntries());
            // Removing first and then finding the anchor places the moved entry just before the
            // anchor: in [A, B, C], moving C before A gives [C, A, B], and moving A before C gives
            // [B, A, C].
            updatedList.remove(movedEntry);
            String anchorId;
            if (anchorEntry == null) {
                updatedList.add(movedEntry); // Add to end of list:
                anchorId = "NIL";
            } else {
                int anchorIndex = updatedList.indexOf(anchorEntry);
                // Returns before saveEntries, so only the local copy changed and no request is
                // sent.
                if (anchorIndex == -1) return false; // Anchor entry not found, no point in updating:
                updatedList.add(anchorIndex, movedEntry);
                anchorId = anchorEntry.getId();
            }
            saveEntries(updatedList);
            String url = host.getAccountId().concat("/itm/api/moveEntry");
            url = Uri.parse(url).buildUpon()
                    .appendQueryParameter("sourceId", movedEntry.getId())
                    .appendQueryParameter("targetId", anchorId)
                    .toString();
            // An empty reply counts as failure and restores the list from before the move.
            if (TextUtils.isEmpty(host.getLocalizedString(url, ""))) {
                saveEntries(oldList);
            } else {
                success = true;
            }
        }
        return success;
    }

    public void notifyEntriesChanged() {
        setChanged();
        notifyObservers();
    }

    private void markFetched() {
        this.lastUpdatedMs = System.currentTimeMillis();
    }

    private boolean isCacheFresh() {
        // Example: stamped at 1000 ms and checked at 121000 ms gives 120000, which is not below
        // the TTL, so the cache is stale.
        return System.currentTimeMillis() - lastUpdatedMs < cacheTtlMillis;
    }

    public List<ITMEntry> getCachedEntries() {
        return entries;
    }

    public void setCachedEntries(List<ITMEntry> entries) {
        // Wraps the given list as an unmodifiable view, and null becomes an empty list.
        this.entries = Collections.unmodifiableList(entries != null ? entries : new ArrayList<ITMEntry>());
    }

}
