/*
 * Base class for pages that show one profile. It resolves which profile to show from the intent,
 * supplies an empty Profile as the model to load into, and reads it from profilesUri/<entry id>.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.StorableModelObject;

import org.apache.http.util.TextUtils;

public abstract class ProfileDetailFragment extends EntryPageFragment {
   
  private static final String COPYRIGHT = "Licensed Materials - Property of Acme, "
      + "5724-S68, Copyright Acme Corp. 2015 " + "   All Rights Reserved. "
      + "US Government Users Restricted Rights - Use, duplication or disclosure restricted"
      + " by GSA ADP Schedule Contract with Acme Corp.";
  
    @Override
    protected String getDataUriFromIntent(Intent intent) {
        // Resolution order is the EXTRA_UID extra, then the parent's intent data, then the active
        // user's id. Empty strings count as missing at each step, so an intent with neither value
        // shows the active user's profile.
        String data = intent.getStringExtra(Intent.EXTRA_UID);        
        if (TextUtils.isEmpty(data)) {
            data = super.getDataUriFromIntent(intent);            
            if (TextUtils.isEmpty(data)) {
                data = AccountManager2.getActiveUserId();
            }
        }
     
        return data;
    }
    
    @Override
    protected StorableModelObject createModel() {
        return new Profile();
    }
    
    @Override
    public Uri getPageUri() {
        return Uri.withAppendedPath(ProfilesProvider.profilesUri, getEntryId());
    }
    
}
