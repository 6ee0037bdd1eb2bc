/*
 * Header fragment of a profile page that treats the loaded entry as a Profile, syncs it to the
 * device account through ProfileSyncer and ProfileContactConverter, and handles the share and edit
 * menu actions. newEditing stores an isEditing flag in the arguments, and while isEditing() is
 * true the page offers no favorites. The page URI is profilesUri with the entry id appended.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.account.ContactSyncer;
import com.ibm.lotus.connections.mobile.account.ProfileSyncer;
import com.ibm.lotus.connections.mobile.model.adapter.ContactInfo;
import com.ibm.lotus.connections.mobile.model.adapter.ProfileContactConverter;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.services.ProfilesContentHandler;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * The part of the profile view that is updateable goes in here.
 */
public class ProfileEditingPage extends ProfileFragmentBase{

	public static ProfileEditingPage newEditing(boolean isEditing){
		Bundle b = new Bundle();
		b.putBoolean("isEditing", isEditing);
		ProfileEditingPage page = new ProfileEditingPage();
		page.setArguments(b);
		return page;
	}
	
	@Override
	protected StorableModelObject getHostModel() {
		return getProfileContact();
	}

	@Override
	protected ContactSyncer getAccount() {
		return new ProfileSyncer();
	}

	@Override
	protected void applyToAccount(ContactSyncer contactSyncer)
			throws RemoteException, OperationApplicationException {
		// The entry is cast to Profile; createModel makes a Profile, so the loaded entry is
		// expected to be one.
		contactSyncer.sync(new ProfileContactConverter((Profile) entry));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    		case R.id.share:
    			// Opens a share dialog for the current profile, tagged shareContactMenu.
    			ProfileShareDialog.newInstance(getProfileContact()).show(getFragmentManager(), "shareContactMenu");
    			break;
    		case R.id.edit_profile:
    			// Starts the profile edit screen with an intent built from the current profile.
    			getActivity().startActivity(ProfilesContentHandler.createEditIntent(getActivity(), getProfileContact()));
    			break;
    		
    		default:
    			return super.onOptionsItemSelected(item);
    	}
    	// Both handled actions return true; every other id is left to the parent.
    	return true;
	}

	@Override
	protected ContactInfo toConnection(StorableModelObject item) {
		return new ProfileContactConverter((Profile) item);
	}

	@Override
	protected StorableModelObject createModel() {
		return new Profile();
	}

	@Override
	public Uri getPageUri() {
		return Uri.withAppendedPath(ProfilesProvider.profilesUri, getEntryId());
	}

	protected Profile getProfileContact() {
		// getHostModel is overridden to return this same value, the base class's model cast to
		// Profile.
		return (Profile) super.getHostModel();
	}

	@Override
	public boolean supportsFavorites() {
		return isEditing() ? false : super.supportsFavorites();
	}
	
}
