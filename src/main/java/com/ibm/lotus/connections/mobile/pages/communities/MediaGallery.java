/*
 * Shows a community media gallery as three tabs: all items, photos and videos. The gallery URI
 * comes from saved state or from the intent data before the base activity is created. Each tab
 * gets a MediaGalleryFragment for that URI, and the photo and video tabs get a type filter added.
 * The container id, entry id and the allowed photo and video extensions come from intent extras
 * and are passed to every tab.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.pages.SpinnerDropDownFragmentActivity;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.IntentUtils;

public class MediaGallery extends SpinnerDropDownFragmentActivity {
    /**
     * Query parameter that gives each tab its own distinct key.
     */
    private final String typeParamName = "type";

    private Uri galleryUri;

    @Override
    public CharSequence getActionBarTitle() {
        return getMediaTitle();
    }

    @Override
    protected boolean isDrawerHome() {
        return false;
    }

    @Override
	protected void onCreate(Bundle savedInstance) {
        // clear the viewer cache
        IntentUtils.clearViewerCache();

        // galleryUri is assigned before super.onCreate runs, so createNavigationAdapter finds it set if tabs
        // are built during creation. Saved state wins over the intent.
        if (savedInstance != null) {
            galleryUri = (Uri)savedInstance.get("uri");
        } else {
            galleryUri = getIntent().getData();
        }
        super.onCreate(savedInstance);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onCreate reads, so the gallery URI survives recreation.
        outState.putParcelable("uri", galleryUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected PageTabAdapter createNavigationAdapter() {
        PageTabAdapter adapter = new PageTabAdapter(this);
        String containerId = getContainerId();
        String entryId = getEntryId();
        final String validPhotoExts = this.getIntent().getStringExtra("validPhotoExts");
        final String validVideoExts = this.getIntent().getStringExtra("validVideoExts");

        // Each tab key is the gallery URI plus type=all, type=photos or type=videos. The int
        // argument is 0, 1 or 2, in tab order.
        adapter.addItem(new PageTab(this, galleryUri.buildUpon().appendQueryParameter(typeParamName, "all").toString(),
                R.string.media_gallery_all, MediaGalleryFragment.newInstance(galleryUri, containerId, entryId,
                        0, validPhotoExts, validVideoExts)));
        // The photos fragment gets the gallery URI with a typeExtra parameter copied from the
        // URI's own PhotoType parameter. For example, a URI carrying PhotoType=p is passed on with
        // typeExtra=p appended.
        adapter.addItem(new PageTab(this, galleryUri.buildUpon().appendQueryParameter(typeParamName, "photos").toString(),
                R.string.media_gallery_photos, MediaGalleryFragment.newInstance(galleryUri.buildUpon().appendQueryParameter("com.ibm.lotus.connections.mobile.typeExtra",
                        galleryUri.getQueryParameter("com.ibm.lotus.connections.mobile.PhotoType")).build(), containerId, entryId,
                        1, validPhotoExts, validVideoExts)));
        // Works like the photos tab, but copies the VideoType parameter instead.
        adapter.addItem(new PageTab(this, galleryUri.buildUpon().appendQueryParameter(typeParamName, "videos").toString(),
                R.string.media_gallery_video, MediaGalleryFragment.newInstance(galleryUri.buildUpon()
                        .appendQueryParameter("com.ibm.lotus.connections.mobile.typeExtra", galleryUri.getQueryParameter("com.ibm.lotus.connections.mobile.VideoType")).build(),
                        containerId, entryId, 2, validPhotoExts, validVideoExts)));
        return adapter;
    }


    @Override
    protected String getPreferenceKey() {
        return "media_gallery";
    }

    public String getMediaTitle() {
        return getResources().getString(R.string.media_gallery);
    }

    @Override
    public SearchScope prepareFloatingMenu() {
        return SearchScope.COMMUNITIES;
    }

    private String getContainerId() {
        // Read from the intent on each call, not from saved state.
        return this.getIntent().getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra");
    }

    private String getEntryId() {
        return this.getIntent().getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra");
    }
}
