/*
 * Lists the people shared between the active account's user and the page's entry, reading
 * connectionsInCommonUri/<active user id>/<entry id>.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

public class CommonProfilesFragment extends ProfileListFragment {
   
    @Override
    public int getContainerId() {
        return R.id.profiles_common_container;
    }
    
    @Override
    public Uri getPageUri() {
      Uri uriMe = Uri.withAppendedPath(ProfilesProvider.connectionsInCommonUri, AccountManager2.getActiveAccount().getUserId());
      // No page size is added here, and the null projection from getProjection asks the provider
      // for all columns.
      return Uri.withAppendedPath(uriMe, getEntryId());
    }
            
    @Override
    protected int getTitleResId() {
        return R.string.common_profiles_title;
    }
    
    @Override
    protected String[] getProjection() {
        return null;
    }

    @Override
    public boolean supportsFavorites() {
        return false;
    }
       
}
