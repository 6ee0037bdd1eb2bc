/*
 * Builds a profile's content summary with up to three sections: communities, blog posts and files.
 * A section is shown only when the current server has that service. When the entry changes, each
 * enabled section requests a refresh and starts a cursor loader keyed by its section id. It also
 * gets a title with a scaled icon and a click that opens the matching list activity; disabled
 * sections are hidden. onCreateLoader builds each loader by id. onEntryLoaded then writes the
 * formatted paging token for the same URI into that section's count view, and other ids go to the
 * parent class.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.MetaDataStore;
import com.ibm.lotus.connections.mobile.support.BitmapUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class ProfileContentFragment extends ProfileDetailFragment {
  
  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor model) {
      // All results go through onEntryLoaded; the cursor is not kept, only the stored count for
      // its URI is read.
      onEntryLoaded(loader, model);
  }
  
    public static ProfileContentFragment newInstance(String contentUid) {
        Bundle arguments = new Bundle();
        arguments.putString(Intent.EXTRA_UID, contentUid);
        ProfileContentFragment fragment = new ProfileContentFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
    
    @Override
    public int getContainerId() {
        return R.id.profiles_content_container;
    }
    
    @Override
    protected void onEntryChanged(StorableModelObject model) {        
        // communities content
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(CommunitiesProvider.contentCommunitiesUri, getEntryId()), getActivity(), ProfilesCommunitiesActivity.class);
        // The cast requires the model to be a Profile, which createModel in ProfileDetailFragment
        // supplies.
        intent.putExtra("authorName", ((Profile)model).getGivenName());
        addSection(getCommunitiesView(), intent, R.id.communities_public_container, getCommunitiesUri(), isCommunitiesEnabled(), R.string.communities, R.drawable.ic_content_communities);
                
        // blogs content
        intent = new Intent(Intent.ACTION_VIEW, getBlogsUri(), getActivity(), ProfilesBlogPostsActivity.class);        
        addSection(getBlogsView(), intent, R.id.blogs_updates_container, getBlogsUri(), isBlogsEnabled(), R.string.blog_posts_content, R.drawable.ic_content_blogs);

        // files content
        intent = new Intent(Intent.ACTION_VIEW, getFilesUri(), getActivity(), ProfilesPublicFilesActivity.class);        
        addSection(getFilesView(), intent, R.id.files_public_files_loader, getFilesUri(), isFilesEnabled(), R.string.files, R.drawable.ic_content_files);
    }

    /**
     * When enabled, the loader starts and the final intent is captured, so each section's click
     * opens its own activity. When disabled, the view is set to GONE and no loader runs, so its
     * count is never filled.
     */
    private void addSection(View sectionView, final Intent intent, int loaderId, Uri uri, boolean enabled, int titleId, int iconId) {
        if (enabled) {
            startSectionLoader(loaderId, uri);
            sectionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivity(intent);
                }
            });
            setSectionTitle(sectionView, titleId, iconId);
        }
        else
            sectionView.setVisibility(View.GONE);
    }

    private void startSectionLoader(int loaderId, Uri uri) {
        requestRefresh(uri, 0, true);
        // initLoader reuses an existing loader with this id, so a later entry change does not
        // start a second loader for the section.
        getLoaderManager().initLoader(loaderId, null, this);
    }
    
    private Uri getBlogsUri() {
        // All three section URIs are the provider's base URI with getEntryId appended.
        return Uri.withAppendedPath(BlogsProvider.RECENT_PUBLIC_POSTS_URI, getEntryId());
    }
    
    private Uri getFilesUri() {
        return Uri.withAppendedPath(FilesProvider.usersFilesUri, getEntryId());
    }

    private Uri getCommunitiesUri() {
        return Uri.withAppendedPath(CommunitiesProvider.contentCommunitiesUri, getEntryId());
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle arg1) {
        Loader<Cursor> loader;

        // The ids match those passed to addSection, and each loader reads the same URI that
        // onEntryLoaded later uses to find its paging token.
        switch (loaderId) {
        case R.id.communities_public_container:
            loader = new CursorLoader(getActivity(), getCommunitiesUri(), null, null, null, null);
            break;
        case R.id.blogs_updates_container:
            loader = new CursorLoader(getActivity(), getBlogsUri(), null, null, null, null);
            break;
        case R.id.files_public_files_loader:
            loader = new CursorLoader(getActivity(),getFilesUri(), null, null, null, null);
            break;
        default:
            loader = super.onCreateLoader(loaderId, arg1);
        }

        return loader;
    }

    @Override
    public void onEntryLoaded(Loader<Cursor> loader, Cursor cursor) {        
        switch (loader.getId()) {
        case R.id.communities_public_container:
            // The number shown is the stored paging token for that URI, not the number of rows in
            // the cursor.
            getCommunitiesCountView().setText(TextFormatUtils.formatNumber(MetaDataStore.getPagingToken(getCommunitiesUri())));
            break;
        case R.id.blogs_updates_container:
            getBlogsCountView().setText(TextFormatUtils.formatNumber(MetaDataStore.getPagingToken(getBlogsUri())));
            break;
        case R.id.files_public_files_loader:
            getFilesCountView().setText(TextFormatUtils.formatNumber(MetaDataStore.getPagingToken(getFilesUri())));
            break;
        default:
            super.onEntryLoaded(loader, cursor);    
        }
    }
    
    private View getCommunitiesView() {
        // Section views are found in the activity's layout, not the fragment's own view, so the
        // activity must contain these ids when onEntryChanged runs.
        return getActivity().findViewById(R.id.communitiesContainer);
    }

    private View getBlogsView() {
        return getActivity().findViewById(R.id.blogEntriesContainer);
    }

    private View getFilesView() {
        return getActivity().findViewById(R.id.filesContainer);
    }

    private TextView getCommunitiesCountView() {
        return findCountView(getCommunitiesView());
    }

    private TextView getBlogsCountView() {
       return findCountView(getBlogsView());
    }

    private TextView getFilesCountView() {
        return findCountView(getFilesView());
    }

    private TextView findCountView(View section) {
        // Each section layout must hold a countContainer TextView, since onEntryLoaded calls
        // setText on the result without a null check.
        return (TextView) section.findViewById(R.id.countContainer);
    }         
    
    private void setSectionTitle(View section, int resId, int iconResId) {
        TextView title = (TextView)section.findViewById(R.id.titleContainer);
        title.setText(resId);
        // The icon sits above the title at half the configured size; the cast happens before the
        // division, so a 48 by 48 dimension gives a 24 by 24 icon.
        title.setCompoundDrawables(null, BitmapUtils.getScaledDrawable(getResources(), iconResId, 
            (int) getResources().getDimension(R.dimen.profile_content_icon_width) / 2,
            (int) getResources().getDimension(R.dimen.profile_content_icon_height) / 2), 
            null, null);
    }
   
    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated view is returned without being added to the
        // container.
        return (ViewGroup)inflater.inflate(R.layout.profiles_content, container, false);
    }
    
    
    private boolean isBlogsEnabled() {
      // Each check reads the current ServerConfig at the moment onEntryChanged calls it.
      return ServerConfig.getCurrentInstance().hasService("blogs");
    }
    
    private boolean isFilesEnabled() {
      return ServerConfig.getCurrentInstance().hasService("files");
    }
    
    private boolean isCommunitiesEnabled() {
      return ServerConfig.getCurrentInstance().hasService("communities");
    }
    
}
