/*
 * Compares the model handed to onModelLoaded, kept as my profile, with getProfile(), kept as their
 * profile, and gathers what the two share. onModelLoaded sets three flags from ProfileHelper
 * comparisons. It then starts cursor loaders for shared profiles and, when the server offers
 * communities, shared communities. It also asks ManagerChainCallbacks for the closest entry in
 * both report-to chains. Each loader result comes back through onEntryLoaded, which is routed by
 * loader id, stores the cursor and the paging token used as a count, and calls the subclass's
 * refreshViews. Both profiles are saved to the instance state bundle and restored in onCreate.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.services.MetaDataStore;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class CommonConnectionsFragment extends ProfileCursorFragment {

    /**
     * Bundle keys for the two profiles; onSaveInstanceState writes them and onCreate reads them,
     * so both must use the same key.
     */
    private final String myProfileKey = "myProfile";
    private final String theirProfileKey = "theirProfile";
    
    private Profile myProfile;
    private Profile theirProfile;
    /**
     * Raw paging tokens read from MetaDataStore for the two shared lists; parseCount turns them
     * into numbers and gives 0 while they are null or empty.
     */
    private String commonProfilesCount, commonCommunitiesCount;
    /**
     * Cursors handed over by the two shared-list loaders; each stays null until its loader
     * finishes.
     */
    private Cursor profilesCursor, communitiesCursor;
    /**
     * Closest shared entry reported by ManagerChainCallbacks; null until that search calls back.
     */
    protected Entry entry;
    
    /**
     * Page size added to both shared-list URIs, so each request asks for at most three items.
     */
    protected final int maxItems = 3;
    protected final int previewSize = 3;
    /**
     * Set in onModelLoaded from ProfileHelper comparisons of the two profiles, for subclasses to
     * read in refreshViews.
     */
    protected boolean areConnected;
    protected boolean areFollowing;
    protected boolean haveCommonInterests;
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor model) {
        // Every finished load goes through onEntryLoaded, which dispatches on the loader id.
        onEntryLoaded(loader, model);
    }
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the profiles come back from the bundle; on first creation they stay
        // null until onModelLoaded runs.
        if (savedInstanceState != null) {
            setMyProfile((Profile) savedInstanceState.getParcelable(myProfileKey));
            setTheirProfile((Profile) savedInstanceState.getParcelable(theirProfileKey));
        }
    }
    
    // override to load common connection data
    @Override
    protected void onModelLoaded(StorableModelObject model) {
        // Both profiles must be set before the URI builders below run, because those builders read
        // the profiles' ids and uids.
        setMyProfile((Profile)model);
        
        setTheirProfile(getProfile());
        
        areConnected = ProfileHelper.sameLocation(getMyProfile(), getTheirProfile());
        areFollowing = ProfileHelper.sameOrganization(getMyProfile(), getTheirProfile());
        haveCommonInterests = ProfileHelper.sameDepartment(getMyProfile(), getTheirProfile());
        
        // connections in common
        Uri uri = getCommonProfilesUri();
        requestRefresh(uri, 0, false);
        // initLoader reuses an existing loader with the same id, so onCreateLoader runs only when
        // none exists yet.
        getLoaderManager().initLoader(R.id.profiles_common_profiles_container, null, this);
      
        // Filter out if communities service is not configured.
        if(ServerConfig.getCurrentInstance().hasService("communities")){
            
            // communities in common
            uri = getCommonCommunitiesUri();
            requestRefresh(uri, 0, false);
            getLoaderManager().initLoader(R.id.communities_public_container, null, this);
        }
        // profiles in common
        Uri uriMe = getProfileUri(getMyProfile().getUid());
        Uri uriThem = getProfileUri(getTheirProfile().getUid());
        // Both report-to chains are refreshed because the manager search below is given both URIs.
        requestRefresh(uriMe, 0, false);
        requestRefresh(uriThem, 0, false);

        // find closest common manager
        new ManagerChainCallbacks(getActivity(), new ManagerChainCallbacks.ClosestEntryListener() {
            @Override
            public void onEntryFound(Entry entry) {
                // The found entry is stored, then the views are redrawn so the subclass can show
                // it.
                setEntry(entry);
                refreshViews();
            }
        }).startLoaders(getActivity().getSupportLoaderManager(), uriThem, uriMe);
 
        // Draws once with whatever data is present now; each later loader result or entry callback
        // draws again.
        refreshViews();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader;

        // Only the two shared-list ids are built here; any other id, including the content loader,
        // falls to the parent class.
        switch (id) {
        case R.id.communities_public_container:
            loader =  new CursorLoader(getActivity(), getCommonCommunitiesUri(), null, null, null, null);
            break;
        case R.id.profiles_common_profiles_container:
            loader =  new CursorLoader(getActivity(), getCommonProfilesUri(), null, null, null, null);
            break;
        default:
            loader = super.onCreateLoader(id, args);
        }

        return loader;
    }

    private Uri getCommonProfilesUri() {
        // Shape is connectionsInCommonUri/<my id>/<their id> with a page size of maxItems; for
        // example, ids A and B give .../A/B with a page size of 3.
        Uri uri = Uri.withAppendedPath(ProfilesProvider.connectionsInCommonUri, getMyProfile().getId());
        return DataService.withPageSize(Uri.withAppendedPath(uri,
                getTheirProfile().getId()), Integer.toString(maxItems));
    }

    private Uri getCommonCommunitiesUri() {
        // Uses getEntryId rather than either profile's id, with the same page size of maxItems.
        return DataService.withPageSize(Uri.withAppendedPath(CommunitiesProvider.otherPersonsCommunitiesUri,
                getEntryId()), Integer.toString(maxItems));
    }

    private Uri getProfileUri(String uid) {
        // Report-to chain URI for one uid; it is built for both people when looking for a shared
        // manager.
        return Uri.withAppendedPath(ProfilesProvider.reportToChainUri, uid);
    }

    /**
     * Null or empty text gives 0, and other text goes to Integer.parseInt, so "12" gives 12 and a
     * non-numeric token throws NumberFormatException.
     */
    private int parseCount(String countString) {
        if (!TextUtils.isEmpty(countString)) {
            return Integer.parseInt(countString);
        } else {
            return 0;
        }
    }
    
    @Override
    public void onEntryLoaded(Loader<Cursor> loader, Cursor cursor) {        
        switch (loader.getId()) {
        case R.id.communities_public_container:
            setCommunitiesCursor(cursor);
            // The count is looked up by the same URI the loader queried, so both must be built the
            // same way.
            commonCommunitiesCount = MetaDataStore.getPagingToken(getCommonCommunitiesUri());
            refreshViews();
            break;
        case R.id.profiles_common_profiles_container:
            setProfilesCursor(cursor);
            commonProfilesCount = MetaDataStore.getPagingToken(getCommonProfilesUri());
            refreshViews();
            break;
        default:
            super.onEntryLoaded(loader, cursor);    
        }
    }
    
    @Override
    protected int getContentLoaderId() {
        return R.id.profiles_common_container;
    }
    
    @Override
    protected Uri getContentUri() {
        // The content URI is the active account's profile, profilesUri/<user id>.
        return Uri.withAppendedPath(ProfilesProvider.profilesUri, AccountManager2.getActiveAccount().getUserId());
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(myProfileKey, getMyProfile());
        outState.putParcelable(theirProfileKey, theirProfile);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Called after each change to the cursors, counts or entry, and once in onModelLoaded;
     * subclasses must cope with any of these still being null.
     */
    protected abstract void refreshViews();

    protected int getCommonProfilesCount() {
        return parseCount(commonProfilesCount);
    }

    protected int getCommonCommunitiesCount() {
        return parseCount(commonCommunitiesCount);
    }

    protected Profile getMyProfile() {
        return myProfile;
    }

    private void setMyProfile(Profile profile) {
        myProfile = profile;
    }

    protected Profile getTheirProfile() {
        return theirProfile;
    }

    private void setTheirProfile(Profile profile) {
        theirProfile = profile;
    }

    protected Entry getEntry() {
        return entry;
    }

    private void setEntry(Entry entry) {
        this.entry = entry;
    }

    @Override
    protected int getTitleResId() {
        return R.string.what_connects_us;
    }

    protected Cursor getCommunitiesCursor() {
        return communitiesCursor;
    }

    private void setCommunitiesCursor(Cursor communitiesCursor) {
        this.communitiesCursor = communitiesCursor;
    }

    protected Cursor getProfilesCursor() {
        return profilesCursor;
    }

    private void setProfilesCursor(Cursor profilesCursor) {
        this.profilesCursor = profilesCursor;
    }
   
}
