/*
 * Shows the about page of one file entry: its description, tags, lock status and, for a community
 * file, the name of the owning community. The base fragment loads the file from the URI that
 * getPageUri builds from entryId and passes each new model to onEntryChanged, which fills the
 * views. onEntryChanged may also start a second cursor loader for the community row. Results from
 * both loaders arrive through onLoadFinished. onEntryLoaded sends community results to its own
 * branch and hands every other loader to the superclass. The community loader casts entry in
 * onCreateLoader, so it must only start after the file has loaded.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class FileAboutFragment2 extends EntryPageFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		onEntryLoaded(loader, data);
		
	}
	/**
	 * The params become the fragment arguments, which Android keeps when it recreates the
	 * fragment.
	 */
	public static FileAboutFragment2 newInstance(Bundle iappParams)
	{
		FileAboutFragment2 f = new FileAboutFragment2();
		f.setArguments(iappParams);
		return f;
    }

    @Override
    protected StorableModelObject createModel() {
        return new File();
    }

    @Override
    public Uri getPageUri() {
        // The page URI is the files content URI with entryId added as its last path segment.
        return Uri.withAppendedPath(FilesProvider.FILES_URI, entryId);
    }

    @Override
    public void onEntryLoaded(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == R.id.community_loader) {
            // An empty cursor means the community row is not stored locally yet. The else branch
            // asks for a refresh of that community by its id, and the loader then delivers the row
            // once it arrives.
            if (data.moveToFirst()) {
                final String communityName = data.getString(data.getColumnIndex("TITLE_TEXT"));
                // The community tag and text stay hidden when the title is empty.
                if (!TextUtils.isEmpty(communityName)) {
                    getActivity().findViewById(R.id.communityTag).setVisibility(View.VISIBLE);
                    final TextView communityText = (TextView)getActivity().findViewById(R.id.communityText);
                    communityText.setText(communityName);
                    communityText.setVisibility(View.VISIBLE);
                }
            }
            else {
                requestRefresh(Uri.withAppendedPath(CommunitiesProvider.CONTENT_URI, ((File)entry).getCommunityId()), 2, true);
            }
        }
        else {
            super.onEntryLoaded(loader, data);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == R.id.community_loader) {
		 // Queries only the row whose ID equals the file's community id, and only TITLE_TEXT, the
		 // one column onEntryLoaded reads.
		 return new CursorLoader(getActivity(),
				CommunitiesProvider.CONTENT_URI,
                    new String[]{"TITLE_TEXT"},
                    "ID=?",
                    new String[]{((File)entry).getCommunityId()},
                    null);
        }

        return super.onCreateLoader(id, args);
    }

    @Override
    protected void onEntryChanged(StorableModelObject model) {
        File file = (File)model;
        initCommunityLoader(file);

        // An absent or empty summary leaves whatever text the layout already holds in
        // descriptionText, because the view is only set when the text is non-empty.
        String description = "";
        EncryptedText desc = ((CommonFile) model).getSummary();
        if (desc != null)
            description = desc.getText();

        if (!TextUtils.isEmpty(description)) {
            ((TextView)getActivity().findViewById(R.id.descriptionText)).setText(description);
        }

        String tags = FileActions.getCategoryLabels(file);
        if (!TextUtils.isEmpty(tags)) {
            ((TextView)getActivity().findViewById(R.id.tagsText)).setText(tags);
        }

        // Lock status is only written when the server reports capability 0. Subclasses can
        // override isLockVisible to change this.
        if (isLockVisible())
            ((TextView)getActivity().findViewById(R.id.lockText)).setText(
                    FileActions.getHandler(file).getLockStatus(getActivity(), file));
    }

    private void initCommunityLoader(File file) {
       // The loader only starts for a community file that has a non-empty community id. initLoader
       // reuses an existing loader with the same id, so repeated model changes do not start a new
       // query.
       if (FileActions.getHandler(file).isCommunityFile(file)) {
           if (!TextUtils.isEmpty(file.getCommunityId())) {
               getLoaderManager().initLoader(R.id.community_loader, null, this);
           }
       }
    }

    protected boolean isLockVisible() {
        return ServerConfig.getCurrentInstance().hasCapability(0);
    }

    @Override
    public int getContainerId() {
        return R.id.files_file_about_container;
    }

    @Override
    public int getTitleResId() {
        return R.string.description;
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater,
                                          ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the caller attaches the returned group.
        return (ViewGroup)inflater.inflate(R.layout.about_file, container, false);
    }
}
