/*
 * Base entry page for profile data that decides which entry to load and keeps a ContactInfo view
 * of the current entry for subclasses.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;

import com.ibm.lotus.connections.mobile.model.adapter.ContactInfo;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.StorableModelObject;

import org.apache.http.util.TextUtils;

public abstract class ProfileDataPage extends EntryPageFragment {

	protected ContactInfo connection;
	
	@Override
	protected String getDataUriFromIntent(Intent intent){
		// Falls back in order: the EXTRA_UID extra, then the base class's data URI, then the
		// active user's id, so an intent carrying neither opens the user's own profile.
		String dataUri = intent.getStringExtra(Intent.EXTRA_UID);
		if(TextUtils.isEmpty(dataUri)){
			dataUri = super.getDataUriFromIntent(intent);
			if(TextUtils.isEmpty(dataUri)){
				dataUri = AccountManager2.getActiveUserId();
			}
		}
		return dataUri;
	}

	
	@Override
	protected void onEntryChanged(StorableModelObject item){
		// connection is rebuilt through the subclass's toConnection each time the entry changes.
		this.connection = toConnection(item);
	}
	
	protected abstract ContactInfo toConnection(StorableModelObject item);
	
	protected StorableModelObject getHostModel(){
		return entry;
	}

	
}
