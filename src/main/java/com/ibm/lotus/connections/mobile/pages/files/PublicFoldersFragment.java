/*
 * Configures the folder list for public folders. It returns the title string, the loader container
 * id and the public-folders content URI. When metrics are requested it records a read event
 * against the files service and returns true.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;

public class PublicFoldersFragment extends AbstractFolderListFragment {

    private static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo, " +
    "5724-S68, " +
    "Copyright ExampleCo 2015 " +
    "   All Rights Reserved. US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with ExampleCo.";

	@Override
	public int getTitleResId()
	{
		return R.string.files_view_public_folders;
	}

	@Override
	public int getContainerId() {
		return R.id.files_public_folders_loader;
	}

	@Override
	public Uri getPageUri() {
		return FilesProvider.publicFoldersUri;
	}

	@Override
	protected boolean shouldSendMetrics()
    {  	
    	// The event's container is the path of the files service URL alone; the host and any query
    	// string are dropped by getPath.
    	EventTracker.trackEventWithContainer(getActivity(), EventTracker.FILES, 
 		   EventTracker.FILES, 
 		   "READ", 
 		   EventTracker.FILES, null,
 		   Uri.parse(
 				  com.ibm.lotus.connections.mobile.support.settings.ServerConfig.getCurrentInstance().getServiceUrl(
 						  "files")
 				   ).getPath(), null);
         
 		return true;
    }
	
}
