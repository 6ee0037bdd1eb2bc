/*
 * Configures the shared files list for the public files view. It supplies the content URI, the
 * loader container id, the title and a newest-first sort. When metrics are requested it records a
 * read event for the files service. It also sets the empty-list message once the base adapter is
 * built.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;

public class PublicFilesFragment extends FilesListFragment2 {

    private static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo, " +
    "5724-S68, " +
    "Copyright ExampleCo 2015 " +
    "   All Rights Reserved. US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with ExampleCo.";

	@Override
	protected String getSortOrder(){
		// Sorts on the CREATED column in descending order, so the newest files come first.
		return "CREATED DESC";
	}

	@Override
	public String getTitle3()
	{
		return com.ibm.lotus.connections.mobile.support.settings.ServerConfig.getStringFromResources(getResources(), R.string.public_files_service);
	}

	@Override
	public int getContainerId() {
		return R.id.files_public_files_loader;
	}

	@Override
	public Uri getPageUri() {
		return FilesProvider.publicFilesUri;
	}

	@Override
	protected boolean shouldSendMetrics()
    {  	
    	// Only the path part of the files service URL is recorded as the event's container, not
    	// its host or query.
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
	
	@Override
	protected void createAdapter() {
		super.createAdapter();
		// Runs after super.createAdapter so the base list setup is done first; the empty state
		// uses the organization-files message.
		listView.setEmptyState(R.drawable.empty_files, R.string.update_all_quiet, R.string.files_organization_empty);
	}
	
}
