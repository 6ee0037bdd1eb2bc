/*
 * Lists a profile's network contacts from networkUri/<entryId> with the default page size; its
 * action intent opens that same URI.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.support.IntentUtils;

public class ProfileNetworkContactsFragment extends ProfileInfoFragment {
  
  @Override
  public Uri getPageUri() {
    return DataService.withDefaultPageSize(Uri.withAppendedPath(ProfilesProvider.networkUri, entryId));
  }

  @Override
  protected int getSubtitleResId() {
    return R.string.in_network;	  
  }
  
  @Override
  public int getContainerId() {
    return R.id.profiles_network_contacts_container;
  }
  
  @Override
  protected Intent getActionIntent() {
    // getPageUri is rebuilt here, so the intent's URI also carries the page size.
    return IntentUtils.createUrlIntent(getActivity(), getPageUri().toString(), null);    
  }
  
}
