/*
 * Lists the people managed by the entry's profile from peopleManagedUri/<entry id>, using the
 * default page size. Its action intent opens that same URI through IntentUtils.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.support.IntentUtils;

public class ProfileManagedFragment extends ProfileInfoFragment {

    public static ProfileManagedFragment newInstance(String favoriteUid) {
        Bundle arguments = new Bundle();
        // The uid is stored in the arguments under Intent.EXTRA_UID.
        arguments.putString(Intent.EXTRA_UID, favoriteUid);
        ProfileManagedFragment fragment = new ProfileManagedFragment();
        fragment.setArguments(arguments);
        
        return fragment;
    }
    
    @Override
    public Uri getPageUri() {
        return DataService.withDefaultPageSize(Uri.withAppendedPath(ProfilesProvider.peopleManagedUri, getEntryId()));
    }
    
    @Override
    public int getContainerId() {
        return R.id.profiles_managed_container;
    }
            
    @Override
    protected int getSubtitleResId() {
      return R.string.managed;          
    }
    
    @Override
    protected Intent getActionIntent() {
      // The intent is built from the full page URI as a string, so the page size setting travels
      // with it.
      return IntentUtils.createUrlIntent(getActivity(), getPageUri().toString(), null);    
    }
    
}
