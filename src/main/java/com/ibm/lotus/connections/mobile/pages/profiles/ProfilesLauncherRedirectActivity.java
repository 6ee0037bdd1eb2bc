/*
 * Picks the screen a profile link finally opens, using the extras ProfilesLauncher stored. Without
 * an active account or an intent it defers to the parent class, and without the profiles service
 * it uses the default fallback. Otherwise an entry id resolved through the homescreen feed wins,
 * then uid, user id, key and email in that order, and the profiles list is the last resort.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.LauncherRedirectActivity;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class ProfilesLauncherRedirectActivity extends LauncherRedirectActivity {

	@Override
	protected Intent resolveLaunchIntent(Context context) {
		
		Intent intent;
		
		if (AccountManager2.getActiveAccount() == null || getIntent() == null) {
			intent = super.resolveLaunchIntent(context);
		} 
		else {
	    
			//Anything on the Profiles page requires Profiles.
			if (!ServerConfig.getCurrentInstance().hasService("profiles"))
				intent = fallbackToDefaultIntent(context);
			else 
			{
				Bundle bundle = getIntent().getExtras();
			
				String uid = bundle.getString(Intent.EXTRA_UID);
				String email = bundle.getString(Intent.EXTRA_EMAIL);
				String userId = bundle.getString(ProfilesLauncher.KEY_USER_ID);
				String key = bundle.getString(ProfilesLauncher.KEY_KEY);
				String entryId = bundle.getString(ProfilesLauncher.KEY_ENTRY_ID);
			
				intent = null;
			
				// Sets the list screen when no person is named; a key or entry id below can still
				// replace it.
				if(TextUtils.isEmpty(email) && TextUtils.isEmpty(uid) && TextUtils.isEmpty(userId)) {
					intent = createProfilesIntent();
				}
				
				if(!TextUtils.isEmpty(entryId)){
					// Resolve the entry through the homescreen feed
					HomeScreenLinkFactory homescreenFeed = ServerConfig.getCurrentInstance().getHomescreenFeed();
					if(homescreenFeed != null) {
						intent = homescreenFeed.createLaunchIntent(context, entryId);
						// Returns at once so a resolved entry is not overwritten. A null result
						// leaves intent null, which the final check turns back into the list
						// screen.
						if(intent != null) return intent;
					}
				}
			
				if(!TextUtils.isEmpty(uid)) {
					intent = ProfileHelper.createProfileIntent(this, uid);
				} else if(!TextUtils.isEmpty(userId)) {
					intent = ProfileHelper.createProfileIntent(this, userId);
				} else if(!TextUtils.isEmpty(key)) {
					intent = ProfileHelper.createProfileKeyIntent(this, key);
				}
				else if(!TextUtils.isEmpty(email)) {

					String id = getProfileId(email);
					if(!TextUtils.isEmpty(id)) {
						intent = ProfileHelper.createProfileIntent(this, id);
					} else {
						// No cached profile found - load it by email address
						intent = new Intent(this, LoadProfileForEmailAddress.class);
						intent.putExtra(Intent.EXTRA_EMAIL, email);
					}
				}
			
				if (intent == null) {
					intent = createProfilesIntent();
				}
			}
		}
		
		return intent;
	}
	
	private String getProfileId(String email) {
		/*
		 * Look up a locally cached profile for the email address
		 */
		String id = null;
		
		// The email is used as the lookup key. A null profile gives a null id, which the caller
		// treats like an empty one.
		Profile profile = ProfileHelper.loadProfileByKey(this, email);
		if(profile != null) {
			id = profile.getId();
		}
		return id;
	}
	
	private Intent createProfilesIntent(){
		return new Intent(this, Profiles.class);
	}

}
