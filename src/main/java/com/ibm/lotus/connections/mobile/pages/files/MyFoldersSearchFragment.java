package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;
import android.support.v7.widget.Toolbar;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.SearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.ScopeItem;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;

public class MyFoldersSearchFragment extends FilePageFragment {

	public static MyFoldersSearchFragment newInstance14(Uri baseUri, CommonFile file, Toolbar toolbar) {
		MyFoldersSearchFragment df = new MyFoldersSearchFragment();
		df.setToolbar(toolbar);
		setPickerArguments(df, baseUri, file);
		return df;
	}

	@Override
	protected void setupFragment() {
		addSearchSections();
	}

	/**
	 * One search section with two sources, both over the folders of the community that the
	 * originating URI names: the stored ones come from createCurrentFolderLoader, and the server's
	 * from CommunityFoldersLoader. Both are tied to the section through its section id.
	 */
	protected void addSearchSections() {
     	final SearchSection section = new SearchSection(
    			ServerConfig.getStringFromResources(getResources(), R.string.search_my_folders));
		ArrayList<SearchSource> sources = new ArrayList<SearchSource>();
		sources.add(createCurrentFolderLoader(section));
		sources.add(new FolderPickerFragment.CommunityFoldersLoader(getActivity(), section.getAdapter()));
		section.setSources(sources);

    	ScopeItem item = new ScopeItem(section);
		// Adding the scope is all setupFragment does here.
		scopes.add(item);		
	}
}
